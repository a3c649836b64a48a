/*
 * Stand-in for the HiAI vision client's IHiAIVisionCallback (com.huawei.hiai.vision.common, the
 * maker's SDK): the binder callback through which the vision engine answers a plug-in request.
 */

package com.huawei.hiai.vision.common;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives the result bundle, progress information and errors of an engine request.
 */
public interface IHiAIVisionCallback extends IInterface {
    void onResult(Bundle result) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onInfo(Bundle info) throws RemoteException;

    /**
     * A callback object in the caller's process.
     */
    abstract class Stub extends Binder implements IHiAIVisionCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
