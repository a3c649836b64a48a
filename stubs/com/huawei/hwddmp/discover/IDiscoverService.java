/*
 * Stand-in for the device-to-device SDK's IDiscoverService (com.huawei.hwddmp.discover), the binder
 * interface of the system's discovery service, which finds other devices; it is not rebuilt. No
 * such service is installed here, so DiscoverManager never connects: no peers are found.
 */

package com.huawei.hwddmp.discover;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Calls of the discovery service.
 */
public interface IDiscoverService extends IInterface {
    void setCommonDeviceInfo(List<CommonDeviceInfo> infos) throws RemoteException;

    int publishService(String moduleName, PublishInfo publishInfo, IPublishCallback callback)
            throws RemoteException;

    int unpublishService(String moduleName, int publishId) throws RemoteException;

    int startDiscovery(String moduleName, SubscribeInfo subscribeInfo, IDiscoveryCallback callback)
            throws RemoteException;

    int stopDiscovery(String moduleName, int subscribeId) throws RemoteException;

    /**
     * Turns a binder into the interface; only a same-process implementation is found.
     */
    abstract class Stub extends Binder implements IDiscoverService {
        private static final String DESCRIPTOR = "com.huawei.hwddmp.discover.IDiscoverService";

        public static IDiscoverService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDiscoverService ? (IDiscoverService) local : null;
        }
    }
}
