package com.huawei.wisevideo;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.wisevideo.util.log.Logger;

/**
 * Tells the video app's activation service which app plays video through this SDK.
 */
final class WisePlayerActivation {
    private static final String TAG = "WisePlayerActivation";

    private static final String DESCRIPTOR = "com.huawei.video.boot.impl.service.ActivationService";

    private static final int TRANSACTION_CHECK_VIDEO_SERVICE = IBinder.FIRST_CALL_TRANSACTION;

    private WisePlayerActivation() {
    }

    /**
     * Sends the package name to the bound service and waits for its answer; a failure on the
     * service side comes back as an exception.
     */
    static void checkVideoService(String packageName, IBinder service) throws RemoteException {
        if (service == null) {
            throw new RemoteException("service binder is null");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(packageName);
            service.transact(TRANSACTION_CHECK_VIDEO_SERVICE, data, reply, 0);
            reply.readException();
            Logger.i(TAG, "checkVideoService done for " + packageName);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
