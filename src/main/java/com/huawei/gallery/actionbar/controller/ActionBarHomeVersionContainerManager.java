/*
 * Runs the home-version action bar. The constructor hides the framework action bar views. initView
 * then inflates the gallery's own header, which switches between a standard title row with a back
 * button and a hook that holds a custom view. Menu operations (actions, enable state, save and
 * restore, visibility) are forwarded to ActionBarHomeVersionMenuManager. Status and navigation bar
 * colouring goes through StatusNaviBarColorController, with this class as the delegate that picks
 * the mode from head and panel visibility. Many interface methods are deliberate no-ops. Methods
 * that touch the inflated views return early until initView has finished and set mIsViewAttached,
 * so initView must run first.
 */
package com.huawei.gallery.actionbar.controller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarBaseContainerManager;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.actionbar.TabController;
import com.huawei.gallery.actionbar.view.ActionItem;
import com.huawei.gallery.actionbar.view.SimpleActionItem;
import com.huawei.gallery.app.ProxyAnimator;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;

import java.util.Optional;

/**
 * This class is to manage the home version actionbar effect.
 *
 */
public class ActionBarHomeVersionContainerManager extends ActionBarBaseContainerManager
        implements StatusNaviBarColorController.CustomDelegate {

    private static final String TAG = LogTags.getAppTag("ActionBarHomeVersionContainerManager");

    /**
     * Divisor applied to ProxyAnimator's enter duration, so the header fade takes half as long as
     * an enter transition.
     */
    private static final int HALF_ENTER_DURATION = 2;

    /**
     * HwToolbar.
     */
    View mHwToolBar;

    /**
     * FootActionContainer.
     */
    View mFootActionContainer;

    /**
     * HeadActionContainer.
     */
    View mHeadActionContainer;

    /**
     * Row holding the back action and the title text; visible only in standard title mode.
     */
    ViewGroup mStanderModeView;

    /**
     * Container for a caller-supplied custom view; it is shown in custom, search, merge-card and
     * custom-view modes.
     */
    ViewGroup mCustomViewHook;

    final StatusNaviBarColorController mStatusNaviBarColorController;

    /**
     * Updated by setHeadBarVisible and getHeadBarAnimator, and read by getCustomMode.
     */
    boolean mIsHeadVisible = true;

    /**
     * Updated by setActionPanelVisible, passed along with each setActions call, and read by
     * getCustomMode.
     */
    boolean mIsActionPanelVisible = true;

    final ActionBarHomeVersionMenuManager mMenuManager;

    /**
     * Set only at the end of a successful initView, and checked by every method that dereferences
     * mCustomViewHook or mStanderModeView.
     */
    boolean mIsViewAttached = false;

    private View mContentView;

    /**
     * The activity must implement OnActionItemClicked, because the cast below throws otherwise.
     * The system bars are hidden here so they are gone before any view is inflated.
     */
    public ActionBarHomeVersionContainerManager(FragmentActivity activity, View root) {
        super(activity);
        mStatusNaviBarColorController = new StatusNaviBarColorController(mActivity);
        mStatusNaviBarColorController.setDelegate(this);
        mMenuManager = new ActionBarHomeVersionMenuManager(mActivity, root,
                (ActionBarBaseMenuManager.OnActionItemClicked) activity);
        hideSystemActionBar();
    }

    /**
     * Any early return below leaves mIsViewAttached false, so the view-dependent setters keep
     * doing nothing.
     */
    public void initView(final Activity activity, ViewGroup root) {
        if (activity == null || root == null) {
            GalleryLog.error(TAG, "initView failed. Exception Operation.");
            return;
        }
        Object service = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (!(service instanceof LayoutInflater)) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) service;
        ViewParent viewParent = root.getParent();
        if (!(viewParent instanceof ViewGroup)) {
            return;
        }
        // The layout is attached to root's parent rather than to root. With attachToRoot true,
        // inflate returns that parent, so the lookups below search the parent's whole subtree.
        mContentView = layoutInflater.inflate(R.layout.homeversion_actionbar_layout,
                ((ViewGroup) viewParent), true);

        mCustomViewHook = mContentView.findViewById(R.id.custom_view_hook);
        mStanderModeView = mContentView.findViewById(R.id.stander_mode_view);
        // The back view must be a SimpleActionItem, or this cast throws.
        SimpleActionItem mBack = (SimpleActionItem) mStanderModeView
                .findViewById(R.id.stander_mode_back_action);
        mBack.setAction(Action.BACK);
        // Clicks are forwarded as the view's Action (BACK) only when the activity implements the
        // click interface.
        mStanderModeView.findViewById(R.id.stander_mode_back_action)
                .setOnClickListener((v) -> {
                    if (activity instanceof ActionBarBaseMenuManager.OnActionItemClicked) {
                        if (!(v instanceof ActionItem)) {
                            return;
                        }
                        Action action = ((ActionItem) v).getAction();
                        ((ActionBarBaseMenuManager.OnActionItemClicked) activity).onActionItemClicked(action);
                    }
                });
        // Runs only after inflation, so the menu manager can find its views in the attached
        // layout.
        mMenuManager.initView();
        mIsViewAttached = true;
    }

    @Override
    public void setDefaultBackground(Drawable drawable) {
        // do nothing
        return;
    }
    @Override
    public Optional<Drawable> getHeadBarBackgroundDrawable() {
        return Optional.empty();
    }

    @Override
    public void setDynamicSplitToolbar(boolean isSplitMode) {
        //homeversion do nothing
        return;
    }

    @Override
    public void setStatusNaviBarColorMode(StatusNaviBarColorController.MODE mode) {
        // Delegates the mode change with a null second argument.
        mStatusNaviBarColorController.setMode(mode, null);
    }

    @Override
    public void addListener(OnMenuVisibleChangedListener listener) {
        // do nothing
    }

    @Override
    public void removeListener(OnMenuVisibleChangedListener listener) {
        // do nothing
    }

    @Override
    public void setActionBarAlpha(int alpha) {
        // do nothing
        return;
    }

    @Override
    public void startAlphaAnimation(float start, float end, int enterDuration,
                                    final Animation.AnimationListener listener) {
        // do nothing
        return;
    }

    @Override
    public void cancelAlphaAnimation() {
        // do nothing
        return;
    }

    @Override
    public void addOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener callback) {
        // do nothing
        return;
    }

    @Override
    public void removeOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener callback) {
        // do nothing
        return;
    }

    @Override
    public boolean isActionPanelVisible() {
        return mIsActionPanelVisible;
    }

    @Override
    public void setActionBar(Toolbar verticalToolbar, int statusBarMode) {
        // do nothing
        return;
    }

    @Override
    public void hwToolbarToAppBar() {
        return;
    }

    /**
     * This hides the custom view hook through setHeadBarVisible; the framework head container was
     * already set to GONE by hideSystemActionBar.
     */
    @Override
    public void hideHeadActionContainer() {
        setHeadBarVisible(false);
    }

    @Override
    public void appBarToHwToolbar() {
        return;
    }

    /**
     * Returns 1 when the bar mode is TRANSPARENT or BURST, and 0 for any other mode.
     */
    @Override
    public int getStyle() {
        return (mStatusNaviBarColorController.getMode() == StatusNaviBarColorController.MODE.TRANSPARENT
                || mStatusNaviBarColorController.getMode() == StatusNaviBarColorController.MODE.BURST) ? 1 : 0;
    }

    @Override
    public boolean isBurstMode() {
        return mStatusNaviBarColorController.getMode() == StatusNaviBarColorController.MODE.BURST;
    }

    @Override
    public void setActions(int menuVisibility, Action[] actions) {
        // The current panel visibility is passed with the actions, so new actions respect a hidden
        // panel.
        mMenuManager.setActions(menuVisibility, mIsActionPanelVisible, actions);
    }

    @Override
    public void setActionEnable(boolean canOp, int i_action) {
        mMenuManager.setActionEnable(canOp, i_action);
    }

    @Override
    public void changeAction(int oldAction, int newAction) {
        mMenuManager.changeAction(oldAction, newAction);
    }

    @Override
    public void resumeState(Bundle state) {
        mMenuManager.resumeState(state);
    }

    @Override
    public Bundle saveState() {
        // Menu state is written into a fresh Bundle; resumeState hands such a bundle back to the
        // menu manager.
        Bundle outState = new Bundle();
        mMenuManager.saveToState(outState);
        return outState;
    }

    @Override
    public void onLandScapeChange() {
        return;
    }

    /**
     * Looks up the framework action bar, its container and the split bar in the decor view by
     * framework id name, and sets each one found to GONE. A field that is already non-null is
     * skipped on later calls.
     */
    private void hideSystemActionBar() {
        if (mHeadActionContainer == null) {
            mHeadActionContainer = mActivity.getWindow().getDecorView()
                    .findViewById(UIUtils.getAndroidId(mActivity, "action_bar_container"));
            if (mHeadActionContainer != null) {
                mHeadActionContainer.setVisibility(View.GONE);
            }
        }

        if (mHwToolBar == null) {
            mHwToolBar = mActivity.getWindow().getDecorView()
                    .findViewById(UIUtils.getAndroidId(mActivity, "action_bar"));
            if (mHwToolBar != null) {
                mHwToolBar.setVisibility(View.GONE);
            }
        }
        if (mFootActionContainer == null) {
            mFootActionContainer = mActivity.getWindow().getDecorView()
                    .findViewById(UIUtils.getAndroidId(mActivity, "split_action_bar"));
            if (mFootActionContainer != null) {
                mFootActionContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setTabMode() {
        return;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        hideHeadActionContainer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mMenuManager.onConfigurationChanged(newConfig);
    }

    @Override
    public int getActionBarHeight() {
        // The bar height is a fixed dimension resource, not a measured size.
        return mActivity.getResources()
                .getDimensionPixelSize(R.dimen.listalbum_item_margin_96dp);
    }

    @Override
    public void setOptionMenuVisible(boolean visible) {
        mMenuManager.setOptionMenuVisible(visible);
    }

    @Override
    public void setHeadBarVisible(boolean visible) {
        if (!mIsViewAttached) {
            return;
        }
        mIsHeadVisible = visible;
        // The alpha is reset to 1 because a fade from getHeadBarAnimator may have left the hook at
        // 0.
        mCustomViewHook.setVisibility(visible ? View.VISIBLE : View.GONE);
        mCustomViewHook.setAlpha(1f);
    }

    /**
     * Records the new visibility immediately but returns an unstarted fade that the caller must
     * run. Both branches leave the hook VISIBLE, so hiding only fades it to alpha 0. An enter
     * duration of 300 gives a 150 duration here.
     */
    @Override
    public Optional<Animator> getHeadBarAnimator(boolean visible) {
        if (!mIsViewAttached) {
            return Optional.empty();
        }
        mIsHeadVisible = visible;
        ObjectAnimator alphaAnimator;
        if (visible) {
            mCustomViewHook.setVisibility(View.VISIBLE);
            alphaAnimator = ObjectAnimator
                    .ofFloat(mCustomViewHook, "alpha", 0, 1);
        } else {
            mCustomViewHook.setVisibility(View.VISIBLE);
            alphaAnimator = ObjectAnimator
                    .ofFloat(mCustomViewHook, "alpha", 1, 0);
        }
        alphaAnimator.setDuration(ProxyAnimator.getEnterDuration() / HALF_ENTER_DURATION);
        return Optional.of(alphaAnimator);
    }

    @Override
    public void setActionPanelVisible(boolean visible) {
        // Panel visibility drives both the menu's visibility and the TRANSPARENT choice in
        // getCustomMode.
        mIsActionPanelVisible = visible;
        mMenuManager.setOptionMenuVisible(visible);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (!mIsViewAttached) {
            return;
        }
        // The title view is looked up on every call rather than cached.
        TextView textView = mStanderModeView.findViewById(R.id.stander_mode_title);
        textView.setText(title);
    }

    @Override
    public Optional<View> getToolbarMenuView() {
        return Optional.empty();
    }

    @Override
    public Optional<TabController> getTabController() {
        return Optional.empty();
    }

    @Override
    public View getHeadContainer() {
        return mHeadActionContainer;
    }

    /**
     * Custom mode, clip search and merge-card mode all show the custom hook and hide the standard
     * title row.
     */
    @Override
    public void setCustomMode() {
        if (!mIsViewAttached) {
            return;
        }
        mCustomViewHook.setVisibility(View.VISIBLE);
        mStanderModeView.setVisibility(View.GONE);
    }

    @Override
    public void setClipModeSearch() {
        if (!mIsViewAttached) {
            return;
        }
        mCustomViewHook.setVisibility(View.VISIBLE);
        mStanderModeView.setVisibility(View.GONE);
    }

    @Override
    public void setMergeCardMode() {
        if (!mIsViewAttached) {
            return;
        }
        mCustomViewHook.setVisibility(View.VISIBLE);
        mStanderModeView.setVisibility(View.GONE);
    }

    @Override
    public void setStandardTitleMode() {
        if (!mIsViewAttached) {
            return;
        }
        mCustomViewHook.setVisibility(View.GONE);
        mStanderModeView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces anything already in the hook, so it holds exactly one custom view afterwards.
     */
    @Override
    public void setCustomView(View customView) {
        if (!mIsViewAttached) {
            return;
        }
        mCustomViewHook.setVisibility(View.VISIBLE);
        mStanderModeView.setVisibility(View.GONE);
        mCustomViewHook.removeAllViews();
        mCustomViewHook.addView(customView);
    }

    @Override
    public StatusNaviBarColorController.MODE getCustomMode() {
        // Only when both the action panel and the head are hidden do the system bars go
        // TRANSPARENT; in every other case they use PHOTO_BROWSER colouring.
        if (!mIsActionPanelVisible && !mIsHeadVisible) {
            return StatusNaviBarColorController.MODE.TRANSPARENT;
        }
        return StatusNaviBarColorController.MODE.PHOTO_BROWSER;
    }
}
