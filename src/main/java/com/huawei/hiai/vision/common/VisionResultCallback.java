/*
 * Receives a vision service result, converts it with the subclass's process method and delivers it
 * either to a VisionCallback or, when none was given, to a caller blocked on the shared Condition.
 * In the blocking case the outcome travels through resultCodeArr[0] and isSuccess, read after the
 * signal.
 */
package com.huawei.hiai.vision.common;

import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public abstract class VisionResultCallback<T> extends IHiAIVisionCallback.Stub {
    private VisionCallback<T> visionCallback;

    private boolean isAsync;

    private String tag;

    private int[] resultCodeArr;

    private Lock callbackLock;

    private Condition condition;

    private boolean isSuccess = true;

    public VisionResultCallback(String tag, VisionCallback<T> visionCallback, int[] resultCodeArr, Lock callbackLock,
                                Condition condition) {
        this.tag = tag;
        this.visionCallback = visionCallback;
        // A null callback selects the blocking mode, which signals the condition instead of
        // calling back.
        this.isAsync = visionCallback != null;
        this.resultCodeArr = resultCodeArr;
        this.callbackLock = callbackLock;
        this.condition = condition;
    }

    @Override
    public void onResult(Bundle bundle) throws RemoteException {
        HiAILog.d(tag, "onResult");
        T result = process(bundle);
        if (result == null) {
            HiAILog.d(tag, "process is null");
            // A null conversion is reported as error code 101, so the caller sees onError rather
            // than onResult.
            onError(101);
            return;
        }

        // The code is written before the signal so the woken caller reads the final value.
        if (resultCodeArr != null) {
            resultCodeArr[0] = 0;
        }
        if (isAsync) {
            visionCallback.onResult(result);
        } else {
            signal(callbackLock, condition);
        }
    }

    @Override
    public void onInfo(Bundle bundle) throws RemoteException {
    }

    @Override
    public void onError(int code) throws RemoteException {
        HiAILog.d(tag, "onError-->" + code);
        // Never reset, so one error leaves isSuccess false for the life of this object.
        isSuccess = false;
        if (resultCodeArr != null) {
            resultCodeArr[0] = code;
        }

        if (isAsync) {
            visionCallback.onError(code);
        } else {
            signal(callbackLock, condition);
        }
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public abstract T process(Bundle response) throws RemoteException;

    /**
     * signalAll needs the lock held, so it is taken and released around the call.
     */
    private void signal(Lock l, Condition c) {
        l.lock();
        try {
            c.signalAll();
        } finally {
            l.unlock();
        }
    }
}
