/*
 * Process-wide singleton over BaseListener with one request thread and eight response threads.
 * getInstance creates and starts it lazily. It publishes the instance only when startListener
 * succeeds, so a failed start leaves null and the next call retries. Data events run on the
 * response pool and are forwarded to SessionManager, which is followed by re-arming the one-shot
 * trigger.
 */
package com.huawei.hwddmp.servicebus;

import android.util.Log;

import com.huawei.hwddmp.sessionservice.SessionManager;

public class EpollListener extends BaseListener {
    private static final int REQUEST_THREAD_NUM = 1;
    private static final int RESPONSE_THREAD_NUM = 8;
    private static final String TAG = "EpollListener";

    /**
     * volatile, so the unlocked read in getInstance sees a fully started instance.
     */
    private volatile static EpollListener instance = null;

    public static EpollListener getInstance() {
        if (EpollListener.instance == null) {
            synchronized (EpollListener.class) {
                if (EpollListener.instance == null) {
                    EpollListener ref = new EpollListener();
                    int res = ref.init();
                    if (res == 0) {
                        EpollListener.instance = ref;
                    } else {
                        Log.e(TAG, "getInstance init failed, ret=" + res);
                    }
                }
            }
        }

        return EpollListener.instance;
    }

    /**
     * Stops the native listener and both pools; a later getInstance builds and starts a new one.
     */
    public static synchronized void releaseInstance() {
        if (EpollListener.instance != null) {
            EpollListener.instance.clean();
            EpollListener.instance = null;
        }
    }

    private EpollListener() {
    }

    private int init() {
        synchronized (this) {
            return startListener(REQUEST_THREAD_NUM, RESPONSE_THREAD_NUM);
        }
    }

    private void clean() {
        synchronized (this) {
            stopListener();
        }
    }


    @Override
    protected void processDataEvent(int events, int fd) {
        if (fd < 0) {
            Log.e(TAG, "processDataEvent: events=" + events + " fd=" + fd);
            return;
        }

        // pass the events on only when an error or hangup is flagged
        int localEvents = events;
        if ((localEvents & (EPOLLERR | EPOLLHUP)) == 0) {
            localEvents = 0;
        }

        // On success the fd is re-armed with ONESHOT_TRIGGERED; on a non-zero result it is left
        // without re-arming.
        int ret = SessionManager.getInstance().onDataAvailable(fd, localEvents);
        if (ret != 0) {
            Log.e(TAG, "processDataEvent: onDataAvailable fd=" + fd + " ret=" + ret);
        } else {
            modTrigger(fd, ONESHOT_TRIGGERED);
        }
    }
}
