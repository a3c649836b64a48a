/*
 * Shows the hidden-photo album as a grid and drives its action bar, menus, unhide action and a
 * one-time tip bubble. onCreate builds the grid adapter and scene. onResume schedules the tip
 * unless a stored preference says it was already shown, and onPause, onConfigurationChanged and
 * onDestroy cancel or dismiss it. onOperationComputed and updateMenu choose between the selection
 * and non-selection menus. onItemSelected routes UNHIDE to hiddenRecovery and the view-switch
 * action to the registered HiddenAlbumViewSwitchListener.
 */
package com.huawei.gallery.app.hiddenalbum;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.MergeCardActionMode;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.menu.Scene;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.app.SlotAlbumHost;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.ui.BubblePopupWindow;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.ui.GridAlbumDataAdapter;
import com.huawei.photos.R;
import com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout;

public class HiddenAlbumHost extends SlotAlbumHost {
    private static final int MENU_LENGTH = 5;

    private static final String SWITCH_HIDDEN_ALBUM_MODE_TIPS = "switch_hidden_album_mode_tips";

    private static final String TAG = "HiddenAlbumHost";

    /**
     * Actions offered while items are selected; updateMenu passes all three to the selection mode.
     */
    private final Action[] mDefaultSelectMenus = new Action[] {
            Action.UNHIDE,
            Action.DEL,
            Action.ALL
    };
    /**
     * Actions for the plain browsing bar; createUnSelectedActionMode passes this array to the
     * merge-card mode.
     */
    private final Action[] mDefaultUnSelectMenus = new Action[] {
            Action.NONE,
            Action.HIDDEN_ALBUM_SWITCH_ALBUM_VIEW
    };

    /**
     * Holds the last tip bubble created, so that dismissSwitchModeBubbleTips can close it; it
     * stays null until the tip has been shown once.
     */
    private BubblePopupWindow mBubblePopupWindow;

    private HiddenAlbumViewSwitchListener mListener;

    /**
     * A single Runnable instance is kept so that removeCallbacks can cancel exactly the tip post
     * made in onResume.
     */
    private final Runnable mShowSwitchModeTipsRunnable = () -> showSwitchModeBubbleTips(getActivity());

