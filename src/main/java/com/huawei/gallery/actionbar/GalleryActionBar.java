package com.huawei.gallery.actionbar;

import android.animation.Animator;
import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.controller.ActionBarCommonContainerManager;
import com.huawei.gallery.actionbar.controller.ActionBarHomeVersionContainerManager;
import com.huawei.gallery.actionbar.controller.ActionBarHomeVersionExpandContainerManager;
import com.huawei.gallery.actionbar.controller.builder.ActionBarStateBaseBuilder;
import com.huawei.gallery.actionbar.mode.ModeFactory;
import com.huawei.gallery.actionbar.view.TvMergeCardActionMode;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.util.ProductShape;

import java.util.Optional;

/**
 * The action bar of a gallery activity. It owns the container manager that drives the real head
 * bar, menu panel and tab bar, and the current state (mode): a screen enters a state (tab, title,
 * selection, photo detail, ...), fills it and shows it. Menu items carry the id of their Action;
 * the activity turns a selected item back into the Action with getAction(MenuItem).
 */
public class GalleryActionBar {
    private static final String TAG = LogTags.getAppTag("GalleryActionBar");
    private static final String KEY_STATE_MODE = "gallery_action_bar_mode";
    private static final String KEY_STATE_DATA = "gallery_action_bar_state";
    private static final String SEARCH_CHIP_STATE = "com.huawei.gallery.feature.search.ChipModeSearch";

    /**
     * Expanded status of the app bar, as getExpandedStatus() gives it.
     */
    public static final int APP_BAR_EXPANDED = 0;
    public static final int APP_BAR_COLLAPSED = 1;

    /**
     * Told by a state when it is shown.
     */
    public interface OnChangeListener {
        void onStateShowed(ActionBarStateBase state);
    }

    private final FragmentActivity mActivity;
    private final ActionBarBaseContainerManager mContainerMgr;
    private final ActionBarStateBaseBuilder mStateBuilder;
    private final OnChangeListener mChangeListener = this::onStateShowed;
    private ActionBarStateBase mCurrentMode;
    private boolean mIsAppBarExpanded = false;
    private int mOverScroll = 0;

    /**
     * @param activity the activity whose window holds the bars
     * @param rootView the activity's content root, where the tab bar lives
     */
    public GalleryActionBar(FragmentActivity activity, ViewGroup rootView) {
        mActivity = activity;
        mContainerMgr = ProductShape.isHomeVision()
                ? createHomeVersionContainer(activity, rootView)
                : new ActionBarCommonContainerManager(activity, rootView);
        mStateBuilder = new StateBuilder(ProductShape.isHomeVision());
    }

    /**
     * On TV a screen's head bar is the home version's, with a back button, and its menu a bottom
     * navigation bar; the main screen's head bar holds its tabs and a settings button instead.
     */
    private static ActionBarHomeVersionContainerManager createHomeVersionContainer(FragmentActivity activity,
            ViewGroup rootView) {
        ActionBarHomeVersionContainerManager manager = activity instanceof GalleryMain
                ? new ActionBarHomeVersionExpandContainerManager(activity, rootView)
                : new ActionBarHomeVersionContainerManager(activity, rootView);
        manager.initView(activity, rootView);
        return manager;
    }

    /**
     * Creates the state objects; on TV the selection and merge card states have their own forms.
     */
    private static final class StateBuilder extends ActionBarStateBaseBuilder {
        private final boolean mIsHomeVision;

        StateBuilder(boolean isHomeVision) {
            mIsHomeVision = isHomeVision;
        }

        /**
         * The search state belongs to the search feature, which is built apart from the action
         * bar, so it is made from its class name; empty when the feature is not there.
         */
        private static Optional<ActionBarStateBase> createByName(String className) {
            try {
                return Optional.of(Class.forName(className).asSubclass(ActionBarStateBase.class)
                        .getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | ClassCastException e) {
                GalleryLog.error(TAG, "no state " + className + ": " + e.getClass().getSimpleName());
                return Optional.empty();
            }
        }

        @Override
        public Optional<ActionBarStateBase> createActionBaseState(int actionBarType) {
            switch (actionBarType) {
                case 1:
                    return Optional.of(new TabMode());
                case 2:
                    return Optional.of(new ActionMode());
                case 3:
                    return Optional.of(mIsHomeVision ? new TvSelectionMode() : new SelectionMode());
                case 4:
                    return Optional.of(mIsHomeVision ? new TvMergeCardActionMode() : new MergeCardActionMode());
                case 7:
                    return Optional.of(new DetailActionMode());
                case 8:
                    return Optional.of(new StandardTitleActionMode());
                case 10:
                    return createByName(SEARCH_CHIP_STATE);
                default:
                    return Optional.empty();
            }
        }
    }

