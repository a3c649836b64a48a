/*
 * Stand-in for the home storage app's IHdcMediaSyncService (com.huawei.nemo.media), the binder
 * interface of its media sync service, which syncs the gallery with a home storage device. That app
 * and device are not rebuilt and not installed here, so HdcSyncProxy never connects and its callers
 * get the Default implementation: nothing syncs and every answer is empty.
 */

package com.huawei.nemo.media;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.nemo.sdk.vo.DownloadOption;
import com.huawei.nemo.sdk.vo.HdcFileData;
import com.huawei.nemo.sdk.vo.HdcSyncState;

import java.util.List;

/**
 * Calls of the media sync service.
 */
public interface IHdcMediaSyncService extends IInterface {
    void registerCallbackWithVersion(IHdcMediaSyncServiceCallback callback, int version) throws RemoteException;

    void unregisterCallback(IHdcMediaSyncServiceCallback callback) throws RemoteException;

    Bundle syncCall(String method, Bundle extras) throws RemoteException;

    int startSync(int operationCode, boolean needAssetsSync, Bundle extras) throws RemoteException;

    int stopSync() throws RemoteException;

    boolean setGallerySyncSettingOff() throws RemoteException;

    boolean setDeviceId(String deviceId) throws RemoteException;

    String getDeviceId() throws RemoteException;

    void setPowerControlPolicy(boolean isPowerControl, int powerLimit, Bundle extras) throws RemoteException;

    HdcSyncState getSyncState() throws RemoteException;

    Bundle getUsedPower() throws RemoteException;

    void downloadFiles(List<HdcFileData> files, DownloadOption option) throws RemoteException;

    void cancelDownload(List<HdcFileData> files, int photoType) throws RemoteException;

    /**
     * What a caller gets while no service is connected: no remote call, empty answers.
     */
    class Default implements IHdcMediaSyncService {
        @Override
        public void registerCallbackWithVersion(IHdcMediaSyncServiceCallback callback, int version) {
        }

        @Override
        public void unregisterCallback(IHdcMediaSyncServiceCallback callback) {
        }

        @Override
        public Bundle syncCall(String method, Bundle extras) {
            return null;
        }

        @Override
        public int startSync(int operationCode, boolean needAssetsSync, Bundle extras) {
            return 0;
        }

        @Override
        public int stopSync() {
            return 0;
        }

        @Override
        public boolean setGallerySyncSettingOff() {
            return false;
        }

        @Override
        public boolean setDeviceId(String deviceId) {
            return false;
        }

        @Override
        public String getDeviceId() {
            return null;
        }

        @Override
        public void setPowerControlPolicy(boolean isPowerControl, int powerLimit, Bundle extras) {
        }

        @Override
        public HdcSyncState getSyncState() {
            return null;
        }

        @Override
        public Bundle getUsedPower() {
            return null;
        }

        @Override
        public void downloadFiles(List<HdcFileData> files, DownloadOption option) {
        }

        @Override
        public void cancelDownload(List<HdcFileData> files, int photoType) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Turns a binder into the interface; only a same-process implementation is found.
     */
    abstract class Stub extends Binder implements IHdcMediaSyncService {
        private static final String DESCRIPTOR = "com.huawei.nemo.media.IHdcMediaSyncService";

        public static IHdcMediaSyncService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHdcMediaSyncService ? (IHdcMediaSyncService) local : null;
        }
    }
}
