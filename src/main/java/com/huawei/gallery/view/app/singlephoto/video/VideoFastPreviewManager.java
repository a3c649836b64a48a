package com.huawei.gallery.view.app.singlephoto.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.ActionBarBaseContainerManager;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.view.app.singlephoto.BrowseViewPullDownListener;
import com.huawei.himovie.fastpreviewframe.api.bean.FrameViewInitParam;
import com.huawei.himovie.fastpreviewframe.api.intfc.IBottomView;
import com.huawei.himovie.fastpreviewframe.api.intfc.IFastPreviewFrame;
import com.huawei.himovie.fastpreviewframe.api.intfc.IPreviewFrameListener;
import com.huawei.himovie.fastpreviewframe.impl.FastPreviewFrameFactory;

import java.util.List;
import java.util.Optional;

/**
 * The video track of the photo browser: the strip of a video's frames at the bottom of the page,
 * dragged to pick a position, and the preview of the video above it. The fast preview frame
 * component draws both into the two containers made here; this class tells it which video is
 * shown, seeks it, starts and stops its player, and hands the drags on to the video controller.
 * While the track changes to another video its drags are ignored.
 */
public class VideoFastPreviewManager implements BrowseViewPullDownListener, LifecycleObserver {
    private static final String TAG = LogTags.getAppTag("VideoFastPreviewManager");

    private static final long TRACK_ANIMATION_DURATION = 200L;

    private static final int EVENT_STOP_PLAYER = 2;

    private static final int EVENT_START_PLAYER = 3;

    private static final int EVENT_THEME_MODE = 5;

    private static final int THEME_MODE_NORMAL = 1;

    private static final int MS_PER_SECOND = 1000;

    protected final Activity mActivity;

    protected IFastPreviewFrame mIFastPreviewFrame;

    /**
     * True once the component has built its views in the containers.
     */
    protected boolean mIsInit;

    /**
     * The layer over the page that holds the preview and the track.
     */
    protected RelativeLayout mVideoTrackLayout;

    /**
     * The container of the frame strip, at the bottom of the layer.
     */
    protected FrameLayout mVideoTrack;

    private FrameLayout mVideoView;

    private VideoTrackScrollListener mVideoTrackScrollListener;

    private boolean mIsIgnoreCallback;

    public VideoFastPreviewManager(Activity activity, ActionBarBaseContainerManager actionBarManager) {
        // The track lies over the page itself, so the action bar's containers are not needed.
        mActivity = activity;
    }

