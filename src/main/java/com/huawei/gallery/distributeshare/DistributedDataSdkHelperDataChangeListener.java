/*
 * Receives distributed data-change notifications and folds them into one data-type value. The
 * value starts from the file type's entry in DistributedDataSdkHelper.DATA_CHANGE_TYPE_MAP.
 * Inserted items, then deleted items, then updated items pass through the helper, and each step
 * feeds its result into the next. File type 0 is finished here with a single callback. Any other
 * file type hands its updates to the helper's dealWithUpdateList.
 */
package com.huawei.gallery.distributeshare;

import com.huawei.distributed.data.client.ChangedDataContent;
import com.huawei.distributed.data.client.IDataChangeListener;
import com.huawei.distributed.data.client.SharedData;

import java.util.List;

class DistributedDataSdkHelperDataChangeListener implements IDataChangeListener {
    final DistributedDataSdkHelper sdkHelper;

    DistributedDataSdkHelperDataChangeListener(DistributedDataSdkHelper sdkHelper) {
        this.sdkHelper = sdkHelper;
    }

    public void onDataChanged(int fileType, ChangedDataContent contents, int executedType, boolean result) {
        DistributedDataSdkHelper.LOG.i("onDataChanged fileType:" + fileType + " progress:" + executedType + ", result:"
                + result);
        // With no contents, the method returns before any helper call, so no callback is made.
        if (contents == null) {
            return;
        }
        // The type stays 0 unless the map knows fileType and the change succeeded, so a failed
        // result never seeds a type from the map.
        int dataType = 0;
        if (DistributedDataSdkHelper.DATA_CHANGE_TYPE_MAP.containsKey(Integer.valueOf(fileType)) && result) {
            dataType = DistributedDataSdkHelper.DATA_CHANGE_TYPE_MAP.get(Integer.valueOf(fileType))
                    .intValue();
        }
        List<SharedData> insertList = contents.getInsertedItems();
        // Inserts run before deletes, each taking the previous type; the boolean marks inserted
        // (true) versus deleted (false) items.
        dataType = this.sdkHelper.onDataChange(insertList, dataType, true);
        List<SharedData> deletedList = contents.getDeletedItems();
        dataType = this.sdkHelper.onDataChange(deletedList, dataType, false);
        List<SharedData> updatedList = contents.getUpdatedItems();
        // If the helper rejects the updated list, the type built from inserts and deletes is still
        // reported with empty strings.
        if (this.sdkHelper.isCollectionInvalid(updatedList)) {
            this.sdkHelper.onDataChangeCallback(dataType, "", "", "");
            return;
        }
        // For file type 0, each update's "key" string adjusts the type in turn, and a single
        // callback follows the loop.
        if (fileType == 0) {
            DistributedDataSdkHelper.LOG.i("update " + updatedList.size());
            for (SharedData sharedData : updatedList) {
                dataType = this.sdkHelper.updateDataType(dataType, sharedData.getAsString("key"));
                if (DistributedConstant.IS_DEBUG) {
                    DistributedDataSdkHelper.LOG.i(sharedData.get("key") + " : " + sharedData.toJson());
                }
            }
            this.sdkHelper.onDataChangeCallback(dataType, "", "", "");
        } else {
            this.sdkHelper.dealWithUpdateList(fileType, executedType, result, dataType, updatedList);
        }
    }
}
