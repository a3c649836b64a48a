/*
 * Tracks which remote devices have a P2P link and keeps the shared device list current through the
 * distributed-data SDK proxy. Two callbacks registered with the proxy drive the state: one reacts
 * to devices going online or offline, and the other to P2P links opening or closing. Three
 * collections are shared across methods: the connected-id set, the set of ids with an outgoing
 * open in progress, and a map holding each device's last disconnect code. Every established link,
 * whether the remote side opened it or this side did, passes through onP2pConnected, which records
 * the device and notifies the upper layers. One instance is created lazily by getsInstance.
 */
package com.huawei.gallery.distributeshare.device;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ResumedActivity;
import com.huawei.distributed.data.client.DistributedDataProxy;
import com.huawei.distributed.data.client.DistributedDataStatus;
import com.huawei.distributed.data.client.P2PConnectionCallback;
import com.huawei.distributed.data.exception.DistributedDataException;
import com.huawei.distributed.data.exception.DistributedDataNotSupportException;
import com.huawei.distributed.data.kvstore.common.DeviceChangeCallback;
import com.huawei.distributed.data.kvstore.common.DeviceFilterStrategy;
import com.huawei.distributed.data.kvstore.common.DeviceInfo;
import com.huawei.distributed.data.kvstore.common.DeviceStatus;
import com.huawei.gallery.distributeshare.DistributedConstant;
import com.huawei.gallery.distributeshare.DistributedDataApAccelerateHelper;
import com.huawei.gallery.distributeshare.DistributedDataPackage;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.DistributedInterfaceTrigger;
import com.huawei.gallery.distributeshare.alldevices.AllConnectManager;
import com.huawei.gallery.distributeshare.alldevices.DeviceConnectHelper;
import com.huawei.gallery.distributeshare.utils.ReporterUtils;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

class DistributedDataDeviceInterface extends DistributedDeviceInterface {
    /**
     * Timeout passed to every openP2PConnection call, both for outgoing opens and for links opened
     * back toward a remote device.
     */
    private static final long P2P_CONNECT_TIMEOUT = 30000;

