/*
 * Holds one lazily created, process-wide flag saying whether this is the main process; every
 * method is synchronized, so reads see the latest set value.
 */
package com.android.gallery3d.app;

public class ProcessInfo {
    private static ProcessInfo sInstance = null;
    private boolean mIsMainProcess = false;

    public synchronized static ProcessInfo getInstance() {
        if (sInstance == null) {
            sInstance = new ProcessInfo();
        }
        return sInstance;
    }

    public synchronized boolean isMainProcess() {
        return mIsMainProcess;
    }

    public synchronized void setIsMainProcess(boolean isMainProcess) {
        mIsMainProcess = isMainProcess;
    }
}
