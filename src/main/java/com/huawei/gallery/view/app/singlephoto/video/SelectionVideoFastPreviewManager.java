/*
 * Lays out the video track of the selection screen's fast preview so it sits above the navigation
 * bar, and places a background strip beneath it. updateVideoTrackLayout works out the track's
 * bottom margin from the navigation bar height plus an optional safe margin, then passes the total
 * to addSelectionBgView, which inflates the background once and resizes it on every later call.
 * Both steps act only after the base class has initialised, and destroy detaches the background
 * again.
 */
package com.huawei.gallery.view.app.singlephoto.video;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.actionbar.ActionBarBaseContainerManager;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;

public class SelectionVideoFastPreviewManager extends VideoFastPreviewManager {
    /**
     * Heights in dp; the same values appear as literals in the dp2Px calls below.
     */
    private static final int LAND_BOTTOM_VIEW_HEIGHT = 120;
    private static final int LAND_SAFE_MARGIN_VIEW_HEIGHT = 8;
    private static final int PORTRAIT_BOTTOM_VIEW_HEIGHT = 128;
    private static final int PORTRAIT_SAFE_MARGIN_VIEW_HEIGHT = 16;
    private static final String TAG = LogTags.getAppTag("SelectionVideoFastPreviewManager");
    /**
     * Inflated on first layout, reused on later ones and cleared in destroy.
     */
    private View mSelectionBgView = null;

    public SelectionVideoFastPreviewManager(Activity activity, ActionBarBaseContainerManager actionBarManager) {
        super(activity, actionBarManager);
    }

    public void updateVideoTrackLayout() {
        int extraMarginHeight = 0;
        if (this.mIsInit) {
            int navigationBarHeight = getNavigationBarHeight();
            boolean isNeedSpecialHandlePortrait = LayoutHelper.isPort() || MultiWindowStatusHolder.isInMultiWindowMode();
            // Example: portrait with no navigation bar gives a 16dp margin, so the track's
            // bottomMargin is 16dp in pixels; with a 96px navigation bar the margin is 0 and
            // bottomMargin is 96.
            int safeMarginViewHeight = (isNeedSpecialHandlePortrait && navigationBarHeight == 0) ? UIUtils.dp2Px(this.mActivity, 16.0f) : 0;
            int selectedBottomViewHeight = navigationBarHeight + safeMarginViewHeight;
            ViewGroup.LayoutParams layoutParams = this.mVideoTrack.getLayoutParams();
            // The margin only applies when the track sits in a RelativeLayout; otherwise the track
            // keeps its position.
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams videoTrackLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                videoTrackLayoutParams.bottomMargin = selectedBottomViewHeight;
                this.mVideoTrack.setLayoutParams(videoTrackLayoutParams);
            }
            GalleryLog.debug(TAG, "updateVideoTrackLayout, navigationBarHeight: " + navigationBarHeight + " safeMarginHeight: " + safeMarginViewHeight + " orientation: " + this.mActivity.getWindowManager().getDefaultDisplay().getRotation());
            // Landscape with no navigation bar leaves the track margin at 0 but makes the
            // background 8dp taller.
            if (!isNeedSpecialHandlePortrait && navigationBarHeight == 0) {
                extraMarginHeight = UIUtils.dp2Px(this.mActivity, 8.0f);
            }
            addSelectionBgView(selectedBottomViewHeight + extraMarginHeight, isNeedSpecialHandlePortrait);
        }
    }

    /**
     * isPortrait is also true in multi-window mode, which selects the taller bottom view.
     */
    private void addSelectionBgView(int safeMarginHeight, boolean isPortrait) {
        ImageView safeMarginView;
        ImageView bottomView;
        if (this.mSelectionBgView == null) {
            this.mSelectionBgView = LayoutInflater.from(this.mActivity).inflate(R.layout.video_selection_preview_bg, this.mVideoTrackLayout, false);
            safeMarginView = (ImageView) this.mSelectionBgView.findViewById(R.id.safe_margin_view);
            safeMarginView.setBackgroundColor(this.mActivity.getResources().getColor(R.color.half_black));
            bottomView = (ImageView) this.mSelectionBgView.findViewById(R.id.bottom_view);
            bottomView.setBackground(this.mActivity.getResources().getDrawable(R.drawable.bg_crop_toolbar));
            // MATCH_PARENT width, WRAP_CONTENT height, aligned to the parent's bottom.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            params.addRule(12);
            this.mVideoTrackLayout.addView(this.mSelectionBgView, params);
        } else {
            safeMarginView = (ImageView) this.mSelectionBgView.findViewById(R.id.safe_margin_view);
            bottomView = (ImageView) this.mSelectionBgView.findViewById(R.id.bottom_view);
        }
        ViewGroup.LayoutParams safeMarginParams = safeMarginView.getLayoutParams();
        ViewGroup.LayoutParams bottomParams = bottomView.getLayoutParams();
        // Heights are only set when both children live in a LinearLayout.
        if ((safeMarginParams instanceof LinearLayout.LayoutParams) && (bottomParams instanceof LinearLayout.LayoutParams)) {
            LinearLayout.LayoutParams safeMarginLLParams = (LinearLayout.LayoutParams) safeMarginParams;
            safeMarginLLParams.height = safeMarginHeight;
            safeMarginView.setLayoutParams(safeMarginLLParams);
            int bottomViewHeight = UIUtils.dp2Px(this.mActivity, isPortrait ? 128.0f : 120.0f);
            LinearLayout.LayoutParams bottomLLParams = (LinearLayout.LayoutParams) bottomParams;
            bottomLLParams.height = bottomViewHeight;
            bottomView.setLayoutParams(bottomLLParams);
            // The background was added after the track, so the track is raised to draw above it.
            this.mVideoTrack.bringToFront();
        }
    }

    protected void setVideoTrackBackgroundColor() {
        this.mIFastPreviewFrame.onEventFromGallery(5, 2);
    }

    /**
     * Called through the generated lifecycle adapter on ON_DESTROY; the background is only removed
     * if initialisation happened.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        super.destroy();
        if (this.mIsInit) {
            this.mVideoTrackLayout.removeView(this.mSelectionBgView);
            this.mSelectionBgView = null;
        }
    }
}
