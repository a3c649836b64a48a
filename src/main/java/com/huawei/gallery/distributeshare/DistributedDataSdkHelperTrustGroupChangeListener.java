package com.huawei.gallery.distributeshare;

import android.text.TextUtils;

import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.settings.SettingsUtils;
import com.huawei.gallery.distributeshare.utils.AppVisibleStateUtils;
import com.huawei.gallery.distributeshare.utils.SharedPreferenceUtils;
import com.huawei.hwddmp.GroupManager;

import java.util.List;

class DistributedDataSdkHelper$6 implements GroupManager.ITrustGroupChangeListenerSdk {
    final /* synthetic */ DistributedDataSdkHelper this$0;

    DistributedDataSdkHelper$6(DistributedDataSdkHelper this$0) {
        this.this$0 = this$0;
    }

    public void onMemberAddedIn(String id, int joinType, List<String> deviceList) {
        DistributedDataSdkHelper.LOG.i("onMemberAddedIn   " + id + ", groupType:" + joinType + ", " + deviceList.toString());
    }

    public void onMemberExit(String id, int authFormId, List<String> deviceList) {
        DistributedDataSdkHelper.LOG.i("onMemberExit   " + id + ", groupType:" + authFormId + ", " + deviceList.toString());
    }

    public void onGroupCreate(String id, int groupType) {
        DistributedDataSdkHelper.LOG.i("onGroupCreate   " + id + ", groupType:" + groupType);
        // An empty id is ignored and changes no group state.
        if (!TextUtils.isEmpty(id)) {
            // Keeps the previous id so a switch to another group can be detected below.
            String lastGroupId = this.this$0.updateGroupId(id);
            DistributedInterfaceTrigger.getsInstance().triggerRegisterDataListener();
            DistributedDeviceFactory.getInstance().setCapabilityEnabled(this.this$0.mGroupId,
                    SettingsUtils.getSharePreferenceValue(this.this$0.getContext()));
            AppVisibleStateUtils.getInstance().updatePendingState();
            // Only a real switch, with an old id that differs ignoring case, drops the old group's
            // data and resets.
            if (!(TextUtils.isEmpty(lastGroupId) || lastGroupId.equalsIgnoreCase(id))) {
                DistributedDataSdkHelper.LOG.i("last group " + lastGroupId + ", current group " + id);
                this.this$0.removeDistributedData(lastGroupId, 1);
                DistributedDataSyncHelper.resetDistributedData();
            }
            DistributedDataSyncService.startDistributedSyncService(this.this$0.getContext());
        }
    }

    public void onGroupRemove(String id, int groupType) {
        DistributedDataSdkHelper.LOG.i("onGroupRemove   " + id + ", groupType:" + groupType);
        // Copy the id before clearing it, so the old group's data can still be removed.
        String tmpGroupId = this.this$0.mGroupId;
        this.this$0.mGroupId = "";
        SharedPreferenceUtils.setPreferenceValue("group_id", this.this$0.mGroupId);
        this.this$0.removeDistributedData(tmpGroupId, 1);
        DistributedDataSyncHelper.resetDistributedData();
        // Listeners are unregistered last, after the stored id and data are cleared.
        DistributedInterfaceTrigger.getsInstance().triggerUnRegisterDataListener();
    }
}
