/*
 * Keeps a shared view of nearby devices: the cached remote device list, the local device id, name
 * and type, and a map from device id to type. Subclasses supply getAllDevices and
 * getLocalDeviceInfo and may override the no-op hooks for listener registration and P2P
 * connections. The service-connection and device events reload or update this state and then
 * notify the monitor listeners and the SDK listener holder. The connected flag blocks rebinding
 * while the service is up. The name-change and connection-change sets record device ids until
 * callers remove them.
 */
package com.huawei.gallery.distributeshare.device;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.distributeshare.DistributedConstant;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.DistributedInterfaceTrigger;
import com.huawei.gallery.distributeshare.DistributedThumbAutoDownloadUtils;
import com.huawei.gallery.distributeshare.alldevices.DeviceConnectHelper;
import com.huawei.gallery.distributeshare.dft.DeviceListenerRegisterError;
import com.huawei.gallery.distributeshare.dft.DftUtils;
import com.huawei.gallery.distributeshare.dft.DistributedError;
import com.huawei.gallery.distributeshare.utils.DistributedShareSwitchUtils;
import com.huawei.gallery.feature.search.DistributedDeviceMonitorListener;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.hwddmp.client.DeviceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class DistributedDeviceInterface {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("Data_DeviceInterface"));

    /**
     * Logged when an online event leaves no remote device in the cache.
     */
    private static final String NULL_DEVICE = "getAllDevices null";

    /**
     * Does not act on this instance itself; it forwards both bind callbacks to the
     * DistributedInterfaceTrigger singleton.
     */
    private static class DeviceServiceConnection implements DeviceManager.ServiceConnectionListener {
        public void onServiceConnected() {
            DistributedInterfaceTrigger.getsInstance().triggerDeviceServiceConnected();
        }

        public void onServiceDisconnected() {
            DistributedInterfaceTrigger.getsInstance().triggerDeviceServiceDisconnected();
        }
    }

    /**
     * Each refresh replaces this reference with the list getAllDevices returns rather than
     * changing it in place, so after the first refresh its type follows the subclass's list.
     */
    protected List<DistributedDeviceInfo> mDeviceList = new CopyOnWriteArrayList();

    /**
     * Filled by resolveLocalDeviceInfo and by subclass device reloads; no code in this class
     * removes entries, so ids of devices that went offline keep their type.
     */
    protected Map<String, Integer> mDeviceTypeMap = new HashMap(0);

    /**
     * An empty string means not yet resolved; getLocalDeviceId resolves again whenever it sees it
     * empty.
     */
    protected String mLocalDeviceId = "";

    protected String mLocalDeviceName = "";

    protected DeviceManager mDeviceManager = new DeviceManager(GalleryUtils.getContext(), new DeviceServiceConnection());

    /**
     * Set true only at the end of onDeviceServiceConnected and false on disconnect;
     * bindDeviceService uses it to skip binding.
     */
    private boolean mIsDeviceServiceConnected = false;

    /**
     * A plain HashSet, read and written only through the synchronized accessors below.
     */
    private Set<String> mNameChangedDeviceSet = new HashSet(0);

    private Set<String> mConnectionChangedDeviceSet = new CopyOnWriteArraySet();

    /**
     * Read only by isAbleToCloseConnection; starts true.
     */
    private boolean mCloseEnable = true;

    /**
     * A null list and an empty list both count as no remote device.
     */
    public boolean isRemoteDeviceAvailable() {
        if (mDeviceList != null && mDeviceList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Registers the listener, enables monitoring, sets the request flag and starts discovery. A
     * failure is reported with last argument 0 (disconnect uses 1), but the list is still reloaded
     * and the service still marked connected, so a failed registration does not lead to a rebind.
     */
    public void onDeviceServiceConnected() {
        int eCode;
        LOG.i("device service onServiceConnected");
        try {
            registerDeviceChangeListener();
            mDeviceManager.deviceMonitorEnable(true);
            mDeviceManager.setRequestFlag(true);
            mDeviceManager.startDiscovery();
        } catch (SecurityException e) {
            LOG.e("device manager SecurityException");
            eCode = 1000;
            DftUtils.getInstance().reportDeviceError(new DeviceListenerRegisterError(950013003, eCode, 0));
        } catch (Exception e2) {
            LOG.e("device manager Exception");
            eCode = 1002;
            DftUtils.getInstance().reportDeviceError(new DeviceListenerRegisterError(950013003, eCode, 0));
        }
        // The list and local info are refreshed before listeners are notified, so they read fresh
        // data; the connected flag is set last.
        this.mDeviceList = getAllDevices();
        resolveLocalDeviceInfo();
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().onDeviceChanged();
        this.mIsDeviceServiceConnected = true;
    }

    public void registerDeviceChangeListener() {
    }

    abstract List<DistributedDeviceInfo> getAllDevices();

    /**
     * Undoes the connect steps in reverse order, then clears local info. If the share switch is
     * on, it rebinds with isRetryTask true, so no bind timeout is started; the flag was already
     * cleared, so the bind really happens.
     */
    public void onDeviceServiceDisconnected() {
        int eCode;
        LOG.i("device service onServiceDisconnected");
        try {
            this.mDeviceManager.setRequestFlag(false);
            this.mDeviceManager.deviceMonitorEnable(false);
            unRegisterDeviceChangeListener();
        } catch (SecurityException e) {
            LOG.e("device manager SecurityException");
            eCode = 1000;
            DftUtils.getInstance().reportDeviceError(new DeviceListenerRegisterError(950013003, eCode, 1));
        } catch (Exception e2) {
            LOG.e("device manager Exception");
            eCode = 1002;
            DftUtils.getInstance().reportDeviceError(new DeviceListenerRegisterError(950013003, eCode, 1));
        }
        this.mIsDeviceServiceConnected = false;
        clearNearbyDeviceInfo();
        if (DistributedShareSwitchUtils.isSwitchOn()) {
            LOG.i("rebind device monitor");
            bindDeviceService(true);
        }
    }

    public void clearDataDeviceInfo() {
    }

    public void clearNearbyDeviceInfo() {
    }

    /**
     * Only the local id triggers a full reload. Other ids go to refreshDevicesInfoByDeviceId,
     * which does nothing in this class and in the nearby subclass.
     */
    public void onDeviceOnline(String deviceId) {
        LOG.i("onDeviceOnline deviceId:" + deviceId);
        if (TextUtils.isEmpty(deviceId)) {
            LOG.i("onDeviceOnline deviceId is null");
            return;
        } else if (deviceId.equals(DistributedDeviceFactory.getInstance().getLocalDeviceId())) {
            this.mDeviceList = getAllDevices();
        } else {
            refreshDevicesInfoByDeviceId(deviceId);
        }
        // With no remote device cached, only the SDK holder hears of it. Monitor listeners get no
        // count, and the download reset and re-initialisation below are skipped.
        if (!isRemoteDeviceAvailable()) {
            LOG.i(NULL_DEVICE);
            DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().onDeviceChanged();
            return;
        }
        // Each online event that leaves at least one device resets the album cover download state,
        // announces the count and re-initialises the distributed environment.
        DistributedThumbAutoDownloadUtils.resetAlbumCoverDownloaded();
        int deviceSize = this.mDeviceList.size();
        LOG.i("onDeviceOnline size:" + deviceSize);
        notifyDeviceCountChanged(deviceSize);
        DistributedDataSdkHelper.getsInstance().resetDistributedInitState();
        DistributedDataSdkHelper.getsInstance().initDistributedEnvironment(true);
    }

    public void refreshDevicesInfoByDeviceId(String deviceId) {
    }

    /**
     * Reacts only when a device that was cached before the refresh is gone after it. For example,
     * before {A,B,C} and after {A,C} leaves {B}, so the code goes on; if nothing disappeared it
     * returns silently. Newly appearing ids are ignored.
     */
    public void onDeviceOffline(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            LOG.i("onDeviceOffline deviceId is null");
            return;
        }
        Set<String> beforeSet = new HashSet(this.mDeviceList.size());
        for (DistributedDeviceInfo info : this.mDeviceList) {
            beforeSet.add(info.getDeviceId());
        }
        if (deviceId.equals(DistributedDeviceFactory.getInstance().getLocalDeviceId())) {
            this.mDeviceList = getAllDevices();
        } else {
            refreshDevicesInfoByDeviceId(deviceId);
        }
        for (DistributedDeviceInfo info2 : this.mDeviceList) {
            beforeSet.remove(info2.getDeviceId());
        }
        if (beforeSet.size() == 0) {
            return;
        }
        // Resets the flag for the id in the event, not for each id that vanished.
        DistributedThumbAutoDownloadUtils.resetThumbAutoDownloadFlag(deviceId);
        if (isRemoteDeviceAvailable()) {
            DeviceConnectHelper.getInstance().correctAnimatorMap();
            notifyDeviceCountChanged(this.mDeviceList.size());
            return;
        }
        // When no remote device remains, listeners get 0 and the animator map is not corrected.
        notifyDeviceCountChanged(0);
    }

    /**
     * Each monitor listener gets the count first, then the SDK holder is told once.
     */
    private void notifyDeviceCountChanged(int deviceCount) {
        for (DistributedDeviceMonitorListener listener : DistributedDataSdkHelper.getsInstance().getDeviceMonitorListener()) {
            listener.onListDevices(deviceCount);
        }
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().onDeviceChanged();
    }

    /**
     * Does not reload the list; it records the id and announces the current cached size again.
     */
    public void onDeviceConnectionChanged(String deviceId) {
        addConnectionChangedDevice(deviceId);
        notifyDeviceCountChanged(this.mDeviceList.size());
    }

    /**
     * Reloads the whole list before marking the id, so listeners see the new name.
     */
    public void onDeviceNameChange(String deviceId) {
        this.mDeviceList = getAllDevices();
        addNameChangedDevice(deviceId);
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().onDeviceChanged();
    }

    /**
     * When isRetryTask is false, a bind timeout is started through the trigger; the disconnect
     * path passes true to skip it.
     */
    public void bindDeviceService(boolean isRetryTask) {
        if (this.mIsDeviceServiceConnected) {
            LOG.i("device service no need rebind");
            return;
        }
        this.mDeviceManager.bindDevMonitor();
        if (!isRetryTask) {
            DistributedInterfaceTrigger.getsInstance().triggerDeviceBindTimeOut();
        }
    }

    public void setCapabilityEnabled(String deviceId, boolean enable) {
    }

    public int closeP2pConnection(String deviceId) {
        return 0;
    }

    public int openP2pConnection(String deviceId) {
        return 0;
    }

    public void openP2pConnectionBack(String deviceId) {
    }

    /**
     * The base default treats every id as connected.
     */
    public boolean isDeviceConnected(String deviceId) {
        return true;
    }

    /**
     * Runs only when the cache has no remote device. Unlike the connect path, it does not register
     * the listener, and exceptions from the device manager reach the caller.
     */
    public void startDiscovery() {
        if (!isRemoteDeviceAvailable()) {
            this.mDeviceManager.deviceMonitorEnable(true);
            this.mDeviceManager.setRequestFlag(true);
            this.mDeviceManager.startDiscovery();
        }
    }

    /**
     * If resolution fails or finds nothing, this still returns the empty string.
     */
    public String getLocalDeviceId() {
        if (TextUtils.isEmpty(this.mLocalDeviceId)) {
            resolveLocalDeviceInfo();
        }
        return this.mLocalDeviceId;
    }

    /**
     * Not resolved lazily; stays empty until resolveLocalDeviceInfo succeeds.
     */
    public String getLocalDeviceName() {
        return this.mLocalDeviceName;
    }

    public boolean isDeviceServiceConnected() {
        return this.mIsDeviceServiceConnected;
    }

    public void unRegisterDeviceChangeListener() {
    }

    /**
     * Needs at least one cached remote device even when deviceId is the local one. An unknown id
     * has type -1, which gives false.
     */
    public boolean isHomeDevice(String deviceId) {
        boolean isHome = false;
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        if (!isRemoteDeviceAvailable()) {
            return false;
        }
        if (getDeviceType(deviceId) == 2) {
            isHome = true;
        }
        return isHome;
    }

    /**
     * Any id not in the map, including null, gives -1.
     */
    public int getDeviceType(String deviceId) {
        if (this.mDeviceTypeMap.containsKey(deviceId)) {
            return this.mDeviceTypeMap.get(deviceId).intValue();
        }
        return -1;
    }

    public int getLocalDeviceType() {
        return getDeviceType(getLocalDeviceId());
    }

    /**
     * Returns a fixed-size list, so add and remove throw UnsupportedOperationException. Order
     * follows HashMap iteration, and a type repeats once for each device that has it.
     */
    public List<Integer> getDeviceTypeList() {
        return Arrays.asList(this.mDeviceTypeMap.values().toArray(new Integer[0]));
    }

    /**
     * A copy, so changes made by the caller do not touch the cache.
     */
    public List<DistributedDeviceInfo> getDeviceList() {
        if (this.mDeviceList == null) {
            return new ArrayList(0);
        }
        return new ArrayList(this.mDeviceList);
    }

    /**
     * Iterates the live field without the null check that getDeviceList makes.
     */
    public List<DistributedDeviceInfo> getHM20DeviceList() {
        ArrayList<DistributedDeviceInfo> deviceList = new ArrayList();
        for (DistributedDeviceInfo mDistributedDeviceInfo : this.mDeviceList) {
            if (mDistributedDeviceInfo.isIsSupportPullData()) {
                deviceList.add(mDistributedDeviceInfo);
            }
        }
        return deviceList;
    }

    /**
     * Only a present result updates the id, name and type entry. An empty result or an exception
     * keeps the previous values, and the trace section is always closed.
     */
    protected void resolveLocalDeviceInfo() {
        TraceControllerUtils.beginSection("SDKHelper.getLocalDevice");
        try {
            Optional<DistributedDeviceInfo> dataDevice = getLocalDeviceInfo();
            if (dataDevice.isPresent()) {
                DistributedDeviceInfo device = dataDevice.get();
                this.mLocalDeviceId = device.getDeviceId();
                this.mLocalDeviceName = device.getDeviceName();
                this.mDeviceTypeMap.put(device.getDeviceId(), DistributedConstant.getDeviceType(device.getDeviceType()));
            }
        } catch (SecurityException e) {
            LOG.e("getLocalDeviceId SecurityException");
        } catch (Exception e2) {
            LOG.e("getLocalDeviceId Exception");
        } finally {
            TraceControllerUtils.endSection();
        }
    }

    abstract Optional<DistributedDeviceInfo> getLocalDeviceInfo();

    /**
     * An errorCode of -1 means nothing to report. An exception reports 1000 or 1002 and returns. A
     * negative result maps to 1005: result -3 reports 1005, while result 0 reports nothing.
     */
    public void flushDevices(String nodeId) {
        int errorCode = -1;
        int result;
        try {
            long startTime = System.currentTimeMillis();
            result = this.mDeviceManager.flushDevice(nodeId, false);
            LOG.i("flush device id: " + nodeId + ", cost " + (System.currentTimeMillis() - startTime));
        } catch (SecurityException e) {
            LOG.e("flushDevices SecurityException");
            errorCode = 1000;
            DftUtils.getInstance().reportDeviceError(new DistributedError(950013002, errorCode));
            return;
        } catch (Exception e2) {
            LOG.e("flushDevices Exception");
            errorCode = 1002;
            DftUtils.getInstance().reportDeviceError(new DistributedError(950013002, errorCode));
            return;
        }
        if (result < 0) {
            errorCode = 1005;
        }
        if (errorCode > -1) {
            DftUtils.getInstance().reportDeviceError(new DistributedError(950013002, errorCode));
        }
    }

    /**
     * Callers check here, then clear the mark with removeNameChangedDevice.
     */
    public synchronized boolean isDeviceNameChanged(String deviceId) {
        return this.mNameChangedDeviceSet.contains(deviceId);
    }

    protected synchronized void addNameChangedDevice(String deviceId) {
        this.mNameChangedDeviceSet.add(deviceId);
    }

    public synchronized void removeNameChangedDevice(String deviceId) {
        this.mNameChangedDeviceSet.remove(deviceId);
    }

    /**
     * Once the local id is recorded, every id counts as changed. getLocalDeviceId may run
     * resolveLocalDeviceInfo while this lock is held.
     */
    public synchronized boolean isDeviceConnectionChanged(String deviceId) {
        if (this.mConnectionChangedDeviceSet.contains(getLocalDeviceId())) {
            return true;
        }
        return this.mConnectionChangedDeviceSet.contains(deviceId);
    }

    protected synchronized void addConnectionChangedDevice(String deviceId) {
        this.mConnectionChangedDeviceSet.add(deviceId);
    }

    public synchronized void removeConnectionChangedDevice(String deviceId) {
        this.mConnectionChangedDeviceSet.remove(deviceId);
    }

    /**
     * With the base getConnectedDevice this list is empty, so nothing happens. The return codes of
     * closeP2pConnection are ignored.
     */
    public void closeAllP2pConnection() {
        List<String> deviceIds = getConnectedDevice();
        if (ListUtil.isEmpty(deviceIds)) {
            return;
        }
        for (String deviceId : deviceIds) {
            closeP2pConnection(deviceId);
        }
    }

    /**
     * Decided only by the cached list, not by any connection state.
     */
    public boolean isContainConnectedDevice() {
        return !ListUtil.isEmpty(this.mDeviceList);
    }

    public List<String> getConnectedDevice() {
        return new ArrayList(0);
    }

    public boolean isManualDisConnect(String deviceId) {
        return false;
    }

    public void setCloseConnectionEnable(boolean enable) {
        this.mCloseEnable = enable;
    }

    public void registerDeviceChangeCallback() {
    }

    public void unRegisterDeviceChangeCallback() {
    }

    public boolean isAbleToCloseConnection() {
        return this.mCloseEnable;
    }

    public void registerP2pConnectionCallback() {
    }

    public int removeP2pConnection(String ip) {
        return 0;
    }

    /**
     * Asks the device manager on every call; nothing is cached.
     */
    public String transformDeviceId(String nodeId) {
        return this.mDeviceManager.getUdidByNodeId(nodeId);
    }
}