    /**
     * Adds the track's layer to the browser's root and lets the component build its views there.
     */
    public void init(ViewGroup root) {
        if (mVideoTrackLayout != null || root == null) {
            return;
        }
        mVideoTrackLayout = new RelativeLayout(mActivity);
        mVideoTrackLayout.setVisibility(View.GONE);
        mVideoView = new FrameLayout(mActivity);
        mVideoTrackLayout.addView(mVideoView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoTrack = new FrameLayout(mActivity);
        RelativeLayout.LayoutParams trackParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        trackParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mVideoTrackLayout.addView(mVideoTrack, trackParams);
        root.addView(mVideoTrackLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mIFastPreviewFrame = FastPreviewFrameFactory.createFastPreviewFrame();
        mIsInit = mIFastPreviewFrame.initView(new FrameViewInitParam().setContext(mActivity)
                .setMiddleContainer(mVideoView).setBottomContainer(mVideoTrack));
        GalleryLog.debug(TAG, "init video track: " + mIsInit);
        if (!mIsInit) {
            return;
        }
        mIFastPreviewFrame.setPreviewFrameListener(new TrackListener());
        setVideoTrackBackgroundColor();
        updateVideoTrackLayout();
    }

    public void setVideoTrackScrollListener(VideoTrackScrollListener listener) {
        mVideoTrackScrollListener = listener;
    }

    public View getVideoTrackLayout() {
        return mVideoTrackLayout;
    }

    protected void setVideoTrackBackgroundColor() {
        mIFastPreviewFrame.onEventFromGallery(EVENT_THEME_MODE, THEME_MODE_NORMAL);
    }

    /**
     * Keeps the strip above the navigation bar.
     */
    public void updateVideoTrackLayout() {
        if (!mIsInit) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mVideoTrack.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = getNavigationBarHeight();
            mVideoTrack.setLayoutParams(layoutParams);
        }
    }

    /**
     * The height of the navigation bar when it shows, else 0.
     */
    protected int getNavigationBarHeight() {
        return LayoutHelper.isNavigationBarShow() ? LayoutHelper.getNavigationBarHeight() : 0;
    }

    public void showTrack(boolean isAnimated) {
        if (mVideoTrackLayout == null || !mIsInit) {
            return;
        }
        mVideoTrackLayout.animate().cancel();
        mVideoTrackLayout.setVisibility(View.VISIBLE);
        if (isAnimated) {
            mVideoTrackLayout.setAlpha(0f);
            mVideoTrackLayout.animate().alpha(1f).setDuration(TRACK_ANIMATION_DURATION).start();
        } else {
            mVideoTrackLayout.setAlpha(1f);
        }
    }

    public void hideTrack(boolean isAnimated) {
        if (mVideoTrackLayout == null) {
            return;
        }
        mVideoTrackLayout.animate().cancel();
        if (isAnimated && mVideoTrackLayout.getVisibility() == View.VISIBLE) {
            mVideoTrackLayout.animate().alpha(0f).setDuration(TRACK_ANIMATION_DURATION)
                    .withEndAction(() -> mVideoTrackLayout.setVisibility(View.GONE)).start();
        } else {
            mVideoTrackLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Drags of the track are ignored until updateCurrentVideo gives it the next video.
     */
    public void ignoreCallback() {
        mIsIgnoreCallback = true;
    }

    /**
     * Shows the video in the track, starting at its start time; the duration goes to the
     * component in ms.
     */
    public void updateCurrentVideo(VideoInfo info, boolean isFromCamera) {
        if (!mIsInit || info == null) {
            return;
        }
        com.huawei.himovie.fastpreviewframe.api.bean.VideoInfo trackInfo =
                new com.huawei.himovie.fastpreviewframe.api.bean.VideoInfo();
        trackInfo.setPath(info.getPath());
        trackInfo.setUri(info.getUri());
        trackInfo.setDuration((long) info.getDuration() * MS_PER_SECOND);
        trackInfo.setStartPosition(info.getStartTime());
        mIFastPreviewFrame.setVideoInfo(trackInfo, isFromCamera);
        mIsIgnoreCallback = false;
    }

    /**
     * Moves the track back to the position, e.g. the video's default start.
     */
    public void resetVideoTrack(long progress) {
        if (mIsInit) {
            mIFastPreviewFrame.seekToFrame(progress, 0);
        }
    }

    /**
     * Moves the track to the position where the player stopped; after a pause the player's offset
     * of the first visible frame is kept.
     */
    public void seekToFrame(long progress, boolean isByPause, int offset) {
        if (!mIsInit) {
            return;
        }
        if (isByPause) {
            mIFastPreviewFrame.seekToFrameByPause(progress, 0, offset);
        } else {
            mIFastPreviewFrame.seekToFrame(progress, 0);
        }
    }

    /**
     * The video's frame at the position (ms); seekMode 0 takes the nearest key frame, 1 the exact
     * frame, -1 whatever the track uses now.
     */
    public Optional<Bitmap> getBitmapAtTime(long progress, int seekMode) {
        if (!mIsInit) {
            return Optional.empty();
        }
        return Optional.ofNullable(mIFastPreviewFrame.getFrameAtTime(progress, seekMode));
    }

    public int getOffsetOfFirstVisibleItem() {
        return mIsInit ? mIFastPreviewFrame.getOffsetOfFirstVisibleItem() : 0;
    }

    /**
     * The cached frames of the track that the player may reuse, as paths under the cache folder.
     */
    public Optional<List<String>> getProviderFilePath() {
        if (!mIsInit) {
            return Optional.empty();
        }
        return Optional.ofNullable(mIFastPreviewFrame.getFileProviderFilePath());
    }

    /**
     * Moves the video preview with the photo while the page is dragged or zoomed.
     */
    public void translateVideoView(int offsetX, int offsetY, float scale, int itemWidth) {
        if (mVideoView == null) {
            return;
        }
        mVideoView.setPivotX(itemWidth / 2f);
        mVideoView.setPivotY(mVideoView.getHeight() / 2f);
        mVideoView.setTranslationX(offsetX);
        mVideoView.setTranslationY(offsetY);
        mVideoView.setScaleX(scale);
        mVideoView.setScaleY(scale);
    }

    /**
     * Scales the video preview by the ratio around the centre; 1 around (0, 0) undoes it.
     */
    public void transformVideoView(float ratio, float centerX, float centerY) {
        if (mVideoView == null) {
            return;
        }
        mVideoView.setPivotX(centerX);
        mVideoView.setPivotY(centerY);
        mVideoView.setScaleX(ratio);
        mVideoView.setScaleY(ratio);
    }

    public void startFramePlayer() {
        if (mIsInit) {
            mIFastPreviewFrame.onEventFromGallery(EVENT_START_PLAYER, null);
        }
    }

    public void stopFramePlayer() {
        if (mIsInit) {
            mIFastPreviewFrame.onEventFromGallery(EVENT_STOP_PLAYER, null);
        }
    }

    /**
     * The browser leaves the video: the player stops, the track hides and its drags are ignored.
     */
    public void release() {
        stopFramePlayer();
        hideTrack(false);
        ignoreCallback();
    }

    /**
     * Takes the track and its component away for good.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        if (mIsInit) {
            IBottomView bottomView = mIFastPreviewFrame.getBottomView();
            if (bottomView != null) {
                bottomView.onDestroy();
            }
        }
        if (mVideoTrackLayout != null && mVideoTrackLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) mVideoTrackLayout.getParent()).removeView(mVideoTrackLayout);
        }
    }

    /**
     * The track fades away while the page is pulled down to close it.
     */
    @Override
    public void enterPullDownState() {
        if (mVideoTrackLayout != null) {
            mVideoTrackLayout.setAlpha(0f);
        }
    }

    @Override
    public void quitPullDownState() {
        if (mVideoTrackLayout != null) {
            mVideoTrackLayout.setAlpha(1f);
        }
    }

    /**
     * Told when the user drags the track.
     */
    public interface VideoTrackScrollListener {
        /**
         * The track was dragged to the position, in ms.
         */
        void onDragged(long musec);

        void onDragStop();
    }

    private class TrackListener implements IPreviewFrameListener {
        @Override
        public void onDragged(long positionMs) {
            if (!mIsIgnoreCallback && mVideoTrackScrollListener != null) {
                mVideoTrackScrollListener.onDragged(positionMs);
            }
        }

        @Override
        public void onDragStop(long fromPos, long toPos) {
            if (!mIsIgnoreCallback && mVideoTrackScrollListener != null) {
                mVideoTrackScrollListener.onDragStop();
            }
        }

        @Override
        public void onPositionTipsShow(long positionMs) {
            // The track shows its own tips.
        }

        @Override
        public void onPositionTipsHide() {
            // The track hides its own tips.
        }

        @Override
        public void onEventFromSDK(int event, Object data) {
            GalleryLog.debug(TAG, "event from the track: " + event);
        }
    }
}
