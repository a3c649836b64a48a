/*
 * Connects a photo browser to an external video player and keeps the browser's inline video
 * preview in step with that player. playVideo launches the player with a VideoPlayParam bundle.
 * Result intents from onResult and events from the gesture service both pass through
 * processVideoPara, which turns pull-down, swipe, back-press, resume, scale and orientation
 * requests into browser actions. updateCurrentVideo gathers each item's metadata, and
 * updateExecutor binds the VideoFastPreviewManager track to it only when the video really changed;
 * frames picked by seeking go into the current photo view and are cached to disk by background
 * jobs. mVideoProgress, mCurrentVideoPath, mSafeIntent and the pull-down and back-press flags join
 * these paths, and UI changes are posted to the main-thread handler.
 */
package com.huawei.gallery.view.app.singlephoto.video;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.data.video.IVideo;
import com.android.gallery3d.data.video.LocalVideo;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.android.gallery3d.util.exception.OriginalVideoPlayerNotExistException;
import com.google.gson.JsonObject;
import com.huawei.gallery.actionbar.ActionBarBaseContainerManager;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.presenter.ActivityResultReceiver;
import com.huawei.gallery.service.VideoPlayGestureCallback;
import com.huawei.gallery.service.VideoPlayGestureService;
import com.huawei.gallery.tvrender.TvRenderManager;
import com.huawei.gallery.util.CameraFoldStateUtils;
import com.huawei.gallery.util.FileHelper;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.PendableTask;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.TvUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.PhotoDataAdapter;
import com.huawei.gallery.view.app.singlephoto.SinglePhotoBrowseFacade;
import com.huawei.gallery.view.app.singlephoto.SubDisplayPhotoBrowserUtils;
import com.huawei.gallery.view.app.singlephoto.listener.OnBarsVisibilityChangedListener;
import com.huawei.gallery.view.ui.BitmapScreenNail;
import com.huawei.gallery.view.ui.ScreenNail;
import com.huawei.gallery.view.ui.TileImageRender;
import com.huawei.gallery.view.ui.TransitionState;
import com.huawei.himovie.fastpreviewframe.impl.utils.GifUtils;
import com.huawei.photos.R;
import com.huawei.util.PlayVideoUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.VideoProcessStartInstance;

import java.io.IOException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * it's a controller that handle the all events of video play.
 */
