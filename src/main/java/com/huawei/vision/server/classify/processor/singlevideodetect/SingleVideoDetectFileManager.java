/*
 * Tracks the video detection task through three one-slot stages: pending, processing and pending
 * delete. A task enters with addProcessFile, moves to processing with switchPendingToProcess,
 * moves to pending delete with removeProcessFile and leaves with finishProcess.
 * finishProcessDirectly does the last two in one locked step. All slot access goes through one
 * lock object, and getState reports which slot holds a given task.
 */
package com.huawei.vision.server.classify.processor.singlevideodetect;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

public class SingleVideoDetectFileManager {
    private static final String TAG = LogTags.getAppTag("SingleVideoDetectFileQueue");
    private static SingleVideoDetectFileManager sInstance;
    /**
     * Guards all three slots so each move between them happens as one step.
     */
    private final Object mSync = new Object();
    /**
     * Each slot holds at most one task; a new addProcessFile replaces the pending one.
     */
    private SingleVideoDetectTask mPendingProcessFile;
    private SingleVideoDetectTask mProcessingFile;
    private SingleVideoDetectTask mPendingDeleteFile;

    private static final String LINK_BREAK = System.lineSeparator();

    private SingleVideoDetectFileManager() {
    }

    public static synchronized SingleVideoDetectFileManager getInstance() {
        if (sInstance == null) {
            sInstance = new SingleVideoDetectFileManager();
        }
        return sInstance;
    }

    /**
     * Slots are compared with task.equals in the order pending, processing, pending delete, so a
     * task found in more than one reports the earliest; null gives INVALID and a task in no slot
     * gives AVAILABLE.
     */
    public SingleVideoDetectState getState(SingleVideoDetectTask task) {
        if (task == null) {
            return SingleVideoDetectState.INVALID;
        }
        synchronized (mSync) {
            if (task.equals(mPendingProcessFile)) {
                return SingleVideoDetectState.PENDING_PROCESS;
            } else if (task.equals(mProcessingFile)) {
                return SingleVideoDetectState.PROCESSING;
            } else if (task.equals(mPendingDeleteFile)) {
                return SingleVideoDetectState.PENDING_DELETE;
            }
        }
        return SingleVideoDetectState.AVAILABLE;
    }

    public SingleVideoDetectTask getPendingProcessFile() {
        synchronized (mSync) {
            return mPendingProcessFile;
        }
    }

    public SingleVideoDetectTask getPendingDeleteFile() {
        synchronized (mSync) {
            return mPendingDeleteFile;
        }
    }

    public void addProcessFile(SingleVideoDetectTask item) {
        synchronized (mSync) {
            mPendingProcessFile = item;
        }
    }

    /**
     * With no pending task, this clears the processing slot and returns null.
     */
    public SingleVideoDetectTask switchPendingToProcess() {
        synchronized (mSync) {
            mProcessingFile = mPendingProcessFile;
            mPendingProcessFile = null;
            return mProcessingFile;
        }
    }

    public void removeProcessFile() {
        synchronized (mSync) {
            mPendingDeleteFile = mProcessingFile;
            mProcessingFile = null;
        }
    }

    public void finishProcess() {
        synchronized (mSync) {
            mPendingDeleteFile = null;
        }
    }

    public void finishProcessDirectly() {
        synchronized (mSync) {
            // The lock is reentrant, so these nested calls take the same monitor again, and other
            // threads never see the processing task sitting in pending delete.
            removeProcessFile();
            finishProcess();
        }
    }

    public void removePendingPrcocessFile() {
        synchronized (mSync) {
            mPendingProcessFile = null;
        }
    }

    /**
     * True while a task waits in the pending slot.
     */
    public boolean hashNext() {
        synchronized (mSync) {
            return mPendingProcessFile != null;
        }
    }

    public void printCurrentState() {
        synchronized (mSync) {
            GalleryLog.d(TAG, "pendingProcess:" + this.mPendingProcessFile
                    + LINK_BREAK + "processing:" + this.mProcessingFile
                    + LINK_BREAK + "pendingDelete:" + this.mPendingDeleteFile
                    + LINK_BREAK);
        }
    }

    public void removeAllPrcocessFile() {
        synchronized (mSync) {
            mPendingProcessFile = null;
            mProcessingFile = null;
            mPendingDeleteFile = null;
        }
    }
}
