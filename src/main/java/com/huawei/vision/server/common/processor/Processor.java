/*
 * Base IProcessor that runs a subclass-supplied work Runnable on one single-thread executor and an
 * optional stop Runnable on a second, so stop work never waits behind a running task. Start and
 * stop only act once context, data source and callback are set. Coordination goes through the
 * ProcessorRunState singleton: start clears its stop flag, stop sets it, applyPolicy stores
 * ApResults there, and subclasses poll shouldStop and call executeSleepPolicy between units of
 * work. Call shutDownExecutorService last, since the executors accept no tasks after it.
 */
package com.huawei.vision.server.common.processor;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.vision.model.ApResults;
import com.huawei.vision.server.VisionManager;
import com.huawei.vision.server.common.Callback;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.source.IDataSource;
import com.huawei.vision.utils.GalleryVisionUtils;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Processor implements IProcessor {
    static final String TAG = LogTags.getAppTag(Processor.class.getSimpleName());
    protected int mAiPlatform;
    protected Callback mCallback = null;
    protected Context mContext;
    protected IDataSource mDataSource;
    private ExecutorService mExecutor;
    protected boolean mIsChinaRegionFlag;
    protected boolean mIsForceMode;
    private String mCurrent = "";
    private ExecutorService mStopExecutor;
    protected IResultSink mResultSink;

    public Processor(Context context, IDataSource dataSource, IResultSink iResultSink) {
        this.mContext = context;
        this.mResultSink = iResultSink;
        this.mDataSource = dataSource;
        // Because this executor has one thread, Runnables from successive start calls run one
        // after another, never concurrently.
        this.mExecutor = Executors.newSingleThreadExecutor();
        this.mStopExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void setDataSource(IDataSource dataSource) {
        this.mDataSource = dataSource;
    }

    @Override
    public void setResultSink(IResultSink iResultSink) {
        this.mResultSink = iResultSink;
    }

    @Override
    public void setAiPlatform(int platform) {
        this.mAiPlatform = platform;
    }

    @Override
    public void setChinaRegionFlag(boolean isChinaRegionFlag) {
        this.mIsChinaRegionFlag = isChinaRegionFlag;
    }

    @Override
    public void start() {
        if (isPrepared()) {
            Runnable runnable = getRunnable();
            if (runnable != null) {
                // The flag is cleared only when a task is actually queued, so an unprepared
                // processor leaves any pending stop request in place.
                ProcessorRunState.getInstance().setStopFlag(false);
                this.mExecutor.execute(runnable);
            }
        }
    }

    @Override
    public void stop() {
        // The flag is set before the preparation check, so running work sees the request through
        // shouldStop even when no stop Runnable is queued.
        ProcessorRunState.getInstance().setStopFlag(true);
        if (isPrepared()) {
            Optional<Runnable> stopRunnable = getStopRunnable();
            if (stopRunnable.isPresent()) {
                this.mStopExecutor.execute(stopRunnable.get());
            }
        }
    }

    @Override
    public void release() {
        // Data source and sink must both be non-null here, because this method has no isPrepared
        // guard.
        this.mDataSource.release();
        this.mDataSource.clearSourceHelper();
        this.mResultSink.release();
    }

    @Override
    public void shutDownExecutorService() {
        this.mExecutor.shutdown();
        this.mStopExecutor.shutdown();
    }

    @Override
    public void setCurrent(String current) {
        // A null name is replaced by a marker, so getCurrent never returns null.
        if (current != null) {
            this.mCurrent = current;
        } else {
            this.mCurrent = "unknown!";
        }
    }

    @Override
    public String getCurrent() {
        return this.mCurrent;
    }

    @Override
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public void setProcessPipelineId(int id) {
        GalleryLog.debug(TAG, "Processor setProcessPipelineId:" + id);
    }

    @Override
    public void applyPolicy(ApResults apResults) {
        ProcessorRunState.getInstance().setIapResults(apResults);
    }

    /**
     * The type selects which policy result supplies the delay: 1 is classify, 2 is extract and 3
     * is detect. Any other type, or a delay of zero or less, returns at once. For example, type 2
     * with an extract sleep of 500 blocks the calling thread for 500 ms.
     */
    protected void executeSleepPolicy(int type) {
        ApResults apResults = ProcessorRunState.getInstance().getIapResults();
        if (apResults == null) {
            GalleryLog.debug(TAG, "executeSleepPolicy IapResults is null");
            return;
        }
        int sleepMillis = -1;
        if (type != 1) {
            if (type != 2) {
                if (type == 3) {
                    sleepMillis = apResults.getDetectResult().getSleepMs();
                }
            } else {
                sleepMillis = apResults.getExtractResult().getSleepMs();
            }
        } else {
            sleepMillis = apResults.getClassifyResult().getSleepMs();
        }
        if (sleepMillis <= 0) {
            return;
        }
        try {
            Thread.sleep(sleepMillis);
        } catch (InterruptedException e) {
            GalleryLog.error(TAG, "executeSleepPolicy " + e.getMessage());
        }
    }

    protected boolean isPrepared() {
        return (this.mContext == null || this.mDataSource == null || this.mCallback == null) ? false : true;
    }

    protected boolean shouldStop() {
        GalleryLog.debug(TAG, "shouldStop");
        // In force mode this returns false whatever the shared stop flag and the batch-classify
        // check say.
        boolean isStop = !this.mIsForceMode && (ProcessorRunState.getInstance().getStopFlag() || !GalleryVisionUtils.canBatchClassify(VisionManager.getVisionConfig()));
        GalleryLog.debug(TAG, "stopFlag:" + isStop);
        return isStop;
    }

    /**
     * Subclasses override this to supply their work, and returning null makes start do nothing.
     */
    protected Runnable getRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                GalleryLog.debug(Processor.TAG, "getRunnable empty runnable.");
            }
        };
    }

    protected Optional<Runnable> getStopRunnable() {
        return Optional.empty();
    }

    public void setForceMode(boolean isForceMode) {
        this.mIsForceMode = isForceMode;
        // This forwards to the data source, so the data source must be set before the call.
        this.mDataSource.setForceMode(isForceMode);
    }
}