    private void onStateShowed(ActionBarStateBase state) {
        if (state != mCurrentMode) {
            return;
        }
        mContainerMgr.mViewModel.setMode(ModeFactory.create(state.getMode()));
    }

    /**
     * Makes a new state of the given type current; empty when the activity is going away or the
     * type has no state here.
     */
    private <T extends ActionBarStateBase> Optional<T> enterState(int mode, Class<T> type, boolean animate) {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            GalleryLog.warning(TAG, "enter mode " + mode + " while the activity finishes");
            return Optional.empty();
        }
        ActionBarStateBase state = mStateBuilder.createActionBaseState(mode).orElse(null);
        if (!type.isInstance(state)) {
            return Optional.empty();
        }
        if (mCurrentMode != null) {
            mCurrentMode.hide();
        }
        state.initContainer(mActivity, mContainerMgr, mChangeListener);
        mCurrentMode = state;
        if (animate) {
            startAlphaAnimation(0f, 1f, 200, null);
        }
        return Optional.of(type.cast(state));
    }

    public Optional<TabMode> enterTabMode(boolean animate) {
        return enterState(1, TabMode.class, animate);
    }

    public Optional<ActionMode> enterActionMode(boolean animate) {
        return enterState(2, ActionMode.class, animate);
    }

    public Optional<SelectionMode> enterSelectionMode(boolean animate) {
        return enterState(3, SelectionMode.class, animate);
    }

    public Optional<MergeCardActionMode> enterMergeCardActionMode(boolean animate) {
        return enterState(4, MergeCardActionMode.class, animate);
    }

    public Optional<DetailActionMode> enterDetailActionMode(boolean animate) {
        return enterState(7, DetailActionMode.class, animate);
    }

    public Optional<StandardTitleActionMode> enterStandardTitleActionMode(boolean animate) {
        return enterState(8, StandardTitleActionMode.class, animate);
    }

    /**
     * Enters the search state of the search feature (a ChipModeSearch); null without that feature.
     */
    @SuppressWarnings("unchecked")
    public <T extends ActionBarStateBase> T enterSearchChipMode(boolean animate) {
        return (T) enterState(10, ActionBarStateBase.class, animate).orElse(null);
    }

    public ActionBarStateBase getCurrentMode() {
        return mCurrentMode;
    }

    public ActionBarBaseContainerManager getActionBarBaseContainerManager() {
        return mContainerMgr;
    }

    /**
     * The Action a selected menu item stands for; the home (up) button stands for the current
     * state's left action, or BACK.
     */
    public Optional<Action> getAction(MenuItem item) {
        if (item == null) {
            return Optional.empty();
        }
        if (item.getItemId() == android.R.id.home) {
            if (mCurrentMode instanceof AbstractTitleMode
                    && ((AbstractTitleMode) mCurrentMode).getLeftAction() != Action.NONE) {
                return Optional.of(((AbstractTitleMode) mCurrentMode).getLeftAction());
            }
            return Optional.of(Action.BACK);
        }
        return Optional.ofNullable(Action.getAction(item.getItemId()));
    }

    public void onPrepareOptionsMenu(Menu menu) {
        mContainerMgr.onPrepareOptionsMenu(menu);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mContainerMgr.onConfigurationChanged(newConfig);
    }

    /**
     * Passes a key to the bars; true when they used it.
     */
    public boolean dispatchKeyEvent(KeyEvent event, boolean isInPhotoBrowser) {
        Boolean[] consumed = new Boolean[] {false};
        return mContainerMgr.dispatchKeyEvent(event, isInPhotoBrowser, consumed) || consumed[0];
    }

