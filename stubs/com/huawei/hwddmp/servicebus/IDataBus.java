/*
 * Stand-in for the data bus SDK's IDataBus (com.huawei.hwddmp.servicebus), the binder interface of
 * the system's data bus service, which opens channels to other devices; it is not rebuilt. No such
 * service is registered here, so the SDK's lookups find none: no peers, no channel.
 */

package com.huawei.hwddmp.servicebus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hwddmp.discover.ConnectAddr;

import java.util.List;

/**
 * Calls of the data bus service.
 */
public interface IDataBus extends IInterface {
    int addAuthChannelListenerWithBusName(String pkgName, String busName, IAuthChannelListener listener)
            throws RemoteException;

    int addChannelListener(String pkgName, String sessionName, IChannelListener listener) throws RemoteException;

    int removeChannelListener(String pkgName, String name) throws RemoteException;

    List<String> getOnlineDevices(String pkgName) throws RemoteException;

    String getMyAuthInfo(String pkgName) throws RemoteException;

    long openAuthChannel(String defaultBusName, String auth, String busName) throws RemoteException;

    long openAuthChannelEx(String busName, ConnectAddr connectAddr, String deviceName, String extraInfo)
            throws RemoteException;

    int sendAuthMsg(String pkgName, long channelId, byte[] msg) throws RemoteException;

    int closeAuthChannel(String pkgName, long channelId) throws RemoteException;

    int setAuthResult(String pkgName, long channelId, byte[] authResult) throws RemoteException;

    int exchangeData(String interfaceName, String msgData) throws RemoteException;

    long openChannelEx(String pkgName, String sessionName, String networkId, String groupId,
            SessionAttribute attr) throws RemoteException;

    int sendProxyMessageEx(long channelId, StubMessage msg, int timeout) throws RemoteException;

    int closeProxyChannel(long channelId) throws RemoteException;

    int closeFileChannel(FileChannel channel) throws RemoteException;

    int closeChannel(String pkgName, String groupId, int businessType) throws RemoteException;

    int registerAuthListener(IAuthListener listener) throws RemoteException;

    int unregisterAuthListener(IAuthListener listener) throws RemoteException;

    int sendAuthData(String deviceId, int type, byte[] data) throws RemoteException;

    /**
     * Turns a binder into the interface; only a same-process implementation is found.
     */
    abstract class Stub extends Binder implements IDataBus {
        private static final String DESCRIPTOR = "com.huawei.hwddmp.servicebus.IDataBus";

        public static IDataBus asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDataBus ? (IDataBus) local : null;
        }
    }
}
