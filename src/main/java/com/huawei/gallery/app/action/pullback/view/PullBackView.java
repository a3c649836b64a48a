/*
 * Shows the pull-back confirmation dialog and a one-time bubble tip anchored at the pull-back menu
 * item. The dialog's positive button forwards to the presenter's doPullback, which is attached
 * through setPresenter. showBlockAlbumBubbleTips posts the tip 500 ms later on the caller's
 * handler. A shared-preference flag suppresses the tip once it has appeared, and that flag is set
 * right after showing. hideBlockAlbumBubbleTips dismisses the popup kept in mBubblePopupWindow if
 * it is still showing.
 */
package com.huawei.gallery.app.action.pullback.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.app.action.pullback.contract.Contract;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.gallery.ui.BubblePopupWindow;
import com.huawei.photos.R;
import com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout;
import com.huawei.util.DialogUtils;

public class PullBackView implements Contract.PullbackActionView {
    /**
     * Stored under the "help_tips" name; a true value means the bubble was already shown and must
     * not appear again.
     */
    private static final String KEY_BLOCK_ALBUM_BUBBLE = "key_block_album_bubble_show";
    private static final String TAG = LogTags.getAppTag("PullBackView");

    private Activity mActivity;
    private BubblePopupWindow mBubblePopupWindow;
    Contract.PullbackFeaturePresenter mPullbackFeaturePresenter;

    public PullBackView(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void setPresenter(ActionContract.Presenter presenter) {
        if (presenter instanceof Contract.PullbackFeaturePresenter) {
            mPullbackFeaturePresenter = (Contract.PullbackFeaturePresenter) presenter;
        }
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void showPullbackDialog() {
        // One listener is passed for both buttons; only the positive one triggers the pull-back,
        // and only if a presenter was attached.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    if (mPullbackFeaturePresenter != null) {
                        mPullbackFeaturePresenter.doPullback();
                    }
                }
            }
        };
        DialogUtils.DialogParam dialogParam = new DialogUtils.DialogParam(
            R.string.pull_back_icon_tips, R.string.cancel, R.string.pull_back,
            false, true);
        // The created dialog's positive button is recoloured with the activity's resources right
        // after the dialog is built.
        GalleryUtils.setTextColor(DialogUtils.createDialogWithOk(
            mActivity, dialogParam, null, listener, listener).getButton(DialogInterface.BUTTON_POSITIVE),
            mActivity.getResources());
    }

    @Override
    public void showBlockAlbumBubbleTips(Handler handler) {
        // Without a handler the tip is never scheduled and the preference flag stays unset.
        if (handler == null) {
            return;
        }
        // The lambda runs 500 ms later, so showBlockAlbumBubbleTipsImpl rechecks the window and
        // anchor rather than relying on state at posting time.
        handler.postDelayed(() -> showBlockAlbumBubbleTipsImpl(), 500);
    }

    @Override
    public void hideBlockAlbumBubbleTips() {
        // Does nothing if no tip was created or it is already dismissed; the reference itself is
        // kept.
        if (mBubblePopupWindow != null && mBubblePopupWindow.isShowing()) {
            mBubblePopupWindow.dismiss();
        }
    }

    private void showBlockAlbumBubbleTipsImpl() {
        boolean hasShow = SharePreferenceUtils.getBoolean(
            mActivity, "help_tips", KEY_BLOCK_ALBUM_BUBBLE, false);
        if (hasShow) {
            return;
        }
        Window window = mActivity.getWindow();
        if (window == null) {
            GalleryLog.error(TAG, "showBlockAlbumBubbleTipsImpl: window is null");
            return;
        }
        // The tip bubble points at the pull-back menu item
        View anchorView = window.getDecorView().findViewById(R.id.action_pull_back);
        // No anchor means no tip, and because the flag is still false a later call can try again.
        if (anchorView == null) {
            GalleryLog.error(TAG, "showBlockAlbumBubbleTipsImpl: anchorView is null");
            return;
        }
        mBubblePopupWindow = new BubblePopupWindow.Builder(mActivity).setAlpha(1)
            .setTips(GalleryUtils.getString(R.string.block_album_tips))
            .setArrowDirection(HwBubbleLayout.ArrowDirection.TOP)
            .setArrowStartLocation(2)
            .create();
        mBubblePopupWindow.show(anchorView);
        // Written only after show, so each early return above leaves the tip eligible for a later
        // attempt.
        SharePreferenceUtils.putBoolean(mActivity, "help_tips", KEY_BLOCK_ALBUM_BUBBLE, true);
    }
}
