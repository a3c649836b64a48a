/*
 * Keeps one shared-data record, keyed support_distributed_gallery, in step with the share switch,
 * so that its presence marks this device as supporting the distributed gallery.
 * initGallerySupportData compares whether the record exists for the local device with the switch,
 * and inserts or deletes it through updateSupportData; when the two already agree it only pushes
 * shared data. isSupportDistributedGallery answers the same presence question for any device id.
 */
package com.huawei.gallery.distributeshare.utils;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.distributed.data.client.DistributedDataStatus;
import com.huawei.distributed.data.client.OperationType;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.settings.SettingsUtils;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DistributedGallerySupportUtils {
    private static final MyPrinter LOG =
            new MyPrinter(LogTags.getDistributeSharedTag("Data_Support"));

    public static final String DISTRIBUTED_GALLERY_SUPPORT_KEY = "support_distributed_gallery";
    private static final String VALUE_KEY = "value";
    private static final int SUPPORT_VALUE = 1;

    private DistributedGallerySupportUtils() {

    }

    public static void initGallerySupportData() {
        // Nothing is queried or pushed when the policy disables distributed sharing.
        if (!DistributeSharePolicy.isSupportDistributeShare()) {
            LOG.i("not support distributed");
            return;
        }
        if (isSupportDistributedGallery(DistributedDeviceFactory.getInstance().getLocalDeviceId())) {
            LOG.i("local device support data inserted");
            // The record is present: deleting it when the switch is off, otherwise only pushing.
            if (!SettingsUtils.getSharePreferenceValue(GalleryUtils.getContext())) {
                LOG.i("delete support data by switch off");
                updateSupportData(OperationType.DELETE);
            } else {
                DistributedDataSdkHelper.getsInstance().pushSharedData(true);
            }
            return;
        }
        LOG.i("local device support data not inserted");
        // The record is absent: inserting it when the switch is on, otherwise only pushing.
        if (SettingsUtils.getSharePreferenceValue(GalleryUtils.getContext())) {
            LOG.i("insert support data by switch on");
            updateSupportData(OperationType.INSERT);
        } else {
            DistributedDataSdkHelper.getsInstance().pushSharedData(true);
        }
    }

    /**
     * Builds one record with meta_type 2 and value 1 and applies opType to it. Only an empty
     * status map counts as success; a missing result or any returned status logs a warning and
     * skips the push.
     */
    private static void updateSupportData(OperationType opType) {
        SharedData sharedData = new SharedData();
        sharedData.put("key", DISTRIBUTED_GALLERY_SUPPORT_KEY);
        sharedData.put("meta_type", 2);
        sharedData.put(VALUE_KEY, SUPPORT_VALUE);
        List<SharedData> load = new ArrayList<>(0);
        load.add(sharedData);
        Map<SharedData, DistributedDataStatus> map = DistributedDataSdkHelper.getsInstance()
                .updateSharedData(load, opType).orElse(null);
        if (map == null || !map.isEmpty()) {
            LOG.w("fail to update gallery support distributed data: " + opType);
            return;
        }
        LOG.i("update gallery support distributed data done: " + opType);
        // After a successful change, the push happens only while the main control switch is on.
        if (DistributedShareSwitchUtils.isMainControlSwitchOn()) {
            DistributedDataSdkHelper.getsInstance().pushSharedData(true);
        }
    }

    /**
     * A device counts as supporting the feature when any shared data comes back for the support
     * key, whatever its value.
     */
    public static boolean isSupportDistributedGallery(String deviceId) {
        boolean result = !DistributedDataSdkHelper.getsInstance()
                .querySharedData(deviceId, DISTRIBUTED_GALLERY_SUPPORT_KEY).isEmpty();
        LOG.i(deviceId + " supported :" + result);
        return result;
    }
}
