/*
 * Keeps the activity's framework ActionBar, its header, toolbar and split footer views in step
 * with visibility flags, display modes, screen orientation, notch cutouts and the navigation bar.
 * Container views are looked up lazily in initActionBarContainer, which onPrepareOptionsMenu calls
 * before it inflates menus through ActionBarCommonMenuManager and refreshes padding, translation
 * and split state. Header and footer top, bottom and visibility are published to a shared
 * SystemUiViewModel on every layout pass, and navigation-bar changes from that model feed back
 * into footer padding and a delayed header refresh. The class also acts as the
 * StatusNaviBarColorController delegate, deriving the color mode from the head and panel
 * visibility flags.
 */
package com.huawei.gallery.actionbar.controller;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.gallery3d.common.ApiHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.TraceControllerUtils;
import com.android.gallery3d.util.wrapper.HwWidgetFactoryWrapperUtils;
import com.huawei.android.app.ActionBarEx;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarBaseContainerManager;
import com.huawei.gallery.actionbar.HwBottomTabController;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.actionbar.StatusNaviBarColorController.CustomDelegate;
import com.huawei.gallery.actionbar.StatusNaviBarColorController.MODE;
import com.huawei.gallery.actionbar.TabController;
import com.huawei.gallery.animation.CubicBezierInterpolator;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.NavBarState;
import com.huawei.gallery.viewmodel.SystemUiViewModel;
import com.huawei.gallery.viewmodel.ViewState;
import com.huawei.internal.app.WindowDecorActionBarEx;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import huawei.android.widget.HwToolbarMenuView;

import java.util.ArrayList;
import java.util.Optional;

public class ActionBarCommonContainerManager extends ActionBarBaseContainerManager implements CustomDelegate {

    /**
     * Shared easing curve for the alpha animations built in startAlphaAnimation.
     */
    public static final CubicBezierInterpolator CUBIC_BEZIER_INTERPOLATOR = new CubicBezierInterpolator(0.33f, 0f, 0.67f, 1f);

    static final int DEFAULT_PADDING_VALUE = 0;

    private static final String TAG = LogTags.getAppTag(ActionBarCommonContainerManager.class.getSimpleName());

    ActionBar mActionBar;

    View mFootActionContainer;

    View mHeadActionContainer;

    View mHwToolBar;

    View mToolbarMenuView;

    /**
     * Wanted header visibility; kept even before the header view is found, and reapplied by
     * initActionBarContainer once it is.
     */
    boolean mIsHeadVisible = true;

    /**
     * Wanted footer panel visibility; read by getCustomMode, setActions and onPrepareOptionsMenu.
     */
    boolean mIsActionPanelVisible = true;

    /**
     * When false, the toolbar is never split, whatever the orientation or window mode.
     */
    boolean mIsCanSplitBar = true;

    /**
     * Guarded by this object's monitor: addListener, removeListener and notifyListeners are all
     * synchronized.
     */
    private final ArrayList<OnMenuVisibleChangedListener> mListeners = new ArrayList<>();

