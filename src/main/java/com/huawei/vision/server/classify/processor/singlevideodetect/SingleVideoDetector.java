/*
 * Drives foreground analysis of one video at a time through a singleton. detectVideo takes the
 * file manager's pending task, configures a VideoMultiDetector for aesthetics, face features and
 * face clustering, and starts it on a SingleVideoDetectThread. Results come back as messages on a
 * dedicated handler thread. The aesthetics and face-cluster results are each written out and
 * decrement a shared step counter; once both are in, a summary builds stories and updates the
 * database and notification. Portrait association then runs, and the VisionHandler is notified.
 * Stop, error and timeout messages end a run through finishDetect or the file manager.
 */
package com.huawei.vision.server.classify.processor.singlevideodetect;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.feature.galleryvision.basemodel.PortraiAssociationData;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoTimeTracks;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videoenums.VisionProcessStatus;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.feature.galleryvision.utils.VisionVideoUtils;
import com.huawei.gallery.photomore.video.VideoStoryReporter;
import com.huawei.hiai.vision.image.detector.AestheticsScoreDetector;
import com.huawei.hiai.vision.video.VideoMultiDetector;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.video.VideoMultiConfiguration;
import com.huawei.hiai.vision.visionkit.video.VideoTrack;
import com.huawei.vision.server.IProcessListener;
import com.huawei.vision.server.VisionHandler;
import com.huawei.vision.server.classify.processor.SummaryDetectHelper;
import com.huawei.vision.server.classify.sink.VideoDetectResultSink;
import com.huawei.vision.server.classify.sink.dataoutput.VideoDetectOutput;
import com.huawei.vision.server.classify.source.VideoHashDbCache;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.common.VideoFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SingleVideoDetector {
    private static final String TAG = LogTags.getAppTag("SingleVideoDetector");
    private static final int MSG_SINGLE_VIDEO_DETECT_AESTHETIC_DONE = 2;
    private static final int MSG_SINGLE_VIDEO_DETECT_FACE_FEATURE_DONE = 3;
    private static final int MSG_SINGLE_VIDEO_DETECT_FACE_CLUSTER_DONE = 4;
    private static final int MSG_SINGLE_VIDEO_DETECT_SUMMARY_BEGIN = 5;
    private static final int MSG_SINGLE_VIDEO_DETECT_STOP_INITIATIVE = 6;
    private static final int MSG_SINGLE_VIDEO_DETECT_STOP_PASSIVE = 7;
    private static final int MSG_SINGLE_VIDEO_DETECT_ERROR = 13;
    private static final int MSG_SINGLE_VIDEO_DETECT_PORTRAIT_ASSOCIATION = 14;
    private static final int MSG_SINGLE_VIDEO_DETECT_ENGINE_STOP_TIME_OUT = 15;
    /**
     * Log text for the message codes, read only by the GalleryLog calls in handleMessage.
     */
    private static final Map<Integer, String> MSG_LOG = new HashMap<Integer, String>() {
        private static final long serialVersionUID = 5680208104993421677L;

        {
            put(MSG_SINGLE_VIDEO_DETECT_AESTHETIC_DONE, "MSG_SINGLE_VIDEO_DETECT_AESTHETIC_DONE msg");
            put(MSG_SINGLE_VIDEO_DETECT_FACE_FEATURE_DONE, "MSG_SINGLE_VIDEO_DETECT_FACE_FEATURE_DONE msg");
            put(MSG_SINGLE_VIDEO_DETECT_FACE_CLUSTER_DONE, "MSG_SINGLE_VIDEO_DETECT_FACE_CLUSTER_DONE msg");
            put(MSG_SINGLE_VIDEO_DETECT_SUMMARY_BEGIN, "MSG_SINGLE_VIDEO_DETECT_SUMMARY_BEGIN msg");
            put(MSG_SINGLE_VIDEO_DETECT_STOP_INITIATIVE, "MSG_SINGLE_VIDEO_DETECT_STOP_INITIATIVE msg");
            put(MSG_SINGLE_VIDEO_DETECT_STOP_PASSIVE, "MSG_SINGLE_VIDEO_DETECT_STOP_PASSIVE msg");
            put(MSG_SINGLE_VIDEO_DETECT_ERROR, "MSG_SINGLE_VIDEO_DETECT_ERROR msg");
            put(MSG_SINGLE_VIDEO_DETECT_PORTRAIT_ASSOCIATION, "MSG_SINGLE_VIDEO_DETECT_PORTRAIT_ASSOCIATION MSG");
        }
    };
    /**
     * Task names passed to setTaskList. "aestheticsScoreList" and "faceCluster" are also the keys
     * the sink methods pass to convertResult.
     */
    private static final ArrayList<String> FOREGROUND_VIDEO_DETECT_TASKS = new ArrayList<String>() {
        private static final long serialVersionUID = -4426123954880243644L;

        {
            add("aestheticsScoreList");
            add("facefeatures");
            add("faceCluster");
        }
    };
    /**
     * Passed unchanged to setHumanTrackTypes.
     */
    private static final ArrayList<Integer> FOREGROUND_VIDEO_DETECT_TYPES = new ArrayList<Integer>() {
        private static final long serialVersionUID = -1998943393629811734L;

        {
            add(0);
            add(1);
        }
    };
    private static SingleVideoDetector sInstance;
    private VideoMultiDetector mSingleVideoMultiDetector;
    private SingleVideoDetectCallback mCallBack;
    private Context mContext;
    private JSONObject mAestheticScoreResult;
    private List<Integer> mGroupIds;
    private Map<Integer, ArrayList<VideoTrack>> mJoinedTracks;
    private Handler mSingleDetectVideoHandler;
    /**
     * detectVideo resets this to 2, and each of the two result messages decrements it. The summary
     * runs only when a SUMMARY_BEGIN message carries 0.
     */
    private int mLeftSteps = 2; // 剩余的步骤数：人脸聚类和美学
    private String mCurrentProcessFilePath;
    /**
     * Set by stopVideoDetect only when the stop path matches the running file. Both stop handlers
     * act only when it is non-empty and clear it after acting.
     */
    private String mCurrentStopFilePath;
    private String mHash; // 视频检测的哈希
    private long mDuration;

    /**
     * Start time of the current run, used only for the cost log once the summary finishes.
     */
    private long mDetectStartTime = 0;
    private VisionHandler mVisionHandler;

    private SingleVideoDetector() {
        initHandlerAndThread();
    }

    /**
     * Created lazily under the class lock. The first call also starts the handler thread that
     * every result message runs on.
     */
    public static synchronized SingleVideoDetector getInstance() {
        if (sInstance == null) {
            sInstance = new SingleVideoDetector();
        }
        return sInstance;
    }

    private void initHandlerAndThread() {
        HandlerThread handlerThread = new HandlerThread("SingleVideoDetectHandlerThread");
        handlerThread.start();
        // Messages are handled one at a time on this looper, so the two result handlers never
        // decrement mLeftSteps at the same moment.
        mSingleDetectVideoHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                GalleryLog.d(TAG, "singlevideo handler left steps count:" + mLeftSteps);
                switch (msg.what) {
                    case MSG_SINGLE_VIDEO_DETECT_AESTHETIC_DONE:
                        GalleryLog.d(TAG, MSG_LOG.get(MSG_SINGLE_VIDEO_DETECT_AESTHETIC_DONE));
                        // Worked trace: the counter starts at 2. Aesthetics arrives first and
                        // takes it to 1, so the SUMMARY_BEGIN it sends carries 1 and does nothing.
                        // The face cluster then takes it to 0, so its SUMMARY_BEGIN runs the
                        // summary. The same holds if the face cluster arrives first.
                        mLeftSteps--;
                        sinkAestheticResult(msg.obj);
                        // The decremented value is passed on, so process control sees how many of
                        // the two steps remain.
                        SingleVideoDetectProcessControl.getInstance(mContext).setFaceAestheticDone(mLeftSteps);

                        // 给下一步执行提供机会
                        sendMessage(obtainMessage(MSG_SINGLE_VIDEO_DETECT_SUMMARY_BEGIN, mLeftSteps, 0));
                        break;
                    case MSG_SINGLE_VIDEO_DETECT_FACE_CLUSTER_DONE:
                        GalleryLog.d(TAG, MSG_LOG.get(MSG_SINGLE_VIDEO_DETECT_FACE_CLUSTER_DONE));
                        mLeftSteps--;
                        sinkFaceResult(msg.obj);
                        SingleVideoDetectProcessControl.getInstance(mContext).setFaceAestheticDone(mLeftSteps);

                        // Sent after each result with the steps left then. The first of the two
                        // finds a step left and does nothing.
                        sendMessage(obtainMessage(MSG_SINGLE_VIDEO_DETECT_SUMMARY_BEGIN, mLeftSteps, 0));
                        break;
                    case MSG_SINGLE_VIDEO_DETECT_SUMMARY_BEGIN:
                        // arg1 is the counter value captured when the message was sent, not the
                        // current field.
                        if (msg.arg1 > 0) {
                            GalleryLog.d(TAG, "Some steps left to be done, summary begin stop.");
                        } else {
                            // The multi detector is released before the summary. sinkSummary uses
                            // only the stored JSON, group ids and tracks, plus its own
                            // AestheticsScoreDetector.
                            mSingleVideoMultiDetector.release();
                            GalleryLog.d(TAG, MSG_LOG.get(MSG_SINGLE_VIDEO_DETECT_SUMMARY_BEGIN));
                            sinkSummary();
                            ReportToBigDataUtils.reportAiStoryGenerate(mContext);

                            // 进度通知
                            SingleVideoDetectNotification.getInstance(mContext).finish(mCurrentProcessFilePath, 0);
                            GalleryLog.d(TAG, "Single video detect cost:"
                                    + (System.currentTimeMillis() - mDetectStartTime) + "ms");
                            // Portrait association is queued as its own message, so it runs after
                            // this summary handling has returned.
                            sendEmptyMessage(MSG_SINGLE_VIDEO_DETECT_PORTRAIT_ASSOCIATION);
                        }
                        break;
                    case MSG_SINGLE_VIDEO_DETECT_PORTRAIT_ASSOCIATION:
                        PortraiAssociationData data = new PortraiAssociationData();
                        data.setHash(mHash);
                        data.setVideoFilepath(mCurrentProcessFilePath);
                        // Clusters portraits for this video's hash and path, then writes the
                        // returned map into the video classify types before sending code 14 to
                        // VisionHandler.
                        Map<String, Integer> map = PortraitFeatures.executePortraitCluster(mContext, data, true);
                        DbUtils.updateVideoClassifyType(mContext, map);
                        mVisionHandler.sendEmptyMessage(14);
                        break;
                    // Handled like an error: error notification, direct finish in the file
                    // manager, detector release and code 14. It runs only when stopVideoDetect
                    // recorded a path.
                    case MSG_SINGLE_VIDEO_DETECT_STOP_PASSIVE:
                        GalleryLog.d(TAG, "MSG_SINGLE_VIDEO_DETECT_STOP_PASSIVE enter");
                        if (TextUtils.isEmpty(mCurrentStopFilePath)) {
                            GalleryLog.d(TAG, "MSG_SINGLE_VIDEO_DETECT_STOP_PASSIVE mCurrentStopFilePath is null");
                        } else {
                            finishDetect(mCurrentStopFilePath);
                            mCurrentStopFilePath = null;
                        }
                        break;
                    case MSG_SINGLE_VIDEO_DETECT_STOP_INITIATIVE:
                        GalleryLog.d(TAG, "MSG_SINGLE_VIDEO_DETECT_STOP_INITIATIVE enter");
                        if (TextUtils.isEmpty(mCurrentStopFilePath)) {
                            GalleryLog.d(TAG, "MSG_SINGLE_VIDEO_DETECT_STOP_INITIATIVE mCurrentStopFilePath is null");
                        } else {
                            // Unlike the passive stop, this uses finishProcess and sends code 16,
                            // with no error notification or detector release here.
                            SingleVideoDetectFileManager.getInstance().finishProcess();
                            mVisionHandler.sendEmptyMessage(16);
                            mCurrentStopFilePath = null;
                        }
                        break;
                    case MSG_SINGLE_VIDEO_DETECT_ERROR:
                        GalleryLog.d(TAG,
                                "MSG_SINGLE_VIDEO_DETECT_ERROR detect error:" + mCurrentProcessFilePath);
                        // Error and engine timeout both end the current path through finishDetect.
                        finishDetect(mCurrentProcessFilePath);
                        break;
                    case MSG_SINGLE_VIDEO_DETECT_ENGINE_STOP_TIME_OUT:
                        GalleryLog.d(TAG, "MSG_SINGLE_VIDEO_DETECT_STOP_TIME_OUT enter");
                        finishDetect(mCurrentProcessFilePath);
                        break;
                    default:
                        GalleryLog.d(TAG, "enter default case");
                        break;
                }
            }
        };
    }

    public void detectVideo(VisionHandler visionHandler, Context context) {
        // The reset happens before the null check, so the counter is back at 2 even when nothing
        // is pending.
        mLeftSteps = 2;
        SingleVideoDetectTask taskToProcess = SingleVideoDetectFileManager.getInstance().getPendingProcessFile();
        if (taskToProcess == null) {
            GalleryLog.d(TAG, "detectVideo info is null");
            return;
        }
        GalleryLog.d(TAG, "detectVideo file:" + taskToProcess.getFilePath());
        // These fields are read later on the handler thread by the sink, summary and finish steps.
        mVisionHandler = visionHandler;
        mContext = context;
        mCurrentProcessFilePath = taskToProcess.getFilePath();
        mHash = taskToProcess.getHash();
        // The task's duration is scaled by 1000. For example, 12 becomes 12000, the value given to
        // startVideoDetect and to VideoFileInfo.
        mDuration = taskToProcess.getDuration() * 1000L;
        detect(taskToProcess);
    }

    public void stopVideoDetect(SingleVideoDetectTask task) {
        String stopPath = null;
        if (task != null) {
            stopPath = task.getFilePath();
        }
        GalleryLog.d(TAG, "stopVideoDectect filePath:" + stopPath);
        // Only a non-empty path equal to the running file triggers stopDetect.
        // mCurrentStopFilePath is set first because both stop handlers do nothing while it is
        // empty.
        if (TextUtils.isEmpty(stopPath) || !stopPath.equals(mCurrentProcessFilePath)) {
            GalleryLog.d(TAG, "stop:" + stopPath + " but under detect is:" + mCurrentProcessFilePath);
        } else if (mSingleVideoMultiDetector != null) {
            GalleryLog.d(TAG, "stopVideoDetect begin stopDetect:" + stopPath);
            mCurrentStopFilePath = stopPath;
            mSingleVideoMultiDetector.stopDetect();
        }
    }

    private void detect(SingleVideoDetectTask task) {
        // A new detector is built for each run. Its configuration (task list, track types, mode 1)
        // is set here, before the thread can call detect.
        mSingleVideoMultiDetector = new VideoMultiDetector(mContext);
        VideoMultiConfiguration videoMultiConfiguration = new VideoMultiConfiguration();
        videoMultiConfiguration.setTaskList(FOREGROUND_VIDEO_DETECT_TASKS);
        videoMultiConfiguration.setHumanTrackTypes(FOREGROUND_VIDEO_DETECT_TYPES);
        videoMultiConfiguration.setMode(1);
        mSingleVideoMultiDetector.setVideoMultiConfiguration(videoMultiConfiguration);
        Video video = new Video();
        video.setPath(VisionVideoUtils.getVideoPath(mContext, mCurrentProcessFilePath));
        // The callback is given mSingleDetectVideoHandler, the handler whose messages drive every
        // later step.
        mCallBack = new SingleVideoDetectCallback(mContext, mCurrentProcessFilePath, mSingleDetectVideoHandler);
        mDetectStartTime = System.currentTimeMillis();
        // 起线程异步detect
        new SingleVideoDetectThread(mContext, mSingleVideoMultiDetector, mCallBack, video, task).start();
        // Runs right after the thread starts, so it goes ahead while the thread may still be
        // waiting for the HiAi service.
        SingleVideoDetectProcessControl.getInstance(mContext).startVideoDetect(mDuration, mCurrentProcessFilePath);
    }

    private void sinkAestheticResult(Object obj) {
        // A result that is not a JSONObject writes nothing and leaves mAestheticScoreResult as it
        // was, while the handler still decrements the counter.
        if (obj instanceof JSONObject) {
            // Kept so sinkSummary can pass it to SummaryDetectHelper.
            mAestheticScoreResult = (JSONObject) obj;
            List aestheticsScoreList = (List) mSingleVideoMultiDetector
                    .convertResult(mAestheticScoreResult, "aestheticsScoreList");
            VideoDetectOutput output = new VideoDetectOutput();
            output.setHash(mHash).setFilePath(mCurrentProcessFilePath).setAestheticScores(aestheticsScoreList);
            VideoDetectResultSink sink = new VideoDetectResultSink(GalleryUtils.getContext());
            sink.setResult(output);
            // 进行美学结果sink
            sink.setType(1).flush();
        }
    }

    private void sinkFaceResult(Object obj) {
        if (obj instanceof JSONObject) {
            JSONObject result = (JSONObject) obj;
            List faceList = (List) mSingleVideoMultiDetector
                    .convertResult(result, "faceCluster");
            VideoDetectOutput output = new VideoDetectOutput();
            output.setHash(mHash).setFilePath(mCurrentProcessFilePath).setGroupList(faceList);
            // Group ids and joined tracks are kept for sinkSummary, which turns the tracks into
            // VideoTimeTracks.
            mGroupIds = output.getGroupIds();
            mJoinedTracks = output.getJoinedTracks();

            // 人脸聚类结果sink
            GalleryLog.d(TAG, "before FACE_CLUSTER result sink");
            VideoDetectResultSink sink = new VideoDetectResultSink(GalleryUtils.getContext());
            sink.setResult(output);
            sink.setType(0)
                    .setProcessStatus(VisionProcessStatus.SYNC)
                    .setStage(0)
                    .flush();
        }
    }

    private int sinkSummary() {
        // 向summary传递参数，进行沉淀工作
        VideoFileInfo fileInfo = new VideoFileInfo(mCurrentProcessFilePath, mHash, mDuration);
        // Each group's VideoTrack list becomes a VideoTimeTracks list under the same group id. If
        // no face result was stored, the map stays empty.
        Map<Integer, List<VideoTimeTracks>> videoTimeTracksMap = new HashMap<>();
        if (mJoinedTracks != null) {
            for (Map.Entry<Integer, ArrayList<VideoTrack>> entry : mJoinedTracks.entrySet()) {
                List<VideoTrack> videoTrackList = entry.getValue();
                List<VideoTimeTracks> videoTimeTracksList = new ArrayList<>(videoTrackList.size());
                for (int index = 0, size = videoTrackList.size(); index < size; index++) {
                    videoTimeTracksList.add(new VideoTimeTracks(videoTrackList.get(index)));
                }
                videoTimeTracksMap.put(entry.getKey(), videoTimeTracksList);
            }
        }

        AestheticsScoreDetector aestheticsScoreDetector = new AestheticsScoreDetector(mContext);
        VideoDetectOutput output = new VideoDetectOutput();
        VideoDetectResultSink resultSink = new VideoDetectResultSink(mContext);
        SummaryDetectHelper summaryDetectHelper = new SummaryDetectHelper(mContext);
        int storyCount = 0;
        // detect(false) returns the number of stories, which is written as the category id update
        // below.
        storyCount = summaryDetectHelper.setDetectFilePath(fileInfo.getPath())
                .setDetector(aestheticsScoreDetector)
                .setAestheticResult(mAestheticScoreResult)
                .setFileInfo(fileInfo)
                .setGroupIds(mGroupIds)
                .setJoinedTracks(videoTimeTracksMap)
                .setVideoDetectOutput(output)
                .setVideoAiStoryResultSink(resultSink)
                .detect(false);
        aestheticsScoreDetector.release();

        // 改变通知进度到99%
        SingleVideoDetectNotification.getInstance(mContext)
                .updateAllTheProcess(mCurrentProcessFilePath, 99);

        ArrayList<ContentProviderOperation> contentProviderOperationArrayList = new ArrayList<>();
        DbUtils.addUpdateCategoryIdOperation(contentProviderOperationArrayList, fileInfo.getHash(),
                fileInfo.getPath(), storyCount);
        // The batch result is only logged. The finish version, cache and file manager are updated
        // whether or not it succeeded.
        boolean isSuccess = Utils.executeApplyBatch(contentProviderOperationArrayList, mContext);

        // 转100%
        SingleVideoDetectNotification.getInstance(mContext)
                .progress(mCurrentProcessFilePath, 100);

        GalleryLog.d(TAG, "isSuccess:" + isSuccess);
        // The same value, 3, is recorded for this hash in both the database and VideoHashDbCache.
        DbUtils.updateFinishVersion(mContext, fileInfo.getHash(), 3);
        VideoHashDbCache.getInstance().addHash(mContext, fileInfo.getHash(), 3);
        // Ends the file manager's processing task directly, as finishDetect also does.
        SingleVideoDetectFileManager.getInstance().finishProcessDirectly();
        // The count is read back from the story table for this hash, separate from the storyCount
        // returned by the helper.
        int peopleStoryCount = DbUtils.getStoryCount(mContext, VideoAiStoryColumn.URI, fileInfo.getHash());
        VideoStoryReporter.reportPeopleCount(peopleStoryCount);
        return storyCount;
    }

    /**
     * Shared ending for passive stop, error and engine timeout. It reports an error notification
     * for the given path, finishes the file manager's task, releases the detector if one exists
     * and sends code 14 when a VisionHandler is set.
     */
    private void finishDetect(String currentProcessFilePath) {
        SingleVideoDetectNotification.getInstance(mContext).error(currentProcessFilePath); // 上报error
        SingleVideoDetectFileManager.getInstance().finishProcessDirectly();
        if (mSingleVideoMultiDetector != null) {
            GalleryLog.d(TAG, "mSingleVideoMultiDetector release");
            mSingleVideoMultiDetector.release();
        }
        if (mVisionHandler != null) {
            GalleryLog.d(TAG, "finishDetect. sendMsg to VisionHandler to process");
            mVisionHandler.sendEmptyMessage(14);
        }
    }

    public void videoAnalyzeTimeOut(IProcessListener iProcessListener, boolean crash) {
        GalleryLog.d(TAG, "video analyze time out");
        // mContext is still null until detectVideo has found a pending task, so in that case
        // nothing is notified or removed.
        if (mContext == null) {
            GalleryLog.d(TAG, "context is null, maybe backend analyze service died return.");
            return;
        }
        if (iProcessListener != null) {
            try {
                iProcessListener.onTimeOut();
            } catch (RemoteException e) {
                GalleryLog.d(TAG, "vision service video analyze exception : " + e.getMessage());
            }
        }
        // Only a crash ends the current run, through the timeout message and code 13.
        // SingleVideoDetectThread passes false, so its timeout only notifies the listener and
        // clears the files.
        if (crash) {
            mSingleDetectVideoHandler.sendEmptyMessage(MSG_SINGLE_VIDEO_DETECT_ENGINE_STOP_TIME_OUT);
            if (mVisionHandler != null) {
                mVisionHandler.sendEmptyMessage(13);
            }
        }
        // Runs for both crash and non-crash timeouts, removing every processing file from the file
        // manager.
        SingleVideoDetectFileManager.getInstance().removeAllPrcocessFile();
    }
}