    static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("Data_DataDevice"));

    /**
     * Guards only the rebuild in refreshDevicesInfoByDeviceId; the other assignments to
     * mDeviceList do not take this lock.
     */
    private static final Object DEVICE_LIST_LOCK = new Object();

    /**
     * Created on first getsInstance call and held as the base interface type.
     */
    private static DistributedDeviceInterface sInstance = null;

    /**
     * Registered with the proxy by registerDeviceChangeCallback, using the same FILTER strategy as
     * the device queries.
     */
    private DeviceChangeCallback mDeviceChangeCallback = new DeviceChangeCallback() {
        @Override
        public void onChanged(DeviceInfo deviceInfo, DeviceStatus deviceStatus) {
            if (deviceInfo == null || deviceStatus == null) {
                LOG.e("empty device info or status");
                return;
            }
            String deviceId = deviceInfo.getId();
            LOG.i("onDeviceChangeCallback onChanged  " + deviceId + " / " + deviceInfo.getName() + " / "
                    + deviceStatus.toString() + " / " + deviceInfo.getNetworkType());
            // Runs for every status, before the online/offline branch.
            addConnectionChangedDevice(deviceInfo.getId());
            // Only the exact ONLINE status counts as online; any other status takes the offline
            // branch.
            if (deviceStatus.getStatus() == DeviceStatus.ONLINE.getStatus()) {
                DistributedInterfaceTrigger.getsInstance().triggerDeviceOnline(deviceId);
            } else {
                // 设备离线
                ReporterUtils.reportDisconnect(deviceId);
                // Dropping the id from the connected set stops the set check in isDeviceConnected
                // from reporting it; a WIFI entry in mDeviceList can still report it.
                if (isInConnectedDeviceList(deviceId)) {
                    removeConnectedDevice(deviceId);
                }
                DistributedInterfaceTrigger.getsInstance().triggerDeviceOffline(deviceId);
            }
        }

        @Override
        public void onDeviceNameChanged(String deviceId, String name) {
            LOG.i("DeviceChangeCallback onDeviceNameChanged " + deviceId + ", " + name);
            // 设备名变化
            DistributedInterfaceTrigger.getsInstance().triggerDeviceNameChanged(deviceId);
        }
    };

    /**
     * Ids with an established P2P link. Changes go through the synchronized helpers below, and the
     * copy-on-write set lets getConnectedDevice and isContainConnectedDevice read it without a
     * lock.
     */
    private Set<String> mConnectedDevice = new CopyOnWriteArraySet<>();

    /**
     * Ids whose openP2pConnection call is still in progress: added before the SDK call and removed
     * in its finally block.
     */
    Set<String> mConnectingDevices = new CopyOnWriteArraySet<>();

    /**
     * Registered with the proxy, under the helper's group id, by registerP2pConnectionCallback.
     */
    private P2PConnectionCallback mCallback = new P2PConnectionCallback() {
        @Override
        public void onConnect(String deviceId) {
            LOG.i("onConnect deviceId:" + deviceId);
            if (TextUtils.isEmpty(deviceId)) {
                return;
            }
            // Runs before the duplicate check, so it also fires for devices that are already
            // connected or still connecting.
            DeviceConnectHelper.getInstance().triggerRemoveConnectionExcludeId(deviceId);

            // A device already in the set, or one this side is opening right now, is skipped. For
            // the second case openP2pConnection calls onP2pConnected itself on success, so
            // skipping avoids a second notification and an extra open back.
            if (isInConnectedDeviceList(deviceId) || mConnectingDevices.contains(deviceId)) {
                return;
            }
            LOG.i("receive onConnect, open connection for deviceId:" + deviceId);
            onP2pConnected(deviceId);
            // Opens a link back toward the device that connected, after its state has already been
            // recorded.
            connectP2pBack(deviceId);
        }

        @Override
        public void onDisConnect(final String deviceId, final int code) {
            LOG.i("onDisConnect deviceId:" + deviceId + " code : " + code);
            if (TextUtils.isEmpty(deviceId)) {
                return;
            }

            // The SDK code is stored as given; isManualDisConnect treats only the value 1 as
            // manual, the same value that closeP2pConnection and removeP2pConnection write.
            mDisconnectDeviceMap.put(deviceId, code);
            if (isInConnectedDeviceList(deviceId)) {
                removeConnectedDevice(deviceId);
            }

            // 上层逻辑收到p2p连接断开
            DistributedInterfaceTrigger.getsInstance().triggerDeviceConnectionChanged(deviceId);
            // Pairs with registerDeviceState in onP2pConnected.
            AllConnectManager.getInstance().unRegisterDeviceState(deviceId);
        }
    };

    /**
     * Last disconnect code per device id. onP2pConnected removes the entry, so a later reconnect
     * clears the manual mark.
     */
    ConcurrentHashMap<String, Integer> mDisconnectDeviceMap = new ConcurrentHashMap<>();

    /**
     * Answers an incoming link by opening one back. If no activity is resumed, the feature policy
     * is then asked to close P2P, so in the background the open is followed straight away by a
     * close.
     */
    final void connectP2pBack(String deviceId) {
        openP2pConnectionBack(deviceId);

        if (ResumedActivity.getInstance().getActivity() == null) {
            LOG.i("Gallery background, trigger close p2p connection");
            DistributeSharePolicy.getDistributeShareFeatureInstance().closeP2pConnection();
        }
    }

    /**
     * Shared path for both incoming links (onConnect) and successful outgoing opens. It adds the
     * id, clears its disconnect code, notifies upper layers, updates AP-accelerate state, starts
     * pulls and registers device state. Empty ids are ignored.
     */
    public void onP2pConnected(final String deviceId) {
        LOG.i("onP2pConnected deviceId:" + deviceId);

        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        addConnectedDevice(deviceId);

        mDisconnectDeviceMap.remove(deviceId);

        // 上层逻辑收到p2p连接创建
        DistributedInterfaceTrigger.getsInstance().triggerDeviceConnectionChanged(deviceId);
        DistributedDataApAccelerateHelper.getsInstance().updateDistributedGalleryStatus(deviceId);
        DistributeSharePolicy.getDistributeShareFeatureInstance().apAcceleratePullData(DistributedDataPackage.getDevicePackage());

        DistributedInterfaceTrigger.getsInstance().triggerPullData();
        AllConnectManager.getInstance().registerDeviceState(deviceId);
    }

    /**
     * Class-level synchronization means concurrent first calls still create only one instance.
     */
    public static synchronized DistributedDeviceInterface getsInstance() {
        if (sInstance == null) {
            sInstance = new DistributedDataDeviceInterface();
        }

        return sInstance;
    }

    /**
     * Order: listener first, then a fresh device list, then local device info, and last the SDK
     * listeners are told the device set changed.
     */
    @Override
    public void registerDeviceChangeCallback() {
        registerDeviceChangeListener(mDeviceChangeCallback);
        mDeviceList = getAllDevices();
        resolveLocalDeviceInfo();
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().onDeviceChanged();
    }

    @Override
    public void unRegisterDeviceChangeCallback() {
        unRegisterDeviceChangeListener(mDeviceChangeCallback);
    }

    /**
     * Queries connected devices with the FILTER strategy and wraps each one, recording its mapped
     * type in mDeviceTypeMap. The method returns a new list and does not assign mDeviceList;
     * callers do that.
     */
    @Override
    public List<DistributedDeviceInfo> getAllDevices() {
        List<DeviceInfo> deviceInfos = getConnectedDevicesInfo();
        if (!isRemoteDeviceAvailable(deviceInfos)) {
            LOG.i("getAllDevices empty");
            // An empty device report also empties the connected-id set.
            clearConnectedDevice();
            return new ArrayList<>(0);
        }
        List<DistributedDeviceInfo> deviceList = new ArrayList<>(0);

        LOG.i("getAllDevices:" + deviceInfos.size());
        for (DeviceInfo deviceInfo : deviceInfos) {
            LOG.i("device " + deviceInfo.getId() + "/" + deviceInfo.getName() + "/" + deviceInfo.getType() + "/" +
                    deviceInfo.getNetworkType());
            deviceList.add(new DistributedDeviceInfo(deviceInfo));
            mDeviceTypeMap.put(deviceInfo.getId(), DistributedConstant.getDeviceType(deviceInfo.getType()));
        }
        return deviceList;
    }

    /**
     * Resets local identity and the device list to empty and notifies SDK listeners; the
     * connected-id set and the disconnect codes are left as they are.
     */
    @Override
    public void clearDataDeviceInfo() {
        mLocalDeviceId = "";
        mLocalDeviceName = "";
        mDeviceList = new ArrayList<>(0);
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().onDeviceChanged();
    }

    /**
     * Returns empty both when the SDK reports no local device and when the call throws; the
     * elapsed time is only logged.
     */
    @Override
    protected Optional<DistributedDeviceInfo> getLocalDeviceInfo() {
        try {
            long startTime = System.currentTimeMillis();
            DeviceInfo deviceInfo = getDataProxy().getLocalDeviceInfo();
            if (deviceInfo == null) {
                return Optional.empty();
            }
            LOG.i("getLocalDeviceInfo " + deviceInfo.getId() + " - " + deviceInfo.getName() + " - "
                    + deviceInfo.getType() + ", cost " + (System.currentTimeMillis() - startTime));
            return Optional.of(new DistributedDeviceInfo(deviceInfo));
        } catch (DistributedDataException exception) {
            LOG.e("getLocalDeviceInfo DistributedDataException:" + exception.getMessage());
        } catch (Exception e) {
            LOG.e("getLocalDeviceInfo Exception");
        }
        return Optional.empty();
    }

    /**
     * P2P is enabled only when capability is being enabled and the policy supports distributed
     * P2P. For example, enabled=true on a device without P2P support sends setP2PEnabled(false),
     * and enabled=false always disables P2P. If the first SDK call throws, setP2PEnabled is not
     * called.
     */
    @Override
    public void setCapabilityEnabled(String deviceId, boolean enabled) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        try {
            long time = System.currentTimeMillis();
            DistributedDataStatus capabilityStatus = getDataProxy().setCapabilityEnabled(deviceId, enabled);
            LOG.i("setCapabilityEnabled " + deviceId + ", " + enabled + ", cost " + (System.currentTimeMillis() - time));
            printDistributedDataStatus("setCapabilityEnabled", capabilityStatus);
            boolean enabledP2p = DistributeSharePolicy.isSupportDistributedP2p(GalleryUtils.getContext()) && enabled;
            DistributedDataStatus p2PStatus = getDataProxy().setP2PEnabled(deviceId, enabledP2p);
            printDistributedDataStatus("setP2PEnabled", p2PStatus);
        } catch (SecurityException e) {
            LOG.e("setCapabilityEnabled SecurityException");
        } catch (Exception e) {
            LOG.w("setCapabilityEnabled Exception");
        }
    }

    /**
     * True for any list with at least one entry.
     */
    public boolean isRemoteDeviceAvailable(List<DeviceInfo> deviceInfos) {
        return !ListUtil.isEmpty(deviceInfos);
    }

    /**
     * Falls back to an empty list when the SDK call throws either exception type.
     */
    private List<DeviceInfo> getConnectedDevicesInfo() {
        List<DeviceInfo> deviceInfoList = new ArrayList<>(0);
        try {
            long startTime = System.currentTimeMillis();
            deviceInfoList = getDataProxy().getConnectedDevicesInfo(DeviceFilterStrategy.FILTER);
            LOG.i("getConnectedDevicesInfo num:" + deviceInfoList.size() +
                    ", cost " + (System.currentTimeMillis() - startTime));
        } catch (DistributedDataException exception) {
            LOG.e("getConnectedDevicesInfo DistributedDataException:" + exception.getMessage());
        } catch (Exception e) {
            LOG.e("getConnectedDevicesInfo exception");
        }
        return deviceInfoList;
    }

    /**
     * Builds a filtered copy and swaps the reference instead of editing the shared list, so loops
     * already iterating the old list in isDeviceConnected or isContainConnectedDevice are not
     * disturbed. deviceId must not be null; the caller checks this.
     */
    private void removeDevicesInfoById(String deviceId) {
        List<DistributedDeviceInfo> deviceList = new ArrayList<>(mDeviceList);
        deviceList.removeIf(deviceInfo -> deviceId.equals(deviceInfo.getDeviceId()));
        mDeviceList = deviceList;
    }

    /**
     * If the SDK cannot query a single device, the whole list is rebuilt. A null result removes
     * the device; otherwise its entry is replaced in a copy of the list, or appended if absent.
     */
    @Override
    public void refreshDevicesInfoByDeviceId(String deviceId) {
        if (deviceId == null) {
            LOG.i("getConnectedDevicesInfo deviceId is null");
            return;
        }
        DeviceInfo deviceInfo;
        try {
            // This is null both when the device is gone and when the query failed with any
            // exception other than not-supported; both cases lead to removal below.
            deviceInfo = getConnectedDevicesInfoByDeviceId(deviceId);
        } catch (DistributedDataNotSupportException e) {
            LOG.i("not support getConnectedDevicesInfoByDeviceId deviceId:" + deviceId);
            mDeviceList = getAllDevices();
            return;
        }
        synchronized (DEVICE_LIST_LOCK) {
            if(deviceInfo == null){
                LOG.i("deviceInfo is null begin removeDevicesInfoById");
                removeDevicesInfoById(deviceId);
                return;
            }
            DistributedDeviceInfo distributedDeviceInfo = new DistributedDeviceInfo(deviceInfo);
            List<DistributedDeviceInfo> deviceList = new ArrayList<>(mDeviceList);
            int i = 0;
            boolean add = false;
            // i counts the entries visited. A match replaces entry i-1 and breaks before the add
            // check; reaching the last entry with no match sets add. With [A, B]: id B matches at
            // i=2 and replaces index 1, while id C reaches i=2 == size and is appended.
            for (DistributedDeviceInfo deviceListInfo : deviceList) {
                i++;
                if (deviceId.equals(deviceListInfo.getDeviceId())) {
                    deviceList.set(i - 1, distributedDeviceInfo);
                    break;
                }
                if (i == deviceList.size()) {
                    add = true;
                }
            }
            // An empty list never enters the loop, so the size check appends in that case.
            if (add || deviceList.size() == 0) {
                deviceList.add(distributedDeviceInfo);
            }
            mDeviceList = deviceList;
            // Runs for both replace and append, keeping the type map in step with the list entry.
            mDeviceTypeMap.put(deviceId, DistributedConstant.getDeviceType(distributedDeviceInfo.getDeviceType()));
        }
    }
    /**
     * Rethrows only the not-supported exception so the caller can fall back to a full rebuild;
     * every other failure is logged and yields null.
     */
    private DeviceInfo getConnectedDevicesInfoByDeviceId(String deviceId) throws DistributedDataNotSupportException {
        DeviceInfo deviceInfo = null;
        try {
            long startTime = System.currentTimeMillis();
            deviceInfo = getDataProxy().getConnectedDevicesInfoByDeviceId(DeviceFilterStrategy.FILTER, deviceId);
            LOG.i("getConnectedDevicesInfo DeviceId:" + deviceId +
                    ", cost " + (System.currentTimeMillis() - startTime));
        } catch (DistributedDataException exception) {
            LOG.e("getConnectedDevicesInfoByDeviceId DistributedDataException:" + exception.getMessage());
        } catch (DistributedDataNotSupportException e) {
            LOG.e("getConnectedDevicesInfoByDeviceId:" + e.getMessage());
            throw e;
        } catch (Exception e) {
            LOG.e("getConnectedDevicesInfo exception");
        }
        return deviceInfo;
    }

    private void registerDeviceChangeListener(DeviceChangeCallback callback) {
        try {
            LOG.i("registerDeviceChangeCallback");
            DistributedDataStatus status = getDataProxy().registerDeviceChangeCallback(callback, DeviceFilterStrategy.FILTER);
            printDistributedDataStatus("registerDeviceChangeCallback", status);
        } catch (SecurityException e) {
            LOG.e("registerDeviceChangeCallback SecurityException" + e.getMessage());
        } catch (Exception e) {
            LOG.e("registerDeviceChangeCallback Exception");
        }
    }

    private void unRegisterDeviceChangeListener(DeviceChangeCallback callback) {
        try {
            LOG.i("unRegisterDeviceChangeCallback");
            DistributedDataStatus status = getDataProxy().unRegisterDeviceChangeCallback(callback);
            printDistributedDataStatus("unRegisterDeviceChangeCallback", status);
        } catch (SecurityException e) {
            LOG.e("unRegisterDeviceChangeCallback SecurityException" + e.getMessage());
        } catch (Exception e) {
            LOG.e("unRegisterDeviceChangeCallback Exception");
        }
    }

    /**
     * Logs only when a status was returned and its code differs from SUCCESS; a null status is
     * ignored.
     */
    private void printDistributedDataStatus(String tag, DistributedDataStatus status) {
        if (status != null && status.getErrorCode() != DistributedDataStatus.SUCCESS.getErrorCode()) {
            LOG.e(tag + " errorCode: " + status.getErrorCode() + ", errorMsg: " + status.getErrorMsg());
        }
    }

    /**
     * Looked up from the SDK helper on each call rather than cached here.
     */
    private DistributedDataProxy getDataProxy() {
        return DistributedDataSdkHelper.getsInstance().getDistributedDataProxy();
    }

    /**
     * These helpers, along with isDeviceConnected, synchronize on the instance, so each check or
     * change of the set runs one at a time.
     */
    final synchronized void removeConnectedDevice(final String deviceId) {
        mConnectedDevice.remove(deviceId);
    }

    private synchronized void clearConnectedDevice() {
        mConnectedDevice.clear();
    }

    private synchronized void addConnectedDevice(String deviceId) {
        mConnectedDevice.add(deviceId);
    }

    final synchronized boolean isInConnectedDeviceList(String deviceId) {
        return mConnectedDevice.contains(deviceId);
    }

    /**
     * The set check uses an exact id match. The list fallback matches ids ignoring case and
     * accepts entries whose network type is null or WIFI. For example, a listed device with
     * NETWORK_TYPE_BLE that is not in the set gives false.
     */
    @Override
    public synchronized boolean isDeviceConnected(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        if (mConnectedDevice.contains(deviceId)) {
            return true;
        }
        for (DistributedDeviceInfo deviceInfo : mDeviceList) {
            if (deviceId.equalsIgnoreCase(deviceInfo.getDeviceId())
                    && (deviceInfo.getNetworkType() == null
                    || DistributedDeviceInfo.NETWORK_TYPE_WIFI.equalsIgnoreCase(deviceInfo.getNetworkType()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as isDeviceConnected applied to any device; it takes no lock and relies on the
     * copy-on-write set and the swapped list reference.
     */
    @Override
    public boolean isContainConnectedDevice() {
        if (!mConnectedDevice.isEmpty()) {
            return true;
        }
        for (DistributedDeviceInfo deviceInfo : mDeviceList) {
            if (deviceInfo.getNetworkType() == null ||
                    DistributedDeviceInfo.NETWORK_TYPE_WIFI.equalsIgnoreCase(deviceInfo.getNetworkType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a copy, so callers cannot change the connected set through it.
     */
    @Override
    public List<String> getConnectedDevice() {
        List<String> connectedDeviceList = new ArrayList<>(mConnectedDevice);
        return connectedDeviceList;
    }

    /**
     * Fire-and-forget open used when answering an incoming link: it neither marks the id as
     * connecting nor calls onP2pConnected, and the result is only logged.
     */
    @Override
    public void openP2pConnectionBack(String deviceId) {
        DistributedDataStatus status;
        try {
            LOG.i("openP2pConnectionBack " + deviceId);
            status = getDataProxy().openP2PConnection(deviceId, P2P_CONNECT_TIMEOUT);
            LOG.e("openP2pConnectionBack errorCode:" + status.getErrorCode() + ", errorMsg: " +
                    status.getErrorMsg());
        } catch (Exception e) {
            LOG.e("openP2pConnectionBack exception");
        }
    }

    /**
     * Returns the SDK error code, or -1 if the call throws. While the call is in progress the id
     * sits in mConnectingDevices, so an onConnect for the same device is ignored and
     * onP2pConnected runs once, here, on SUCCESS.
     */
    @Override
    public int openP2pConnection(final String deviceId) {
        int errorCode = -1;
        try {
            mConnectingDevices.add(deviceId);
            LOG.i("createP2PConnection " + deviceId);
            DistributedDataStatus status = getDataProxy().openP2PConnection(deviceId, P2P_CONNECT_TIMEOUT);
            errorCode = status.getErrorCode();
            if (errorCode == DistributedDataStatus.SUCCESS.getErrorCode()) {
                onP2pConnected(deviceId);
            }
            LOG.e("openP2pConnection errorCode:" + status.getErrorCode() + ", errorMsg: " +
                    status.getErrorMsg());
        } catch (Exception e) {
            LOG.e("createP2PConnection exception");
        } finally {
            mConnectingDevices.remove(deviceId);
        }
        return errorCode;
    }

    /**
     * On SUCCESS the device is marked manually disconnected and dropped from the set; returns the
     * SDK code, or -1 on exception.
     */
    @Override
    public int closeP2pConnection(String deviceId) {
        int errorCode = -1;
        try {
            LOG.i("closeP2PConnection " + deviceId);
            DistributedDataStatus status = getDataProxy().closeP2PConnection(deviceId);
            errorCode = status.getErrorCode();
            if (errorCode == DistributedDataStatus.SUCCESS.getErrorCode()) {
                // mark as manually disconnected
                mDisconnectDeviceMap.put(deviceId, 1);
                removeConnectedDevice(deviceId);
            }
            LOG.e("closeP2pConnection errorCode:" + status.getErrorCode() + ", errorMsg: " +
                    status.getErrorMsg());
        } catch (Exception e) {
            LOG.e("closeP2PConnection exception");
        }
        return errorCode;
    }

    /**
     * Same bookkeeping as closeP2pConnection, but through the SDK's removeP2PConnection.
     */
    @Override
    public int removeP2pConnection(String deviceId) {
        int errorCode = -1;
        try {
            LOG.i("removeP2pConnection " + deviceId);
            DistributedDataStatus status = getDataProxy().removeP2PConnection(deviceId);
            errorCode = status.getErrorCode();
            if (errorCode == DistributedDataStatus.SUCCESS.getErrorCode()) {
                mDisconnectDeviceMap.put(deviceId, 1);
                removeConnectedDevice(deviceId);
            }
            LOG.e("removeP2pConnection errorCode:" + status.getErrorCode() + ", errorMsg: " +
                    status.getErrorMsg());
        } catch (Exception e) {
            LOG.e("removeP2pConnection exception");
        }
        return errorCode;
    }

    /**
     * Failure is only logged; until a registration succeeds, no onConnect or onDisConnect events
     * reach this instance.
     */
    @Override
    public void registerP2pConnectionCallback() {
        try {
            String groupId = DistributedDataSdkHelper.getsInstance().getGroupId();
            LOG.i("registerP2PConnectionCallback " + groupId);
            DistributedDataStatus status = getDataProxy().registerP2PConnectionCallback(groupId, mCallback);
            if (status.getErrorCode() != DistributedDataStatus.SUCCESS.getErrorCode()) {
                LOG.e("errorCode:" + status.getErrorCode() + ", errorMsg: " + status.getErrorMsg());
            }
        } catch (Exception e) {
            LOG.e("registerP2PConnectionCallback exception");
        }
    }

    /**
     * True only when the last recorded code is 1; empty ids and devices with no entry give false.
     */
    @Override
    public boolean isManualDisConnect(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        Integer code = mDisconnectDeviceMap.get(deviceId);
        return code != null && code.intValue() == 1;
    }
}
