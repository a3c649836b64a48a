/*
 * Shows a bubble tip anchored to the change-album-cover action, at most once, as remembered in the
 * help_tips shared preferences. showAlbumSetBubbleTips defers the work by 500 ms on the caller's
 * handler. The deferred step checks the remembered flag and the show argument, finds the anchor in
 * the window's views, shows the bubble and only then records it as shown. hideAlbumSetBubbleTips
 * dismisses the last bubble created, if it is still visible.
 */
package com.huawei.gallery.app.picker.view;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.app.picker.contract.Contract;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.gallery.ui.BubblePopupWindow;
import com.huawei.photos.R;
import com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout;

public class AlbumCoverView implements Contract.AlbumCoverActionView {
    private static final String TAG = LogTags.getAppTag(AlbumCoverView.class.getSimpleName());
    private static final String KEY_ALBUM_COVER_BUBBLE_ALREADY_SHOW =
        "key-album-cover-bubble-already-show";

    private final Activity mActivity;
    /**
     * Holds the latest bubble so hideAlbumSetBubbleTips can dismiss it; it stays null until a
     * bubble has been created.
     */
    private BubblePopupWindow mBubblePopupWindow;

    public AlbumCoverView(Activity activity) {
        mActivity = activity;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void setPresenter(ActionContract.Presenter presenter) {

    }

    @Override
    public void showAlbumSetBubbleTips(boolean show, Handler handler) {
        if (handler == null) {
            // Without a handler nothing is scheduled, so no tip appears and the shown flag stays
            // unset.
            return;
        }
        handler.postDelayed(() -> showAlbumSetBubbleTipsImpl(show), 500); // delay before showing the bubble tip
    }

    @Override
    public void hideAlbumSetBubbleTips() {
        if (mBubblePopupWindow != null && mBubblePopupWindow.isShowing()) {
            mBubblePopupWindow.dismiss();
        }
    }

    private void showAlbumSetBubbleTipsImpl(boolean show) {
        boolean isShowedBubbleTip = SharePreferenceUtils.getBoolean(mActivity,
            "help_tips", KEY_ALBUM_COVER_BUBBLE_ALREADY_SHOW, false);
        // Once the flag is true, the tip is never shown again for this preference store, whatever
        // show says.
        if (isShowedBubbleTip) {
            return;
        }
        if (!show) {
            return;
        }
        Window window = mActivity.getWindow();
        // Returning before the flag is written lets a later call try again.
        if (window == null) {
            GalleryLog.error(TAG, "showAlbumSetBubbleTips: window is null");
            return;
        }
        View decorView = window.getDecorView();
        // If the change-album-cover action is not in the view tree yet, nothing shows and the flag
        // stays false.
        View anchorView = decorView.findViewById(R.id.action_change_album_cover);
        if (anchorView == null) {
            GalleryLog.error(TAG, "showAlbumSetBubbleTips: anchorView is null");
            return;
        }

        mBubblePopupWindow = new BubblePopupWindow.Builder(mActivity)
            .setAlpha(1.0f)
            .setTips(GalleryUtils.getString(R.string.click_more_to_restore_default_cover))
            .setArrowDirection(HwBubbleLayout.ArrowDirection.TOP)
            .setArrowStartLocation(2)
            .create();
        mBubblePopupWindow.show(anchorView);

        // This is written only after show(), so the early returns above never mark the tip as
        // seen.
        SharePreferenceUtils.putBoolean(mActivity,
            "help_tips", KEY_ALBUM_COVER_BUBBLE_ALREADY_SHOW, true);
    }
}
