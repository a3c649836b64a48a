package com.huawei.gallery.data;

/**
 * A worker thread that reloads whenever it is told its data is dirty: each notifyDirty leads to
 * one onLoad call (several notifications while a load runs lead to one more), until terminate.
 */
public abstract class AutoLoaderThread extends Thread {
    private boolean mIsActive = true;
    private boolean mIsDirty = true;

    protected AutoLoaderThread() {
        super("AutoLoaderThread");
    }

    /**
     * Does the load; runs on this thread.
     */
    protected abstract void onLoad();

    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                while (mIsActive && !mIsDirty) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        mIsActive = false;
                    }
                }
                if (!mIsActive) {
                    return;
                }
                mIsDirty = false;
            }
            onLoad();
        }
    }

    public synchronized void notifyDirty() {
        mIsDirty = true;
        notifyAll();
    }

    public synchronized void terminate() {
        mIsActive = false;
        notifyAll();
    }
}
