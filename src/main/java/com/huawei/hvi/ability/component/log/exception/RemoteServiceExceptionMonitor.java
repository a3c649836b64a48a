package com.huawei.hvi.ability.component.log.exception;

import android.app.RemoteServiceException;
import android.os.DeadObjectException;

/**
 * Reports crashes caused by a remote process: a dead binder or a remote service failure, with
 * the message of the throwable that shows it.
 */
public class RemoteServiceExceptionMonitor implements IExceptionMonitor {
    private static final String TAG = "RemoteServiceExceptionMonitor";

    private static final int MAX_DEPTH = 10;

    @Override
    public boolean canHandle(Throwable throwable) {
        return findRemoteCause(throwable) != null;
    }

    @Override
    public String doHandle(Throwable throwable) {
        Throwable cause = findRemoteCause(throwable);
        return cause == null ? "" : cause.getClass().getName() + ":" + cause.getMessage();
    }

    @Override
    public String getName() {
        return TAG;
    }

    private Throwable findRemoteCause(Throwable throwable) {
        Throwable current = throwable;
        int depth = MAX_DEPTH;
        while (current != null && depth > 0) {
            if (current instanceof DeadObjectException || current instanceof RemoteServiceException) {
                return current;
            }
            current = current.getCause();
            depth--;
        }
        return null;
    }
}
