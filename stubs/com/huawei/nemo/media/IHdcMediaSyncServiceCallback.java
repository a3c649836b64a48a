/*
 * Stand-in for the home storage app's IHdcMediaSyncServiceCallback (com.huawei.nemo.media), the
 * binder callback through which its media sync service reports sync, download and upload events.
 * That app (a storage device's companion, package com.huawei.nemo) is not rebuilt and not installed
 * here, so the callback is never called.
 */

package com.huawei.nemo.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.nemo.sdk.vo.HdcFileData;

/**
 * Events of the media sync service.
 */
public interface IHdcMediaSyncServiceCallback extends IInterface {
    void onSyncStart() throws RemoteException;

    void onSyncFailure(int error) throws RemoteException;

    void onSyncSuccess() throws RemoteException;

    void onDownloadGeneralFileSuccess(HdcFileData fileData, int downloadType) throws RemoteException;

    void onDownloadGeneralFileFail(HdcFileData fileData, int downloadType, int error) throws RemoteException;

    void onDownloadGeneralFileProgress(HdcFileData fileData, int syncType, long currentSize, long totalSize)
            throws RemoteException;

    void onUploadFileSuccess(HdcFileData fileData) throws RemoteException;

    void onUploadFileFail(HdcFileData fileData, int errorCode) throws RemoteException;

    void onUploadFileProgress(HdcFileData fileData, long currentSize, long totalSize) throws RemoteException;

    void onUploadStart() throws RemoteException;

    void onUploadFailure(int error) throws RemoteException;

    void onUploadSuccess() throws RemoteException;

    void onSyncStrategyStateChanged(int state, int err) throws RemoteException;

    /**
     * Local side: the app's callback object, handed to the service as a binder.
     */
    abstract class Stub extends Binder implements IHdcMediaSyncServiceCallback {
        private static final String DESCRIPTOR = "com.huawei.nemo.media.IHdcMediaSyncServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
