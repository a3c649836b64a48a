/*
 * Stand-in for the device-to-device SDK's IDeviceMonitorService (com.huawei.hwddmp.service), the
 * binder interface of the system's device monitor service (package com.huawei.nearby). That service
 * finds and connects other devices; it is not rebuilt. No such service is installed here, so
 * DeviceManager's bind never connects and every call takes its not-ready fallback: no peers are
 * found and no connection is made.
 */

package com.huawei.hwddmp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hwddmp.deviceinfo.BasicInfo;
import com.huawei.hwddmp.deviceinfo.DeviceInfoExternal;
import com.huawei.hwddmp.deviceinfo.DeviceInfoExternalList;
import com.huawei.hwddmp.deviceinfo.GearMode;
import com.huawei.hwddmp.deviceinfo.IJoinLNNCallback;
import com.huawei.hwddmp.deviceinfo.MetaNodeInfoExternal;
import com.huawei.hwddmp.deviceinfo.NodeBasicInfo;
import com.huawei.hwddmp.deviceinfo.NodeBasicInfoList;
import com.huawei.hwddmp.deviceinfo.PeripheralList;
import com.huawei.hwddmp.deviceinfo.VerifyCallback;
import com.huawei.hwddmp.discover.ConnectAddr;
import com.huawei.hwddmp.discover.ConnectInfo;
import com.huawei.hwddmp.discover.DeviceInfo;

import java.util.List;

/**
 * Calls of the device monitor service.
 */
public interface IDeviceMonitorService extends IInterface {
    void addOnDeviceChangeListener(IDeviceChangeListener listener) throws RemoteException;

    void addOnDeviceChangeListenerPassive(IDeviceChangeListener listener) throws RemoteException;

    void removeOnDeviceChangeListener(IDeviceChangeListener listener) throws RemoteException;

    void removeOnDeviceChangeListenerPassive(IDeviceChangeListener listener) throws RemoteException;

    void addDeviceChangeListener(IDeviceListener listener) throws RemoteException;

    void addDeviceChangeListenerPassive(IDeviceListener listener) throws RemoteException;

    void removeDeviceChangeListener(IDeviceListener listener) throws RemoteException;

    void removeDeviceChangeListenerPassive(IDeviceListener listener) throws RemoteException;

    DeviceInfoExternalList getAllDevices() throws RemoteException;

    DeviceInfoExternal getLocalDevice() throws RemoteException;

    PeripheralList getPeripherals(String deviceId) throws RemoteException;

    void onDeviceFound(String deviceId, int deviceType) throws RemoteException;

    void setRequestFlag(boolean isEnabled) throws RemoteException;

    void deviceMonitorEnable(boolean isEnabled) throws RemoteException;

    int getBatteryInfo(String deviceId) throws RemoteException;

    void setDistributedAbilityStatus(String pkgName, boolean isEnabled) throws RemoteException;

    boolean isDistributedAbilityEnabled(String pkgName) throws RemoteException;

    void setDiscoveryMode(int mode, long duration) throws RemoteException;

    String getHiPlayDeviceIDByMac(String mac) throws RemoteException;

    String getHiPlayDeviceMACByID(String nodeId) throws RemoteException;

    int flushDevice(String deviceId, boolean isFlushAll) throws RemoteException;

    DeviceInfoExternalList getNearFieldDevices() throws RemoteException;

    String getVersionType(String deviceId) throws RemoteException;

    BasicInfo getLocalNodeBasicInfo() throws RemoteException;

    BasicInfo getNodeBasicInfo(String deviceId) throws RemoteException;

    List<BasicInfo> getAllNodeBasicInfo() throws RemoteException;

    String getDeviceId(String deviceId) throws RemoteException;

    List<BasicInfo> getGroupNodeBasicInfo(int groupType) throws RemoteException;

    String getNodeInfo(String deviceId, String key) throws RemoteException;

    float getChannelScoreForUser(int channel) throws RemoteException;

    int[] getOperatingChannelScore() throws RemoteException;

    void connectDevice(String serviceName, int channel, DeviceInfo device, IConnectCallback cb)
            throws RemoteException;

    void connectVerifiedDevice(String serviceName, int channel, String accessToken, IConnectCallback cb)
            throws RemoteException;

    void disconnectDevice(String connectToken, ConnectInfo connectInfo) throws RemoteException;

    void disconnectDeviceWithCallback(String serviceName, int channel, ConnectInfo info, IConnectCallback cb)
            throws RemoteException;

    void verifyDevice(String accessToken, DeviceInfo device, VerifyCallback cb) throws RemoteException;

    void setDnPolicy(int level, long duration) throws RemoteException;

    void triggerDeviceJoinNetworking(ConnectAddr deviceAddr, String pkgName) throws RemoteException;

    void triggerDeviceQuitNetworking(ConnectAddr deviceAddr) throws RemoteException;

    NodeBasicInfo getLocalBasicInfo() throws RemoteException;

    NodeBasicInfo getRemoteNodeBasicInfo(String deviceId) throws RemoteException;

    NodeBasicInfoList getRemoteNodesBasicInfo() throws RemoteException;

    String getNodeExtInfo(String networkId, String key) throws RemoteException;

    String getUdidByNodeId(String nodeId) throws RemoteException;

    String getUuidByNodeId(String nodeId) throws RemoteException;

    String activeMetaNode(String serviceName, String metaDeviceId, String metaToken, ConnectAddr addr,
            String noticeDeviceId) throws RemoteException;

    void deactiveMetaNode(String metaDeviceId) throws RemoteException;

    void shiftLNNGear(String callerId, String targetNetworkId, String targetNetworkIp, GearMode gearMode)
            throws RemoteException;

    void joinLNN(String callerId, ConnectAddr addr, String cardType, IJoinLNNCallback cb)
            throws RemoteException;

    List<MetaNodeInfoExternal> getAllMetaNodeInfos() throws RemoteException;

    int getBinderUserId() throws RemoteException;

    String getDumpInfo() throws RemoteException;

    /**
     * Turns a binder into the interface. Only a same-process implementation is found; with no
     * device monitor service here there is no remote one to talk to.
     */
    abstract class Stub extends Binder implements IDeviceMonitorService {
        private static final String DESCRIPTOR = "com.huawei.hwddmp.service.IDeviceMonitorService";

        public static IDeviceMonitorService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Anything not found locally gives null here, whereas an AIDL-generated Stub would
            // wrap the binder in a proxy that calls the remote service. Unlike a generated Stub,
            // this one has no constructor that calls attachInterface with DESCRIPTOR, so even a
            // same-process subclass is found only if it attaches itself.
            return local instanceof IDeviceMonitorService ? (IDeviceMonitorService) local : null;
        }
    }
}
