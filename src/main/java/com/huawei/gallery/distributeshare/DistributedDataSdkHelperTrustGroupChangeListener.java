/*
 * Reacts to trust-group changes by keeping the helper's group id and distributed data in step.
 * Member joins and exits are only logged. Creating a group with a non-empty id records it,
 * registers the data listener, and applies the saved capability setting. It also refreshes the
 * pending visibility state, clears data left by a different earlier group, and starts the sync
 * service. Removing a group clears the stored id, removes and resets that group's data, and
 * unregisters the data listener.
 */
package com.huawei.gallery.distributeshare;

import android.text.TextUtils;

import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.settings.SettingsUtils;
import com.huawei.gallery.distributeshare.utils.AppVisibleStateUtils;
import com.huawei.gallery.distributeshare.utils.SharedPreferenceUtils;
import com.huawei.hwddmp.GroupManager;

import java.util.List;

class DistributedDataSdkHelperTrustGroupChangeListener implements GroupManager.ITrustGroupChangeListenerSdk {
    final DistributedDataSdkHelper sdkHelper;

    DistributedDataSdkHelperTrustGroupChangeListener(DistributedDataSdkHelper sdkHelper) {
        this.sdkHelper = sdkHelper;
    }

    public void onMemberAddedIn(String id, int joinType, List<String> deviceList) {
        DistributedDataSdkHelper.LOG.i("onMemberAddedIn   " + id + ", groupType:" + joinType + ", " + deviceList.toString());
    }

    public void onMemberExit(String id, int authFormId, List<String> deviceList) {
        DistributedDataSdkHelper.LOG.i("onMemberExit   " + id + ", groupType:" + authFormId + ", " + deviceList.toString());
    }

    public void onGroupCreate(String id, int groupType) {
        DistributedDataSdkHelper.LOG.i("onGroupCreate   " + id + ", groupType:" + groupType);
        if (!TextUtils.isEmpty(id)) {
            String lastGroupId = this.sdkHelper.updateGroupId(id);
            DistributedInterfaceTrigger.getsInstance().triggerRegisterDataListener();
            DistributedDeviceFactory.getInstance().setCapabilityEnabled(this.sdkHelper.mGroupId,
                    SettingsUtils.getSharePreferenceValue(this.sdkHelper.getContext()));
            AppVisibleStateUtils.getInstance().updatePendingState();
            // Old data is dropped only if a previous id existed and differs, ignoring case. For
            // example, a previous "Ab" and a new "AB" keep their data.
            if (!(TextUtils.isEmpty(lastGroupId) || lastGroupId.equalsIgnoreCase(id))) {
                DistributedDataSdkHelper.LOG.i("last group " + lastGroupId + ", current group " + id);
                this.sdkHelper.removeDistributedData(lastGroupId, 1);
                DistributedDataSyncHelper.resetDistributedData();
            }
            // The sync service starts on every non-empty create, even when the group is unchanged.
            DistributedDataSyncService.startDistributedSyncService(this.sdkHelper.getContext());
        }
    }

    public void onGroupRemove(String id, int groupType) {
        DistributedDataSdkHelper.LOG.i("onGroupRemove   " + id + ", groupType:" + groupType);
        // The old id is kept before clearing, so removal still targets the group that was left.
        String tmpGroupId = this.sdkHelper.mGroupId;
        this.sdkHelper.mGroupId = "";
        // An empty string is persisted under "group_id" for the cleared group.
        SharedPreferenceUtils.setPreferenceValue("group_id", this.sdkHelper.mGroupId);
        this.sdkHelper.removeDistributedData(tmpGroupId, 1);
        DistributedDataSyncHelper.resetDistributedData();
        DistributedInterfaceTrigger.getsInstance().triggerUnRegisterDataListener();
    }
}
