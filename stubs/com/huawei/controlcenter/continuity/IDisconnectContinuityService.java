/*
 * Stand-in for the control center's IDisconnectContinuityService
 * (com.huawei.controlcenter.continuity): tells which services hold the connections to other devices
 * and reports disconnects. The control center is not rebuilt and not installed here.
 */

package com.huawei.controlcenter.continuity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.controlcenter.continuity.model.DeviceContinuityState;

import java.util.List;

/**
 * Continuity states and disconnect reports.
 */
public interface IDisconnectContinuityService extends IInterface {
    int registerDisconnectDeviceCallback(String serviceType, IDisconnectDeviceCallback callback)
            throws RemoteException;

    int unregisterDisconnectDeviceCallback(String serviceType) throws RemoteException;

    List<DeviceContinuityState> getAllDeviceContinuityState(String serviceType) throws RemoteException;

    /**
     * Turns a binder into the interface; only a same-process implementation is found.
     */
    abstract class Stub extends Binder implements IDisconnectContinuityService {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.continuity.IDisconnectContinuityService";

        public static IDisconnectContinuityService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDisconnectContinuityService ? (IDisconnectContinuityService) local : null;
        }
    }
}
