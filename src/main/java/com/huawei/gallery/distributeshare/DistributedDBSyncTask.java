/*
 * One unit of distributed database sync work: a type (device, album or file), an optional
 * operation type and a generation time, made through the static factories. Callers attach the work
 * with getJob, plus an optional data package and done listener. run executes the job under a
 * class-wide lock, then calls the listener once and clears it. Comparison by generation time lets
 * a priority queue start earlier tasks first. Equality and hashing use only time, cut-in flag,
 * task type and operation type, never the job, package or listener.
 */
package com.huawei.gallery.distributeshare;

import com.android.gallery3d.util.LogTags;
import com.huawei.distributed.data.client.OperationType;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.Objects;

public class DistributedDBSyncTask implements Comparable<DistributedDBSyncTask>, Runnable {

    private static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("DistributedDBSyncTaskPool"));

    /**
     * Static, so task bodies from every instance and every executor run one at a time, even on
     * multi-thread pools.
     */
    private static final Object LOCK = new Object();

    private static final String TAG = LogTags.getDistributeSharedTag("DistributedDBSyncTaskPool");

    private long mTaskGenerateTime;

    /**
     * Stays false unless set; DistributedDBSyncTaskPool.cutIn runs only tasks where it is true.
     */
    private boolean mIsCutIn = false;

    private TaskTypes mTaskType;

    private OperationType mOperationType;

    private SyncTaskJob mSyncTaskJob;

    private SyncTaskJobDoneListener mJobDoneListener;

    private DistributedDataPackage mDistributedDataPackage;

    @Override
    public void run() {
        synchronized (LOCK) {
            // Read after the lock is taken, so the logged time covers the job and listener but not
            // the wait for the lock.
            long startTime = System.currentTimeMillis();
            LOG.i("sharedDataSyncTask " + mTaskType + " " + mOperationType+ " start");
            doJob();
            LOG.i("sharedDataSyncTask " + mTaskType + " " + mOperationType+ " done spend: " + (System.currentTimeMillis() - startTime));
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null) {
            return false;
        }

        if (!(object instanceof DistributedDBSyncTask)) {
            return false;
        }

        DistributedDBSyncTask task = (DistributedDBSyncTask)object;
        // Tasks with different jobs or packages are still equal when these four fields match,
        // consistent with hashCode below.
        return mTaskGenerateTime == task.mTaskGenerateTime
                && mIsCutIn == task.mIsCutIn
                && mTaskType == task.mTaskType
                && mOperationType == task.mOperationType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTaskGenerateTime, mTaskType, mIsCutIn, mOperationType);
    }

    @Override
    public int compareTo(DistributedDBSyncTask other) {
        // Orders by generation time alone; two tasks with the same time compare as 0 even when
        // equals is false, and their queue order is then not fixed.
        return Long.compare(mTaskGenerateTime, other.mTaskGenerateTime);
    }

    /**
     * Stores the job to run; despite its name it returns nothing.
     */
    public void getJob(SyncTaskJob syncTaskJob) {
        mSyncTaskJob = syncTaskJob;
    }

    private void doJob() {
        // With no job the listener is still called, so completion is reported either way.
        if (mSyncTaskJob != null) {
            LOG.i("doingSyncJob start doJob");
            mSyncTaskJob.doJob(mOperationType, mDistributedDataPackage);
        } else {
            LOG.i("doingSyncJob have no job");
        }

        if (mJobDoneListener != null) {
            LOG.i("doingSyncJob finish doJob");
            mJobDoneListener.jobDone(this);
            // Clearing after the call means a second run does not notify the same listener again.
            unregisterJobDoneListener();
        } else {
            LOG.i("doingSyncJob have no mJobDoneListener");
        }
    }

    public void registerJobDoneListener(SyncTaskJobDoneListener syncTaskJobDoneListener){
        mJobDoneListener = syncTaskJobDoneListener;
    }

    public void unregisterJobDoneListener(){
        mJobDoneListener = null;
    }

    public long getTaskGenerateTime() {
        return mTaskGenerateTime;
    }

    public boolean isCutIn() {
        return mIsCutIn;
    }

    public void setCutIn(boolean isCutIn) {
        mIsCutIn = isCutIn;
    }

    public TaskTypes getTaskType() {
        return mTaskType;
    }

    public OperationType getOperationType() {
        return mOperationType;
    }

    public void setTaskGenerateTime(long mTaskGenerateTime) {
        this.mTaskGenerateTime = mTaskGenerateTime;
    }

    public void setTaskType(TaskTypes mTaskType) {
        this.mTaskType = mTaskType;
    }

    public void setOperationType(OperationType mOperationType) {
        this.mOperationType = mOperationType;
    }

    public interface SyncTaskJob {
        void doJob(OperationType operationType, DistributedDataPackage distributedDataSet);
    }

    public interface SyncTaskJobDoneListener {
        void jobDone(DistributedDBSyncTask task);
    }

    public enum TaskTypes {
        DEVICE_TASK,
        ALBUM_TASK,
        FILE_TASK
    }

    public static DistributedDBSyncTask deviceSyncTask() {
        // Time 0 sorts ahead of any later time in a priority queue. Device tasks get no operation
        // type, so it stays null and logs as "null".
        return deviceSyncTask(0);
    }

    public static DistributedDBSyncTask deviceSyncTask(long taskGenerateTime) {
        DistributedDBSyncTask pullDeviceInfoTask  = new DistributedDBSyncTask();
        pullDeviceInfoTask .setTaskGenerateTime(taskGenerateTime);
        pullDeviceInfoTask .setTaskType(TaskTypes.DEVICE_TASK);
        return pullDeviceInfoTask ;
    }

    public static DistributedDBSyncTask albumSyncTask(OperationType operationType) {
        // Same as the two-argument form with generation time 0.
        return albumSyncTask(0, operationType);
    }

    public static DistributedDBSyncTask albumSyncTask(long taskGenerateTime, OperationType operationType) {
        DistributedDBSyncTask pullAlbumInfoTask = new DistributedDBSyncTask();
        pullAlbumInfoTask.setTaskGenerateTime(taskGenerateTime);
        pullAlbumInfoTask.setTaskType(TaskTypes.ALBUM_TASK);
        pullAlbumInfoTask.setOperationType(operationType);
        return pullAlbumInfoTask;
    }

    public static DistributedDBSyncTask fileSyncTask(OperationType operationType) {
        // Same as the two-argument form with generation time 0.
        return fileSyncTask(0, operationType);
    }

    public static DistributedDBSyncTask fileSyncTask(long taskGenerateTime, OperationType operationType) {
        DistributedDBSyncTask pullMediaInfoTask = new DistributedDBSyncTask();
        pullMediaInfoTask.setTaskGenerateTime(taskGenerateTime);
        pullMediaInfoTask.setTaskType(TaskTypes.FILE_TASK);
        pullMediaInfoTask.setOperationType(operationType);
        return pullMediaInfoTask;
    }

    public DistributedDataPackage getDistributedDataPackage() {
        return mDistributedDataPackage;
    }

    /**
     * Passed to the job as its second argument when the task runs; may stay null.
     */
    public void setDistributedDataPackage(DistributedDataPackage distributedDataPackage) {
        mDistributedDataPackage = distributedDataPackage;
    }
}