    /**
     * Field initializers run after super(activity) returns, so mActivity is read as the base
     * constructor left it.
     */
    final WindowManager mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);

    final TabController mTabController;

    private final ActionBarManagerHelper mHelper = new ActionBarManagerHelper();

    private final ActionBarCommonMenuManager mMenuManager;

    final StatusNaviBarColorController mStatusNaviBarColorController;

    private SystemUiViewModel mSystemUiViewModel;

    /**
     * Wires the menu manager and color controller, registers itself as the color delegate, then
     * fetches the ActionBar and subscribes to navigation-bar state. The observer is bound to the
     * activity's lifecycle; each emission re-pads the footer and schedules a header refresh 250 ms
     * later.
     */
    public ActionBarCommonContainerManager(FragmentActivity activity, ViewGroup tabContainer) {
        super(activity);
        this.mMenuManager = new ActionBarCommonMenuManager(activity);
        this.mStatusNaviBarColorController = new StatusNaviBarColorController(activity);
        this.mStatusNaviBarColorController.setDelegate(this);
        clearActionBarAnimation();
        this.mTabController = new HwBottomTabController(activity, tabContainer);
        this.mActionBar = getActionBar("ActionBarCommonContainerManager");
        this.mSystemUiViewModel = new ViewModelProvider(this.mActivity).get(SystemUiViewModel.class);
        this.mSystemUiViewModel.getNavBarStateLive().observe(this.mActivity, navBarState -> {
            setFootActionContainerBottomPadding();
            refreshActionBarDelayed();
        });
    }

    /**
     * Returns the activity's ActionBar, or null with a debug log naming the caller tag; on success
     * the back arrow drawable is set as the up indicator.
     */
    private ActionBar getActionBar(String tag) {
        ActionBar actionBar = this.mActivity.getActionBar();
        if (actionBar == null) {
            GalleryLog.debug(TAG, tag + "setCustomMode : mActionBar is null, isChild = " + this.mActivity.isChild()
                    + ", hasFeature = " + this.mActivity.getWindow().hasFeature(Window.FEATURE_ACTION_BAR));
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        }
        return actionBar;
    }

    private void clearActionBarAnimation() {
        WindowDecorActionBarEx.setShoudTransition(this.mActionBar, false);
    }

    /**
     * True when the layout is portrait, when notch-hide mode is on in landscape, or when the
     * display is rotated by 270 degrees; for example landscape at 90 degrees with notch-hide off
     * gives false.
     */
    boolean checkTitlePadding() {
        boolean bLandCameraMode = LayoutHelper.isPort();
        boolean notCutoutHide =
            (NotchScreenManager.getInstance().isNotchSwitchHideMode()) && (!LayoutHelper.isPort());
        boolean isLandscape = this.mWindowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270;
        return bLandCameraMode || notCutoutHide || isLandscape;
    }

    @Override
    public MODE getCustomMode() {
        MODE mode = MODE.PHOTO_BROWSER;
        if (!this.mIsActionPanelVisible && !this.mIsHeadVisible) {
            mode = MODE.TRANSPARENT;
        }
        return mode;
    }

    @Override
    public Optional<Drawable> getHeadBarBackgroundDrawable() {
        return this.mHelper.getHeadBarBackgroundDrawable();
    }

    @Override
    public void setStatusNaviBarColorMode(MODE mode) {
        this.mStatusNaviBarColorController.setMode(mode, null);
    }

    @Override
    public void setDefaultBackground(Drawable drawable) {
        if (this.mActionBar == null) {
            return;
        }
        this.mActionBar.setBackgroundDrawable(drawable);
        this.mActivity.invalidateOptionsMenu();
    }

    @Override
    public boolean isActionPanelVisible() {
        return this.mIsActionPanelVisible;
    }

    @Override
    public void hideHeadActionContainer() {
        setHeadBarVisible(false);
    }

    @Override
    public int getStyle() {
        return this.mStatusNaviBarColorController.getMode() != MODE.TRANSPARENT
            && this.mStatusNaviBarColorController.getMode() != MODE.BURST ? 0 : 1;
    }

    @Override
    public boolean isBurstMode() {
        return this.mStatusNaviBarColorController.getMode() == MODE.BURST;
    }

    @Override
    public synchronized void addOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener listener) {
        if (this.mActionBar == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        this.mActionBar.addOnMenuVisibilityListener(listener);
    }

    @Override
    public synchronized void removeOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener listener) {
        if (this.mActionBar == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        this.mActionBar.removeOnMenuVisibilityListener(listener);
    }

    @Override
    public void setDynamicSplitToolbar(boolean isSplit) {
        this.mIsCanSplitBar = isSplit;
        if (this.mIsCanSplitBar) {
            boolean isSplitToolbar;
            if (MultiWindowStatusHolder.isInMultiWindowMode() || LayoutHelper.isPort()) {
                isSplitToolbar = true;
            } else {
                isSplitToolbar = false;
            }
            ActionBarEx.setDynamicSplitToolbar(this.mActionBar, isSplitToolbar);
        } else {
            ActionBarEx.setDynamicSplitToolbar(this.mActionBar, false);
        }
    }

    @Override
    public void setActions(int menuRes, Action[] actions) {
        // Current footer visibility is passed along so the menu manager can build the menu for the
        // panel's state.
        this.mMenuManager.setActions(menuRes, this.mIsActionPanelVisible, actions);
    }

    @Override
    public void setActionEnable(boolean enabled, int actionId) {
        this.mMenuManager.setActionEnable(enabled, actionId);
    }

    @Override
    public void changeAction(int oldActionId, int newActionId) {
        this.mMenuManager.changeAction(oldActionId, newActionId);
    }

    @Override
    public void resumeState(Bundle stateBundle) {
        this.mMenuManager.resumeState(stateBundle);
    }

    @Override
    public Bundle saveState() {
        Bundle outState = new Bundle();
        this.mMenuManager.saveToState(outState);
        return outState;
    }

    /**
     * Lazily resolves the ActionBar and the header, toolbar and footer views by framework id name.
     * A view not found stays null and is searched for again on the next call; a layout listener is
     * added only when a view is first found, so each container gets one listener. Begin and end
     * trace calls are paired with no early return in between.
     */
    void initActionBarContainer() {
        TraceControllerUtils.beginSection("initActionBarContainer");
        if (this.mActionBar == null) {
            this.mActionBar = getActionBar("initActionBarContainer");
        }
        if (this.mHeadActionContainer == null) {
            this.mHeadActionContainer = this.mActivity.getWindow().getDecorView()
                .findViewById(UIUtils.getAndroidId(this.mActivity, "action_bar_container"));
            if (this.mHeadActionContainer != null) {
                this.mHeadActionContainer.getViewTreeObserver()
                    .addOnGlobalLayoutListener(() -> {
                        // Runs on every global layout pass, publishing the header's current top,
                        // bottom and visibility to the shared view model.
                        ViewState viewState = new ViewState(mHeadActionContainer.getTop(),
                            mHeadActionContainer.getBottom(), mHeadActionContainer.getVisibility());
                        this.mSystemUiViewModel.setActionBar(viewState);
                    });
            }
        }

        if (this.mHwToolBar == null) {
            this.mHwToolBar = this.mActivity.getWindow().getDecorView()
                .findViewById(UIUtils.getAndroidId(this.mActivity, "action_bar"));
        }

        if (this.mHeadActionContainer != null) {
            // Applies the stored header flag every time, so a setHeadBarVisible call made before
            // the view existed takes effect here.
            this.mHeadActionContainer.setVisibility(mIsHeadVisible ? View.VISIBLE : View.GONE);
        }
        if (this.mFootActionContainer == null) {
            this.mFootActionContainer = this.mActivity.getWindow().getDecorView()
                .findViewById(UIUtils.getAndroidId(this.mActivity, "split_action_bar"));
            if (this.mFootActionContainer != null) {
                this.mFootActionContainer.getViewTreeObserver()
                    .addOnGlobalLayoutListener(() -> {
                        // Same as the header listener, but published as the footer bar state.
                        ViewState viewState = new ViewState(mFootActionContainer.getTop(),
                            mFootActionContainer.getBottom(), mFootActionContainer.getVisibility());
                        this.mSystemUiViewModel.setFootBar(viewState);
                    });
            }
        }
        TraceControllerUtils.endSection();
    }

    /**
     * Menu items sit in the top toolbar only in landscape outside multi-window; otherwise they go
     * to the split footer.
     */
    boolean isActionMenuOnTop() {
        return this.mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !MultiWindowStatusHolder.isInMultiWindowMode();
    }

    /**
     * Notch products only: pushes the header down by the notch height when the window covers the
     * status bar, the cutout layout mode is unavailable and the menu is in the footer. For
     * example, FLAG_FULLSCREEN set in portrait without cutout mode gives a translation equal to
     * the notch height; any other case resets it to 0.
     */
    private void refreshNotchScreen() {
        if (!ProductShape.isNotchProduct()) {
            return;
        }
        int statusBarFlag = this.mActivity.getWindow().getAttributes().flags;
        // none of these window flags set: the window is not laid out over the status bar
        boolean statusBarShow = (statusBarFlag & 0x00000004) == 0
                && (statusBarFlag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0
                && (statusBarFlag & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == 0;
        int marginTop = !statusBarShow
                && !ApiHelper.IS_HAVA_LAYOUT_IN_DISPLAY_CUTOUT_MODE
                && !isActionMenuOnTop() ? NotchScreenManager.getInstance().getNotchHeight() : 0;
        if (this.mHeadActionContainer != null) {
            this.mHeadActionContainer.setTranslationY(marginTop);
        }
    }

    /**
     * Left padding is the product side width plus the left cutout size, with the other three
     * paddings kept as they are; the height is reset to the current action bar height.
     */
    void refreshHeadActionContainer() {
        if (this.mHwToolBar != null) {
            int left = ProductFeature.getLeftSideWidth() + NotchScreenManager.getInstance().getLeftCutOutSize();
            this.mHwToolBar.setPadding(left, this.mHwToolBar.getPaddingTop(), this.mHwToolBar.getPaddingRight(),
                this.mHwToolBar.getPaddingBottom());
            GalleryLog.debug(TAG, "refreshHeadAction left:" + left + ", rightPadding:" + this.mHwToolBar.getPaddingRight());
            ViewGroup.LayoutParams params = this.mHwToolBar.getLayoutParams();
            if (params != null) {
                params.height = getActionBarHeight();
                this.mHwToolBar.setLayoutParams(params);
            } else {
                GalleryLog.debug(TAG, "refreshHeadActionContainer : layoutParams is null");
            }
        } else {
            GalleryLog.debug(TAG, "refreshHeadActionContainer : mHwToolBar is null");
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        GalleryLog.debug(TAG, "onPrepareOptionsMenu call");
        initActionBarContainer();
        this.mMenuManager.inflaterMenu(menu);
        boolean toBeVisible = isActionPanelVisible();
        int visibility = toBeVisible ? View.VISIBLE : View.GONE;
        if (this.mFootActionContainer != null && visibility != this.mFootActionContainer.getVisibility()) {
            this.mFootActionContainer.setVisibility(visibility);
            // For action bar types 1 and 2 the footer's bottom edge is set to minus the navigation
            // bar height.
            if (getActionbarType() == 2 || getActionbarType() == 1) {
                this.mFootActionContainer.setBottom(-LayoutHelper.getNavigationBarHeight());
            }
            GalleryLog.debug(TAG, "onCreateOptionsMenu footBar change visibility to " + visibility);
        }
        if (this.mIsCanSplitBar) {
            boolean isSplitToolbar;
            if (MultiWindowStatusHolder.isInMultiWindowMode() || LayoutHelper.isPort()) {
                isSplitToolbar = true;
            } else {
                isSplitToolbar = false;
            }
            ActionBarEx.setDynamicSplitToolbar(this.mActionBar, isSplitToolbar);
        } else {
            ActionBarEx.setDynamicSplitToolbar(this.mActionBar, false);
        }
        refreshNotchScreen();
        refreshHeadActionContainer();
        this.mStatusNaviBarColorController.invalidate(null);
    }

    /**
     * Each call posts a separate runnable on the base class handler; earlier pending posts are not
     * removed.
     */
    private void refreshActionBarDelayed() {
        this.mHandler.postDelayed(() -> refreshHeadActionContainer(), 250);
    }

    @Override
    public Optional<View> getToolbarMenuView() {
        if (this.mToolbarMenuView == null) {
            GalleryLog.debug(TAG, "ToolbarMenuView null, prepare first.");
            prepareToolbarMenuView();
        }
        Optional<View> optionalToolbarMenuView = Optional.ofNullable(this.mToolbarMenuView);
        return optionalToolbarMenuView;
    }

    View getToolBar() {
        return this.mHwToolBar;
    }

    @Override
    public View getHeadContainer() {
        return this.mHeadActionContainer;
    }

    /**
     * With the menu on top, caches the first HwToolbarMenuView child of the toolbar. Otherwise
     * caches the first footer child that is a ViewGroup with at least one non-null child. When no
     * match is found the cached field is left as it was.
     */
    void prepareToolbarMenuView() {
        if (isActionMenuOnTop()) {
            View toolBar = getToolBar();
            if (toolBar instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) toolBar;
                int count = group.getChildCount();
                for (int i = 0; i < count; i++) {
                    View actionMenuView = group.getChildAt(i);
                    if (actionMenuView instanceof HwToolbarMenuView) {
                        this.mToolbarMenuView = actionMenuView;
                        if (!(this.mToolbarMenuView instanceof ViewGroup)) {
                            GalleryLog.debug(TAG, "ToolbarMenuView not viewGroup.");
                        }
                        return;
                    }
                }
            }
        } else if (this.mFootActionContainer instanceof ViewGroup) {
            int count = ((ViewGroup) this.mFootActionContainer).getChildCount();
            for (int i = 0; i < count; i++) {
                View actionMenuView = ((ViewGroup) this.mFootActionContainer).getChildAt(i);
                if (actionMenuView instanceof ViewGroup) {
                    if (isChildViewValid((ViewGroup) actionMenuView)) {
                        this.mToolbarMenuView = actionMenuView;
                        break;
                    }
                }
            }
            GalleryLog.debug(TAG, "mToolbarMenuView = " + this.mToolbarMenuView);
        } else {
            GalleryLog.debug(TAG, "mToolbarMenuView = " + this.mToolbarMenuView);
        }
    }

    /**
     * False for null, for a group with no children, or when any child slot returns null.
     */
    private boolean isChildViewValid(ViewGroup actionMenuView) {
        if (actionMenuView == null || actionMenuView.getChildCount() == 0) {
            return false;
        }

        int childCount = actionMenuView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = actionMenuView.getChildAt(i);
            if (childView == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        this.mMenuManager.onConfigurationChanged(newConfig);
        refreshActionBarDelayed();
        refreshNotchScreen();
    }

    @Override
    public void onLandScapeChange() {
        refreshActionBarDelayed();
    }

    @Override
    public int getActionBarHeight() {
        return UIUtils.getActionBarHeight(this.mActivity);
    }

    /**
     * Holds the same lock as addListener and removeListener, so the list cannot change through
     * them during iteration; null entries are skipped.
     */
    private synchronized void notifyListeners(boolean show) {
        for (OnMenuVisibleChangedListener listener : this.mListeners) {
            if (listener != null) {
                listener.onMenuVisibleChanged(show);
            }
        }
    }

    @Override
    public void setOptionMenuVisible(boolean isVisible) {
        GalleryLog.error(TAG, "setOptionMenuVisible visible is " + isVisible);
        notifyListeners(isVisible);
        this.mMenuManager.setOptionMenuVisible(isVisible);
    }

    @Override
    public void setHeadBarVisible(boolean isVisible) {
        if (this.mHeadActionContainer != null) {
            this.mHeadActionContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        this.mIsHeadVisible = isVisible;
    }

    @Override
    public void setActionPanelVisible(boolean isVisible) {
        if (this.mFootActionContainer != null) {
            this.mFootActionContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (getActionbarType() == 2 || getActionbarType() == 1) {
                setFootActionContainerBottomPadding();
            }
        }
        this.mMenuManager.setOptionMenuVisible(isVisible);
        this.mIsActionPanelVisible = isVisible;
        notifyListeners(isVisible);
    }

    /**
     * Bottom padding is the larger of the layout helper height and the view model's navigation bar
     * size, using height when direction is 0 and width otherwise. For example, helper 0 and state
     * height 126 give 126; with an INVALID state only the helper value counts. A result of 0 falls
     * back to the bottom cutout size; the other three paddings are kept.
     */
    protected final void setFootActionContainerBottomPadding() {
        if (this.mFootActionContainer == null) {
            return;
        }

        int navHeight = LayoutHelper.getNavigationBarHeight();
        if (!NavBarState.INVALID.equals(this.mSystemUiViewModel.getNavBarState())) {
            NavBarState navBarState = this.mSystemUiViewModel.getNavBarState();
            int navBarSize = Math.max(navHeight,
                (navBarState.direction == 0) ? navBarState.height : navBarState.width);
            navHeight = navBarSize;
        }
        int footPadding = (navHeight == 0) ? NotchScreenManager.getInstance().getBottomCutOutSize() : navHeight;

        this.mFootActionContainer.setPadding(this.mFootActionContainer.getPaddingLeft(), this.mFootActionContainer.getPaddingTop(),
            this.mFootActionContainer.getPaddingRight(), footPadding);
    }

    @Override
    public void setActionBarAlpha(int alpha) {
        if (this.mHeadActionContainer != null) {
            this.mHeadActionContainer.setAlpha((alpha * 1.0f) / 255f);
        }
        if (this.mFootActionContainer != null) {
            this.mFootActionContainer.setAlpha((alpha * 1.0f) / 255f);
        }
    }

    @Override
    public void startAlphaAnimation(float from, float to, int duration, Animation.AnimationListener alphaListener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setInterpolator(CUBIC_BEZIER_INTERPOLATOR);
        alphaAnimation.setAnimationListener(alphaListener);
        if (this.mHeadActionContainer != null) {
            this.mHeadActionContainer.setAnimation(alphaAnimation);
        }
        if (this.mFootActionContainer != null) {
            this.mFootActionContainer.setAnimation(alphaAnimation);
        }
        alphaAnimation.start();
    }

    @Override
    public void cancelAlphaAnimation() {
        if (this.mHeadActionContainer != null) {
            Animation animation = this.mHeadActionContainer.getAnimation();
            if (animation != null) {
                animation.cancel();
                animation.setAnimationListener(null);
            }
        }
    }

    @Override
    public synchronized void addListener(OnMenuVisibleChangedListener listener) {
        if (listener == null) {
            GalleryLog.error(TAG, "OnMenuVisibleChangedListener which want to add is null");
            return;
        }

        if (this.mListeners.contains(listener)) {
            return;
        }

        this.mListeners.add(listener);
    }

    @Override
    public synchronized void removeListener(OnMenuVisibleChangedListener listener) {
        if (listener == null) {
            GalleryLog.error(TAG, "OnMenuVisibleChangedListener which want to remove is null");
            return;
        }

        if (this.mListeners.contains(listener)) {
            this.mListeners.remove(listener);
        }
    }

    @Override
    public void setActionBar(Toolbar toolbar, int actionbarType) {
        this.mActivity.setActionBar(toolbar);
        this.mActionBarType = actionbarType;
        this.mActionBar = getActionBar("setActionBar");
        clearActionBarAnimation();
        refreshActionBarDelayed();
    }

    @Override
    public void setTitle(CharSequence title) {
        if (this.mActionBar == null) {
            return;
        }
        this.mActionBar.setTitle(title);
    }

    @Override
    public Optional<TabController> getTabController() {
        return Optional.ofNullable(this.mTabController);
    }

    @Override
    public void setTabMode() {
        if (this.mActionBar == null) {
            return;
        }
        if (getActionbarType() != 1) {
            this.mActionBar.setBackgroundDrawable(null);
        }
        if (this.mActionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
            this.mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
        int mask = ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM;
        if (this.mActionBar.getDisplayOptions() != mask) {
            this.mActionBar.setDisplayOptions(mask);
        }
    }

    @Override
    public void setCustomMode() {
        if (this.mActionBar == null) {
            GalleryLog.debug(TAG, "setCustomMode : mActionBar is null.");
            return;
        }
        if (this.mActionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
            this.mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
        this.mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.mActionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void setClipModeSearch() {
        if (this.mActionBar == null) {
            return;
        }
        int myMask = ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM;
        if (this.mActionBar.getDisplayOptions() != myMask) {
            this.mActionBar.setDisplayOptions(myMask);
        }
        this.mActionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void setMergeCardMode() {
        if (this.mActionBar == null) {
            return;
        }
        this.mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    public void setStandardTitleMode() {
        if (this.mActionBar == null) {
            return;
        }
        int myMask = ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE;
        if (this.mActionBar.getDisplayOptions() != myMask) {
            this.mActionBar.setDisplayOptions(myMask);
        }
    }

    @Override
    public void setCustomView(View view) {
        if (this.mActionBar == null) {
            GalleryLog.debug(TAG, "mActionBar is null");
            return;
        }
        this.mActionBar.setCustomView(view);
    }

    @Override
    public void appBarToHwToolbar() {
        // Do nothing.
    }

    @Override
    public void hwToolbarToAppBar() {
        // Do nothing.
    }

    /**
     * Helper class to extract complex action bar codes.
     */
    private class ActionBarManagerHelper {
        /**
         * Layers the theme's primary color under the framework-extension split line, with the line
         * drawn on top. A resource id of 0 means that drawable does not exist, so empty is
         * returned. As an inner class it reads the outer activity directly.
         */
        Optional<Drawable> getHeadBarBackgroundDrawable() {
            HwWidgetFactoryWrapperUtils utils = new HwWidgetFactoryWrapperUtils();
            int headBarComingColor = utils.getPrimaryColor(ActionBarCommonContainerManager.this.mActivity);
            int resId = ActionBarCommonContainerManager.this.mActivity.getResources()
                .getIdentifier("androidhwext:drawable/line_split_bottom_emui", null, null);
            if (resId == 0) {
                GalleryLog.debug(TAG, "Actionbar headbar background is null");
                return Optional.empty();
            }
            Drawable colorDrawable = new ColorDrawable(headBarComingColor);
            Drawable lineDrawable = ActionBarCommonContainerManager.this.mActivity.getResources().getDrawable(resId);
            Drawable[] layers = new Drawable[]{colorDrawable, lineDrawable};
            LayerDrawable localLayerDrawable = new LayerDrawable(layers);
            return Optional.ofNullable(localLayerDrawable);
        }
    }
}
