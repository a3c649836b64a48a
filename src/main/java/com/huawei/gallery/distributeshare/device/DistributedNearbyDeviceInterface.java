/*
 * Gets device data from the device manager client. The singleton registers a listener that
 * forwards online, offline and name events to DistributedInterfaceTrigger by device id. Reloads
 * turn the external device list into DistributedDeviceInfo objects, leaving out "LITE" versions
 * while still recording every device's type. The local device is read from the manager, and a
 * disconnect clears the cached local id and name.
 */
package com.huawei.gallery.distributeshare.device;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.distributeshare.DistributedConstant;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.DistributedInterfaceTrigger;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.hwddmp.client.DeviceManager;
import com.huawei.hwddmp.deviceinfo.DeviceInfoExternal;
import com.huawei.hwddmp.deviceinfo.DeviceInfoExternalList;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

class DistributedNearbyDeviceInterface extends DistributedDeviceInterface {
    static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("Data_NearbyDevice"));

    /**
     * Typed as the base class and created on the first getsInstance call.
     */
    private static DistributedDeviceInterface sInstance = null;

    /**
     * Listener callbacks only forward ids to the trigger and do not change this instance directly.
     */
    private DeviceManager.IdeviceChangeListenerSdk mDeviceChangeListener = new DeviceManager.IdeviceChangeListenerSdk() {
        public void onDeviceOnline(DeviceInfoExternal deviceInfo) {
            DistributedInterfaceTrigger.getsInstance().triggerDeviceOnline(deviceInfo.getDeviceId());
        }

        public void onDeviceOffline(DeviceInfoExternal deviceInfo) {
            DistributedInterfaceTrigger.getsInstance().triggerDeviceOffline(deviceInfo.getDeviceId());
        }

        public void onDeviceNameChanged(String deviceId, String deviceName) {
            DistributedNearbyDeviceInterface.LOG.i("onDeviceNameChanged " + deviceId + ", " + deviceName);
            DistributedInterfaceTrigger.getsInstance().triggerDeviceNameChanged(deviceId);
        }

        // Info changes are only logged; no state or listener is updated.
        public void onDeviceInfoChanged(String deviceId, int nameType) {
            DistributedNearbyDeviceInterface.LOG.i("onDeviceInfoChanged " + deviceId + ", " + nameType);
        }
    };

    /**
     * A static synchronized method already locks the class object; the inner block takes the same
     * monitor again, which is allowed. The first call builds the DeviceManager through the base
     * field initializer.
     */
    public static synchronized DistributedDeviceInterface getsInstance() {
        DistributedDeviceInterface distributedDeviceInterface;
        synchronized (DistributedNearbyDeviceInterface.class) {
            if (sInstance == null) {
                sInstance = new DistributedNearbyDeviceInterface();
            }
            distributedDeviceInterface = sInstance;
        }
        return distributedDeviceInterface;
    }

    /**
     * Adds and removes the same listener object, so unregistering matches what was registered.
     */
    public void registerDeviceChangeListener() {
        this.mDeviceManager.addOnDeviceChangeListener(this.mDeviceChangeListener);
    }

    public void unRegisterDeviceChangeListener() {
        this.mDeviceManager.removeOnDeviceChangeListener(this.mDeviceChangeListener);
    }

    /**
     * For example, three devices with one "LITE" log all 3 and full 2, and the type map gains
     * three entries. If getVersionType throws, the device is still added, but its type is not
     * recorded, because the put comes after the check.
     */
    protected List<DistributedDeviceInfo> getAllDevices() {
        DeviceInfoExternalList deviceList = this.mDeviceManager.getAllDevices();
        // A null or empty list returns an empty list and leaves the type map unchanged.
        if (isRemoteDeviceAvailable(deviceList)) {
            List<DistributedDeviceInfo> allDeviceInfo = new ArrayList(deviceList.getList().size());
            for (DeviceInfoExternal deviceInfo : deviceList.getList()) {
                try {
                    if (!"LITE".equals(this.mDeviceManager.getVersionType(deviceInfo.getDeviceId()))) {
                        allDeviceInfo.add(new DistributedDeviceInfo(deviceInfo));
                    }
                    this.mDeviceTypeMap.put(deviceInfo.getDeviceId(), DistributedConstant.getDeviceType(deviceInfo.getDeviceType()));
                } catch (SecurityException e) {
                    allDeviceInfo.add(new DistributedDeviceInfo(deviceInfo));
                    LOG.e("check is version lite SecurityException");
                } catch (Exception e2) {
                    allDeviceInfo.add(new DistributedDeviceInfo(deviceInfo));
                    LOG.w("check is version lite Exception");
                }
            }
            LOG.i("all device num:" + deviceList.getList().size() + ", full device num:" + allDeviceInfo.size());
            return allDeviceInfo;
        }
        return new ArrayList(0);
    }

    /**
     * Clears only the local id and name; the device list and type map stay as they are until the
     * next reload.
     */
    public void clearNearbyDeviceInfo() {
        this.mLocalDeviceId = "";
        this.mLocalDeviceName = "";
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().onDeviceChanged();
    }

    /**
     * A null device and any exception both give an empty Optional; the log line includes the
     * lookup time.
     */
    public Optional<DistributedDeviceInfo> getLocalDeviceInfo() {
        try {
            long startTime = System.currentTimeMillis();
            DeviceInfoExternal deviceInfo = this.mDeviceManager.getLocalDevice();
            if (deviceInfo == null) {
                return Optional.empty();
            }
            LOG.i("getLocalDeviceInfo " + deviceInfo.getDeviceId() + " - " + deviceInfo.getDeviceName() + " - " + deviceInfo.getDeviceType() + ", cost " + (System.currentTimeMillis() - startTime));
            return Optional.of(new DistributedDeviceInfo(deviceInfo));
        } catch (SecurityException e) {
            LOG.e("getLocalDeviceInfo SecurityException");
        } catch (Exception e2) {
            LOG.e("getLocalDeviceInfo Exception");
        }
        return Optional.empty();
    }

    /**
     * An overload that checks a raw manager list, separate from the base no-argument check on the
     * cache.
     */
    public boolean isRemoteDeviceAvailable(DeviceInfoExternalList deviceList) {
        if (deviceList == null || ListUtil.isEmpty(deviceList.getList())) {
            return false;
        }
        return true;
    }
}
