/*
 * Runs on-device video semantic detection for one video per run. The runnable reads a
 * VideoFileInfo from the data source and validates it. It then starts a detector, resuming from
 * stored partial data when there is any, and blocks on a class-wide lock and condition until a
 * callback holds a result or a duration-based timeout passes. The result, taken from the stop
 * callback first and the detect callback second, is flushed to the result sink; the detector is
 * then released under mDetectorLock and per-run fields are cleared. StopRunnable may run on
 * another thread during the wait, and static helpers probe detector support and cache frame
 * thumbnails in a key-value store.
 */
package com.huawei.vision.server.classify.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoFileParseResult;
import com.huawei.gallery.feature.galleryvision.utils.VisionVideoHelper;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.photoshare.kvdb.KvWrapper;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.hiai.vision.video.VideoSemanticDetector;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.video.VideoSemantic;
import com.huawei.hiai.vision.visionkit.video.VideoSemanticConfiguration;
import com.huawei.vision.server.classify.callback.VideoSemanticCallBack;
import com.huawei.vision.server.classify.sink.dataoutput.VideoSemanticOutput;
import com.huawei.vision.server.common.VideoFileInfo;
import com.huawei.vision.server.common.processor.Processor;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.source.IDataSource;

import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoSemanticProcessor extends Processor {
    private static final String TAG = LogTags.getAppTag(VideoSemanticProcessor.class.getSimpleName());
    /**
     * Factor between the duration unit and seconds; frame start times are also multiplied by it to
     * get the retriever timestamp.
     */
    private static final long MILLI_SECOND = 1000;
    /**
     * These codes serve both as return values of doDetectTask and waitForDetectResult and as the
     * segment status stored in VideoSemanticOutput.
     */
    private static final int DETECT_RESULT_SUCCEED = 0;
    private static final int DETECT_RESULT_TIMEOUT = 1;
    private static final int DETECT_RESULT_FILE_INVALID = 2;
    private static final long DEFAULT_VIDEO_SEMANTIC_TIMEOUT = 30000L;
    private static final double VIDEO_SEMANTIC_TIMEOUT_MULTIPLIER = 4.0;
    private static final int DEFAULT_ALGO_VERSION = -1;
    private static final int DETECT_RESULT_DEFAULT = -1;

    /**
     * Static, so every instance and every callback created here share one lock and condition; a
     * signal on it can end the wait of any instance.
     */
    private static Lock sDetectCallbackLock = new ReentrantLock();
    private static Condition sDetectCallbackCondition = sDetectCallbackLock.newCondition();

    /**
     * Guards mDetector between the worker thread, which releases it, and StopRunnable, which calls
     * stopDetect on it.
     */
    private final Object mDetectorLock = new Object();
    private VideoSemanticDetector mDetector;
    private VideoFileInfo mVideoFileInfo;
    private Video mVideo;
    /**
     * Volatile so a callback written by the thread running StopRunnable is seen by the worker
     * thread that reads it.
     */
    private volatile VideoSemanticCallBack mStopCallback;
    private volatile VideoSemanticCallBack mDetectCallback;
    /**
     * Partial result loaded from storage for the same file; when set, detection resumes from it
     * and it is attached to the output.
     */
    private VideoSemantic mVideoSemanticPartialData;

    private long mDetectOperationTime;

    /**
     * Written only by initWhetherSupportVideoSemantic; stays false and -1 until that runs with a
     * non-null context.
     */
    private static boolean sIsSupportVideoSemantic = false;
    private static int sAlgoVersion = -1;

    public VideoSemanticProcessor(Context uiContext, IDataSource dataSource, IResultSink resultSink) {
        super(uiContext, dataSource, resultSink);
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    protected Runnable getRunnable() {
        return new VideoSemanticRunnable();
    }

    /**
     * Clears per-video state after a run, so a later StopRunnable finds no detector or video and
     * returns without stopping anything.
     */
    private void resetProcessor() {
        mDetector = null;
        mVideoFileInfo = null;
        mVideo = null;
        mStopCallback = null;
        mDetectCallback = null;
        mVideoSemanticPartialData = null;
    }

    /**
     * Starts detection for mVideoFileInfo and blocks until it ends. Returns -1 when there is no
     * file info or the detector rejects the call, otherwise the code from waitForDetectResult. The
     * detector is kept in mDetector so StopRunnable and saveResultAndStopDetect can reach it.
     */
    private int doDetectTask() {
        if (mVideoFileInfo == null) {
            return -1;
        }
        mDetector = new VideoSemanticDetector(mContext);
        VideoSemanticConfiguration videoSemanticConfig = new VideoSemanticConfiguration
                .Builder().setProcessMode(1).build();
        mDetector.setVideoSemanticConfig(videoSemanticConfig);

        // 创建对象，设置文件路径
        String path = mVideoFileInfo.getPath();
        mVideo = new Video();
        mVideo.setPath(VisionVideoHelper.getVideoPath(mContext, path));

        // 判断是否存在, 做分段处理
        Optional<VideoSemantic> videoSemantic = VideoSemanticOutput.getPartialData(mContext, mVideoFileInfo);
        mVideoSemanticPartialData = videoSemantic.orElse(null);

        // Start time for the cost logged by waitForDetectResult.
        mDetectOperationTime = System.currentTimeMillis();
        // The callback gets the shared lock and condition, which waitForDetectResult both checks
        // and awaits on.
        mDetectCallback = new VideoSemanticCallBack(sDetectCallbackLock, sDetectCallbackCondition);

        // 查询是否有分段数据, 有的话走连续查询接口
        int detectRet;
        if (videoSemantic.isPresent()) {
            GalleryLog.debug(TAG, "detectContinue start");
            detectRet = mDetector.detectContinue(mVideo, mVideoSemanticPartialData, mDetectCallback);
        } else {
            GalleryLog.debug(TAG, "detect start");
            detectRet = mDetector.detect(mVideo, new VideoSemantic(), mDetectCallback);
        }
        GalleryLog.debug(TAG, "detect call result: " + detectRet);
        // A non-zero return means detection did not start, so nothing is awaited.
        if (detectRet != 0) {
            return -1;
        }

        long waitTime = getVideoSemanticProcessorWaitTime(); // 超时阈值
        GalleryLog.debug(TAG, "detect" + " video duration "
                + mVideoFileInfo.getDuration() / MILLI_SECOND + " wait " + waitTime);
        int waitRet = waitForDetectResult(waitTime); // await这里会有等待
        GalleryLog.debug(TAG, "detect wait result: " + waitRet);
        return waitRet;
    }

    /**
     * Returns NULL_PATH for missing info, hash or path, TOO_LONG_DURATION when the duration
     * exceeds 600999999, else OK; run treats any non-OK result as an invalid file and never starts
     * the detector for it.
     */
    private VideoFileParseResult checkVideoData(VideoFileInfo videoFileInfo) {
        VideoFileParseResult checkResult = VideoFileParseResult.OK;
        if (videoFileInfo == null) {
            GalleryLog.debug(TAG, "videoFileInfo data is null");
            return VideoFileParseResult.NULL_PATH;
        }
        if (TextUtils.isEmpty(videoFileInfo.getHash())) {
            GalleryLog.debug(TAG, "videoFileInfo hash is null");
            return VideoFileParseResult.NULL_PATH;
        }
        if (TextUtils.isEmpty(videoFileInfo.getPath())) {
            GalleryLog.debug(TAG, "videoFileInfo path is null");
            return VideoFileParseResult.NULL_PATH;
        }
        if (videoFileInfo.getDuration() > 600999999L) {
            checkResult = VideoFileParseResult.TOO_LONG_DURATION;
        }
        return checkResult;
    }

    /**
     * Returns the wait for one detection. A missing path or hash, or a duration of 0 or less,
     * gives 30000. A duration above 1000 is divided by 1000, multiplied by 4.0 and converted back
     * to milliseconds. For example, 120000 gives ceil(120 * 4.0) * 1000 = 480000, while 800 is
     * not divided and gives 3200.
     */
    private long getVideoSemanticProcessorWaitTime() {
        if (mVideoFileInfo == null
                || TextUtils.isEmpty(mVideoFileInfo.getPath())
                || TextUtils.isEmpty(mVideoFileInfo.getHash())) {
            return DEFAULT_VIDEO_SEMANTIC_TIMEOUT;
        }

        long videoDuration = mVideoFileInfo.getDuration();
        if (videoDuration <= 0) {
            return DEFAULT_VIDEO_SEMANTIC_TIMEOUT;
        }

        // 超时阈值为视频时长的倍数
        if (videoDuration > MILLI_SECOND) {
            // Integer division truncates before scaling: 1999 becomes 1 and gives 4000, while 2000
            // gives 8000.
            videoDuration /= MILLI_SECOND;
            return (long) Math.ceil(videoDuration * VIDEO_SEMANTIC_TIMEOUT_MULTIPLIER) * MILLI_SECOND;
        }
        double result = videoDuration * VIDEO_SEMANTIC_TIMEOUT_MULTIPLIER;
        return (long) Math.ceil(result);
    }

    /**
     * Publishes the output to the sink before releasing the detector; the release and the nulling
     * happen together under mDetectorLock, so StopRunnable cannot call stopDetect on a detector
     * already released here.
     */
    private void saveResultAndStopDetect(int detectResult) {
        GalleryLog.debug(TAG, "saveResultAndStopDetect start");
        if (mResultSink != null) {
            Optional<VideoSemanticOutput> videoSemanticOutput = getVideoSemanticOutput(detectResult);
            // With no file info the optional is empty and the sink receives null.
            mResultSink.setResult(videoSemanticOutput.orElse(null));
            mResultSink.flush();
        } else {
            GalleryLog.error(TAG, "saveResultAndStopDetect has no result");
        }

        // 结束算法引擎检测
        synchronized (mDetectorLock) {
            if (mDetector != null) {
                mDetector.release();
                mDetector = null;
            }
        }
    }

    /**
     * Chooses the result by precedence: a non-null stop-callback result is stored with status 1,
     * else a detect-callback result with status 0, else an empty VideoSemantic with status 2. For
     * example, if a stop was sent and its callback holds a result, that result wins even when the
     * detect callback holds one too.
     */
    private Optional<VideoSemanticOutput> getVideoSemanticOutput(int detectResult) {
        GalleryLog.debug(TAG, "getVideoSemanticOutput start， detectResult: " + detectResult);
        if (mVideoFileInfo == null) {
            return Optional.empty();
        }

        int segmentStatus = DETECT_RESULT_DEFAULT;
        VideoSemantic videoSemantic = null;
        if (mStopCallback != null) {
            GalleryLog.debug(TAG, "getVideoSemanticOutput from stop call");
            videoSemantic = mStopCallback.getResult();
            segmentStatus = DETECT_RESULT_TIMEOUT;
        }
        if (videoSemantic == null && mDetectCallback != null) {
            GalleryLog.debug(TAG, "getVideoSemanticOutput from detect call");
            videoSemantic = mDetectCallback.getResult();
            segmentStatus = DETECT_RESULT_SUCCEED;
        }

        if (videoSemantic == null) {
            GalleryLog.debug(TAG, "getVideoSemanticOutput videoSemantic null");
            videoSemantic = new VideoSemantic();
            segmentStatus = DETECT_RESULT_FILE_INVALID;
        }
        VideoSemanticOutput videoSemanticOutput = new VideoSemanticOutput(
                mVideoFileInfo, videoSemantic, segmentStatus);
        // Carries any partial data the run resumed from alongside the new result.
        videoSemanticOutput.setPartialData(mVideoSemanticPartialData);
        return Optional.of(videoSemanticOutput);
    }

    /**
     * Reports the end of a run. A pending stop wins and reports onStopCompleted. Otherwise -2,
     * which only a readData result can pass here, reports onProcessIdling, and any other value
     * reports onProcessDone.
     */
    private void onProcessDone(int result) {
        if (mCallback == null) {
            return;
        }

        // 判断是否需要stop，优先处理完成stop回调
        if (shouldStop()) {
            GalleryLog.debug(TAG, "onStopCompleted");
            mCallback.onStopCompleted();
        } else {
            // 是否全部处理完成的回调
            if (result == -2) {
                GalleryLog.debug(TAG, "onProcessIdling");
                mCallback.onProcessIdling();
            } else {
                GalleryLog.debug(TAG, "onProcessDone");
                mCallback.onProcessDone();
            }
        }
    }

    @Override
    protected Optional<Runnable> getStopRunnable() {
        return Optional.of(new StopRunnable());
    }

    private class StopRunnable implements Runnable {
        @Override
        public void run() {
            GalleryLog.debug(TAG, "stop detect");
            // A stop is sent only while a detection is running, which means doDetectTask has set
            // the detector and video and they have not been released or cleared yet.
            synchronized (mDetectorLock) {
                if (mDetector == null || mVideo == null) {
                    GalleryLog.debug(TAG, "nothing need to stop");
                    return;
                }

                if (mVideoFileInfo == null) {
                    GalleryLog.debug(TAG, "nothing need to stop");
                    return;
                }
                // The stop callback shares the static lock and condition, so its reply can end the
                // wait in waitForDetectResult, and getVideoSemanticOutput then prefers its result.
                mStopCallback = new VideoSemanticCallBack(sDetectCallbackLock, sDetectCallbackCondition);
                mDetector.stopDetect(mVideo, mStopCallback);
            }
        }
    }

    /**
     * Returns 0 if a callback already holds a result or the condition is signalled within timeOut,
     * 1 on timeout, and -1 when interrupted; the early check runs while holding the lock, before
     * await.
     */
    private int waitForDetectResult(long timeOut) {
        sDetectCallbackLock.lock();
        try {
            // 这里有先后顺序问题，可能引擎会先调用回调，后wait
            if ((mDetectCallback != null && mDetectCallback.hasCallBack())
                    || (mStopCallback != null && mStopCallback.hasCallBack())) {
                GalleryLog.debug(TAG, "waitForResult has result, not need wait");
                return DETECT_RESULT_SUCCEED;
            }

            // Any signal on the shared condition counts as success, whether it comes from the
            // detect callback or the stop callback.
            if (sDetectCallbackCondition.await(timeOut, TimeUnit.MILLISECONDS)) {
                GalleryLog.debug(TAG, "waitForResult ok, cost: "
                        + (System.currentTimeMillis() - mDetectOperationTime));
                return DETECT_RESULT_SUCCEED;
            } else {
                GalleryLog.debug(TAG, "waitForResult timeout, cost: "
                        + (System.currentTimeMillis() - mDetectOperationTime));
                return DETECT_RESULT_TIMEOUT;
            }
        } catch (InterruptedException e) {
            GalleryLog.error(TAG, "something wrong, cause InterruptedException.");
        } finally {
            sDetectCallbackLock.unlock();
        }
        // Reached only after an InterruptedException.
        return DETECT_RESULT_DEFAULT;
    }

    public static boolean isSupportVideoSemantic() {
        return sIsSupportVideoSemantic;
    }

    public static int getAlgoVersion() {
        return sAlgoVersion;
    }

    /**
     * Probes the engine with the same process mode used for detection. A version of 101 or -1
     * leaves sAlgoVersion unchanged, so support needs a version stored now or by an earlier call
     * plus availability 0. For example, availability 0 with version 101 on a first call gives
     * false.
     */
    public static void initWhetherSupportVideoSemantic(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "initWhetherSupportVideoSemantic context is null");
            return;
        }

        VideoSemanticDetector semanticDetector = new VideoSemanticDetector(context);
        VideoSemanticConfiguration videoSemanticConfig = new VideoSemanticConfiguration
                .Builder().setProcessMode(1).build();
        semanticDetector.setVideoSemanticConfig(videoSemanticConfig);
        int availability = semanticDetector.getAvailability();
        int version = semanticDetector.getVersion();
        GalleryLog.debugToDfs("VISION_SERVICE", TAG, "semanticDetector availability: "
                + availability + " version:" + version);
        if (version != 101 && version != -1) {
            sAlgoVersion = version;
        }
        sIsSupportVideoSemantic = (sAlgoVersion != -1 && availability == 0);
        // 结束算法引擎检测
        semanticDetector.release();
    }

    /**
     * 标签抽帧缩略图kv保存
     *
     * @param db db
     * @param filePath 文件路径
     * @param specifyFrame 指定帧信息
     */
    public static void flushSpecifyFrameBmpToKv(SQLiteDatabase db, String filePath, String[] specifyFrame) {
        if (db == null) {
            GalleryLog.error(TAG, "flushSpecifyFrameBmpToKv invalid database.");
            return;
        }
        if (TextUtils.isEmpty(filePath) || specifyFrame == null) {
            GalleryLog.error(TAG, "invalid filePath or frame array");
            return;
        }
        // Start of the elapsed time logged at the end.
        long start = System.currentTimeMillis();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Cursor cursor = null;
        String tableName = "gallery_media";
        try {
            // Looks up date_modified for rows whose _data equals filePath; the break after the
            // inner loop means only the first row is used.
            cursor = db.query(tableName, new String[]{"date_modified"},
                    "_data=?", new String[]{filePath}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A null or unparsable value becomes -1, which is still passed to
                    // appendModifiedTime.
                    long dateModified = Utils.parseLongSafely(cursor.getString(0), -1L);
                    retriever.setDataSource(filePath);
                    for (int i = 0; i < specifyFrame.length; i++) {
                        // Each frame gets its own key, built from the file URI, the modified time,
                        // an optional start time and a 256 by 256 request size.
                        Uri uri = FrescoUtils.appendModifiedTime(Uri.fromFile(new File(filePath)), dateModified);
                        // 组装分帧截图信息
                        long startTime = Utils.parseLongSafely(specifyFrame[i], -1L);
                        // Start times that are zero, negative or unparsable add no start-time part
                        // to the key. An entry of "5" adds start time 5, and the thumbnail is
                        // requested at 5000.
                        if (startTime > 0) {
                            uri = FrescoUtils.appendStartTime(uri, startTime);
                        }
                        uri = FrescoUtils.appendRequestSize(uri, 256, 256);
                        Bitmap bitmap = BitmapUtils.getVideoThumbnailWithTimestamp(retriever,
                                "", startTime * MILLI_SECOND,
                                ConstantUtils.ThumbnailConstants.MINI_SIZE.x,
                                ConstantUtils.ThumbnailConstants.MINI_SIZE.y).orElse(null);
                        // Stores the compressed thumbnail under the URI string built above.
                        KvWrapper.getInstance().insertAsyncKeyConverted(uri.toString(),
                                BitmapUtils.compressToBytes(bitmap));
                    }
                    break;
                }
            }
        } catch (SQLiteException exception) {
            GalleryLog.error(TAG, "flushSpecifyFrameBmpToKv sql exception happens.");
        } catch (Exception exception) {
            GalleryLog.error(TAG, "flushSpecifyFrameBmpToKv exception happens.");
        } finally {
            // Both the cursor and the retriever are closed on every path, including after
            // exceptions.
            Utils.closeSilently(cursor);
            Utils.closeSilently(retriever);
        }
        long kvFlushCost = System.currentTimeMillis() - start;
        GalleryLog.debug(TAG, "kvflushcost:" + kvFlushCost + "ms" + " size:" + specifyFrame.length);
    }

    private class VideoSemanticRunnable implements Runnable {
        @Override
        public void run() {
            GalleryLog.debug(TAG, "start process");
            // When the processor is not prepared, the run reports onErrors and touches no
            // per-video state.
            if (!isPrepared()) {
                GalleryLog.error(TAG, "not prepared");
                mCallback.onErrors();
                return;
            }

            // 准备DataSource
            mDataSource.prepare();
            int processResult = DETECT_RESULT_DEFAULT;

            // 读取Video数据
            mVideoFileInfo = new VideoFileInfo();
            int readResult = mDataSource.readData(mVideoFileInfo);
            GalleryLog.debug(TAG, "read result : " + readResult
                    + " hash：" + mVideoFileInfo.getHash()
                    + " path:" + LogUtils.garbleFilePath(mVideoFileInfo.getPath()));

            // 如果没有数据则直接返回
            if (readResult != 0) {
                GalleryLog.debug(TAG, "data not found");
                // The read result is forwarded so that -2 can report idling; per-video state is
                // not reset on this path.
                onProcessDone(readResult);
                return;
            }

            VideoFileParseResult videoFileParseResult = checkVideoData(mVideoFileInfo);
            if (videoFileParseResult == VideoFileParseResult.OK) {
                processResult = doDetectTask();
            } else {
                processResult = DETECT_RESULT_FILE_INVALID;
                GalleryLog.debug(TAG, "check result failed: " + videoFileParseResult);
            }
            // Runs for both detected and invalid files, so an invalid file is still written to the
            // sink, with an empty result and status 2.
            saveResultAndStopDetect(processResult);

            // Passes 0 whatever the detection outcome, so a finished video leads to onProcessDone
            // unless a stop is pending.
            onProcessDone(DETECT_RESULT_SUCCEED);
            // Cleared only after reporting, because onProcessDone and the sink have already used
            // the fields.
            resetProcessor();
        }
    }
}