    /**
     * Saves the current state's mode and menu, for restoreState after the activity is recreated.
     */
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        if (mCurrentMode != null) {
            bundle.putInt(KEY_STATE_MODE, mCurrentMode.getMode());
            bundle.putBundle(KEY_STATE_DATA, mCurrentMode.saveState());
        }
        return bundle;
    }

    /**
     * Enters and shows again the state saved by saveState, when it is of a type this bar builds.
     */
    public void restoreState(Bundle bundle) {
        if (bundle == null || !bundle.containsKey(KEY_STATE_MODE)) {
            return;
        }
        enterState(bundle.getInt(KEY_STATE_MODE), ActionBarStateBase.class, false)
                .ifPresent(state -> state.resume(bundle.getBundle(KEY_STATE_DATA)));
    }

    public int getActionBarHeight() {
        return mContainerMgr.getActionBarHeight();
    }

    public View getHeadContainer() {
        return mContainerMgr.getHeadContainer();
    }

    public Optional<View> getTabControllerView() {
        return mContainerMgr.getTabController().map(TabController::getView);
    }

    public int getFragmentRootViewId() {
        return mContainerMgr.getFragmentRootViewId();
    }

    public Optional<Animator> getHeadBarAnimator(boolean isViewable) {
        return mContainerMgr.getHeadBarAnimator(isViewable);
    }

    /**
     * Shows or hides both the head bar and the menu panel.
     */
    public void setActionBarVisible(boolean isVisible) {
        mContainerMgr.setHeadBarVisible(isVisible);
        mContainerMgr.setActionPanelVisible(isVisible);
    }

    public void setActionPanelVisible(boolean isVisible) {
        mContainerMgr.setActionPanelVisible(isVisible);
    }

    public void setHeadBarVisible(boolean isVisible) {
        mContainerMgr.setHeadBarVisible(isVisible);
    }

    public void setMenuVisible(boolean isVisible) {
        mContainerMgr.setOptionMenuVisible(isVisible);
    }

    public void hideHeadActionContainer() {
        mContainerMgr.hideHeadActionContainer();
    }

    public void setDynamicSplitToolbar(boolean isSplit) {
        mContainerMgr.setDynamicSplitToolbar(isSplit);
    }

    public void setStatusNaviBarColorMode(StatusNaviBarColorController.MODE mode) {
        mContainerMgr.setStatusNaviBarColorMode(mode);
    }

    public void setPhotoBrowserStatus(boolean isPhotoBrowser) {
        mContainerMgr.setPhotoBrowserStatus(isPhotoBrowser);
    }

    /**
     * Paints the head bar in one colour; 0 makes it clear.
     */
    public void setHeadBackground(int color) {
        mContainerMgr.setDefaultBackground(new ColorDrawable(color));
    }

    public void setHeadDefaultBackground() {
        mContainerMgr.setDefaultBackground(mContainerMgr.getHeadBarBackgroundDrawable()
                .orElse(new ColorDrawable(Color.WHITE)));
    }

    /**
     * 0 is clear, 255 opaque.
     */
    public void setActionBarAlpha(int alpha) {
        mContainerMgr.setActionBarAlpha(alpha);
    }

    /**
     * Fades the bars from one alpha to another; onEnd (may be null) runs when the fade ends.
     */
    public void startAlphaAnimation(float from, float to, int durationMillis, Runnable onEnd) {
        mContainerMgr.startAlphaAnimation(from, to, durationMillis, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void cancelAlphaAnimation() {
        mContainerMgr.cancelAlphaAnimation();
    }

    /**
     * Stops a running fade and leaves the bars fully opaque.
     */
    public void endAlphaAnimation() {
        mContainerMgr.cancelAlphaAnimation();
        mContainerMgr.setActionBarAlpha(255);
    }

    public void addListener(ActionBarBaseContainerManager.OnMenuVisibleChangedListener listener) {
        mContainerMgr.addListener(listener);
    }

    public void removeListener(ActionBarBaseContainerManager.OnMenuVisibleChangedListener listener) {
        mContainerMgr.removeListener(listener);
    }

    public void addOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener listener) {
        mContainerMgr.addOnMenuVisibilityListener(listener);
    }

    public void removeOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener listener) {
        mContainerMgr.removeOnMenuVisibilityListener(listener);
    }

    public void appBarToHwToolbar() {
        mContainerMgr.appBarToHwToolbar();
    }

    public void hwToolbarToAppBar() {
        mContainerMgr.hwToolbarToAppBar();
    }

    /**
     * Whether the head bar is a collapsing app bar (container type 1).
     */
    public boolean isAppBarMode() {
        return mContainerMgr.getActionbarType() == ActionBarBaseContainerManager.APP_BAR;
    }

    public void setAppBarExpanded(boolean isExpanded, boolean animate) {
        setExpandStatus(isExpanded);
    }

    public void setExpandStatus(boolean isExpanded) {
        mIsAppBarExpanded = isAppBarMode() && isExpanded;
    }

    public void hideAppBar() {
        setExpandStatus(false);
        if (isAppBarMode()) {
            mContainerMgr.setHeadBarVisible(false);
        }
    }

    public int getExpandedStatus() {
        return mIsAppBarExpanded ? APP_BAR_EXPANDED : APP_BAR_COLLAPSED;
    }

    public int getAppBarMinHeight() {
        return getActionBarHeight();
    }

    /**
     * Height of the head bar now on screen, including the part pulled down by over-scroll.
     */
    public int getCurrentVisibleHeight() {
        View head = getHeadContainer();
        if (head == null || head.getVisibility() != View.VISIBLE) {
            return 0;
        }
        return getActionBarHeight() + mOverScroll;
    }

    /**
     * The content above the bar is over-scrolled by this many pixels; 0 when it is back.
     */
    public void notifyContentOverScroll(int overScroll) {
        mOverScroll = Math.max(0, overScroll);
    }
}
