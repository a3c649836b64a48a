/*
 * Stand-in for the HiAI vision kit's IVisionCallback (com.huawei.hiai.vision.visionkit, the maker's
 * SDK): the binder callback through which a vision engine answers a detection.
 */

package com.huawei.hiai.vision.visionkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.ErrorResult;
import com.huawei.hiai.vision.visionkit.internal.InfoResult;

/**
 * Receives the result, progress and errors of a detection.
 */
public interface IVisionCallback extends IInterface {
    void onDetectedResult(AnnotateResult annotateResult) throws RemoteException;

    void onDetectedInfo(InfoResult infoResult) throws RemoteException;

    void onDetectedError(ErrorResult errorResult) throws RemoteException;

    /** The id of the request this callback belongs to. */
    String getRequestID() throws RemoteException;

    /**
     * A callback object in the caller's process.
     */
    abstract class Stub extends Binder implements IVisionCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
