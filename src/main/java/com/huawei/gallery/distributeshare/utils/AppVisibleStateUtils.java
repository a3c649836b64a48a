/*
 * Publishes this app's visibility (INVISIBLE or VISIBLE) as a shared-data entry through the
 * distributed data SDK, and reads the same entry from peer devices. A process-wide singleton
 * caches the last state that was published. If the SDK is not yet initialised, the state is parked
 * in mPendingState, and updatePendingState() replays it later. The two query methods each start
 * from a device list and drop any device whose shared entry reports a false flag.
 */
package com.huawei.gallery.distributeshare.utils;

import com.android.gallery3d.util.LogTags;
import com.huawei.distributed.data.client.DistributedDataStatus;
import com.huawei.distributed.data.client.OperationType;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.distributeshare.DistributedDataApAccelerateHelper;
import com.huawei.gallery.distributeshare.DistributedDataPackage;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.device.DistributedDeviceInfo;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppVisibleStateUtils {
    public static final String VISIBLE_STATE = "visibleState";

    public static final int INVISIBLE = 0;

    public static final int VISIBLE = 1;

    private static final MyPrinter LOG =
            new MyPrinter(LogTags.getDistributeSharedTag("VisibleState"));

    /**
     * Guards mPendingState separately from the instance monitor, so updatePendingState can read it
     * without holding the singleton's lock.
     */
    private static final Object LOCK = new Object();

    private static final int INVALID = -1;

    private static AppVisibleStateUtils sInstance = null;

    /**
     * Set only when the SDK reports no failures. A failed publish is therefore sent again on the
     * next call, even if the state is the same.
     */
    private int mAppVisibleState = INVALID;

    private int mPendingState = INVALID;

    private AppVisibleStateUtils() {
    }

    public static synchronized AppVisibleStateUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AppVisibleStateUtils();
        }

        return sInstance;
    }

    public synchronized void updateAppVisibleState(int state) {
        if (!DistributeSharePolicy.isSupportDistributeShare()) {
            LOG.i("updateAppVisibleState fail by not support distributed");
            return;
        }
        int appVisibleState = mAppVisibleState;
        // Example: with 1 cached, another call with 1 does nothing; with INVALID cached, any state
        // is sent.
        if (appVisibleState == INVALID || state != appVisibleState) {
            synchronized (LOCK) {
                if (!DistributedDataSdkHelper.getsInstance().isInited()) {
                    mPendingState = state;
                    LOG.i("updateAppVisibleState fail by not inited, pending "
                            + mPendingState);
                    return;
                }
                // Cleared before publishing, so a later updatePendingState call does not replay a
                // state that is already being sent.
                mPendingState = INVALID;
            }
            SharedData oneSharedData = new SharedData();
            oneSharedData.put("key", VISIBLE_STATE);
            oneSharedData.put(VISIBLE_STATE, state);
            oneSharedData.put("meta_type", 2);
            oneSharedData.put("supportPullData", !ProductShape.isHomeVision());

            List<SharedData> sharedDatas = new ArrayList<>(0);
            sharedDatas.add(oneSharedData);

            Map<SharedData, DistributedDataStatus> results = DistributedDataSdkHelper.getsInstance()
                    .updateSharedData(sharedDatas, OperationType.UPDATE).orElse(null);
            // The result map holds failed entries, so an empty map means the publish succeeded.
            LOG.i("updateAppVisibleState " + state
                    + (results == null ? " null results" : " fail results " + results.size()));
            if (results != null && results.isEmpty()) {
                mAppVisibleState = state;
                DistributedDataSdkHelper.getsInstance().pushSharedData(true);
            }

            // Pulling happens on every VISIBLE call that reaches here, whatever the publish
            // result. Each known device's visibleState package is also requested through the
            // accelerate helper.
            if (state == VISIBLE) {
                DistributedDataSdkHelper.getsInstance().pullSharedData();
                List<DistributedDeviceInfo> deviceInfoList = DistributedDeviceFactory
                        .getInstance().getDeviceList();
                for (DistributedDeviceInfo deviceInfo : deviceInfoList) {
                    DistributedDataApAccelerateHelper.getsInstance().pullData(
                            DistributedDataPackage.getStatusPackage(deviceInfo.getDeviceId(),
                                    VISIBLE_STATE));
                }
            }
        }
    }

    /**
     * Reads the pending state under LOCK but calls updateAppVisibleState outside it. If the SDK is
     * still not initialised, the state is simply parked again.
     */
    public void updatePendingState() {
        int pendingState;
        synchronized (LOCK) {
            pendingState = mPendingState;
            if (pendingState == INVALID) {
                return;
            }
        }
        updateAppVisibleState(pendingState);
    }

    /**
     * Returns connected devices minus any device with a visibleState entry that reads false. A
     * connected device that has published no entry counts as visible.
     */
    public List<String> getVisibleDeviceList() {

        List<String> connectedDeviceList = new ArrayList<>(0);
        List<DistributedDeviceInfo> deviceInfoList =
                DistributedDeviceFactory.getInstance().getDeviceList();
        for (DistributedDeviceInfo deviceInfo : deviceInfoList) {
            if (DistributedDeviceFactory.getInstance().isDeviceConnected(deviceInfo.getDeviceId())) {
                connectedDeviceList.add(deviceInfo.getDeviceId());
            }
        }

        Set<String> offlineDeviceList = new HashSet<>(0);
        for (DistributedDeviceInfo deviceInfo : deviceInfoList) {
            for (SharedData sharedData : DistributedDataSdkHelper.getsInstance()
                    .querySharedData(deviceInfo.getDeviceId(), VISIBLE_STATE)) {
                if (!sharedData.getAsBoolean(VISIBLE_STATE)) {
                    offlineDeviceList.add(deviceInfo.getDeviceId());
                }
            }
        }

        connectedDeviceList.removeAll(offlineDeviceList);
        LOG.i("getVisibleDeviceList :" + connectedDeviceList.toString());
        return connectedDeviceList;
    }

    /**
     * Starts from every known device, connected or not, and drops any device whose entry lacks a
     * true supportPullData. A device with no entry at all stays in the list.
     */
    public List<String> getApAcceleratedDeviceList() {
        List<String> apAcceleratedDeviceList = new ArrayList<>();
        List<DistributedDeviceInfo> deviceInfoList =
                DistributedDeviceFactory.getInstance().getDeviceList();
        for (DistributedDeviceInfo deviceInfo : deviceInfoList) {
            apAcceleratedDeviceList.add(deviceInfo.getDeviceId());
        }

        Set<String> offlineDeviceList = new HashSet<>(0);
        for (DistributedDeviceInfo deviceInfo : deviceInfoList) {
            for (SharedData sharedData : DistributedDataSdkHelper
                    .getsInstance().querySharedData(deviceInfo.getDeviceId(), VISIBLE_STATE)) {
                Boolean isSupportApAccelerated = sharedData.getAsBoolean("supportPullData");
                if (isSupportApAccelerated == null || !isSupportApAccelerated) {
                    offlineDeviceList.add(deviceInfo.getDeviceId());
                }
            }
        }
        apAcceleratedDeviceList.removeAll(offlineDeviceList);
        LOG.i("getApAcceleratedDeviceList :" + apAcceleratedDeviceList.toString());
        return apAcceleratedDeviceList;
    }
}
