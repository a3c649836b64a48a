/*
 * Stand-in for the binder callback interface of the cloud album service (a separate app of the
 * maker, not rebuilt, served by no registry). The SDK in the tree extends its Stub
 * (CloudAlbumSdk.ServiceCallBack) and registers it with the service.
 */
package com.huawei.android.hicloud.album.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * How the cloud album service hands results back: one bundle per message code, or the slices of a
 * large batch result.
 */
public interface ICloudAlbumSdkServiceCallback extends IInterface {
    void onResult(int msgCode, Bundle bundle) throws RemoteException;

    void onApplyBatch(int msgCode, Bundle bundle) throws RemoteException;

    /**
     * The binder side of the callback, which the SDK extends.
     */
    abstract class Stub extends Binder implements ICloudAlbumSdkServiceCallback {
        private static final String DESCRIPTOR =
                "com.huawei.android.hicloud.album.service.ICloudAlbumSdkServiceCallback";

        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