public class BasicVideoController implements
        ActivityResultReceiver,
        VideoPlayGestureCallback,
        OnBarsVisibilityChangedListener,
        VideoFastPreviewManager.VideoTrackScrollListener {
    private static final String TAG = LogTags.getAppTag("BasicVideoController");

    /**
     * Sentinel seek mode passed to getBitmapAtTime, and the fallback when a result intent carries
     * no "seekMode" extra.
     */
    private static final int DEFAULT_SEEK_MODE = -1;

    /**
     * Prefix handed to FileHelper.getScreenShotFilePath when a frame screenshot is saved.
     */
    private static final String VIDEO_SCREENSHOT_PREFIX = "Videoframe";

    /**
     * The "extraPara" string array must hold exactly this many entries, an x and a y in dp, or the
     * pull-down scroll falls back to a plain back press.
     */
    private static final int PULL_DOWN_EXTRA_PARA_NUM = 2;

    /**
     * Debounce window in milliseconds: a playVideo call that comes sooner than this after the last
     * accepted one is dropped.
     */
    private static final int MIN_CLICK_DELAY_TIME = 500;

    /**
     * Initial capacity of the fallback path list, enough for the first-frame and current-frame
     * cover paths added later.
     */
    private static final int FILE_PROVIDER_LIST_MIN_SIZE = 2;

    /**
     * The only request code this receiver reports in getRequestCodes and the only one onResult
     * accepts.
     */
    private static final int REQ_PLAY_VIDEO = 2002;

    protected Activity mActivity;

    protected AbsPhotoBrowser mPhotoBrowser;

    protected PhotoBrowserContract.DataModel mDataModel;

    /**
     * Main-looper handler that runs UI work on the main thread, whichever thread delivered the
     * intent being processed.
     */
    protected Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set inside the posted pull-down-start runnable; cleared by the pull-down end, cancelPullDown
     * or releasePullDown, and read when a back press is turned into onBackPressed.
     */
    private boolean mIsProcessPullDown = false;

    /**
     * True only while the posted back-press runnable calls onBackPressed, so
     * isBackingFromVideoPlay reports true during that call.
     */
    private boolean mIsProcessBackPress = false;

    /**
     * Current playback position in milliseconds, shared by frame seeking, screenshots, cache
     * saving and the start position sent to the player.
     */
    private long mVideoProgress = 0;

    /**
     * File size of the video the track is bound to; with path and duration it decides whether
     * updateExecutor sees a new video.
     */
    private long mCurrentVideoSize;

    /**
     * Frame currently shown for the video; replaced by seeks and by the first-frame load, and set
     * to null in onDestroy.
     */
    private Bitmap mCurrentFrameBitmap = null;

    /**
     * Width and height of the first frame; refreshPhotoBrowserView scales later frames back to
     * this size while both values are non-zero.
     */
    private int mCurrentBitmapWidth = 0;

    private int mCurrentBitmapHeight = 0;

    /**
     * Offset the player returned with a pause; used instead of the track's own offset when the
     * camera is half folded.
     */
    private int mPauseWithOffset;

    /**
     * Cleared at the start of each processGestureType call and set only by gesture types 5 and 7
     * or by a deferred back press; processImmersiveType and processPlayProgress act only when it
     * is true.
     */
    private boolean mIsBackToCurrentPhoto = false;

    /**
     * True for 2000 ms after immersive type 1 hides the bars, and cleared again by
     * updateCurrentVideo.
     */
    private boolean mIsNeedHideBars = false;

    /**
     * Set when the first frame arrived as null, so processVideoTrackAfterUpdate later fills it
     * from the slot's screen nail.
     */
    private boolean mIsNeedUpdateFirstFrame = false;

    /**
     * False after resetVideoTrack and true once showTrackAfterUpdate runs; showTrack needs it,
     * which keeps the track hidden until the current video's metadata has been applied.
     */
    private boolean mHasUpdatedCurrentVideo = false;

    /**
     * Whether the current slot has a screen nail; another gate of showTrack, updated by
     * updateCurrentVideo and processVideoTrackAfterUpdate.
     */
    private boolean mIsCurrentCanShowVideoTrack = true;

    /**
     * Duration in seconds; playVideo converts it to milliseconds for the player.
     */
    private int mCurrentVideoDuration;

    /**
     * Path of the video the track is bound to; also the key for the cached frame files, so
     * SaveBitmapToCache skips its write once this changes.
     */
    private String mCurrentVideoPath;

    /**
     * Null until initVideoTrack runs; every method that uses it checks for null first, so all
     * track work is a no-op before then.
     */
    private VideoFastPreviewManager mVideoFastPreviewManager;

    /**
     * Item instance for which a resolution extraction was last started, compared by reference to
     * avoid resubmitting for the same object.
     */
    private MediaItem mNoResolutionVideo;

    /**
     * Background lookup of a RemoteMedia file path; cancelled when another item is shown and in
     * onDestroy.
     */
    private Future<String> mFilePathFuture;

    /**
     * A new resolution extraction starts only when this is null or done, so at most one runs at a
     * time.
     */
    private Future<int[]> mExtractResolutionFuture;

    /**
     * The latest frame-cache save; each new save cancels the previous one.
     */
    private Future<Optional<Void>> mSaveBitmapFuture;

    /**
     * Defers track updates while the constructor's predicate holds: the view pager is touched, in
     * transition, or the browser is animating.
     */
    private PendableTask mPendableUpdateTask;

    /**
     * Time of the last accepted playVideo call; set before the uri is checked, so a call that
     * fails still blocks a retry for MIN_CLICK_DELAY_TIME.
     */
    private long mLastStartTime = 0;

    /**
     * True after processScreenDirection forced an orientation; cleared when the orientation
     * listener sees a physical rotation, or in onDestroy.
     */
    private boolean mIsNeedResetOrientation = false;

    /**
     * Created on the first processScreenDirection call and reused afterwards.
     */
    private OrientationEventListener mOrientationListener;

    /**
     * Intent held while the browser is not active (a pull-down end or back press without
     * animation); processVideoParaAfterResume replays it, and null means nothing is pending.
     */
    private SafeIntent mSafeIntent;

    /**
     * mDataModel is set only when the tile adapter is a PhotoDataAdapter; otherwise it stays null
     * and the screen nail is treated as absent. Registering as a bar listener makes the track
     * follow bar visibility, and the pending task's predicate reads the pager state captured here.
     */
    public BasicVideoController(Activity a, AbsPhotoBrowser photoBrowser) {
        mActivity = a;
        mPhotoBrowser = photoBrowser;
        TileImageRender.Model adapter = photoBrowser.getTileAdapter();
        if (adapter instanceof PhotoDataAdapter) {
            mDataModel = (PhotoDataAdapter) adapter;
        }
        mPhotoBrowser.addBarsVisibleChangedListener(this);
        final TransitionState state = mPhotoBrowser.getViewPagerState();
        mPendableUpdateTask = new PendableTask(() ->
                state.isTouching()
                || state.inTransition()
                || mPhotoBrowser.isInAnimation());
        GalleryLog.info(TAG, "VideoController: created:" + mPhotoBrowser + " activity:" + a);
    }

    public void clearListener() {
    }

    /**
     * Stored position that playVideo sends to the player when immersive play is supported, in
     * place of the item's start time.
     */
    public void setVideoProgress(long progress) {
        mVideoProgress = progress;
    }

    /**
     * When isHwPlayerExist reports the player, the item's play uri is used. A cloud-only item that
     * contains HDC and has no play uri goes to downloadVideoWhenAction instead of playing.
     * Otherwise the content uri is used, and a null uri is left for the overload to log and
     * reject.
     */
    public void playVideo(MediaItem mediaItem) {
        GalleryLog.info(TAG, "playVideo: start");
        if (mediaItem == null) {
            GalleryLog.error(TAG, "playVideo: item is null");
            return;
        }
        Uri uri = null;
        if (PlayVideoUtils.isHwPlayerExist(mActivity)) {
            uri = mediaItem.getPlayUri().orElse(null);
            if (uri == null && mediaItem.isOnlyCloudItem() && mediaItem.isContainHdc()) {
                // a cloud-only HDC item has to be downloaded before playing
                downloadVideoWhenAction(mediaItem, R.string.download_video_when_play, true);
                return;
            }
        } else {
            uri = mediaItem.getContentUri().orElse(null);
        }
        playVideo(uri, mediaItem.getName(), mediaItem.getStartMsec());
    }

    public void playVideoAfterDownload(MediaItem mediaItem) {
    }

    /**
     * Debounced launcher: wraps the uri, builds a VideoPlayParam from the browser's params and
     * picks the start position, mVideoProgress for immersive play and startMsec otherwise. If
     * playMovieUseHwPlayer throws OriginalVideoPlayerNotExistException, it falls back to
     * playVideoFromCandidate with the same params.
     */
    public void playVideo(Uri uri, String name, long startMsec) {
        // Math.abs also covers a clock that moved backwards; for example, a second tap 300 ms
        // after the first is dropped, while one 600 ms later is accepted.
        if (Math.abs(System.currentTimeMillis() - mLastStartTime) < MIN_CLICK_DELAY_TIME) {
            GalleryLog.debug(TAG, "no need duplicate playVideo");
            return;
        }
        mLastStartTime = System.currentTimeMillis();

        // uriWrapper is a protected hook; an empty result stops the launch here.
        Optional<Uri> opt = uriWrapper(uri);
        uri = opt.orElse(null);
        if (uri == null) {
            GalleryLog.error(TAG, "playVideo: uri is null");
            return;
        }
        VideoPlayParam videoParam = new VideoPlayParam(mPhotoBrowser.getVideoParam());
        videoParam.setVideoPlayProgress(videoParam.isSupportImmersivePlayStatus() ?
                mVideoProgress : startMsec);

        if (videoParam.isSupportImmersivePlayStatus()) {
            // fill in the video duration in ms
            videoParam.setVideoDuration(mCurrentVideoDuration * 1l * 1000L);
            if (mVideoFastPreviewManager != null) {
                // On a half-folded camera the offset comes from the last pause result rather than
                // from the track's first visible item.
                if (CameraFoldStateUtils.isCameraHalfFolded(mActivity)) {
                    // in CameraHalfFolded mode use the offset the player returned on pause
                    GalleryLog.info(TAG, "Set offset in CameraHalfFolded mode offset ="
                            + mPauseWithOffset);
                    videoParam.setOffsetOfFirstVisibleItem(mPauseWithOffset);
                } else {
                    videoParam.setOffsetOfFirstVisibleItem(
                            mVideoFastPreviewManager.getOffsetOfFirstVisibleItem());
                }
            }
            videoParam.setDecorViewWidth(
                    LayoutHelper.getImmersiveDisplayWindowWidth(mActivity));
            // The provider list is null when no preview manager exists; otherwise it holds the
            // manager's paths plus any cached cover files.
            videoParam.setProviderFilePathList(getProviderFilePathList().orElse(null));
        }
        try {
            // Reported before the launch, so the event is sent whether the primary player or the
            // candidate fallback ends up playing.
            reportPlayTypeBigData(videoParam.isSupportImmersivePlayStatus());
            PlayVideoUtils.playMovieUseHwPlayer(mActivity, uri, videoParam);
        } catch (OriginalVideoPlayerNotExistException e) {
            GalleryLog.info(TAG, "playVideo: OriginalVideoPlayerNotExistException, "
                    + "try playVideoFromCandidate");
            PlayVideoUtils.playVideoFromCandidate(mActivity, uri, name, videoParam);
        }
    }

    public void onPlayVideo(MediaItem item) {
        // Nothing is launched for a null item or while the browser is inactive.
        if (item == null || !mPhotoBrowser.isActive()) {
            GalleryLog.error(TAG, "MediaItem is null or PhotoBrowser is not active! return!");
            return;
        }
        // On this product shape, the TV render is destroyed first and TV playback starts only in
        // the completion callback.
        if (ProductShape.isHomeVision()) {
            TvRenderManager.getInstance().destroy(new TvRenderManager.OnDestroyCompletedListener() {
                @Override
                public void onDestroyCompleted() {
                    TvUtils.playTvVideo(mActivity, item);
                }
            });
        } else {
            // Registering before launch lets processVideoPlayGesture receive the player's
            // gestures; onResult unregisters once the player returns.
            VideoPlayGestureService.registerGestureCallback(BasicVideoController.this);
            playVideo(item);
        }
    }

    protected Optional<Uri> uriWrapper(Uri uri) {
        // Identity wrap here; subclasses can override it to rewrite or reject the uri before
        // playVideo uses it.
        return Optional.ofNullable(uri);
    }

    public void downloadVideoWhenAction(MediaItem mediaItem, int text, boolean isPlayAction) {
    }

    public void notifyPhotoChange() {
    }

    /**
     * 获取大数据需上报到Value的值
     *
     * @param gestureMessage 协议消息
     * @return gestureMessage 添加大数据信息
     */
    protected JsonObject getBigDataJsonMsg(JsonObject gestureMessage) {
        // Hook that returns its argument unchanged; reportPlayTypeBigData adds "Value" and
        // "halfFoldState" to whatever object it returns.
        return gestureMessage;
    }

    /**
     * "Value" is 7 for immersive play and 4 otherwise; "halfFoldState" is 1 when the camera is not
     * half folded and 0 when it is; the JSON string is reported under event 40.
     */
    private void reportPlayTypeBigData(boolean canImmersivePlay) {
        // 报送播放按钮单击大数据
        JsonObject gestureMessage = new JsonObject();
        gestureMessage.addProperty("PhotoButton", "Video");
        gestureMessage = getBigDataJsonMsg(gestureMessage);
        gestureMessage.addProperty("Value", canImmersivePlay ? 7 : 4);
        gestureMessage.addProperty("halfFoldState",
                !CameraFoldStateUtils.isCameraHalfFolded(mActivity) ? 1 : 0);
        ReportToBigDataUtils.report(40, gestureMessage.toString());
    }

    /**
     * Callers pass 0 for a pull-down end, 1 or 2 for switching photos, 3 for a back press and 4
     * for resuming; the JSON is reported under event 634.
     */
    protected void reportGestureTypeBigData(int type) {
        // 报送视频手势操作大数据
        JsonObject gestureMessage = new JsonObject();
        gestureMessage.addProperty("ImmersiveVideoType", type);
        ReportToBigDataUtils.report(634, gestureMessage.toString());
    }

    @Override
    public int[] getRequestCodes() {
        // A new array on each call, holding REQ_PLAY_VIDEO only.
        return new int[]{REQ_PLAY_VIDEO};
    }

    @Override
    public boolean onResult(int requestCode, int resultCode, Intent data) {
        if (!mPhotoBrowser.isWorking()) {
            GalleryLog.warning(TAG, "photo browse is not working, cant't process request "
                    + requestCode + " with " + resultCode);
            return false;
        }
        if (data == null) {
            GalleryLog.debug(TAG, " data is null");
            return false;
        }
        SafeIntent intent = new SafeIntent(data);
        boolean handled = false;
        switch (requestCode) {
            case REQ_PLAY_VIDEO:
                handled = true;
                break;
            default:
                break;
        }
        if (handled) {
            processVideoPara(intent);
            VideoPlayGestureService.unregisterGestureCallback();
        }
        return handled;
    }

    /**
     * 手势通讯Service处理回调数据
     *
     * @param intent 回调消息体
     */
    @Override
    public void processVideoPlayGesture(SafeIntent intent) {
        if (intent == null) {
            GalleryLog.debug(TAG, "processVideoPlayGesture: intent is null");
            return;
        }
        // mark the event as coming from the gesture service
        intent.putExtra("eventFromAidl", true);
        processVideoPara(intent);
    }

    /**
     * whether need show PhotoBrowser overview animation
     * for not back from video play or has canceled pull down operation
     *
     * @return is need show
     */
    public boolean isNeedShowPhotoBrowser() {
        // True while no deferred pull-down end or back press is waiting for the browser to resume.
        return mSafeIntent == null;
    }

    /**
     * whether it is processing Pulling Down Video Play gesture
     * or back from video play page
     *
     * @return is processing pulling down or back from video play
     */
    public boolean isBackingFromVideoPlay() {
        // Reads both flags as they stand; each is set and cleared inside main-thread runnables.
        return mIsProcessPullDown || mIsProcessBackPress;
    }

    /**
     * True during the 2000 ms after immersive type 1 hid the bars.
     */
    public boolean isIsNeedHideBars() {
        return mIsNeedHideBars;
    }

    /**
     * Replays the held intent once the browser is active. A null mSafeIntent returns at once;
     * otherwise the now-active browser lets the pull-down end or back press complete and clear
     * mSafeIntent.
     */
    public void processVideoParaAfterResume() {
        GalleryLog.debug(TAG, " processVideoParaAfterResume enter >>");
        processVideoPara(mSafeIntent);
    }

    /**
     * Synchronized so intents from onResult and from the gesture service are handled one at a
     * time. Order matters: processGestureType sets mIsBackToCurrentPhoto, which
     * processImmersiveType and processPlayProgress read, and a true return from the first two
     * steps skips the rest.
     */
    private synchronized void processVideoPara(SafeIntent intent) {
        if (intent == null) {
            GalleryLog.debug(TAG, " intent is null!");
            return;
        }

        // Step1: process continue from sub display
        if (processContinueFromSubDisplay(intent)) {
            return;
        }

        // Step2: process Gesture Type
        if (processGestureType(intent)) {
            return;
        }

        // Step3: process Immersive Type
        processImmersiveType(intent);

        // Step4: process Scale Para
        processScale(intent);

        // Step5: process Play Progress
        processPlayProgress(intent);
    }

    /**
     * When "baliSubDisplayPlay" is set, it copies the play progress onto the activity's intent,
     * finishes local playback, restarts the gallery and unregisters the gesture callback. That
     * work is posted to the main thread, and true is returned so no later step runs.
     */
    private boolean processContinueFromSubDisplay(SafeIntent intent) {
        if (!intent.getBooleanExtra("baliSubDisplayPlay", false)) {
            return false;
        }

        mMainHandler.post(() -> {
            Bundle data = intent.getExtras();
            // Progress defaults to 0 when the bundle lacks the key.
            long playProgress = BundleUtils.getLong(data, "videoPlayProgress", 0);
            // pass the play progress on to the restarted gallery
            Intent i = mActivity.getIntent();
            if (i != null) {
                i.putExtra("videoPlayProgress", playProgress);
            }
            VideoProcessStartInstance.getInstance().finishLocalVideoPlay(mActivity);
            // restart the gallery activity to continue video play on sub display
            SubDisplayPhotoBrowserUtils.restartGallery(mActivity, new SafeIntent(i), true);
            VideoPlayGestureService.unregisterGestureCallback();
            GalleryLog.debug(TAG, "processContinueFromSubDisplay");
        });
        return true;
    }

    /**
     * 处理由视频播放页返回后的续播逻辑
     *
     * @param intent 续播参数
     */
    private void processPlayProgress(SafeIntent intent) {
        // Runs only after gesture type 5 or 7, or a deferred back press, set
        // mIsBackToCurrentPhoto. The progress is read at once and the view work is posted. A
        // no-animation back press only hides the play button and track, while the other cases seek
        // the track to the returned position with the pause offset; both then refresh the shown
        // frame.
        if (!mIsBackToCurrentPhoto) {
            return;
        }
        mVideoProgress = intent.getLongExtra("videoPlayProgress", 0);
        mMainHandler.post(() -> {
            // Only gesture type 4 reaches here with mIsBackToCurrentPhoto true through
            // processBackPress's deferred branch, so this picks out a deferred back press without
            // animation.
            boolean isBackWithoutAnimation =
                    intent.getIntExtra("gestureType", -1) == 4 && isBackWithoutAnimation(intent);
            if (isBackWithoutAnimation) {
                hidePlayVideoButton();
                hideTrack(false);
            } else {
                mPauseWithOffset = intent.getIntExtra("pauseWithOffset", 0);
                // update frame when back from video play
                if (mVideoFastPreviewManager != null) {
                    mVideoFastPreviewManager.seekToFrame(mVideoProgress, true, mPauseWithOffset);
                }
            }

            // The seek mode comes from the result, with DEFAULT_SEEK_MODE when absent; a failed
            // frame fetch leaves the view unchanged.
            refreshPhotoBrowserView(intent.getIntExtra("seekMode", DEFAULT_SEEK_MODE));
            // finish the local video play a little after the view is refreshed
            mMainHandler.postDelayed(() ->
                    VideoProcessStartInstance.getInstance().finishLocalVideoPlay(mActivity), 100);
        });
        GalleryLog.debug(TAG, " back from video play, seek to frame at time: " + mVideoProgress);
    }

    /**
     * Index 0 is passed through unchanged and indices 1 and 2, a center in dp, are converted to
     * pixels in place. With "isScale" set but fewer than three values, setScaleParam is not called
     * and the previous scale stays; without "isScale" the scale is cleared.
     */
    private void processScale(SafeIntent intent) {
        if (intent.getBooleanExtra("isScale", false)) {
            float[] scalePara = intent.getFloatArrayExtra("scalePara");
            if (scalePara != null && scalePara.length > 2) {
                scalePara[1] = GalleryUtils.dpToPixel(scalePara[1]);
                scalePara[2] = GalleryUtils.dpToPixel(scalePara[2]);
                GalleryLog.debug(TAG, " scale center " + scalePara[0] + " x:"
                        + scalePara[1] + " y:" + scalePara[2]);
                mPhotoBrowser.setScaleParam(true, scalePara);
            }
        } else {
            mPhotoBrowser.setScaleParam(false, null);
        }
    }

    /**
     * Type 1 posts a background change and hides the bars, and marks them as needing to stay
     * hidden for 2000 ms. Type 0 shows the bars again only when returning to the current photo.
     * Any other value changes nothing.
     */
    private void processImmersiveType(SafeIntent intent) {
        int immersiveType = intent.getIntExtra("immersiveType", 0);
        GalleryLog.debug(TAG, " processImmersiveType type:" + immersiveType);
        if (immersiveType == 1) {
            mMainHandler.post(() -> {
                mPhotoBrowser.setViewPagerBackgroundColor(false);
                mPhotoBrowser.hideBars();
            });
            mIsNeedHideBars = true;
            // The flag is set on the calling thread and cleared by a delayed main-thread post.
            mMainHandler.postDelayed(() -> mIsNeedHideBars = false, 2000);
        } else if (immersiveType == 0
                && mIsBackToCurrentPhoto) {
            mMainHandler.post(() -> mPhotoBrowser.showBars());
        } else {
            GalleryLog.doNothing();
        }
    }

    /**
     * Both the immersive type and the animation choice are read before posting. mIsProcessPullDown
     * becomes true only when the main thread runs the runnable, which hides the bars and starts
     * the browser's pull-down.
     */
    private void processPullDownStart(SafeIntent intent) {
        final int immersiveType = intent.getIntExtra("immersiveType", 0);
        /**
         * When going back without animation, hide the bars and set the view pager
         * and window backgrounds according to the immersive type.
         */
        final boolean isBackWithoutAnimation = isBackWithoutAnimation(intent);
        mMainHandler.post(() -> {
            mIsProcessPullDown = true;
            mPhotoBrowser.hideBars();
            if (isBackWithoutAnimation) {
                // Immersive type 1 turns the view-pager background flag off and uses
                // default_background for the window; any other type turns it on and uses the gray
                // background.
                boolean background = immersiveType == 1;
                mPhotoBrowser.setViewPagerBackgroundColor(!background);
                mActivity.getWindow().setBackgroundDrawableResource(background
                        ? R.color.default_background : R.color.default_background_gray);
            } else {
                // With animation, the split toolbar leaves automatic mode; releasePullDown turns
                // it back on.
                setDynamicSplitToolbar(false);
            }
            mPhotoBrowser.onVideoPlayPullDownStart();
        });
    }

    /**
     * 处理由视频播放页下拉返回
     *
     * @param intent 下拉参数
     */
    private void processPullDownEnd(SafeIntent intent) {
        // If the browser is inactive and no animation is wanted, it seeks the frame, starts the
        // scroll-back and stores the intent for processVideoParaAfterResume. Otherwise the
        // pull-down finishes only if one is in progress.
        final boolean isBackWithoutAnimation = isBackWithoutAnimation(intent);
        if (isBackWithoutAnimation && !mPhotoBrowser.isActive()) {
            long playProgress = intent.getLongExtra("videoPlayProgress", 0);
            int seekMode = intent.getIntExtra("seekMode", DEFAULT_SEEK_MODE);
            mVideoProgress = playProgress;
            // Only mCurrentFrameBitmap is refreshed here; the photo view is not given a new screen
            // nail on this path.
            updateCurrentFrameBitmap(seekMode);
            processPullDownScroll(intent);
            // photo browser is not active yet, keep the intent so that
            // the pull down is finished once the browser is resumed
            mSafeIntent = intent;
            GalleryLog.debug(TAG, "PULL_DOWN_END delay by browser not resume!");
            return;
        }

        // With animation the pull-down always finishes. Without animation it finishes only while a
        // deferred intent is being replayed, so an active browser with nothing held ignores the
        // end. mSafeIntent is cleared on the calling thread before the posted runnable runs.
        if (mIsProcessPullDown && (!isBackWithoutAnimation || mSafeIntent != null)) {
            mMainHandler.post(() -> {
                if (isBackWithoutAnimation) {
                    mPhotoBrowser.onBrowseViewUp(true);
                } else {
                    mPhotoBrowser.videoPlayPullDownEnd(true);
                }
                mIsProcessPullDown = false;
            });
            reportGestureTypeBigData(0);
            mSafeIntent = null;
        }
    }

    /**
     * Without a current bitmap there is nothing to scroll back to, so it falls back to a back
     * press. Each branch schedules finishLocalVideoPlay 100 ms later.
     */
    private void processPullDownScroll(SafeIntent intent) {
        if (mPhotoBrowser.getCurrentBitmap() == null) {
            mPhotoBrowser.onBackPressed(true, true);
            mMainHandler.postDelayed(() ->
                    VideoProcessStartInstance.getInstance().finishLocalVideoPlay(mActivity), 100);
            return;
        }
        mMainHandler.post(() -> {
            String[] block = intent.getStringArrayExtra("extraPara");
            float returnX;
            float returnY;
            if (block != null && block.length == PULL_DOWN_EXTRA_PARA_NUM) {
                // Each value is parsed with a default of 0 and converted from dp to pixels; for
                // example, a malformed x becomes 0 px.
                returnX = GalleryUtils.dpToPixel(Utils.parseFloatSafely(block[0], 0));
                returnY = GalleryUtils.dpToPixel(Utils.parseFloatSafely(block[1], 0));
                GalleryLog.debug(TAG, " processPullDownEnd x:" + returnX + " pointY:" + returnY);
                mPhotoBrowser.onBrowseViewScroll(returnX, returnY, true);
                mMainHandler.postDelayed(() ->
                        VideoProcessStartInstance.getInstance().finishLocalVideoPlay(mActivity), 100);
            } else {
                mPhotoBrowser.onBackPressed(true, true);
                mMainHandler.postDelayed(() ->
                        VideoProcessStartInstance.getInstance().finishLocalVideoPlay(mActivity), 100);
            }
        });
    }

    /**
     * Protected hook: a result counts as returning without animation exactly when "isFromCamera"
     * is true; a null intent counts as animated.
     */
    protected boolean isBackWithoutAnimation(SafeIntent intent) {
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("isFromCamera", false);
    }

    private void cancelPullDown() {
        // The flag is cleared at once, while the browser's cancel runs later on the main thread.
        if (mIsProcessPullDown) {
            mIsProcessPullDown = false;
            mMainHandler.post(() -> mPhotoBrowser.cancelPullDown());
        }
    }

    private void releasePullDown() {
        // Skipped while a deferred intent is held, so a pull-down waiting for resume is not
        // released early.
        if (mIsProcessPullDown && mSafeIntent == null) {
            mIsProcessPullDown = false;
            mMainHandler.post(() -> {
                setDynamicSplitToolbar(true);
                mPhotoBrowser.showBars();
                mPhotoBrowser.releasePullDown();
            });
        }
    }

    private void hidePlayVideoButton() {
        if (mPhotoBrowser.getCurrentFacade() != null) {
            mPhotoBrowser.getCurrentFacade().hidePlayVideoButton();
        }
    }

    /**
     * Returns whether processVideoPara should stop. If the browser is inactive and no animation is
     * wanted, it defers the intent, marks the return to the current photo and returns false, so
     * immersive, scale and progress handling still run. An active no-animation back press with
     * nothing held is consumed without action. Any other back press is posted.
     */
    private boolean processBackPress(SafeIntent intent) {
        final boolean isBackWithoutAnimation = isBackWithoutAnimation(intent);
        if (isBackWithoutAnimation && !mPhotoBrowser.isActive()) {
            /**
             * photo browser is not active yet, keep the intent so that
             * the back press is handled once the browser is resumed
             */
            mIsBackToCurrentPhoto = true;
            mSafeIntent = intent;
            GalleryLog.debug(TAG, "BACK_PRESS delay by browser not resume!");
            return false;
        }

        if (isBackWithoutAnimation && mSafeIntent == null) {
            return true;
        }

        // mIsProcessPullDown is read when the runnable runs, so a pull-down still in progress
        // turns this into a pull-down back press.
        mMainHandler.post(() -> {
            mIsProcessBackPress = true;
            if (!isBackWithoutAnimation) {
                setDynamicSplitToolbar(false);
                mPhotoBrowser.setBrowseViewInVisible();
            }
            mPhotoBrowser.onBackPressed(mIsProcessPullDown, !isBackWithoutAnimation);
            mIsProcessBackPress = false;
        });
        reportGestureTypeBigData(3);
        mSafeIntent = null;
        return true;
    }

    /**
     * Events from the gesture service only apply the screen direction and stop processing. A
     * returned result clears the scale, switches photos (type 2 passes true, type 3 false),
     * cancels any pull-down and returns false; later steps then run but do not resume playback,
     * since mIsBackToCurrentPhoto is false.
     */
    private boolean processSwitchPhoto(SafeIntent intent) {
        boolean eventFromAidl = intent.getBooleanExtra("eventFromAidl", false);
        // events from the gesture service only apply the screen direction
        if (eventFromAidl) {
            processScreenDirection(intent);
            return true;
        }
        int type = intent.getIntExtra("gestureType", -1);
        mPhotoBrowser.setScaleParam(false, null);
        mPhotoBrowser.switchPicture(type == 2);
        cancelPullDown();
        reportGestureTypeBigData(type == 2 ? 1 : 2);
        return false;
    }

    /**
     * A true return ends processVideoPara. A missing "gestureType" reads as -1 and takes the
     * default branch.
     */
    private boolean processGestureType(SafeIntent intent) {
        int type = intent.getIntExtra("gestureType", -1);
        GalleryLog.debug(TAG, " processGestureType type:" + type
                + " mIsProcessPullDown:" + mIsProcessPullDown);
        mIsBackToCurrentPhoto = false;
        switch (type) {
            case 0:
                // pull down start
                processPullDownStart(intent);
                return true;
            case 1:
                // pull down end
                processPullDownEnd(intent);
                return true;
            case 2:
            case 3:
                // switch to the previous or next photo
                return processSwitchPhoto(intent);
            case 4:
                // back press
                return processBackPress(intent);
            case 5:
            case 7:
                // apply HiMovie's screen direction
                processScreenDirection(intent);
                // 处理续播
                mIsBackToCurrentPhoto = true;
                // Restarts the local process for the bound path so the preview track can serve the
                // returned position.
                VideoProcessStartInstance.getInstance().startLocalVideoProcess(
                        mActivity, mCurrentVideoPath, true);
                reportGestureTypeBigData(4);
                return false;
            // Type 6 releases an animated pull-down and stops; unknown types release it too but
            // let the later steps run.
            case 6:
                releasePullDown();
                return true;
            default:
                releasePullDown();
                return false;
        }
    }

    /**
     * Maps the player's Surface rotation to a requested orientation: 0 is portrait, 1 landscape, 2
     * reverse portrait, and 3 or any other value except -1 reverse landscape. The lock is then
     * kept until the orientation listener sees the device rotate. Nothing happens on a half-folded
     * camera or when the extra is missing.
     */
    private void processScreenDirection(SafeIntent intent) {
        if (CameraFoldStateUtils.isCameraHalfFolded(mActivity)) {
            // the screen direction is not applied in CameraHalfFolded mode
            GalleryLog.debug(TAG, " in CameraHalfFolded, no need to process.");
            return;
        }
        int direction = intent.getIntExtra("screenDirection", -1);
        GalleryLog.debug(TAG, " processScreenDirection, HiMovie's direction is " + direction);
        if (direction == -1) {
            return;
        }
        switch (direction) {
            case Surface.ROTATION_0:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
            default:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }

        mIsNeedResetOrientation = true;
        if (mOrientationListener == null) {
            mOrientationListener = new VideoBrowserOrientationEventListener(mActivity);
        }
        // Resetting makes the next non-unknown reading the new baseline, so only a rotation after
        // this lock releases it.
        if (mOrientationListener instanceof VideoBrowserOrientationEventListener) {
            ((VideoBrowserOrientationEventListener) mOrientationListener).resetState();
        }
        mOrientationListener.enable();
    }

    public boolean isNeedResetOrientation() {
        return mIsNeedResetOrientation;
    }

    /**
     * Must run before any track method does anything. slotIndex 2 selects the selection-page
     * manager and any other value the base one. The manager also becomes the browser's pull-down
     * listener, and this controller receives its drag callbacks.
     */
    public void initVideoTrack(int slotIndex) {
        ActionBarBaseContainerManager subActionBarContainerManager = null;
        if (mPhotoBrowser.getActionBar() != null) {
            subActionBarContainerManager = mPhotoBrowser.getActionBar()
                    .getActionBarBaseContainerManager();
        }
        // 2: selection page
        if (slotIndex == 2) {
            mVideoFastPreviewManager = new SelectionVideoFastPreviewManager(mActivity,
                    subActionBarContainerManager);
        } else {
            mVideoFastPreviewManager = new VideoFastPreviewManager(mActivity,
                    subActionBarContainerManager);
        }
        mPhotoBrowser.setBrowseViewPullDownListener(mVideoFastPreviewManager);
        mVideoFastPreviewManager.init(mPhotoBrowser.getPhotoBrowserRoot());
        mVideoFastPreviewManager.setVideoTrackScrollListener(this);
    }

    private void setDynamicSplitToolbar(boolean isAuto) {
        GalleryActionBar actionBar = mPhotoBrowser.getActionBar();
        if (null != actionBar) {
            actionBar.setDynamicSplitToolbar(isAuto);
        }
    }

    /**
     * get video track view layout
     *
     * @return the video track layout, or empty if there is no video track
     */
    public Optional<View> getVideoTrackLayout() {
        // Empty until initVideoTrack has run.
        return mVideoFastPreviewManager != null
                ? Optional.of(mVideoFastPreviewManager.getVideoTrackLayout())
                : Optional.empty();
    }

    @Override
    public void onBarsVisibilityChanged(boolean isVisible, boolean andAnimation) {
        if (mVideoFastPreviewManager == null) {
            return;
        }
        if (isVisible) {
            showTrack(andAnimation);
        } else {
            hideTrack(andAnimation);
        }
    }

    /**
     * Shows the track only when four conditions hold: the bars are visible, the slot has a screen
     * nail, the current video's metadata has been applied, and the current photo supports
     * immersive play.
     */
    protected void showTrack(boolean andAnimation) {
        if (mVideoFastPreviewManager == null) {
            return;
        }
        // show only when bars are visible, the current video is updated
        // and it supports immersive play
        if (mPhotoBrowser.isShowBars()
                && mIsCurrentCanShowVideoTrack
                && mHasUpdatedCurrentVideo
                && mPhotoBrowser.isSupportImmersiveVideoPlay(mPhotoBrowser.getCurrentPhoto())) {
            mVideoFastPreviewManager.showTrack(andAnimation);
        }
    }

    private void hideTrack(boolean andAnimation) {
        if (mVideoFastPreviewManager != null) {
            mVideoFastPreviewManager.hideTrack(andAnimation);
        }
    }

    public void updateVideoTrackLayout() {
        if (mVideoFastPreviewManager != null) {
            mVideoFastPreviewManager.updateVideoTrackLayout();
        }
    }

    public Bitmap getCurrentFrameBitmap() {
        return mCurrentFrameBitmap;
    }

    /**
     * 根据MediaItem设置当前视频的详细参数，播放快照、播放控制条等，实现多场景化
     *
     * @param item 媒体资源类对象
     * @param bitmap 首帧快照，可传入null
     */
    public void updateCurrentVideo(MediaItem item, Bitmap bitmap) {
        // step 1: check whether need to extract resolution manually
        checkIfNeedExtractResolution(item);

        // A newly shown item drops any pending request to keep the bars hidden.
        mIsNeedHideBars = false;
        ScreenNail screenNail = mDataModel != null ? mDataModel.getScreenNail() : null;
        // The screen-nail flag is only updated when the browser is active or a nail exists; an
        // inactive browser with no nail keeps the previous value.
        if (mPhotoBrowser.isActive() || screenNail != null) {
            mIsCurrentCanShowVideoTrack = (screenNail != null);
        }

        // step 2: update video track layout
        boolean canImmersivePlay = mPhotoBrowser.isSupportImmersiveVideoPlay(item);
        // The track is hidden at once whenever any showing condition already fails, before the
        // metadata is loaded.
        if (!canImmersivePlay || !mPhotoBrowser.isShowBars() || !mIsCurrentCanShowVideoTrack) {
            hideTrack(true);
        }

        // step 3: update video track meta data
        if (!canImmersivePlay || mVideoFastPreviewManager == null) {
            return;
        }

        TraceControllerUtils.traceBegin("BasicVideoController.updateCurrentVideo");
        // video track meta data includes:
        // start time, size, video uri and first frame bitmap.
        VideoInfo info = new VideoInfo();
        // The start time uses getDefaultProgress, so a start of -1 or a null item maps to 0.
        info.setStartTime(getDefaultProgress(item))
                .setSize(item.getSize())
                .setUri(item.getPlayUri().orElse(null))
                .setFirstFrame(bitmap);
        // For IVideo items the path and duration come directly from the item. For others the
        // duration comes from the item's details and the path from a background GetFilePathJob,
        // which calls updateExecutor on the main thread later.
        if (item instanceof IVideo) {
            info.setPath(item.getFilePath())
                    .setDuration(((IVideo) item).getDurationInSec());
            updateExecutor(info);
        } else {
            // detail 8: duration
            Object durationDetail = item.getDetails().getDetail(8);
            if (durationDetail instanceof String) {
                String displayTime = (String) durationDetail;
                info.setDuration(Utils.convertDisplayTimeToDuration(displayTime));
            }else {
                TraceControllerUtils.traceEnd();
                return;
            }
            // Cancels an older path lookup so a late result for a previous item does not overwrite
            // this one.
            if (mFilePathFuture != null) {
                mFilePathFuture.cancel();
            }
            if (mActivity instanceof AbstractGalleryActivity) {
                GetFilePathJob getFilePathJob = new GetFilePathJob(item, info);
                mFilePathFuture = ((AbstractGalleryActivity) mActivity).getThreadPool()
                        .submit(getFilePathJob, getFilePathJob);
            }
        }
        TraceControllerUtils.traceEnd();
    }

    private void updateExecutor(VideoInfo info) {
        // Reads path, duration and size from a new VideoInfo built from the argument. Without a
        // path or a preview manager the update is abandoned.
        VideoInfo copiedInfo = new VideoInfo(info);
        final String filePath = copiedInfo.getPath();
        final int duration = copiedInfo.getDuration();
        final long fileSize = copiedInfo.getSize();
        if (filePath == null || mVideoFastPreviewManager == null) {
            GalleryLog.error(TAG, "updateCurrentVideo failed,"
                    + " filePath or mVideoFastPreviewManager is null.");
            return;
        }
        // A changed path, duration or size counts as a new video. For example, the same path with
        // a different size is a change, but the old cache files are kept because the path is
        // unchanged. An unchanged video only re-shows the track through the pending task.
        if (isVideoContentChange(filePath, duration, fileSize)) {
            // Pending manager callbacks are ignored so that results for the previous video do not
            // reach the new one.
            mVideoFastPreviewManager.ignoreCallback();
            String tempFilepath = mCurrentVideoPath;
            mVideoProgress = copiedInfo.getStartTime();
            mCurrentVideoPath = filePath;
            mCurrentVideoDuration = duration;
            mCurrentVideoSize = fileSize;
            GalleryLog.debug(TAG,
                    "Video " + LogUtils.garbleFileName(mCurrentVideoPath)
                            + " 's duration is " + mCurrentVideoDuration
                            + " s, default start time is " + mVideoProgress
                            + " ms.");
            onFirstFrameBitmapLoaded(copiedInfo.getFirstFrame());
            updateSdkCurrentVideo(copiedInfo);
            startLocalVideoProcess(filePath);
            // Cached frame files of the previous video are deleted in the background only when the
            // path really changed.
            if (tempFilepath != null && !tempFilepath.equals(mCurrentVideoPath)) {
                ((AbstractGalleryActivity) mActivity).getThreadPool()
                        .submit(new DeleteBitmapCacheFileJob(tempFilepath));
            }
        } else {
            mPendableUpdateTask.execute(() -> showTrackAfterUpdate());
        }
    }

    /**
     * Clearing first leaves only the latest video's update pending. The manager is looked up again
     * when the task runs, and showTrackAfterUpdate marks the video as updated.
     */
    private void updateSdkCurrentVideo(VideoInfo info) {
        mPendableUpdateTask.clear();
        mPendableUpdateTask.execute(() ->
            Optional.ofNullable(mVideoFastPreviewManager).ifPresent(
                        videoFastPreviewManager -> {
                        videoFastPreviewManager.updateCurrentVideo(info,
                                mPhotoBrowser.isFromCamera());
                        showTrackAfterUpdate();
                    }));
    }

    /**
     * start the local video process for the given video in the background
     *
     * @param filePath video uri filePath.
     */
    private void startLocalVideoProcess(final String filePath) {
        // The job is submitted only when the application context is a GalleryAppImpl; otherwise no
        // local process is started.
        Context context = mActivity.getApplicationContext();
        if (context instanceof GalleryAppImpl) {
            ((GalleryAppImpl) context).getThreadPool().submit(new BaseJob<Boolean>() {
                @Override
                public Boolean run(ThreadPool.JobContext jc) {
                    TraceControllerUtils.traceBegin("VideoFastPreviewManager.startLocalVideoProcess");
                    VideoProcessStartInstance.getInstance().startLocalVideoProcess(mActivity,
                            filePath, true);
                    TraceControllerUtils.traceEnd();
                    return true;
                }

                @Override
                public String workContent() {
                    return "startLocalVideoProcess";
                }
            });
        }
    }

    /**
     * The flag must be set before showTrack, which requires it.
     */
    private void showTrackAfterUpdate() {
        mHasUpdatedCurrentVideo = true;
        showTrack(true);
    }

    /**
     * Resets the progress to the item's start, hides the track until the next update completes,
     * and assumes a screen nail until told otherwise. The manager's track is reset only for items
     * that support immersive play.
     */
    public void resetVideoTrack(final MediaItem item) {
        mVideoProgress = getDefaultProgress(item);
        mHasUpdatedCurrentVideo = false;
        mIsCurrentCanShowVideoTrack = true;
        if (mPhotoBrowser.isSupportImmersiveVideoPlay(item)
                && mVideoFastPreviewManager != null) {
            mVideoFastPreviewManager.resetVideoTrack(mVideoProgress);
        }
    }

    /**
     * Any null current path counts as a change, so the first video always binds.
     */
    private boolean isVideoContentChange(String filePath, int duration, long fileSize) {
        return mCurrentVideoPath == null
                || !mCurrentVideoPath.equals(filePath)
                || mCurrentVideoDuration !=  duration
                || mCurrentVideoSize != fileSize;
    }

    /**
     * Fetches the frame at mVideoProgress and stops if none is available. Otherwise it cancels any
     * pull-down and puts the frame into the current photo view. Finally it saves the frame as the
     * current-frame cache.
     */
    private void refreshPhotoBrowserView(int seekMode) {
        if (!updateCurrentFrameBitmap(seekMode)) {
            GalleryLog.warning(TAG, " refreshPhotoBrowserView failed!");
            return;
        }
        mPhotoBrowser.cancelPullDown();
        TraceControllerUtils.traceBegin("BasicVideoController.setScreenNail");
        int bitmapWidth = mCurrentFrameBitmap.getWidth();
        int bitmapHeight = mCurrentFrameBitmap.getHeight();
        // Resizes only when the first-frame size is known and differs; for example, a 960x540 seek
        // frame with a 1920x1080 first frame is scaled to 1920x1080 so the view keeps its
        // geometry.
        if ((bitmapWidth != mCurrentBitmapWidth || bitmapHeight != mCurrentBitmapHeight)
                && mCurrentBitmapWidth != 0 && mCurrentBitmapHeight != 0) {
            long time = System.currentTimeMillis();
            mCurrentFrameBitmap = BitmapUtils.resizeBitmapByResolution(
                    mCurrentFrameBitmap, mCurrentBitmapWidth, mCurrentBitmapHeight, true)
                    .orElse(null);
            GalleryLog.debug(TAG,
                    " resize bitmap cost " + (System.currentTimeMillis() - time) + " ms");
        }
        BitmapScreenNail newScreenNail = new BitmapScreenNail(mCurrentFrameBitmap);
        SinglePhotoBrowseFacade facade = mPhotoBrowser.getCurrentFacade();
        if (facade != null && facade.getPhotoView() != null) {
            facade.getPhotoView().setScreenNail(newScreenNail);
        }
        TraceControllerUtils.traceEnd();
        saveBitmapToCache(mCurrentFrameBitmap, false);
    }

    /**
     * Returns false without a manager or when the seek yields no bitmap; mCurrentFrameBitmap is
     * replaced only on success.
     */
    private boolean updateCurrentFrameBitmap(int seekMode) {
        if (mVideoFastPreviewManager == null) {
            return false;
        }
        Bitmap bitmap = mVideoFastPreviewManager.getBitmapAtTime(mVideoProgress, seekMode)
                .orElse(null);
        if (bitmap == null) {
            GalleryLog.warning(TAG, " updateCurrentFrameBitmap failed, bitmap is null");
            return false;
        }
        GalleryLog.debug(TAG, " updateCurrentFrameBitmap at time: " + mVideoProgress);
        mCurrentFrameBitmap = bitmap;
        return true;
    }

    /**
     * Records the first frame's size as the target for later resizes and saves it as both first-
     * and current-frame cache. A null bitmap skips the save and sets the flag that lets
     * processVideoTrackAfterUpdate supply it later.
     */
    private void onFirstFrameBitmapLoaded(Bitmap bitmap) {
        mCurrentFrameBitmap = bitmap;
        if (bitmap != null) {
            mCurrentBitmapWidth = bitmap.getWidth();
            mCurrentBitmapHeight = mCurrentFrameBitmap.getHeight();
        }
        saveBitmapToCache(bitmap, true);
        mIsNeedUpdateFirstFrame = (bitmap == null);
    }

    public void translateVideoView(int offsetX, int offsetY, float scale, int itemWidth) {
        if (mVideoFastPreviewManager != null) {
            mVideoFastPreviewManager.translateVideoView(offsetX, offsetY, scale, itemWidth);
        }
    }

    /**
     * With a scale, index 0 is passed as the ratio and indices 1 and 2 are converted from dp to
     * pixel coordinates; without one, the view is reset to ratio 1 at (0, 0).
     */
    public void transformVideoView(VideoPlayParam param) {
        if (mVideoFastPreviewManager == null || param == null) {
            return;
        }
        if (param.isScale()) {
            float[] scalePara = param.getScalePara();
            float imageRatio = scalePara[0];
            float centerX = GalleryUtils.dpToPixel(scalePara[1]);
            float centerY = GalleryUtils.dpToPixel(scalePara[2]);
            mVideoFastPreviewManager.transformVideoView(imageRatio, centerX, centerY);
        } else {
            mVideoFastPreviewManager.transformVideoView(1f, 0f, 0f);
        }
    }

    /**
     * The frame player runs only between onResume and onPause.
     */
    public void onResume() {
        if (mVideoFastPreviewManager != null) {
            mVideoFastPreviewManager.startFramePlayer();
        }
    }

    public void onPause() {
        if (mVideoFastPreviewManager != null) {
            mVideoFastPreviewManager.stopFramePlayer();
        }
    }

    /**
     * Hides the track and releases the orientation lock listener, then clears the progress and
     * frame. It releases the manager and cancels pending jobs, and deletes the current video's
     * frame cache in the background before forgetting its path.
     */
    public void onDestroy() {
        hideTrack(false);
        mIsNeedResetOrientation = false;
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        mVideoProgress = 0;
        mCurrentFrameBitmap = null;
        if (mVideoFastPreviewManager != null) {
            mVideoFastPreviewManager.release();
        }
        VideoScreenShotAnimation.clear();
        if (mFilePathFuture != null) {
            mFilePathFuture.cancel();
        }
        if (mSaveBitmapFuture != null) {
            mSaveBitmapFuture.cancel();
        }
        mPendableUpdateTask.clear();
        if (mCurrentVideoPath != null) {
            ((AbstractGalleryActivity) mActivity).getThreadPool()
                    .submit(new DeleteBitmapCacheFileJob(mCurrentVideoPath));
            mCurrentVideoPath = null;
        }
    }

    /**
     * The frame is taken on a pool thread at whatever mVideoProgress holds when the job runs;
     * nothing is submitted unless the activity is an AbstractGalleryActivity.
     */
    public void getVideoScreenShot() {
        GalleryLog.debug(TAG,
                "Get frame screenshot of video: " + LogUtils.garbleFilePath(mCurrentVideoPath) +
                        " at time: " + mVideoProgress);
        if (mActivity instanceof AbstractGalleryActivity) {
            ((AbstractGalleryActivity) mActivity).getThreadPool().submit(
                    new VideoFrameExtractionJob());
        }
    }

    private void videoFrameExtractionAnnounce(boolean result) {
        // Announces through accessibility whether the screenshot was saved; nothing is announced
        // without a photo view.
        SinglePhotoBrowseFacade facade = mPhotoBrowser.getCurrentFacade();
        if (facade != null && facade.getPhotoView() != null) {
            facade.getPhotoView().announceForAccessibility(
                    mActivity.getResources().getText(result
                            ? R.string.video_screenshot_saved_succeeded
                            : R.string.video_screenshot_saved_failed));
        }
    }

    /**
     * Captures the current path and progress now, so the job can see that the video changed before
     * it writes. A null bitmap saves nothing and leaves any earlier save running.
     */
    private void saveBitmapToCache(final Bitmap bmp, boolean isNeedSaveFirstFrame) {
        if (bmp == null) {
            GalleryLog.error(TAG, " saveBitmapToCache failed, bitmap is null.");
            return;
        }
        // cancel the previous save task before saving
        if (mSaveBitmapFuture != null) {
            mSaveBitmapFuture.cancel();
        }
        mSaveBitmapFuture = ((AbstractGalleryActivity) mActivity).getThreadPool()
                .submit(new SaveBitmapToCache(mCurrentVideoPath, mVideoProgress, bmp, isNeedSaveFirstFrame));
    }

    @Override
    public void onDragStop() {
        // Clears the drag state first. A refresh then shows the frame at the position last set by
        // onDragged, only for photos that support immersive play.
        SinglePhotoBrowseFacade facade = mPhotoBrowser.getCurrentFacade();
        if (facade != null && facade.getPhotoView() != null) {
            facade.getPhotoView().setSeekDragState(false);
        }
        if (!mPhotoBrowser.isSupportImmersiveVideoPlay(mPhotoBrowser.getCurrentPhoto())) {
            GalleryLog.debug(TAG, "onDragStop ignored for not support immersive video play");
            return;
        }
        refreshPhotoBrowserView(DEFAULT_SEEK_MODE);
    }

    @Override
    public void onDragged(long musec) {
        // The dragged position is stored as-is and later used as the millisecond progress for
        // seeking and playback.
        mVideoProgress = musec;
        SinglePhotoBrowseFacade facade = mPhotoBrowser.getCurrentFacade();
        if (facade != null && facade.getPhotoView() != null) {
            facade.getPhotoView().setSeekDragState(true);
        }
    }

    public long getVideoProgress() {
        return mVideoProgress;
    }

    /**
     * Returns 0 for a null item or a start of -1; any other start value is returned unchanged.
     */
    public long getDefaultProgress(MediaItem item) {
        if (item == null) {
            return 0L;
        }
        int progress = item.getStartMsec();
        return (progress == -1 ? 0 : progress);
    }

    /**
     * 获取用于协议传递的文件路径列表
     *
     * 包含sdk返回的路径，以及已缓存的首帧封面和当前帧封面的路径
     *
     * @return 路径列表
     */
    private Optional<String[]> getProviderFilePathList() {
        if (mVideoFastPreviewManager == null) {
            return Optional.empty();
        }

        long beginTime = System.currentTimeMillis();
        List<String> result = mVideoFastPreviewManager.getProviderFilePath().orElse(null);
        if (result == null) {
            GalleryLog.debug(TAG, "getProviderFilePath，sdk return empty filePath list.");
            result = new ArrayList<>(FILE_PROVIDER_LIST_MIN_SIZE);
        }
        // first，获取首帧封面的文件路径
        String coverLocal = GifUtils.buildTargetFileUri(mCurrentVideoPath, 0, 0, 0);
        File file = new File(coverLocal);
        if (file.exists() && file.length() > 0) {
            coverLocal = Utils.getSubstringAfterString(coverLocal, "cache/");
            result.add(coverLocal);
        }
        // second，获取当前帧封面的文件路径
        String currentLocal = GifUtils.buildTargetFileUri(mCurrentVideoPath, 0, 0, 1);
        file = new File(currentLocal);
        if (file.exists() && file.length() > 0) {
            currentLocal = Utils.getSubstringAfterString(currentLocal, "cache/");
            result.add(currentLocal);
        }
        GalleryLog.debug(TAG, "getProviderFilePathList cost "
                + (System.currentTimeMillis() - beginTime) + " ms.");
        return Optional.ofNullable(result.toArray(new String[result.size()]));
    }

    /**
     * execute pending update task
     */
    public void executePendingUpdateTask() {
        // Runs whatever the pending task is holding, such as a deferred track update.
        mPendableUpdateTask.flush();
    }

    /**
     * process video track when first canShowDetailsBar
     *
     * @param slotIndex index used to get the screen nail from the data model
     */
    public void processVideoTrackAfterUpdate(int slotIndex) {
        if (mDataModel == null) {
            return;
        }
        ScreenNail screenNail = mDataModel.getScreenNail(slotIndex);
        if (!mPhotoBrowser.isActive() && screenNail == null) {
            return;
        }

        if (screenNail == null) {
            mIsCurrentCanShowVideoTrack = false;
            hideTrack(false);
        } else {
            mIsCurrentCanShowVideoTrack = true;
            showTrack(true);
            if (mIsNeedUpdateFirstFrame || mCurrentFrameBitmap == null) {
                onFirstFrameBitmapLoaded(screenNail.getBitmap());
            }
        }
    }

    /**
     * whether need play video track
     *
     * @return whether the video track can be shown
     */
    public boolean canShowVideoTrack() {
        return mIsCurrentCanShowVideoTrack;
    }

    /**
     * Skips the item it last started for, as well as non-videos and items that already have a
     * non-zero width and height. At most one extraction runs at a time, so another item arriving
     * meanwhile is not queued.
     */
    private void checkIfNeedExtractResolution(MediaItem item) {
        if (mNoResolutionVideo == item) {
            return;
        }
        if (item != null && item instanceof IVideo) {
            if (item.getWidth() != 0 && item.getHeight() != 0) {
                return;
            }
            if (mExtractResolutionFuture == null || mExtractResolutionFuture.isDone()) {
                GalleryLog.debug(TAG, "need to extract resolution manually.");
                mNoResolutionVideo = item;
                ExtractVideoResolutionJob job =
                        new ExtractVideoResolutionJob(mActivity, item);
                if (mActivity instanceof AbstractGalleryActivity) {
                    mExtractResolutionFuture = ((AbstractGalleryActivity) mActivity)
                            .getThreadPool().submit(job, job);
                }
            }
        }
    }

    /**
     * Static, so it holds only the path. It deletes the first-frame and current-frame cache files
     * for that path and logs only when either deletion fails.
     */
    private static class DeleteBitmapCacheFileJob extends BaseJob<Optional<Void>> {
        private String mFilePath;

        DeleteBitmapCacheFileJob(String filePath) {
            mFilePath = filePath;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            if (mFilePath == null) {
                return Optional.empty();
            }
            String firstLocal = GifUtils.buildTargetFileUri(mFilePath, 0, 0, 0);
            String currentLocal = GifUtils.buildTargetFileUri(mFilePath, 0, 0, 1);
            boolean isDeleteFirstFrame = FileHelper.deleteFile(firstLocal);
            boolean isDeleteCurrentFrame = FileHelper.deleteFile(currentLocal);
            if (!isDeleteFirstFrame || !isDeleteCurrentFrame) {
                GalleryLog.debug(TAG, "DeleteBitmapCacheFileJob delete first frame bitmap "
                        + (isDeleteFirstFrame ? "succeed, " : "failed, ")
                        + "delete current frame bitmap "
                        + (isDeleteCurrentFrame ? "succeed. " : "failed."));
            }
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "Delete bitmap cache file.";
        }
    }

    /**
     * Seeks the frame at the current progress, starts the screenshot animation on the main thread,
     * saves it as a JPEG and scans it into the media database. The result is announced for
     * accessibility, and a failed save stops before the scan.
     */
    private class VideoFrameExtractionJob extends BaseJob<Optional<Void>> {
        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            if (mVideoFastPreviewManager == null) {
                return Optional.empty();
            }
            final Bitmap bitmap = mVideoFastPreviewManager
                    .getBitmapAtTime(mVideoProgress, DEFAULT_SEEK_MODE).orElse(null);
            if (bitmap == null) {
                GalleryLog.warning(TAG, "Get frame screenshot failed, bitmap is null!");
                return Optional.empty();
            }
            mMainHandler.post(() -> VideoScreenShotAnimation.screenShotAnimator(
                    mActivity, bitmap));
            String filePath = FileHelper.getScreenShotFilePath(VIDEO_SCREENSHOT_PREFIX);
            if (!FileHelper.saveBmpToJpeg(bitmap, filePath)) {
                videoFrameExtractionAnnounce(false);
                GalleryLog.debug(TAG, "VideoFrameExtractionJob save bitmap to jpeg failed!");
                return Optional.empty();
            }
            FileHelper.scanMediaDatabase(mActivity, filePath);
            videoFrameExtractionAnnounce(true);
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "Video frame screen shoot.";
        }
    }

    /**
     * Writes the frame to the cache files of the path captured at submit time. It stops early when
     * that path is no longer current or the job is cancelled, and checks cancellation again
     * between the two writes.
     */
    private class SaveBitmapToCache extends BaseJob<Optional<Void>> {

        private String mFilePath;

        private Bitmap mBitmap;

        private boolean mIsNeedSaveFirstFrame;

        /**
         * The progress at submit time, used only in the failure log.
         */
        private Long mTime;

        SaveBitmapToCache(String path, Long time, Bitmap bitmap, boolean isNeedSaveFirstFrame) {
            mFilePath = path;
            mTime = time;
            mBitmap = bitmap;
            mIsNeedSaveFirstFrame = isNeedSaveFirstFrame;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            if (mFilePath == null) {
                return Optional.empty();
            }
            // skip if the current video has changed meanwhile
            if (!mFilePath.equals(mCurrentVideoPath)) {
                return Optional.empty();
            }
            if (jc == null || jc.isCancelled()) {
                return Optional.empty();
            }
            // save the first frame cover
            if (mIsNeedSaveFirstFrame) {
                // The first-frame file is written only when the save came from
                // onFirstFrameBitmapLoaded.
                String firstLocal = GifUtils.buildTargetFileUri(mFilePath, 0, 0, 0);
                if (!FileHelper.saveBmpToJpeg(mBitmap, firstLocal)) {
                    GalleryLog.debug(TAG, "SaveBitmapToCache save first frame bitmap failed, filepath: "
                            + LogUtils.garbleFilePath(mFilePath));
                }
            }
            if (jc.isCancelled()) {
                return Optional.empty();
            }
            // save the current frame cover
            String currentLocal = GifUtils.buildTargetFileUri(mFilePath, 0, 0, 1);
            if (!FileHelper.saveBmpToJpeg(mBitmap, currentLocal)) {
                GalleryLog.debug(TAG, "SaveBitmapToCache save current frame bitmap failed, filepath: "
                        + LogUtils.garbleFilePath(mFilePath) + ", time: " + mTime);
            }
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "Save bitmap to cache.";
        }
    }

    /**
     * releases the requested screen orientation once the device orientation changes
     */
    private class VideoBrowserOrientationEventListener extends OrientationEventListener {
        /**
         * Shadows the outer field; processScreenDirection passes the outer activity, so both refer
         * to the same object.
         */
        private Activity mActivity;

        private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

        VideoBrowserOrientationEventListener(Activity activity) {
            super(activity);
            mActivity = activity;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            // The raw degree value is rounded by UIUtils.roundOrientation relative to the previous
            // bucket before it is compared.
            int newOrientation = UIUtils.roundOrientation(orientation, mOrientation);
            if (mOrientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                mOrientation = newOrientation;
                return;
            }
            if (mOrientation != newOrientation) {
                GalleryLog.debug(TAG, " orientation has changed," +
                        " setRequestedOrientation UNSPECIFIED.");
                this.disable();
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                mIsNeedResetOrientation = false;
            }
        }

        public void resetState() {
            mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
        }
    }

    /**
     * Runs on the pool and yields a path only for RemoteMedia items, so other types never reach
     * updateExecutor by this route. A null result updates nothing, and a found path is applied on
     * the main thread.
     */
    private class GetFilePathJob extends BaseJob<String> implements FutureListener<String> {

        private MediaItem mItem;

        private VideoInfo mVideoInfo;

        private Handler mMyHandler = new Handler(Looper.getMainLooper());

        GetFilePathJob(MediaItem item, VideoInfo videoInfo) {
            mItem = item;
            mVideoInfo = videoInfo;
        }

        @Override
        public String run(ThreadPool.JobContext jc) {
            if (mItem instanceof RemoteMedia) {
                return ((RemoteMedia) mItem).getOriginFilePath();
            }
            return null;
        }

        @Override
        public void onFutureDone(Future<String> future) {
            if (future == null || future.get() == null) {
                return;
            }
            mVideoInfo.setPath(future.get());
            mMyHandler.post(() -> updateExecutor(mVideoInfo));
        }

        @Override
        public String workContent() {
            return "get filePath for current mediaItem";
        }
    }

    /**
     * Static, holding only a context and the item. The worker reads the width and height from the
     * file's metadata, and the completion callback writes any non-zero pair into the gallery
     * database row matching the item's local media id.
     */
    private static class ExtractVideoResolutionJob extends BaseJob<int[]>
            implements FutureListener<int[]> {
        private static final int RESOLUTION_SIZE = 2;
        private Context mContext;
        private MediaItem mItem;

        ExtractVideoResolutionJob(Context context, MediaItem item) {
            mContext = context;
            mItem = item;
        }

        @Override
        public int[] run(ThreadPool.JobContext jc) {
            // Returns an empty array for a null item, a two-element array on success, and {0, 0}
            // when the metadata cannot be read.
            return mItem != null ? extractVideoResolution(mItem.getFilePath()) : new int[0];
        }

        private int[] extractVideoResolution(String filePath) {
            if (filePath == null) {
                GalleryLog.error(TAG, "extractVideoResolution, uri is null");
                return new int[0];
            }
            // The retriever is released in finally on every path, since its release here declares
            // IOException.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                // Missing or non-numeric metadata parses to 0, which onFutureDone treats as no
                // resolution.
                int videoWidth = Utils.parseIntSafely(retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
                int videoHeight = Utils.parseIntSafely(retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
                GalleryLog.debug(TAG, "extractVideoResolution: width = " + videoWidth
                        + " height = " + videoHeight);
                return new int[]{videoWidth, videoHeight};
            } catch (IllegalArgumentException e) {
                GalleryLog.warning(TAG, "extractVideoResolution()/ " +
                        "Catch IllegalArgumentException.");
            } catch (IllegalStateException e) {
                GalleryLog.warning(TAG, "extractVideoResolution()/ " +
                        "Catch IllegalStateException.");
            } catch (Exception e) {
                GalleryLog.error(TAG, "extractVideoResolution failed", e);
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    GalleryLog.warning(TAG, "extractVideoResolution()/ release failed");
                }
            }

            return new int[]{0, 0};
        }

        @Override
        public void onFutureDone(Future<int[]> future) {
            if (future == null || future.get() == null) {
                return;
            }
            int videoWidth = 0;
            int videoHeight = 0;
            int[] resolution = future.get();
            // Any result that is not exactly two values leaves both at 0, so nothing is written;
            // for example {1920, 1080} updates width and height, while {0, 0} or {} only logs.
            if (resolution != null && resolution.length == RESOLUTION_SIZE) {
                videoWidth = resolution[0];
                videoHeight = resolution[1];
            }
            if (videoWidth != 0 && videoHeight != 0) {
                int mediaId;
                // GalleryVideo supplies its local media id and LocalVideo its own id; any other
                // type is rejected before the database is touched.
                if (mItem instanceof GalleryVideo) {
                    GalleryVideo item = (GalleryVideo) mItem;
                    mediaId = item.getLocalMediaId();
                } else if (mItem instanceof LocalVideo) {
                    mediaId = mItem.getId();
                } else {
                    GalleryLog.error(TAG, "extractVideoResolution, mediaItem type error.");
                    return;
                }
                // update database
                ContentValues values = new ContentValues();
                values.put("width", videoWidth);
                values.put("height", videoHeight);
                int size = GalleryDatabaseUtils.update(mContext.getContentResolver(), GalleryMedia.URI,
                        values, "local_media_id=?",
                        new String[]{String.valueOf(mediaId)});
                GalleryLog.debug(TAG, "extractVideoResolution, updateGalleryDatabase size: " + size);
            } else {
                GalleryLog.debug(TAG, "extractVideoResolution, width or height is 0.");
            }
        }

        @Override
        public String workContent() {
            return "get resolution for current mediaItem";
        }
    }
}
