package com.huawei.gallery.app;

import android.os.Handler;
import android.os.Message;

import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.util.GalleryLog;

/**
 * The worker thread of a data loader (AlbumDataLoader, AlbumSetDataLoader): it waits until the
 * loader's content is marked dirty and the loader is not frozen, loads once off the main thread and
 * hands the result to the main thread, where it is applied while this task is still the loader's.
 *
 * @param <R> what one load gives
 */
abstract class LoaderReloadTask<R> extends Thread {
    /**
     * What a loader sends to its main thread handler when loading starts or finishes.
     */
    static final int MSG_LOAD_START = 1;
    static final int MSG_LOAD_FINISH = 2;

    private final String mTag;
    private final Handler mMainHandler;
    private volatile boolean mIsActive = true;
    private boolean mIsDirty = true;

    LoaderReloadTask(String name, String tag, Handler mainHandler) {
        super(name);
        mTag = tag;
        mMainHandler = mainHandler;
    }

    abstract boolean isFrozen();

    abstract void updateLoading(boolean isLoading);

    abstract R loadOnce();

    /**
     * On the main thread: applies the result if this task is still the loader's current one.
     */
    abstract void applyIfCurrent(R result);

    @Override
    public void run() {
        while (mIsActive) {
            synchronized (this) {
                if (mIsActive && (!mIsDirty || isFrozen())) {
                    updateLoading(false);
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        GalleryLog.debug(mTag, "reload task interrupted");
                    }
                    continue;
                }
                mIsDirty = false;
            }
            if (!mIsActive) {
                break;
            }
            updateLoading(true);
            try {
                R result = loadOnce();
                mMainHandler.post(() -> applyIfCurrent(result));
            } catch (RuntimeException e) {
                GalleryLog.error(mTag, "load failed: " + e.getMessage());
            }
        }
        updateLoading(false);
    }

    /**
     * On the main thread: tells the loader's listener, if any, of a MSG_LOAD_START or
     * MSG_LOAD_FINISH.
     */
    static void dispatchLoading(LoadingListener listener, Message message) {
        if (listener == null) {
            return;
        }
        if (message.what == MSG_LOAD_START) {
            listener.onLoadingStarted();
        } else if (message.what == MSG_LOAD_FINISH) {
            listener.onLoadingFinished(false);
        }
    }

    synchronized void notifyDirty() {
        mIsDirty = true;
        notifyAll();
    }

    synchronized void terminate() {
        mIsActive = false;
        notifyAll();
    }
}