    @Override
    public void onCreate(final Bundle data) {
        super.onCreate(data);
        // The grid adapter is built only for a CommonAlbumDataLoader, because its constructor
        // needs that type; any other loader only produces a log line.
        if (mDataLoader instanceof CommonAlbumDataLoader) {
            mDataAdapter = new GridAlbumDataAdapter(mActivity, mSelectionManager, (CommonAlbumDataLoader) mDataLoader);
            mDataAdapter.setOnItemClickListener(this);
            mDataAdapter.setGridAlbumItemClickListener(this);
        } else {
            GalleryLog.debug(TAG, "mDataLoader is not instanceof CommonAlbumDataLoader");
        }
        mScene = Scene.HIDDEN_ALBUM_SET;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending tip first, so the runnable cannot fire after the host is gone, then
        // closes any bubble still on screen.
        mHandler.removeCallbacks(mShowSwitchModeTipsRunnable);
        dismissSwitchModeBubbleTips();
        if (mDataAdapter != null) {
            mDataAdapter.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final CloudAlbumSyncHelper instance = CloudAlbumSyncHelper.getsInstance();
        instance.startGeneralAlbumSync(42, false);
        // The tip is scheduled only while the "help_tips" preference flag is false;
        // showSwitchModeBubbleTips sets it to true, so the bubble appears at most once after a
        // successful show.
        if (!SharePreferenceUtils.getBoolean(getContext(), "help_tips",
                SWITCH_HIDDEN_ALBUM_MODE_TIPS, false)) {
            // Removing before posting keeps repeated resumes from queuing several tips; the 500 ms
            // delay gives the action bar time to lay out the anchor view.
            mHandler.removeCallbacks(mShowSwitchModeTipsRunnable);
            mHandler.postDelayed(mShowSwitchModeTipsRunnable, 500L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a tip that has not fired yet; the flag is still false, so the next onResume posts
        // it again.
        mHandler.removeCallbacks(mShowSwitchModeTipsRunnable);
    }

    @Override
    protected void onUserReSelected() {
        GalleryLog.debug(TAG, "scroll To Top");
    }

    @Override
    protected void relayoutIfNeed() {
        super.relayoutIfNeed();
        UIUtils.processStatusBarInPort(this.mActivity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.updateSpanCount();
        // The span count is recomputed for the new configuration and the bubble is closed rather
        // than left on screen. It is not reposted, because the flag was set when it was shown.
        dismissSwitchModeBubbleTips();
    }

    @Override
    public void onOperationComputed(final long supportedOperation) {
        // supportedOperation is ignored; the menu depends only on whether selection mode is
        // active.
        if (this.mSelectionManager.inSelectionMode()) {
            this.mMenus = this.mDefaultSelectMenus;
        } else {
            this.mMenus = this.mDefaultUnSelectMenus;
        }
    }

    @Override
    protected void updateMenu(final SelectionMode selectMode) {
        if (selectMode == null) {
            GalleryLog.debug(TAG, "hiddenAlbumHost updateMenu null");
            return;
        }
        // Math.min(5, 3) gives 3, so UNHIDE, DEL and ALL are all passed to the selection mode.
        selectMode.setMenu(Math.min(5, this.mDefaultSelectMenus.length), this.mDefaultSelectMenus);
    }

    @Override
    protected void setDynamicSplitToolbar(final ActionBarStateBase actionBar) {
        // The argument is not used; the split toolbar is always switched on through mActionBar.
        mActionBar.setDynamicSplitToolbar(true);
    }

    @Override
    public void onCreateModeCompleted(final ActionBarStateBase state) {
        // The host registers itself on the merge-card mode before the superclass finishes its own
        // setup for the new state.
        if (state instanceof MergeCardActionMode) {
            ((MergeCardActionMode) state).setListener(this);
        }
        super.onCreateModeCompleted(state);
    }

    @Override
    protected void createUnSelectedActionMode() {
        // If the action bar cannot enter merge-card mode, nothing is shown and the method returns
        // early.
        final MergeCardActionMode mergeCardActionMode =
                getGalleryActionBar().enterMergeCardActionMode(false).orElse(null);
        if (mergeCardActionMode == null) {
            return;
        }
        getGalleryActionBar().setDynamicSplitToolbar(false);
        mergeCardActionMode.setTitle(mMediaSet.getName());
        // The first argument is one less than the array length, which is 1 for the two-entry
        // array.
        mergeCardActionMode.setMenu(mDefaultUnSelectMenus.length - 1, mDefaultUnSelectMenus);
        mergeCardActionMode.show();
    }

    @Override
    public boolean onItemSelected(final Action action) {
        switch (action) {
            case UNHIDE:
                GalleryLog.debug(TAG, "want unHide file");
                // Records the event, then starts the unhide operation with the default progress
                // listener.
                ReportToBigDataUtils.report(457);
                hiddenRecovery(null);
                // Returns true so that the superclass does not handle the action again.
                mDataAdapter.notifyDataSetChanged();
                return true;
            case HIDDEN_ALBUM_SWITCH_ALBUM_VIEW:
                // The switch action counts as handled even when no listener has been registered.
                if (null != mListener) {
                    mListener.viewSwitch(1);
                }
                return true;
            default:
                return super.onItemSelected(action);
        }
    }

    protected void hiddenRecovery(MenuExecutor.ProgressListener listener) {
        // A null listener falls back to the slot progress listener, which is how onItemSelected
        // calls this method.
        if (listener == null) {
            listener = this.mSlotDeleteProgressListener;
        }
        final Bundle data = new Bundle();
        // The "hideFlag" entry in the bundle and the unhide MenuActionParams are passed to
        // mMenuExecutor.startAction together.
        data.putInt("hideFlag", 2);
        mMenuExecutor.startAction(listener, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, null, data,
                new MenuActionParams(R.id.action_unhide, R.string.hidden_recovery, 0, false, true));
    }

    @Override
    protected void showEmptyAlbum() {
        super.showEmptyAlbum();
        // The action panel is hidden for an empty album unless a photo browser is open and working
        // over this host; hideEmptyAlbum restores it under the same condition.
        if (this.mCurrentPhotoBrowser == null || !this.mCurrentPhotoBrowser.isWorking()) {
            this.mActionBar.setActionPanelVisible(false);
        }
    }

    @Override
    protected void hideEmptyAlbum() {
        super.hideEmptyAlbum();
        if (this.mCurrentPhotoBrowser == null || !this.mCurrentPhotoBrowser.isWorking()) {
            this.mActionBar.setActionPanelVisible(true);
        }
    }

    @Override
    protected void hideSelectionIcons() {
        super.hideSelectionIcons();
    }

    @Override
    protected void onLoadingFinished(final boolean empty) {
        super.onLoadingFinished(empty);
    }

    /**
     * The hidden album turns off sorting and view-mode switching, keeps the action bar during
     * animations and asks for multi-window focus callbacks.
     */
    @Override
    protected boolean hideActionbarForAnimation() {
        return false;
    }

    @Override
    protected boolean isAlbumSupportSort() {
        return false;
    }

    @Override
    protected boolean needMultiWindowFocusChangeCallback() {
        return true;
    }

    @Override
    protected boolean isAlbumSupportViewModeSwitch() {
        return false;
    }

    public void setHiddenAlbumViewSwitchListener(HiddenAlbumViewSwitchListener listener) {
        mListener = listener;
    }

    /**
     * Each missing piece (activity, window, anchor view) is logged and ends the method before the
     * flag is written, so a later resume tries again.
     */
    private void showSwitchModeBubbleTips(Activity activity) {
        if (activity == null) {
            GalleryLog.error(TAG, "showSwitchModeBubbleTips: context is null");
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            GalleryLog.error(TAG, "showSwitchModeBubbleTips: window is null");
            return;
        }
        // The bubble anchors to the album-mode switch item found in the decor view; the arrow
        // points up from that item.
        View anchorView = window.getDecorView().findViewById(R.id.hiddenalbum_change_album_mode);
        if (anchorView == null) {
            GalleryLog.error(TAG, "showSwitchModeBubbleTips: anchorView is null");
            return;
        }
        mBubblePopupWindow = new BubblePopupWindow.Builder(activity).setAlpha(1.0f)
                .setTips(GalleryUtils.getString(R.string.switch_album_mode_tips))
                .setArrowDirection(HwBubbleLayout.ArrowDirection.TOP).setArrowStartLocation(2).create();
        mBubblePopupWindow.show(anchorView);
        // The flag is written only after show(), which marks the tip as seen.
        SharePreferenceUtils.putBoolean(activity, "help_tips", SWITCH_HIDDEN_ALBUM_MODE_TIPS,
                true);
    }

    private void dismissSwitchModeBubbleTips() {
        // Checking isShowing makes repeated calls harmless after the bubble has closed.
        if (mBubblePopupWindow != null && mBubblePopupWindow.isShowing()) {
            mBubblePopupWindow.dismiss();
        }
    }

}
