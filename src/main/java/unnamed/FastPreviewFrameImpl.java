/*
 * Drives a video preview made of a player surface in a middle container and a frame strip in a
 * bottom container, both supplied through initView. initView builds the two views, registers
 * lifecycle and layout listeners and restores the saved image cache size. setVideoInfo and
 * switchVideo then pass the video to the player and the strip, show the surface through delayed
 * main-thread tasks and start a background probe whose success sets captureAvailable.
 * getFrameAtTime reads frames from the player or from an executor shared by all instances, waiting
 * at most 800 ms. The Cancelable fields hold delayed tasks that switching and onDestroy cancel;
 * after onDestroy the views are null and the null-guarded entry points return early.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.huawei.himovie.fastpreviewframe.abilityutils.ArrayUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.CastUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.abilityutils.ReflectionUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.StringUtils;
import com.huawei.himovie.fastpreviewframe.api.bean.FrameViewInitParam;
import com.huawei.himovie.fastpreviewframe.api.bean.VideoInfo;
import com.huawei.himovie.fastpreviewframe.api.intfc.IBottomView;
import com.huawei.himovie.fastpreviewframe.api.intfc.IFastPreviewFrame;
import com.huawei.himovie.fastpreviewframe.api.intfc.IPreviewFrameListener;
import com.huawei.himovie.fastpreviewframe.api.intfc.IVideoPreview;
import com.huawei.himovie.fastpreviewframe.impl.FastPreviewFrameLifecycleObserver;
import com.huawei.himovie.fastpreviewframe.impl.utils.FastPlayStateUtil;
import com.huawei.himovie.fastpreviewframe.impl.utils.FfmpegVideoUtil;
import com.huawei.himovie.fastpreviewframe.impl.utils.GifUtils;
import com.huawei.himovie.fastpreviewframe.impl.utils.ImageCacheManager;
import com.huawei.himovie.fastpreviewframe.impl.utils.ScreenUtils;
import com.huawei.himovie.fastpreviewframe.impl.utils.SpInfoHelper;
import com.huawei.himovie.fastpreviewframe.impl.utils.VPlayerUtil;
import com.huawei.himovie.fastpreviewframe.impl.utils.VideoUriUtils;
import com.huawei.himovie.fastpreviewframe.impl.utils.ViewUtils;
import com.huawei.hvi.ability.util.concurrent.Cancelable;
import com.huawei.hvi.ability.util.concurrent.ThreadPoolUtil;
import com.huawei.hvi.foundation.utils.EmuiUtils;
import com.huawei.hvi.foundation.utils.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class FastPreviewFrameImpl implements IFastPreviewFrame {
    /**
     * Static, so capture requests from every instance run one at a time on one thread, and a slow
     * extraction delays the requests queued behind it.
     */
    private static final ExecutorService frameExecutor = Executors.newSingleThreadExecutor();
    /**
     * The hash code in the tag tells apart the logs of several live instances.
     */
    private final String logTag = "<PREVIEW>FastPreviewFrame_" + hashCode();

    /**
     * top surface
     */
    PreviewTextureView frameVideoView;

    /**
     * bottom view
     */
    LocalBottomFrameView bottomView;

    /**
     * manage initParam
     */
    FrameViewInitParam initParam;

    /**
     * for video preview
     */
    VideoInfo videoInfo;

    /**
     * extracts frames from the video file
     */
    private FfmpegVideoUtil ffmpegVideoUtil;

    /**
     * scroll position handler
     */
    IPreviewFrameListener previewFrameListener;

    /**
     * is middle preview rebuild surface
     */
    boolean needRebuildSurface = false;

    /**
     * set once a video was switched; setVideoInfo then skips the start position seek
     */
    private boolean fromSwitchVideo = false;

    /**
     * frame is in capturing
     */
    private boolean inCapture = false;
    /**
     * Starts at -1 so the first handleSizeChanged always differs from it and re-lays out the
     * strip.
     */
    int currentOrientation = -1;

    /**
     * Posted 50 ms after switchVideo unless the surface is rebuilt or display mode is 3.
     */
    private final Runnable switchVideoRunnable = new SwitchRunnable(this);

    /**
     * Holds the main-thread task posted once the probe fills in a missing duration; switchVideo
     * and onDestroy cancel it through cancelSeekTask.
     */
    private Cancelable frameReadyTask;

    private Cancelable surfaceTask;

    /**
     * onFramePlayerStart reads a non-null value as a switch in progress and ignores gallery event
     * 3.
     */
    Cancelable switchVideoTask;

    Cancelable middleShowTask;

    /**
     * Stays -1 until initView reads it; the value 3 keeps the video away from the middle player.
     */
    private int displayMode = -1;

    final Runnable showMiddleRunnable = new MiddleResetTask(this);

    private final Runnable showSurfaceRunnable = new SurfaceInitTask(this);

    /**
     * pending frame extraction
     */
    private Future<Bitmap> frameFuture;

    /**
     * Posted 400 ms after the player starts; onPrepared, setVideoInfo, switchVideo and onDestroy
     * each cancel it first.
     */
    private Cancelable readyTimeoutTask;

    /**
     * The player receives this listener through setPlayParams and the timeout task receives it
     * too, so notifySlowDownReset can come from either source.
     */
    private final SeekCallback readyListener = new PlayerListenerAdapter(this);

    /**
     * creating suface task is running
     */
    boolean creatingSurface = false;

    /**
     * has delay update bottom view
     */
    private boolean needFetch = false;

    /**
     * True only after initCaptureUtils has probed the current file without error; it is cleared at
     * the start of each probe.
     */
    private boolean captureAvailable = false;

    /**
     * logTag
     * @param frame instance
     * @return logTag
     */
    public static String getLogTag(FastPreviewFrameImpl frame) {
        return frame.logTag;
    }

    /**
     * forwards a size change of the given activity to the frame
     */
    static void dispatchSizeChanged(FastPreviewFrameImpl frame, Activity activity) {
        frame.handleSizeChanged(activity);
    }

    /**
     * onPrepared
     */
    final void onPrepared() {
        // Cancelling first means a second onPrepared never leaves two timeouts pending.
        cancelReadyTimeout();
        if (frameVideoView != null) {
            LoggerEx.i(logTag, "getHistoryPosition=" + videoInfo.getHistoryPosition()
                    + ",duration=" + videoInfo.getDuration());
            // Key-frame mode is switched on when the duration is above 600000, in the same units
            // as getDuration.
            FastPlayStateUtil.getInstance().setKeyFrame(videoInfo.getDuration()
                    > 600000L, "onPrepared");
            // A negative history position means none is stored, so playback starts from the
            // beginning.
            if (videoInfo.getHistoryPosition() >= 0) {
                frameVideoView.seekTo(videoInfo.getHistoryPosition(), 3);
            }
            frameVideoView.start();
            // If the player never signals readiness, this task still calls notifySlowDownReset
            // after 400 ms so scrolling is not blocked.
            readyTimeoutTask = ThreadPoolUtil.postToMainDelayed(
                    new ReadyTimeoutTask(readyListener, logTag),
                    400L);
        }
    }

    public static void dispatchLifecycleEvent(FastPreviewFrameImpl frame, Lifecycle.Event event) {
        frame.handleLifecycleEvent(event);
    }

    /**
     * cancel the pending ready timeout task
     */
    final void cancelReadyTimeout() {
        if (readyTimeoutTask != null) {
            readyTimeoutTask.cancel();
            readyTimeoutTask = null;
        }
    }

    /**
     * refresh the bottom view once new video info is set
     */
    private void tryFetchFrame() {
        LoggerEx.i(logTag, "tryFetchFrame..needFetch=" + needFetch);
        // needFetch is cleared before the fetch, so each setVideoInfo refreshes the strip at most
        // once; the container width is updated before items are fetched.
        if (bottomView != null && needFetch) {
            LoggerEx.i(logTag, "tryFetchFrame updateContainerWidth finally");
            bottomView.updateContainerWidth(initParam.getContext());
            needFetch = false;
            bottomView.fetchCurrentPlayItem(videoInfo, previewFrameListener);
            bottomView.refreshView();
            bottomView.resetScroll();
        }
    }

    @Override
    public boolean initView(FrameViewInitParam param) {
        LoggerEx.w(logTag, "initView begin..8.9.30.302");
        // Rejects the call without touching any state when a container or the context is missing.
        if (param == null || param.getMiddleContainer() == null
                || param.getBottomContainer() == null || param.getContext() == null) {
            LoggerEx.w(logTag, "initView failed!");
            return false;
        }

        // Initialisation happens once per instance; any later call returns false.
        if (frameVideoView != null || bottomView != null) {
            LoggerEx.w(logTag, "initView init!");
            return false;
        }
        this.initParam = param;
        // The middle view must be built first, because initBottomView hands frameVideoView to the
        // strip and would pass null in the reverse order.
        initMiddleView();
        initBottomView();
        loadImageCacheInfo();
        // The display mode is read through reflection; any result that is not an Integer leaves
        // displayMode at -1.
        Object type = CastUtils.cast(ReflectionUtils.invoke(ReflectionUtils.getMethod(
                "com.huawei.android.fsm.HwFoldScreenManagerEx",
                "getDisplayMode"), null), Integer.class);
        displayMode = type instanceof Integer ? (Integer) type : -1;
        LoggerEx.i(logTag, "initView end..displayMode=" + displayMode);
        return true;
    }

    /**
     * load cache size info
     */
    private void loadImageCacheInfo() {
        // The stored size is the one written on ON_STOP by handleLifecycleEvent.
        long history = SpInfoHelper.getLongData("FILE_SIZE", 0L);
        long cache = ImageCacheManager.getInstance().getCacheSize();
        boolean sort = ImageCacheManager.getInstance().isSorted();
        LoggerEx.i(logTag, "read image cache size(KB) history=" + history
                + ",current=" + cache + ",sorted=" + sort);
        // The stored value is used only when the in-memory size is not positive; for example, a
        // stored 2048 replaces 0, but a current 512 is kept.
        if (cache <= 0) {
            ImageCacheManager.getInstance().setCacheSize(history);
        }

        // The sorted flag is set before the scan is submitted, so a later initView in the same
        // process does not submit a second scan.
        if (!sort) {
            ImageCacheManager.getInstance().setSorted(true);
            sortImageCacheAsync();
        }
    }

    /**
     * sort the image cache in background
     */
    private void sortImageCacheAsync() {
        ThreadPoolUtil.submit(new PlayHistoryScanner(this));
    }

    @Override
    public IBottomView getBottomView() {
        return bottomView;
    }

    /**
     * fold screen expand or fold
     * integrate square ratio
     * @param activity current
     */
    private void handleSizeChanged(Activity activity) {
        ScreenUtils.checkSquareRation(activity);
        int newOrientation = activity.getResources().getConfiguration().orientation;
        // The strip is re-laid out only on an orientation change or a square-screen change; a call
        // that keeps orientation 1 with no square change is only logged.
        if (newOrientation != currentOrientation || ScreenUtils.isSquareScreenChange()) {
            if (bottomView != null) {
                LoggerEx.i(logTag, "bottom onSizeChanged handle..new orientation="
                        + newOrientation + ",old=" + currentOrientation + ",activity=" + activity);
                bottomView.onOrientationChanged(newOrientation, initParam.getContext());
            }
            currentOrientation = newOrientation;
        } else {
            LoggerEx.i(logTag, "bottom onSizeChanged ignore..currentOrientation="
                    + currentOrientation + ",activity=" + activity);
        }

        // The surface size is updated on every call, whether or not the orientation changed.
        if (frameVideoView != null) {
            frameVideoView.updateScreenSize(true);
        }
    }

    private void initBottomView() {
        LoggerEx.i(logTag, "initBottomView..");
        initParam.getBottomContainer().addOnLayoutChangeListener(new LayoutChangeListener(this));
        if (bottomView == null) {
            bottomView = new LocalBottomFrameView(initParam.getContext());
            bottomView.setVideoPreview(frameVideoView);
            // Theme mode 0 keeps the strip's default background.
            if (initParam.getThemeMode() != 0) {
                bottomView.updateBackgroundColor(initParam.getThemeMode());
            }
            initParam.getBottomContainer().addView(bottomView.getRoot());
        }
    }

    private void initMiddleView() {
        LoggerEx.i(logTag, "initMiddleView..");
        // The observer is registered only when the context is a FragmentActivity; any other
        // context gets no ON_STOP cache save and no ON_DESTROY cleanup.
        FragmentActivity activity = CastUtils.cast(initParam.getContext(), FragmentActivity.class);
        if (activity != null) {
            LoggerEx.i(logTag, "initMiddleView addObserver");
            activity.getLifecycle().addObserver(new FastPreviewFrameLifecycleObserver(this, activity));
        }

        initParam.getMiddleContainer().addOnLayoutChangeListener(new MiddleContainerSizeListener(this));
        if (frameVideoView == null) {
            frameVideoView = new PreviewTextureView(initParam.getContext());
            // Both sizes are MATCH_PARENT, so the surface fills the middle container.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(17);
            initParam.getMiddleContainer().addView(frameVideoView, layoutParams);
            if (initParam.getThemeMode() == 1) {
                ViewUtils.setBackgroundColor(frameVideoView, -16777216);
            }
        }
        // A new extractor is created here; getFrameAtTime and initCaptureUtils use it until
        // onDestroy detaches it.
        ffmpegVideoUtil = new FfmpegVideoUtil(initParam.getContext());
    }

    private void handleLifecycleEvent(Lifecycle.Event event) {
        switch (event) {
            case ON_DESTROY:
                onDestroy();
                break;

            case ON_STOP:
                // Persisting the size on stop lets loadImageCacheInfo restore it at the next
                // initView.
                long size = ImageCacheManager.getInstance().getCacheSize();
                SpInfoHelper.setLongData("FILE_SIZE", size);
                LoggerEx.i(logTag, "save image cache size=" + size);
                break;

            default:break;
        }
    }

    private void onDestroy() {
        LoggerEx.i(logTag, "onDestroy begin");
        if (frameVideoView != null) {
            frameVideoView.stopSeek();
        }
        cancelSeekTask();
        if (bottomView != null) {
            bottomView.onDestroy();
        }

        // The field is cleared before the background release, so canCaptureFrame refuses new
        // captures while release runs off the main thread.
        FfmpegVideoUtil utils = ffmpegVideoUtil;
        ffmpegVideoUtil = null;
        ThreadPoolUtil.backgroundSubmit(new ReleaseTask(this, utils));
        // With both views null, the null-guarded public methods return early from here on.
        frameVideoView = null;
        bottomView = null;
        cancelReadyTimeout();
        cancelPendingTasks();
        LoggerEx.i(logTag, "onDestroy end");
    }

    private void cancelPendingTasks() {
        if (surfaceTask != null) {
            surfaceTask.cancel();
            surfaceTask = null;
        }

        if (middleShowTask != null) {
            middleShowTask.cancel();
            middleShowTask = null;
        }
    }

    @Override
    public void start() {
    }

    @Override
    public long getCurrentPosition() {
        return frameVideoView != null ? frameVideoView.getCurrentPosition() : -1L;
    }

    @Override
    public long getDuration() {
        return frameVideoView != null ? frameVideoView.getDuration() : -1L;
    }

    @Override
    public Bitmap getFrameAtTime(long timeUs, int option) {
        LoggerEx.i(logTag, "getFrameAtTime time(ms)=" + timeUs + ",mode=" + option
                + ",keyFrame=" + FastPlayStateUtil.getInstance().isKeyFrame()
                + ",inCapture=" + inCapture + ",captureAvailable=" + captureAvailable
                + ",surface visible=" + ViewUtils.isVisibility(initParam.getMiddleContainer()));
        Bitmap bitmap = null;
        // canCaptureFrame also rejects a second call while inCapture is still set.
        if (canCaptureFrame()) {
            inCapture = true;
            int mode = option;
            // An explicit 0 or 1 overwrites the shared key-frame flag, with 0 meaning key frame;
            // any other option derives the mode from the flag, so true gives 0 and false gives 1.
            if (mode == 0 || mode == 1) {
                FastPlayStateUtil.getInstance().setKeyFrame(mode == 0,
                        "getFrameAtTime");
            } else {
                mode = !FastPlayStateUtil.getInstance().isKeyFrame() ? 1
                        : 0;
            }

            // At or above this pixel count, which the log calls more than 4K, mode 0 is always
            // used and the key-frame flag is set.
            if (videoInfo.getResolution() >= 8294400) {
                FastPlayStateUtil.getInstance().setKeyFrame(true, "getFrameAtTime more than 4K");
                mode = 0;
            }

            // try the player's own frame first while the middle view is visible
            if (-1 == option && timeUs != 0
                    && ViewUtils.isVisibility(initParam.getMiddleContainer())) {
                bitmap = frameVideoView.getFrameAtTime(timeUs, mode);
                if (bitmap != null) {
                    inCapture = false;
                    return bitmap;
                }
            }

            // Each call replaces frameFuture; the task runs on the shared single thread and checks
            // that the extractor still holds this path.
            frameFuture = frameExecutor.submit(new FetchBitmapCallable(ffmpegVideoUtil, videoInfo.getPath(),
                    timeUs, mode));
            try {
                // Blocks the caller for at most 800 ms. On timeout or failure the result stays
                // null and the request is cancelled, so timed-out requests do not pile up.
                bitmap = frameFuture.get(800L, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                LoggerEx.e(logTag, "getFrameAtTime timeout", e);
                frameFuture.cancel(true);
            }
            // Cleared on both the success and the timeout path so that the next request can run.
            inCapture = false;
        } else {
            LoggerEx.w(logTag, "getFrameAtTime error captureAvailable=" + captureAvailable);
        }

        return bitmap;
    }

    private boolean canCaptureFrame() {
        return !inCapture && captureAvailable && ffmpegVideoUtil != null && videoInfo != null && frameVideoView != null;
    }

    @Override
    public void switchVideo(VideoInfo info) {
        if (frameVideoView == null || bottomView == null || info == null) {
            LoggerEx.w(logTag, "switchVideo invalid param!");
            return;
        }

        // Delayed work for the previous video is cancelled so it cannot act on the new one.
        cancelSeekTask();
        cancelReadyTimeout();
        cancelSwitchTask();
        bottomView.onSwitching();
        // The start position is read here because fromSwitchVideo makes setVideoInfo skip its own
        // seek; the single seek happens at the end, after the surface work is scheduled.
        long startPosition = info.getStartPosition();
        LoggerEx.i(logTag, "switchVideo memory(MB) max=" + Runtime.getRuntime().maxMemory() / (1024 * 1024)
                + ",total=" + Runtime.getRuntime().totalMemory() / (1024 * 1024)
                + ",free=" + Runtime.getRuntime().freeMemory() / (1024 * 1024)
                + ",8.9.30.302"
                + ",startPosition=" + startPosition + ",raw=" + info.getStartPosition());
        bottomView.stopAutoScroll();
        frameVideoView.stop();
        fromSwitchVideo = true;
        setVideoInfo(info, false);
        fromSwitchVideo = false;

        // A pending rebuild takes priority; otherwise, unless display mode is 3, the switch
        // runnable runs 50 ms later.
        if (needRebuildSurface) {
            reBuildSurface();
        } else if (displayMode != 3) {
            switchVideoTask = ThreadPoolUtil.postToMainDelayed(switchVideoRunnable,
                    50L);
        }

        seekToFrame(startPosition, 0);
    }

    private void cancelSeekTask() {
        if (frameReadyTask != null) {
            frameReadyTask.cancel();
            frameReadyTask = null;
        }
    }

    private void cancelSwitchTask() {
        if (switchVideoTask != null) {
            switchVideoTask.cancel();
            switchVideoTask = null;
        }
    }

    private void reBuildSurface() {
        LoggerEx.i(logTag, "reBuildSurface needRebuildSurface displayMode=" + displayMode);
        // Display mode 3 returns without clearing needRebuildSurface.
        if (displayMode == 3) {
            return;
        }
        needRebuildSurface = false;
        // A half-finished surface creation is cancelled, both the surface task and the middle show
        // task, before a new one starts.
        if (creatingSurface) {
            creatingSurface = false;
            cancelPendingTasks();
        }
        // Emptying the container and re-adding the same view detaches it and attaches it again.
        initParam.getMiddleContainer().removeAllViews();
        initParam.getMiddleContainer().addView(frameVideoView);
        createFrameVideoView(false);
        LoggerEx.i(logTag, "reBuildSurface needRebuildSurface end");
    }

    @Override
    public void setVideoInfo(VideoInfo info, boolean fromCamera) {
        if (frameVideoView == null || bottomView == null || info == null) {
            LoggerEx.w(logTag, "setVideoInfo invalid param!");
            return;
        }

        cancelReadyTimeout();
        videoInfo = info;
        // The background refresh is submitted only after videoInfo has been assigned, so it starts
        // with the new video in the field.
        ThreadPoolUtil.emergencySubmit(new RefreshTask(this));

        LoggerEx.i(logTag, "setVideoInfo duration=" + videoInfo.getDuration()
                + ", fromCamera: " + fromCamera
                + ",filepath=" + VideoUriUtils.transformPathForPrint(info.getPath())
                + ",uri=" + ((info.getUri() == null) ? "none" : VideoUriUtils.transformPathForPrint(
                    info.getUri().toString()))
                + ",version=" + PackageUtils.getVersionName() + ", model=" + Build.MODEL
                + ", EmuiVersion=" + EmuiUtils.VERSION.EMUI_SDK_INT + ", android version=" + Build.VERSION.SDK_INT
                + ",hard=" + VPlayerUtil.getDeviceType() + "," + "8.9.30.302"
                + ",displayMode=" + displayMode + ",startPosition=" + videoInfo.getStartPosition()
                + ",fromSwitchVideo=" + fromSwitchVideo + ",surface valid=" + frameVideoView.notifySlowDown2());

        // In display mode 3 the player never gets the video; readiness is signalled at once so the
        // strip does not wait for it.
        if (displayMode != 3) {
            frameVideoView.setPlayParams(info, readyListener);
            // The surface is recreated only when notifySlowDown2 reports false, which the log
            // above prints as surface valid.
            if (!frameVideoView.notifySlowDown2()) {
                LoggerEx.i(logTag, "need createFrameVideoView!");
                createFrameVideoView(fromCamera);
            }
        } else {
            notifyReadyForScroll();
            LoggerEx.w(logTag, "isBaliSubDisplay ignore middle frame player!");
        }

        needFetch = true;
        tryFetchFrame();
        // During switchVideo this seek is skipped; switchVideo seeks once itself.
        if (!fromSwitchVideo) {
            seekToFrame(videoInfo.getStartPosition(), 0);
        }
    }

    /**
     * notify the listener that frames are ready for scroll
     */
    private void notifyReadyForScroll() {
        SeekCallback callback = readyListener;
        if (callback != null) {
            callback.notifySlowDownReset();
        }
    }

    private void createFrameVideoView(boolean fromCamera) {
        LoggerEx.i(logTag, "createFrameVideoView try set MiddleContainer TRANSPARENT"
                + " isFirstSetVideoInfo fromCamera=" + fromCamera
                + ",isCreatingSurface=" + creatingSurface + ",displayMode=" + displayMode);
        // The container stays fully transparent until the delayed runnable runs.
        creatingSurface = true;
        ViewUtils.setAlpha(initParam.getMiddleContainer(), 0.0F);
        // The camera path waits 500 ms before showing the surface; the other path makes the
        // container visible but transparent and waits 100 ms. Any earlier task of the same kind is
        // cancelled, so only one stays pending.
        if (fromCamera) {
            if (surfaceTask != null) {
                surfaceTask.cancel();
            }
            surfaceTask = ThreadPoolUtil.postToMainDelayed(showSurfaceRunnable,
                    500L);
        } else {
            ViewUtils.setVisibility(initParam.getMiddleContainer(), true);
            if (middleShowTask != null) {
                middleShowTask.cancel();
            }
            middleShowTask = ThreadPoolUtil.postToMainDelayed(showMiddleRunnable,
                    100L);
        }
    }

    /**
     * reads codec, resolution and fps of the current video; retried later while a frame is captured
     */
    final void initCaptureUtils() {
        // The local copy keeps the whole probe on one VideoInfo, even if setVideoInfo replaces the
        // field meanwhile.
        final VideoInfo info = videoInfo;
        if (info != null) {
            // A capture in progress is using the extractor, so the probe is retried after 50 ms
            // instead of re-initialising it.
            if (inCapture) {
                LoggerEx.i(logTag, "inCapture delay initCaptureUtils");
                ThreadPoolUtil.schedule(new RefreshRetryTask(this),
                        50L, TimeUnit.MILLISECONDS);
                return;
            }

            try {
                // Cleared first so that getFrameAtTime refuses requests while init runs.
                captureAvailable = false;
                ffmpegVideoUtil.init(info.getPath());
                // Resolution is the pixel count; for example, 1920 by 1080 gives 2073600, below
                // getFrameAtTime's threshold of 8294400.
                info.setResolution(ffmpegVideoUtil.getVideoSourceWidth()
                        * ffmpegVideoUtil.getVideoSourceHeight());
                info.setCodec(ffmpegVideoUtil.getCodecInfo());

                info.setFps(ffmpegVideoUtil.getVideoStreamFPS());
                captureAvailable = true;
                LoggerEx.i(logTag, "initCaptureUtils codec=" + info.getCodec()
                        + ",suffix=" + info.getSuffix()
                        + ",fps=" + info.getFps()
                        + ",duration=" + info.getDuration()
                        + ",filepath=" + VideoUriUtils.transformPathForPrint(info.getPath()));
                fetchDurationIfMissing(info);
            } catch (Exception e) {
                LoggerEx.e(logTag, "initCaptureUtils for frame", e);
                captureAvailable = false;
            }
        }
    }

    private void fetchDurationIfMissing(VideoInfo info) {
        // Only a duration that is not positive is replaced, and the strip refresh is posted only
        // if the extractor returned a positive one; the task is kept in frameReadyTask so
        // switching or onDestroy cancels it.
        if (info.getDuration() <= 0L) {
            info.setDuration(ffmpegVideoUtil.getDuration());
            if (info.getDuration() > 0) {
                // refresh the bottom view on the main thread
                frameReadyTask = ThreadPoolUtil.postToMain(new DurationRetryTask(this));
            }
        }
    }

    @Override
    public void seekToFrame(long position, int mode) {
        // A negative position is rejected, as is any call before initView or setVideoInfo.
        if (frameVideoView == null || bottomView == null || videoInfo == null  || position < 0) {
            LoggerEx.w(logTag, "seekToFrame invalid param!");
            return;
        }

        LoggerEx.i(logTag, "seekToFrame " + position + ",mode=" + mode + ",duration=" + videoInfo.getDuration());
        // The stored history position is where onPrepared seeks next; the mode argument is only
        // logged, and the strip always gets 0.
        saveHistoryPosition(position);
        bottomView.seekToFrame(position, 0);
    }

    private void saveHistoryPosition(long position) {
        ThreadPoolUtil.emergencySubmit(new SeekTask(this, position));
        videoInfo.setHistoryPosition(position);
    }

    @Override
    public void seekToFrameByPause(long position, int mode, int delta) {
        // The checks match seekToFrame; the delta is passed on to the strip unchanged.
        if (frameVideoView == null || bottomView == null || videoInfo == null  || position < 0) {
            LoggerEx.w(logTag, "seekToFrame invalid param!");
            return;
        }

        LoggerEx.i(logTag, "seekToFrameByPause " + position + ",mode=" + mode + ",duration=" + videoInfo.getDuration());
        saveHistoryPosition(position);
        bottomView.seekToFrameByPause(position, 0, delta);
    }

    @Override
    public void setVideoPreview(IVideoPreview videoPreview) {
    }

    @Override
    public void setPreviewFrameListener(IPreviewFrameListener listener) {
        // A listener set before initView is dropped, not stored for later.
        if (bottomView == null) {
            LoggerEx.i(logTag, "setPreviewFrameListener invalid state!");
            return;
        }
        previewFrameListener = listener;
        LoggerEx.i(logTag, "setPreviewFrameListener previewFrameListener=" + listener);
        bottomView.setFrameListScrollListener(listener);
    }

    @Override
    public int getOffsetOfFirstVisibleItem() {
        return bottomView == null ? 0
                : bottomView.getOffsetOfFirstVisibleItem();
    }

    @Override
    public List<String> getFileProviderFilePath() {
        if (videoInfo == null) {
            return new ArrayList<>(0);
        }

        List<String> filePathList = new ArrayList<>();
        long duration = videoInfo.getDuration();
        // The timestamp for index i is duration / frameSize * i + 500; for example, a duration of
        // 10000 with 10 frames gives 500, 1500 and so on up to 9500.
        int frameSize = LocalFrameUtils.makeFrameCount(duration);
        for (int i = 0; i < frameSize; i++) {
            String path = GifUtils.buildTargetFileUri(videoInfo.getPath(), 44,
                    44, (int) (duration * 1.0 / frameSize * i + 500));
            File file = new File(path);
            // Only files that exist and are not empty are returned, each as the part of its path
            // after "cache/".
            if (file.exists() && file.length() > 0) {
                filePathList.add(StringUtils.substringAfter(path, "cache/"));
            }
        }
        LoggerEx.i(logTag, "getFileProviderFilePath: FileProvider Path size = "
                + ArrayUtils.getListSize(filePathList) + ",first path=" + VideoUriUtils.transformPathForPrint(
                ArrayUtils.getListElement(filePathList, 0)));
        return filePathList;
    }

    @Override
    public void onEventFromGallery(int type, Object object) {
        LoggerEx.i(logTag, "onEventFromGallery type=" + type
                + ",is switching video=" + (switchVideoTask != null));
        // Types 1 to 5 each map to one action; any other type is only logged.
        if (1 == type) {
            if (bottomView != null) {
                LoggerEx.i(logTag, "onEventFromGallery stop auto scroll");
                bottomView.stopAutoScroll();
            }
        } else if (2 == type) {
            stopPlayerForGallery(type);
        } else if (3 == type) {
            onFramePlayerStart(type);
        } else if (4 == type) {
            setLayoutSuppressed(type, object);
        } else if (5 == type) {
            applyThemeMode(type, object);
        }
    }

    private void applyThemeMode(int type, Object object) {
        if (bottomView == null) {
            LoggerEx.e(logTag, "onEventFromGallery type=" + type + ",param error!");
            return;
        }

        // A value that cannot be read as an int becomes theme mode -1.
        int themeMode = CastUtils.castToInt(object, -1);
        LoggerEx.i(logTag, "updateBackgroundColor themeMode=" + themeMode);
        bottomView.updateBackgroundColor(themeMode);
    }

    private void setLayoutSuppressed(int type, Object object) {
        if (bottomView == null) {
            LoggerEx.e(logTag, "onEventFromGallery type=" + type + ",param error!");
            return;
        }

        boolean suppress = CastUtils.castToBoolean(object);
        LoggerEx.i(logTag, "onEventFromGallery suppress=" + suppress);
        bottomView.suppressLayout(suppress);
    }

    /**
     * handles gallery event 3 depending on the current player state
     * @param type type
     */
    private void onFramePlayerStart(int type) {
        if (frameVideoView == null || videoInfo == null) {
            LoggerEx.e(logTag, "onEventFromGallery type=" + type + ",param error!");
            return;
        }

        // Ignored while a switch is pending, so it cannot race the switch runnable.
        if (switchVideoTask != null) {
            LoggerEx.w(logTag, "onEventFromGallery onFramePlayerStart in switching ignore");
            return;
        }

        int state = frameVideoView.getPlayState();
        LoggerEx.i(logTag, "onEventFromGallery player state=" + state);
        // State 2 marks the strip ready and states 0 and 1 are left alone. Any other state marks
        // the strip ready in display mode 3, rebuilds the surface when notifySlowDown2 is false,
        // and otherwise releases the player.
        if (state == 2) {
            notifyReadyForScroll();
        } else if (state == 0
                || state == 1) {
            // nothing to do
        } else {
            if (displayMode == 3) {
                LoggerEx.i(logTag, "onEventFromGallery DISPLAY_MODE_SUB player state=" + state);
                notifyReadyForScroll();
            } else if (!frameVideoView.notifySlowDown2()) {
                LoggerEx.w(logTag, "onEventFromGallery need reBuildSurface player state=" + state);
                reBuildSurface();
            } else {
                frameVideoView.release();
            }
        }
    }

    /**
     * handles gallery event 2: stops the player and keeps the timeline position
     *
     * @param type type
     */
    private void stopPlayerForGallery(int type) {
        if (frameVideoView == null || videoInfo == null) {
            LoggerEx.e(logTag, "onEventFromGallery type=" + type + ",param error!");
            return;
        }

        // A pending switch is cancelled first so it cannot restart the player after this stop.
        cancelSwitchTask();
        long timelinePosition = 0L;
        if (bottomView != null) {
            bottomView.onFramePlayerStop();
            // Negative timeline positions are clamped to 0, and without a strip 0 is used; the
            // result becomes the history position that onPrepared seeks to.
            timelinePosition = bottomView.computeSeekPosition();
            if (timelinePosition < 0L) {
                timelinePosition = 0L;
            }
        }
        LoggerEx.i(logTag, "onEventFromGallery stopPlayer timeLine pos=" + timelinePosition
                + ",player pos=" + frameVideoView.getCurrentPosition());
        if (timelinePosition >= 0L) {
            videoInfo.setHistoryPosition(timelinePosition);
        }
        frameVideoView.stop();
    }

    /**
     * notifies the listener when the player did not get ready in time
     */
    static class ReadyTimeoutTask implements Runnable {
        /**
         * The class is static and gets only the listener and the tag, so it keeps no reference to
         * the enclosing frame.
         */
        SeekCallback readyListener;
        String logTag;

        ReadyTimeoutTask(SeekCallback readyListener, String logTag) {
            this.readyListener = readyListener;
            this.logTag = logTag;
        }

        @Override
        public void run() {
            if (readyListener != null) {
                LoggerEx.w(logTag, "time out for onReadyForScroll");
                readyListener.notifySlowDownReset();
            }
        }
    }

    /**
     * Runs on the shared frameExecutor and returns null when there is no extractor.
     */
    static class FetchBitmapCallable implements Callable {
        private FfmpegVideoUtil videoUtil;
        private String filePath;
        private long frameTime;
        private int frameMode;

        @Override
        public Bitmap call() throws Exception {
            return fetchBitmap();
        }

        FetchBitmapCallable(FfmpegVideoUtil videoUtil, String filePath, long frameTime, int frameMode) {
            this.videoUtil = videoUtil;
            this.filePath = filePath;
            this.frameTime = frameTime;
            this.frameMode = frameMode;
        }

        public Bitmap fetchBitmap() throws Exception {
            if (videoUtil == null) {
                return null;
            }
            // The extractor may have been re-initialised for another file since submission; a path
            // mismatch returns null instead of a frame from a different video.
            if (!StringUtils.isEqual(filePath, videoUtil.getFilePath())) {
                LoggerEx.i("<FRAME>", "FetchBitmapCallable file not matched!");
                return null;
            }
            return videoUtil.getBmpFrame(frameTime, frameMode);
        }
    }
}
