package com.huawei.gallery.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.ablumlist.adapter.BaseRecyclerAdapter;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.actionbar.TabMode;
import com.huawei.gallery.feature.story.notification.NotifyManager;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.gallery.viewmodel.SystemUiViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the gallery's screens that live in an activity, a tab of the main screen among them. A
 * screen sets up the action bar when it shows (createActionBar), asks for the parts of the bars it
 * wants through a set of feature flags, and keeps its content clear of the system bars
 * (setWindowPadding). As a tab it hears when the user selects it, leaves it or selects it again.
 */
public abstract class AbstractGalleryFragment extends Fragment implements TabMode.TabState {
    private static final String TAG = LogTags.getAppTag("AbstractGalleryFragment");
    private static final int FEATURE_HIDE_HEAD_BAR = 1;
    private static final int FEATURE_CONTENT_UNDER_HEAD = 8;
    private static final int FEATURE_AVOID_SIDE_BARS = 32;
    private static final int FEATURE_NAVIGATION_OVERLAY = 0x1500;

    /**
     * Set once the user has looked at this screen, so work held back until then may run.
     */
    protected boolean mIsUserHaveFirstLook = false;
    /**
     * The flags last asked for through requestFeature.
     */
    protected int mRequestedFeature = 0;
    protected SystemUiViewModel mSystemUiViewModel;

