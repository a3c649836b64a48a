/*
 * Runs the gallery's batch analysis of images and videos as a chain of processors that take turns
 * on one background handler thread. batchClassify builds a fresh list of processors for each run,
 * each with its own database source and result sink. It then posts a start message and blocks the
 * caller under a wake lock until the handler reports completion. Processors report back through a
 * shared callback that turns done, idling, error and stop events into messages. The handler uses
 * those messages to start the next processor, loop around or finish, and finishing wakes the
 * blocked caller.
 */
package com.huawei.vision.server.classify;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.feature.galleryvision.utils.PortraitCoverUtils;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.feature.galleryvision.utils.VisionVideoHelper;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.util.GalleryFileUtils;
import com.huawei.util.SystemPropertiesManager;
import com.huawei.vision.model.ApResults;
import com.huawei.vision.server.classify.processor.ClusteringProcessor;
import com.huawei.vision.server.classify.processor.FeatureExtractProcessor;
import com.huawei.vision.server.classify.processor.MultiDetectProcessor;
import com.huawei.vision.server.classify.processor.PortraitAssociationProcessor;
import com.huawei.vision.server.classify.processor.PortraitCoverSelectionProcessor;
import com.huawei.vision.server.classify.processor.VideoDetectProcessor;
import com.huawei.vision.server.classify.processor.VideoSemanticProcessor;
import com.huawei.vision.server.classify.sink.ClusteringResultSink;
import com.huawei.vision.server.classify.sink.FeatureExtractResultSink;
import com.huawei.vision.server.classify.sink.MultiProcessResultSink;
import com.huawei.vision.server.classify.sink.PortraitAssociationResultSink;
import com.huawei.vision.server.classify.sink.PortraitCoverSelectionResultSink;
import com.huawei.vision.server.classify.sink.VideoDetectResultSink;
import com.huawei.vision.server.classify.sink.VideoSemanticProcessResultSink;
import com.huawei.vision.server.classify.source.ClusteringDbSource;
import com.huawei.vision.server.classify.source.DbHelper;
import com.huawei.vision.server.classify.source.FeatureExtractDbSource;
import com.huawei.vision.server.classify.source.PortraitAssociationDbSource;
import com.huawei.vision.server.classify.source.PortraitCoverDbSource;
import com.huawei.vision.server.classify.source.VideoDbSource;
import com.huawei.vision.server.common.Callback;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.common.processor.Processor;
import com.huawei.vision.server.common.processor.ProcessorRunState;
import com.huawei.vision.server.common.source.ImageDbSource;
import com.huawei.vision.server.dft.UsageUploader;
import com.huawei.vision.utils.WakeLocker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class ClassifyServiceBinder {

    private static final String TAG = LogTags.getAppTag(ClassifyServiceBinder.class.getSimpleName());

    private static final boolean IS_VIDEO_LABEL_DETECT_ENABLE = false;

    /**
     * Guards sNewPipelineId. Both are static, so every binder instance in the process draws
     * pipeline ids from one shared counter.
     */
    private static final ReentrantLock PIPELINE_LOCK = new ReentrantLock();
    private static int sNewPipelineId = 0;

    public static final int CV_VERSION_ERROR_CODE = 101;

    /**
     * Processors of the current batch in run order. batchClassify writes it on the caller's thread
     * before posting the start message; the handler then reads it on the batch thread and finally
     * clears it.
     */
    private ArrayList<Processor> mBatchProcessors;
    /**
     * Replaced for each batch before any processor is built, so all processors of one batch share
     * the same callback instance.
     */
    private BatchClassifyCallback mBatchCallback;

    /**
     * Set only when the given context is a GalleryAppImpl; otherwise it stays null and
     * isChinaRegion reports false.
     */
    private GalleryAppImpl mApplication;
    private BatchClassifyHandler mBatchHandler;
    private static final String MODEL_CHINA = "model/china";
    private HandlerThread mBatchClassifyThread;

    private Context mContext;

    public ClassifyServiceBinder(Context context) {
        GalleryLog.debug(TAG, "ClassifyServiceBinder Constructor");
        mContext = context;

        if (mContext instanceof GalleryAppImpl) {
            mApplication = (GalleryAppImpl)mContext;
        }

        // All batch messages are handled in order on this single thread, so the handler's counters
        // and index need no locking.
        mBatchClassifyThread = new HandlerThread("BatchClassify");
        mBatchClassifyThread.start();
        mBatchHandler = new BatchClassifyHandler(mBatchClassifyThread.getLooper());
        // AtomicBoolean already starts false; batchClassify resets the flag again before each run.
        mBatchHandler.reset();
    }

    /**
     * Synchronized, so a second call on the same binder waits until the first batch has finished
     * and returned. stopBatchClassify is not synchronized and can post a stop while this method is
     * blocked.
     */
    public synchronized void batchClassify(ApResults results, int aiPlatform, boolean trigProcess) throws RemoteException {
        GalleryLog.info(TAG, "batchClassify: aiPlatform = " + aiPlatform + ", force = " + trigProcess);

        // Must happen before the start message is posted; otherwise a done flag left true by the
        // previous batch would let waitForComplete return at once.
        mBatchHandler.reset();

        mBatchCallback = new BatchClassifyCallback();

        // Every source and processor of this batch is tagged with this same id.
        int pipelineId = generatePipelineId();
        GalleryLog.debug(TAG, "init Cluster processor");
        ClusteringDbSource clusteringDbSource = new ClusteringDbSource(mContext);
        clusteringDbSource.setPipelineId(pipelineId);
        ClusteringResultSink clusteringResultSink = new ClusteringResultSink(mContext);
        ClusteringProcessor clusteringProcessor = new ClusteringProcessor(mContext, clusteringDbSource, clusteringResultSink);
        clusteringProcessor.setChinaRegionFlag(isChinaRegion());
        clusteringProcessor.setAiPlatform(aiPlatform);
        clusteringProcessor.setCallback(mBatchCallback);
        clusteringProcessor.setProcessPipelineId(pipelineId);

        GalleryLog.debug(TAG, "init batch processor arraylist");
        // Run order is the order of adding: clustering, multi-detect, portrait cover selection if
        // supported, feature extraction, video detection if supported, portrait association, then
        // video semantics if supported.
        ArrayList<Processor> batchProcessors = new ArrayList<>();
        batchProcessors.add(clusteringProcessor);
        detectLabelAndFace(pipelineId, aiPlatform, batchProcessors);
        processAiStory(pipelineId, aiPlatform, batchProcessors);
        detectVideoLabel(pipelineId, aiPlatform, batchProcessors, trigProcess);
        detectVideoSemantic(pipelineId, batchProcessors);
        // Assigned only after the list is fully built, so the handler never reads a half-filled
        // list for this batch.
        mBatchProcessors = batchProcessors;
        // Only logs the id; the handler keeps no pipeline id of its own.
        mBatchHandler.setPipeLineId(pipelineId);

        GalleryLog.debug(TAG, "begin mBatchProcessor execute");
        // Force mode is set on every processor before any of them is started.
        for (Processor processor : mBatchProcessors) {
            processor.setForceMode(trigProcess);
        }

        // The start message is handled on the batch thread; this thread only waits.
        Message message = mBatchHandler.obtainMessage();
        message.what = BatchClassifyHandler.MSG_BATCH_CLASSIFY_START;
        mBatchHandler.sendMessage(message);

        // The wake lock is held for the whole wait and released in finally, also when the wait
        // ends through an exception.
        WakeLocker wakeLocker = new WakeLocker(mContext);
        try {
            wakeLocker.acquireWakeLock();
            GalleryLog.info(TAG, "waitForComplete E");
            // Returns only after finish() on the handler thread has set the done flag.
            mBatchHandler.waitForComplete();
            GalleryLog.info(TAG, "waitForComplete X");
        } finally {
            wakeLocker.releaseWakeLock();
        }
    }

    /**
     * Adds the image processors in order: multi-detect, then portrait cover selection when
     * supported, then feature extraction.
     */
    private void detectLabelAndFace(int pipelineId, int aiPlatform, ArrayList<Processor> batchProcessors) {
        DbHelper galleryDbHlp = new DbHelper();

        GalleryLog.debug(TAG, "init MultiDtect processor");
        ImageDbSource multiDtectDbSource = new ImageDbSource(mContext);
        multiDtectDbSource.setSourceHelper(galleryDbHlp);
        multiDtectDbSource.setPipelineId(pipelineId);

        MultiProcessResultSink multiProcessResultSink = new MultiProcessResultSink(mContext);
        MultiDetectProcessor multiDtectProcessor =
                new MultiDetectProcessor(mContext, multiDtectDbSource, multiProcessResultSink, 10);
        multiDtectProcessor.setCallback(mBatchCallback);
        multiDtectProcessor.setProcessPipelineId(pipelineId);
        multiDtectProcessor.setAiPlatform(aiPlatform);
        batchProcessors.add(multiDtectProcessor);

        GalleryLog.info(TAG, "init PortraitCoverSelectionProcessor");
        initPortraitCoverSelectionProcessor(pipelineId, aiPlatform, batchProcessors);

        GalleryLog.debug(TAG, "init FeatureExtractProcessor 00");
        DbUtils.getAlgoFeatureVersion(mContext);
        FeatureExtractDbSource featureExtractDbSource = new FeatureExtractDbSource(mContext);
        featureExtractDbSource.setPipelineId(pipelineId);
        FeatureExtractResultSink featureExtractResultSink = new FeatureExtractResultSink(mContext);
        FeatureExtractProcessor featureExtractProcessor =
                new FeatureExtractProcessor(mContext, featureExtractDbSource, featureExtractResultSink);
        featureExtractProcessor.setCallback(mBatchCallback);
        featureExtractProcessor.setProcessPipelineId(pipelineId);
        featureExtractProcessor.setAiPlatform(aiPlatform);
        featureExtractProcessor.setChinaRegionFlag(isChinaRegion());
        batchProcessors.add(featureExtractProcessor);
    }

    /**
     * Adds a video detection processor only when the platform supports video story analysis;
     * otherwise the list is left unchanged.
     */
    private void processAiStory(int pipelineId, int aiPlatform, ArrayList<Processor> batchProcessors) {
        if (VisionVideoHelper.isSupportVideoAiStoryAnalyze()) {
            GalleryLog.debug(TAG, "init VideoDetectorProcessor 00");
            VideoDbSource videoDbSource = new VideoDbSource(mContext);
            videoDbSource.setPipelineId(pipelineId);

            VideoDetectResultSink videoDetectResult = new VideoDetectResultSink(mContext);
            VideoDetectProcessor videoDetectProcessor =
                    new VideoDetectProcessor(mContext, videoDbSource, videoDetectResult);
            videoDetectProcessor.setCallback(mBatchCallback);
            videoDetectProcessor.setProcessPipelineId(pipelineId);
            videoDetectProcessor.setAiPlatform(aiPlatform);
            videoDetectProcessor.setChinaRegionFlag(isChinaRegion());
            batchProcessors.add(videoDetectProcessor);
        } else {
            GalleryLog.debug(TAG, "video ai story is not supported in your platform, background detect not added into processors");
        }
    }

    /**
     * Always adds a portrait association processor; no platform check is made before adding it.
     */
    private void detectVideoLabel(int pipelineId, int aiPlatform, ArrayList<Processor> batchProcessors, boolean trigProcess) {
        GalleryLog.debug(TAG, "video label detect is not supported in your platform, background detect not added into processors");
        PortraitAssociationDbSource portraitAssociationDbSource = new PortraitAssociationDbSource(mContext);
        PortraitAssociationResultSink portraitAssociationResultSink = new PortraitAssociationResultSink(mContext);
        PortraitAssociationProcessor portraitAssociationProcessor = new PortraitAssociationProcessor(mContext,
                portraitAssociationDbSource, portraitAssociationResultSink);
        portraitAssociationProcessor.setCallback(mBatchCallback);
        portraitAssociationProcessor.setProcessPipelineId(pipelineId);
        portraitAssociationProcessor.setAiPlatform(aiPlatform);
        portraitAssociationProcessor.setChinaRegionFlag(isChinaRegion());
        batchProcessors.add(portraitAssociationProcessor);
    }

    public void clustering() {

    }

    /**
     * Only posts a message, so it may be called from any thread while batchClassify is blocked.
     * The handler then calls stop on each processor, and the batch ends when an onStopCompleted
     * report leads to finish().
     */
    public void stopBatchClassify() {
        GalleryLog.info(TAG, "stopBatchClassify");
        Message message = mBatchHandler.obtainMessage();
        message.what = BatchClassifyHandler.MSG_BATCH_CLASSIFY_STOP;
        mBatchHandler.sendMessage(message);
    }

    /**
     * Always returns an empty Optional; no image is analysed here.
     */
    public Optional<AnnotateResult> classify() {
        GalleryLog.debug(TAG, "enter ClassifyServiceBinder classify");
        return Optional.empty();
    }

    /**
     * Always returns an empty Optional; no face detection happens here.
     */
    public Optional<AnnotateResult> detectFace() {
        GalleryLog.debug(TAG, "enter ClassifyServiceBinder detectFace");
        return Optional.empty();
    }

    /**
     * Drives the processors one at a time on the batch thread. Only the processor at mProcessIndex
     * is started, and the next one is started only when a done, idle or error report arrives.
     */
    public class BatchClassifyHandler extends Handler {
        public static final int MSG_BATCH_CLASSIFY_START = 1;
        public static final int MSG_BATCH_CLASSIFY_STOP = 2;
        public static final int MSG_BATCH_CLASSIFY_PROCESS_DONE = 3;
        public static final int MSG_BATCH_CLASSIFY_PROCESS_IDLING = 4;
        public static final int MSG_BATCH_CLASSIFY_JOBS_COMPLETE = 5;
        public static final int MSG_BATCH_CLASSIFY_STOP_COMPLETE = 6;
        public static final int MSG_BATCH_CLASSIFY_APPLY_POLICY = 7;
        public static final int MSG_BATCH_VIDEO_DETECT_START = 8;
        /**
         * Serves both as the completion flag and as the monitor that waitForComplete waits on and
         * finish notifies.
         */
        private final AtomicBoolean mDone = new AtomicBoolean();
        /**
         * Count done and idle reports since the last reset. They are cleared whenever together
         * they reach the list size, that is, after one report per processor.
         */
        private int mIdleCounter = 0;
        private int mNonIdleCounter = 0;
        /**
         * Index of the processor that was started last; it wraps back to 0 after the last one.
         */
        private int mProcessIndex = 0;
        private int mDoneProcessorNum = 0;

        public BatchClassifyHandler(Looper looper) {
            super(looper);
        }

        /**
         * Advances to the next processor and starts it. On wrapping past the end it releases all
         * processors and checks ProcessorRunState; if no further pass is wanted, the batch
         * finishes instead of starting processor 0 again. Example with 3 processors: a done report
         * at index 2 gives index 3, which wraps to 0, and processor 0 runs again only if
         * isCarryOnProcess is true.
         */
        private void nextProcessor() {
            mProcessIndex++;
            GalleryLog.debug(TAG, "nextProcessor mProcessIndex:" + mProcessIndex + " batchProcessors size:" + mBatchProcessors.size());
            if (mProcessIndex >= mBatchProcessors.size()) {
                mProcessIndex = 0;
                for (Processor batchProcessor : mBatchProcessors) {
                    batchProcessor.release();
                }
            }
            if (mProcessIndex == 0 && !ProcessorRunState.getInstance().isCarryOnProcess()) {
                GalleryLog.debug(TAG, "One loop has finished, stop analyze");
                finish();
                return;
            }
            // A start failure is only logged; no other processor is started in its place here.
            try {
                mBatchProcessors.get(mProcessIndex).start();
            } catch (Exception exception) {
                GalleryLog.error(TAG, "processor start failed. exception: " + exception.getClass().getSimpleName());
            }
        }

        /**
         * Example with 4 processors: reports done, idle, idle, done bring the sum to 4 and both
         * counters back to 0, so each count covers one round of reports.
         */
        private void resetIdleCounterIfNeeded() {
            GalleryLog.debug(TAG, "mIdleCounter = " + mIdleCounter + ", mNonIdleCounter = " + mNonIdleCounter);
            if (mIdleCounter + mNonIdleCounter == mBatchProcessors.size()) {
                mIdleCounter = 0;
                mNonIdleCounter = 0;
            }
        }

        /**
         * Passes the policy results to the current processor only. It does nothing when the list
         * is null or empty (for instance after finish() has cleared it) or when the index is out
         * of range.
         */
        private void applyPolicy(ApResults results) {
            if (mBatchProcessors == null) {
                return;
            }
            if (mBatchProcessors.size() <= 0) {
                return;
            }
            if (mProcessIndex >= mBatchProcessors.size()) {
                return;
            }
            mBatchProcessors.get(mProcessIndex).applyPolicy(results);
            mBatchProcessors.get(mProcessIndex).applyPolicy(results);
        }

        @Override
        public void handleMessage(Message msg) {
            GalleryLog.debug(TAG, "handleMessage " + msg.what);
            // START and STOP are handled here; every other message code goes to otherCase.
            switch (msg.what) {
                case MSG_BATCH_CLASSIFY_START:
                    GalleryLog.debug(TAG, "Batch Classify Start...");
                    // A new batch starts from processor 0 with cleared counters. Only processor 0
                    // is started here; the rest follow through nextProcessor.
                    mIdleCounter = 0;
                    mNonIdleCounter = 0;
                    mProcessIndex = 0;
                    try {
                        // Guards the empty case so get(0) cannot throw.
                        if (!mBatchProcessors.isEmpty()) {
                            Processor processor = mBatchProcessors.get(mProcessIndex);
                            GalleryLog.info(TAG, mProcessIndex + "th processor " + processor.toString() + " start");
                            processor.start();
                        }
                    } catch (Exception exception) {
                        GalleryLog.error(TAG, "MSG_BATCH_CLASSIFY_START exception:" + exception.getClass().getSimpleName());
                    }
                    mDoneProcessorNum = 0;
                    break;
                case MSG_BATCH_CLASSIFY_STOP:
                    GalleryLog.debug(TAG, "Batch Classify Stop... mProcessIndex = " + mProcessIndex);
                    // Stops every processor, not only the current one. The batch does not finish
                    // here but when a STOP_COMPLETE message arrives.
                    if (mBatchProcessors != null) {
                        for (int index = 0; index < mBatchProcessors.size(); ++index) {
                            Processor processor = mBatchProcessors.get(index);
                            if (processor != null) {
                                processor.stop();
                            } else {
                                GalleryLog.debug(TAG, "MSG_BATCH_CLASSIFY_STOP null processor");
                            }
                        }
                    } else {
                        GalleryLog.debug(TAG, "MSG_BATCH_CLASSIFY_STOP empty batch processors.");
                    }
                    break;
                default:
                    otherCase(msg);
                    break;
            }
        }

        private void otherCase(Message msg) {
            switch (msg.what) {
                // A processor that did work moves the chain on. Even so, nextProcessor may end the
                // batch at the wrap point when ProcessorRunState says not to carry on.
                case MSG_BATCH_CLASSIFY_PROCESS_DONE:
                    GalleryLog.debug(TAG, "case MSG_BATCH_CLASSIFY_PROCESS_DONE");
                    mNonIdleCounter++;
                    resetIdleCounterIfNeeded();
                    nextProcessor();
                    mDoneProcessorNum++;
                    break;
                case MSG_BATCH_CLASSIFY_PROCESS_IDLING:
                    GalleryLog.debug(TAG, "MSG_BATCH_CLASSIFY_PROCESS_IDLING");
                    // The batch finishes when every processor reports idle within one round, e.g.
                    // 3 idle reports in a row with 3 processors. A done report anywhere in the
                    // round makes the counters reset at round end, which postpones finishing.
                    mIdleCounter++;
                    GalleryLog.debug(TAG, "idleCounter:" + mIdleCounter + " batchPricessirs size:"
                            + mBatchProcessors.size());
                    if (mIdleCounter == mBatchProcessors.size()) {
                        GalleryLog.debug(TAG, "enter equal");
                        finish();
                    } else {
                        GalleryLog.debug(TAG, "nextProcessor");
                        nextProcessor();
                    }
                    // Runs after the finish check, so a round made up only of idle reports is
                    // recognised before the counters are cleared.
                    resetIdleCounterIfNeeded();
                    break;
                // Any stop completion ends the whole batch and wakes the waiting caller.
                case MSG_BATCH_CLASSIFY_STOP_COMPLETE:
                    finish();
                    break;
                case MSG_BATCH_CLASSIFY_APPLY_POLICY:
                    // Ignored unless obj holds ApResults.
                    if (msg.obj instanceof ApResults) {
                        ApResults results = (ApResults) msg.obj;
                        applyPolicy(results);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Shuts down and releases each processor and clears the list, so later messages see an
         * empty list, and only then wakes the thread in waitForComplete(), so that the list of a
         * batch started next is not cleared. The usage upload runs on the handler thread after the
         * waiter has been released.
         */
        public void finish() {
            GalleryLog.info(TAG, "finish E");
            for (int index = 0; index < mBatchProcessors.size(); ++index) {
                mBatchProcessors.get(index).shutDownExecutorService();
                mBatchProcessors.get(index).release();
            }
            mBatchProcessors.clear();
            synchronized (mDone) {
                mDone.set(true);
                mDone.notifyAll();
            }
            GalleryLog.info(TAG, "finish X");

            // upload to DFT
            UsageUploader.upload(mContext);
        }

        public boolean isDone() {
            // Reads under the same monitor that finish and reset use.
            synchronized (mDone) {
                return mDone.get();
            }
        }

        public void reset() {
            synchronized (mDone) {
                mDone.set(false);
            }
        }

        public void setPipeLineId(int pipeLineId) {
            GalleryLog.debug(TAG, "setPipeLineId:" + pipeLineId);
        }

        /**
         * Loops until the flag is true, so spurious wakeups do not end the wait. An interrupt is
         * logged and the wait resumes, so only finish() can release the caller.
         */
        public void waitForComplete() {
            synchronized (mDone) {
                while (!mDone.get()) {
                    try {
                        mDone.wait();
                    } catch (InterruptedException exception) {
                        GalleryLog.warning(TAG, "waitForComplete InterruptedException, exception: " + exception.getMessage());
                    }
                }
            }
        }

    }

    /**
     * Turns processor reports into handler messages, so every reaction to them runs on the batch
     * thread in arrival order. Errors are treated like idling, which lets the chain move on.
     */
    private class BatchClassifyCallback extends Callback {
        @Override
        public void onStartCompleted() {

        }

        @Override
        public void onStopCompleted() {
            GalleryLog.info(TAG, "onStopCompleted ...");
            // Clears the portrait processor count kept in ProcessorRunState before the stop
            // message ends the batch.
            ProcessorRunState.getInstance().clearPortraitProcessorCount();
            Message message = mBatchHandler.obtainMessage();
            message.what = BatchClassifyHandler.MSG_BATCH_CLASSIFY_STOP_COMPLETE;
            mBatchHandler.sendMessage(message);
        }

        @Override
        public void onProcessDone() {
            GalleryLog.debug(TAG, "onProcessDone");
            Message message = mBatchHandler.obtainMessage();
            message.what = BatchClassifyHandler.MSG_BATCH_CLASSIFY_PROCESS_DONE;
            mBatchHandler.sendMessage(message);
        }

        @Override
        public void onProcessIdling() {
            GalleryLog.debug(TAG, "onProcessIdling");
            Message message = mBatchHandler.obtainMessage();
            message.what = BatchClassifyHandler.MSG_BATCH_CLASSIFY_PROCESS_IDLING;
            mBatchHandler.sendMessage(message);
        }

        @Override
        public void onErrors() {
            GalleryLog.debug(TAG, "onErrors");
            Message message = mBatchHandler.obtainMessage();
            message.what = BatchClassifyHandler.MSG_BATCH_CLASSIFY_PROCESS_IDLING;
            mBatchHandler.sendMessage(message);
        }

    }

    /**
     * Applies a one-time database correction guarded by a shared-preference flag, then adds the
     * portrait cover selection processor when it is supported.
     */
    private void initPortraitCoverSelectionProcessor(int pipelineId, int aiPlatform,
            ArrayList<Processor> batchProcessors) {
        final String hasClearedOldFaceBounder = "has_cleared_old_face_bounder";
        if (!SharePreferenceUtils.getBoolean(mContext, hasClearedOldFaceBounder, false)) {
            GalleryLog.debug(TAG, "current phone has never update 0-0-1-1_face's wrong beauty_bounder, just do it.");
            DbUtils.updateOldTagFaceWrongBounder();
            // The flag is written only after the update returns, so if the update throws, it is
            // tried again on the next batch.
            SharePreferenceUtils.putBoolean(mContext, hasClearedOldFaceBounder, true);
        }
        if (PortraitCoverUtils.isSupportPortraitCoverSelection()) {
            GalleryLog.warning(TAG, "init PortraitCoverSelectionProcessor success.");
            PortraitCoverDbSource portraitCoverDbSource = new PortraitCoverDbSource(mContext);
            portraitCoverDbSource.setPipelineId(pipelineId);

            PortraitCoverSelectionResultSink portraitCoverSelectionResultSink = new PortraitCoverSelectionResultSink(mContext);
            PortraitCoverSelectionProcessor portraitCoverMultiProcessor =
                    new PortraitCoverSelectionProcessor(mContext, portraitCoverDbSource, portraitCoverSelectionResultSink);
            portraitCoverMultiProcessor.setCallback(mBatchCallback);
            portraitCoverMultiProcessor.setProcessPipelineId(pipelineId);
            portraitCoverMultiProcessor.setAiPlatform(aiPlatform);
            batchProcessors.add(portraitCoverMultiProcessor);
        } else {
            GalleryLog.warning(TAG, "Portrait Cover Selection not support on your phone.");
        }
    }

    /**
     * Adds the video semantic processor only when both the system property and the processor's own
     * check allow it.
     */
    private void detectVideoSemantic(int pipelineId, ArrayList<Processor> batchProcessors) {
        boolean hasVideoSemantic = SystemPropertiesManager.getInstance().isSupportVideoSemantic();
        GalleryLog.info(TAG, "init VideoSemanticProcessor:" + hasVideoSemantic);
        if (hasVideoSemantic && VideoSemanticProcessor.isSupportVideoSemantic()) {
            VideoSemanticProcessResultSink videoSemanticProcessResultSink = new VideoSemanticProcessResultSink(mContext);
            VideoDbSource videoDbSource = new VideoDbSource(mContext, 1);
            videoDbSource.setPipelineId(pipelineId);
            VideoSemanticProcessor videoSemanticProcessor =
                    new VideoSemanticProcessor(mContext, videoDbSource, videoSemanticProcessResultSink);
            videoSemanticProcessor.setCallback(mBatchCallback);
            batchProcessors.add(videoSemanticProcessor);
        } else {
            GalleryLog.warning(TAG, "VideoSemantic not support on your phone.");
        }
    }

    /**
     * Returns the current counter value, then advances it under the lock. Once Integer.MAX_VALUE
     * has been handed out the counter goes back to 0, so the next id is 0 instead of overflowing
     * to a negative value.
     */
    private static int generatePipelineId() {
        PIPELINE_LOCK.lock();
        int effectiveId = sNewPipelineId;
        if (effectiveId >= Integer.MAX_VALUE) {
            sNewPipelineId = 0;
        } else {
            sNewPipelineId++;
        }
        PIPELINE_LOCK.unlock();
        return effectiveId;
    }

    /**
     * Looks up the asset on every call, and it is called once for each processor that needs the
     * flag.
     */
    private boolean isChinaRegion() {
        boolean support = assetExists(mApplication, MODEL_CHINA);
        GalleryLog.debug(TAG, "china = " + support);
        return support;
    }

    /**
     * Tests only whether the asset opens: success means it exists, while FileNotFoundException or
     * any other IOException gives false. A null context gives false without trying.
     */
    private boolean assetExists(Context context, String fileName) {
        if (context == null) {
            GalleryLog.error(TAG, "context is null.");
            return false;
        }
        InputStream is = null;
        boolean exists = false;
        try {
            is = context.getAssets().open(fileName);
            is.close();
            exists = true;
        } catch (FileNotFoundException e) {
            GalleryFileUtils.printFileNotFountMessage(TAG, "assetExists", fileName);
        } catch (IOException e) {
            GalleryLog.error("IOUtilities", "assetExists failed: " + e.toString());
        } finally {
            Utils.closeSilently(is);
        }
        return exists;
    }

    /**
     * quitSafely lets messages that are already due be handled, then ends the batch thread;
     * messages posted after that are not handled.
     */
    public void quit() {
        GalleryLog.debug(TAG, "ClassifyServiceBinder quit");
        if (null != mBatchClassifyThread) {
            mBatchClassifyThread.quitSafely();
        }
    }
}
