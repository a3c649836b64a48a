/*
 * Renews a lock token for a session by calling keepLock through the album service protocol on a
 * private HandlerThread, either once after a delay or repeatedly at a fixed interval. The thread
 * and handler are created lazily by the first schedule call. The repeating chain exists only as
 * one pending KEEP_LOCK message, which each run re-posts with its own interval. cancel drops that
 * chain and quits the thread, and a later schedule call starts a fresh thread.
 */
package com.huawei.android.hicloud.album.sdk.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.android.hicloud.album.sdk.service.CloudAlbumServiceProtocol;
import com.huawei.android.hicloud.album.sdk.util.LogUtil;

public class KeepLockTaskV2 {

    private static final String TAG = "KeepLockTaskV2";

    private CloudAlbumServiceProtocol mProtocol;

    private String mLockToken;

    private String mSessionId;

    private Handler mHandler;

    private HandlerThread mHandlerThread;

    /**
     * Message codes: KEEP_LOCK carries its repeat interval as a Long in msg.obj, while
     * KEEP_LOCK_ONCE carries nothing.
     */
    private int KEEP_LOCK = 0;

    private int KEEP_LOCK_ONCE = 1;

    private class KeepLockHandler extends Handler {

        public KeepLockHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == KEEP_LOCK) {
                keepLock();
                // The renewal above has already run, so a KEEP_LOCK without a Long interval still
                // renews once but ends the chain here.
                if (!(msg.obj instanceof Long)) {
                    LogUtil.e(TAG, "obj not long");
                    return;
                }
                long interval = (long)msg.obj;
                Message msg1 = Message.obtain();
                msg1.what = KEEP_LOCK;
                msg1.obj = interval;
                sendMessageDelayed(msg1, interval);
            } else if (msg.what == KEEP_LOCK_ONCE) {
                keepLock();
            }
        }
    }

    public KeepLockTaskV2(CloudAlbumServiceProtocol protocol, String lockToken, String sessionId) {
        this.mProtocol = protocol;
        this.mLockToken = lockToken;
        this.mSessionId = sessionId;
    }

    public void scheduleKeepLock(long delay) {
        LogUtil.i(TAG, "scheduleKeepLock interval: " + delay);
        if (mHandler == null) {
            initHandler();
        }
        Message msg = Message.obtain();
        msg.what = KEEP_LOCK_ONCE;
        mHandler.sendMessageDelayed(msg, delay);
    }

    public void scheduleKeepLock(long delay, long interval) {
        LogUtil.i(TAG, "scheduleKeepLock delay: " + delay + ", period: " + interval);
        if (mHandler == null) {
            initHandler();
        }
        // Removing any pending KEEP_LOCK first replaces the old chain instead of adding a second
        // one; for delay 0 and interval 60000 the lock is renewed at once and then every 60
        // seconds.
        mHandler.removeMessages(KEEP_LOCK);
        Message msg = Message.obtain();
        msg.what = KEEP_LOCK;
        msg.obj = interval;
        mHandler.sendMessageDelayed(msg, delay);
    }

    private void initHandler() {
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new KeepLockHandler(mHandlerThread.getLooper());
    }

    private void keepLock() {
        try {
            LogUtil.i(TAG, "keepLock: thread" + Thread.currentThread().getId());
            mProtocol.keepLock(mLockToken, mSessionId);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "keepLock error");
        }
    }

    public void cancel() {
        if (mHandler != null) {
            mHandler.removeMessages(KEEP_LOCK);
        }
        if (mHandlerThread != null) {
            // Quitting the looper discards messages still queued, so a pending one-shot renewal is
            // dropped as well.
            mHandlerThread.quit();
        }
        mHandler = null;
        mHandlerThread = null;
    }
}