    private boolean mIsUserSelected = true;
    private final List<NotchScreenManager.LandScapeChangeListener> mLandScapeChangeListeners = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            initSystemUiViewModel();
        }
    }

    /**
     * Gets the activity's model of the system bars; subclasses observe it.
     */
    protected void initSystemUiViewModel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mSystemUiViewModel = new ViewModelProvider(activity).get(SystemUiViewModel.class);
        }
    }

    public GalleryContext getGalleryContext() {
        Activity activity = getActivity();
        return activity instanceof GalleryContext ? (GalleryContext) activity : null;
    }

    public GalleryActionBar getGalleryActionBar() {
        Activity activity = getActivity();
        if (activity instanceof AbstractGalleryActivity) {
            return ((AbstractGalleryActivity) activity).getGalleryActionBar();
        }
        GalleryLog.error(TAG, "no gallery activity for the action bar");
        return null;
    }

    /**
     * Attached to a living activity and with a view.
     */
    public boolean isValid() {
        Activity activity = getActivity();
        return isAdded() && activity != null && !activity.isFinishing() && !activity.isDestroyed()
                && getView() != null;
    }

    protected boolean isPort() {
        return LayoutHelper.isPort();
    }

    /**
     * Builds this screen's action bar: the colours of the system bars, the bar's mode and menu,
     * then the parts of the bars that the screen's flags ask for.
     */
    protected void createActionBar() {
        GalleryActionBar actionBar = getGalleryActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setStatusNaviBarColorMode(getStatusNaviBarMode());
        createActionMode();
        requestFeature(getFeatureFlag());
        onCreateModeCompleted(actionBar.getCurrentMode());
    }

    /**
     * Enters and fills the action bar mode of the screen.
     */
    protected void createActionMode() {
    }

    /**
     * The action bar mode of the screen is shown.
     */
    protected void onCreateModeCompleted(ActionBarStateBase state) {
    }

    protected StatusNaviBarColorController.MODE getStatusNaviBarMode() {
        return StatusNaviBarColorController.MODE.NORMAL;
    }

    /**
     * The bar flags of the screen; see AbstractGalleryActivity.requestFeature.
     */
    protected int getFeatureFlag() {
        return 0;
    }

    public void requestFeature(int feature) {
        requestFeature(feature, false);
    }

    /**
     * Applies the flags to the activity's bars and pads the content to match.
     */
    public void requestFeature(int feature, boolean isAnimate) {
        mRequestedFeature = feature;
        Activity activity = getActivity();
        if (activity instanceof AbstractGalleryActivity) {
            ((AbstractGalleryActivity) activity).requestFeature(feature);
        }
        GalleryLog.debug(TAG, "requestFeature " + feature + " animate " + isAnimate);
        setWindowPadding(feature);
    }

    protected void setWindowPadding(int feature) {
        setWindowPadding(feature, getView());
    }

    protected void setWindowPadding(int feature, View contentView) {
        setWindowPadding(feature, contentView, 0);
    }

    /**
     * Keeps the content clear of the status bar and the head bar (unless the flags put it under
     * them), of a navigation bar laid over it and, in landscape, of the bars and cutouts at the
     * sides. rootViewId names the view under the content view to pad instead, 0 for the view
     * itself.
     */
    protected void setWindowPadding(int feature, View contentView, int rootViewId) {
        View view = contentView;
        if (view != null && rootViewId != 0) {
            View root = view.findViewById(rootViewId);
            view = root != null ? root : view;
        }
        if (view == null) {
            return;
        }
        int top = 0;
        if ((feature & FEATURE_CONTENT_UNDER_HEAD) == 0) {
            top = LayoutHelper.getStatusBarHeight();
            if ((feature & FEATURE_HIDE_HEAD_BAR) == 0) {
                GalleryActionBar actionBar = getGalleryActionBar();
                top += actionBar != null ? actionBar.getActionBarHeight() : LayoutHelper.getActionBarHeight();
            }
        }
        int bottom = 0;
        if ((feature & FEATURE_NAVIGATION_OVERLAY) != 0 && isPort() && LayoutHelper.isNavigationBarShow()) {
            bottom = LayoutHelper.getNavigationBarHeight();
        }
        int left = 0;
        int right = 0;
        if ((feature & FEATURE_AVOID_SIDE_BARS) != 0 && !isPort()) {
            if (LayoutHelper.isNavigationBarShow()) {
                right = LayoutHelper.getNavigationBarHeight();
            }
            if (!useCutOutArea()) {
                left = NotchScreenManager.getInstance().getLeftCutOutSize();
                right = Math.max(right, NotchScreenManager.getInstance().getRightCutOutSize());
            }
        }
        updateWindowPadding(view, left, top, right, bottom);
    }

    protected void updateWindowPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, getTopPadding(top), right, getBottomPadding(bottom));
    }

    /**
     * The top padding the screen uses for the padding the bars ask.
     */
    protected int getTopPadding(int topPadding) {
        return topPadding;
    }

    protected int getBottomPadding(int bottomPadding) {
        return bottomPadding;
    }

    /**
     * Whether the content may reach into the display cutout.
     */
    protected boolean useCutOutArea() {
        return false;
    }

    /**
     * Redoes the layout that depends on the window, e.g. after a change of the multi-window mode.
     */
    protected void relayoutIfNeed() {
    }

    /**
     * Whether the screen lays itself out again when its window gets the focus in multi-window.
     */
    protected boolean needMultiWindowFocusChangeCallback() {
        return false;
    }

    /**
     * The window of the activity got or lost the focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        Activity activity = getActivity();
        if (hasFocus && activity != null && activity.isInMultiWindowMode()
                && needMultiWindowFocusChangeCallback()) {
            relayoutIfNeed();
        }
    }

    public void onNavigationBarChanged(boolean isShowing, int heightInPx) {
        if (isValid()) {
            setWindowPadding(mRequestedFeature);
        }
    }

    /**
     * The screen builds its bar when it shows; a tab only while it is the selected one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isSelected()) {
            createActionBar();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        relayoutIfNeed();
    }

    /**
     * Lets the screen act when the orientation of the display turns.
     */
    protected void addLandScapeChangeListener(NotchScreenManager.LandScapeChangeListener listener) {
        if (listener != null && !mLandScapeChangeListeners.contains(listener)) {
            mLandScapeChangeListeners.add(listener);
            NotchScreenManager.getInstance().addListener(listener);
        }
    }

    @Override
    public void onDestroy() {
        for (NotchScreenManager.LandScapeChangeListener listener : mLandScapeChangeListeners) {
            NotchScreenManager.getInstance().removeListener(listener);
        }
        mLandScapeChangeListeners.clear();
        super.onDestroy();
    }

    /**
     * A button of the action bar was clicked.
     */
    protected void onActionItemClicked(Action action) {
    }

    /**
     * True when the screen used the back key itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Whether this screen is the selected tab; a screen that is no tab always is.
     */
    @Override
    public boolean isSelected() {
        return mIsUserSelected;
    }

    /**
     * The user selected this tab or another one.
     */
    public final void setUserSelected(boolean isSelected) {
        if (mIsUserSelected == isSelected) {
            return;
        }
        mIsUserSelected = isSelected;
        if (isSelected) {
            mIsUserHaveFirstLook = true;
        }
        onUserSelected(isSelected);
        if (!isSelected) {
            onUserUnselected();
        }
    }

    /**
     * The user tapped this tab while it was selected.
     */
    public final void setUserReSelected() {
        onUserReSelected();
    }

    protected void onUserSelected(boolean isGainSelected) {
        if (isGainSelected && isValid()) {
            createActionBar();
        }
    }

    /**
     * A list's loader follows the tab: it reloads while the tab is selected and the screen is
     * active, and freezes while another tab is shown.
     */
    protected void onUserSelected(boolean isGainSelected, GridAlbumSetDataLoader loader, boolean isActive) {
        if (loader == null) {
            return;
        }
        if (isGainSelected) {
            loader.unfreeze();
            if (isActive) {
                loader.resume();
            }
        } else {
            loader.freeze();
        }
    }

    protected void onUserUnselected() {
    }

    protected void onUserReSelected() {
    }

    /**
     * The screen shows again after the user came back to it, e.g. from another screen.
     */
    public void resumeMore() {
    }

    /**
     * The screen shows: a featured (high level) highlight that the user was not told of yet is
     * notified, at the hours and no more often than NotifyManager allows.
     */
    protected void notifyHighLevelHighLight() {
        GalleryContext galleryContext = getGalleryContext();
        if (galleryContext != null) {
            NotifyManager.getInstance().notifyHighlight(galleryContext.getAndroidContext(),
                    galleryContext.getThreadPool());
        }
    }

    /**
     * The head bar was dragged; the screen may fade its views with it.
     */
    protected void onActionBarDrag(int appBarHeight, int dragRange, int iconAlpha) {
    }

    /**
     * Whether the shared-element transition of this screen is ready to run back.
     */
    protected boolean isTransitionReady() {
        return true;
    }

    /**
     * Ends a postponed transition: the screen shows without it.
     */
    protected void endTransition() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.startPostponedEnterTransition();
        }
    }

    /**
     * Shows the count of the selected items in the selection bar.
     */
    protected void updateSelectTitle(SelectionMode mode, Activity activity, SelectionManager selectionManager) {
        if (mode == null || activity == null || selectionManager == null) {
            return;
        }
        mode.setCount(selectionManager.getSelectedCount());
    }

    /**
     * The columns of a grid changed, as on a turn of the screen: the grid takes them, and the blank
     * footer stays only in portrait.
     */
    protected void updateSpanCountAndSearchAgain(GridLayoutManager layoutManager, int columns,
            BaseRecyclerAdapter adapter, View footerView) {
        if (layoutManager != null && columns > 0) {
            layoutManager.setSpanCount(columns);
        }
        if (adapter == null) {
            return;
        }
        if (footerView != null) {
            adapter.removeFootView();
            if (LayoutHelper.isPort()) {
                adapter.addFootView(footerView);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
