/*
 * Receives each callback of the cloud sync SDK and forwards it, with its data type, to the
 * `DispatchSyncOperation` singleton, logging every call on the way. Return values and
 * `SyncAplicationException`s from the dispatcher pass straight back to the SDK. Two callbacks
 * bypass the dispatcher: a version mismatch goes to `CloudSDKHelper`, and the end of the whole
 * sync goes to `CloudSDKSyncHelper`.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.exception.SyncAplicationException;
import com.huawei.android.hicloud.sync.logic.SyncProcessAdapter;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;
import com.huawei.gallery.util.MyPrinter;

import java.util.List;
import java.util.Map;

public class ICloudSDKCallBack extends SyncProcessAdapter {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudFaceTag("ICloudSDKCallBack"));

    /**
     * The `direction` argument is neither logged nor passed on, so the dispatcher picks its
     * handler by data type alone.
     */
    public List<LocalId> queryLocalIds(String dataType, int direction) throws SyncAplicationException {
        LOG.i("queryLocalIds dataType=" + dataType);
        return DispatchSyncOperation.getInstance().queryLocalIds(dataType);
    }

    public List<QueryResult> dataQueryByID(String dataType, List<String> idList) throws SyncAplicationException {
        LOG.i("dataQueryByID dataType=" + dataType);
        return DispatchSyncOperation.getInstance().dataQueryByID(dataType, idList);
    }

    public List<UpdateResult> updateStructData(String dataType, List<SyncData> structDataAddList, List<SyncData> structDataUpdateList) throws SyncAplicationException {
        LOG.i("updateStructData dataType=" + dataType);
        return DispatchSyncOperation.getInstance().updateStructData(dataType, structDataAddList, structDataUpdateList);
    }

    public void updateSyncResult(String dataType, List<SyncData> structDatAaddList, List<SyncData> structDataUpdateList, List<String> idListDelete, Map<Integer, List<String>> errorMap) throws SyncAplicationException {
        LOG.i("updateSyncResult dataType=" + dataType);
        DispatchSyncOperation.getInstance().updateSyncResult(dataType, structDatAaddList, structDataUpdateList, idListDelete, errorMap);
    }

    public List<String> deleteData(String dataType, List<String> idListDelete) throws SyncAplicationException {
        // A null delete list is logged with an empty size but is still forwarded unchanged, so the
        // receiving handler must cope with null.
        LOG.i("deleteData dataType=" + dataType + " size=" + (idListDelete == null ? "" : Integer.valueOf(idListDelete.size())));
        return DispatchSyncOperation.getInstance().deleteData(dataType, idListDelete);
    }

    public void hiCloudVersionTooLow(int version) {
        LOG.e("hiCloudVersionTooLow version=" + version);
        // Unlike the data callbacks, this one carries no data type; it passes -1 straight to
        // `CloudSDKHelper` instead of going through the dispatcher.
        CloudSDKHelper.setSyncSwitchOnAndVersionMatch(-1);
    }

    public List<Object> getUpdateDataResults() throws SyncAplicationException {
        return null;
    }

    public void onDownloadSyncStart(String dataType, Map<String, Integer> countData) throws SyncAplicationException {
        // With no count map the start event is dropped entirely, so the dispatcher is not told
        // that the download phase began for this data type.
        if (countData == null) {
            LOG.e("in onDownloadSyncStart : map is null");
            return;
        }
        // The counts are read under the keys `cadd`, `cmod` and `cdel`; a missing key yields null,
        // which `String.valueOf(Object)` logs as the text "null" instead of failing.
        LOG.i("onDownloadSyncStart dataType=" + dataType + " CLOUD_ADD is " + String.valueOf((Integer) countData.get("cadd")) + " CLOUD_MODIFY is " + String.valueOf((Integer) countData.get("cmod")) + " CLOUD_DELETE is " + String.valueOf((Integer) countData.get("cdel")));
        DispatchSyncOperation.getInstance().onDownloadSyncStart(dataType, countData);
    }

    public void onUploadSyncStart(String dataType) throws SyncAplicationException {
        LOG.i("onUploadSyncStart dataType=" + dataType);
        DispatchSyncOperation.getInstance().onUploadSyncStart(dataType);
    }

    public void onDataSyncEnd(String dataType, int resultCode) throws SyncAplicationException {
        LOG.i("onDataSyncEnd dataType=" + dataType + " resultCode=" + resultCode);
        DispatchSyncOperation.getInstance().onDataSyncEnd(dataType, resultCode);
    }

    public void onUnstructDataDownloadEnd(String dataType, List<UnstructData> cloudAndOrigUnstructDataList, List<UnstructData> updateUnstructDataList, Map<Integer, List<String>> errorMap, boolean hasMore, int resultCode) throws SyncAplicationException {
    }

    public void onSyncEnd() {
        LOG.i("onSyncEnd");
        // `onSyncEnd` has no data type, so it is reported once for the whole sync rather than
        // routed to a per-type handler.
        CloudSDKSyncHelper.onClassifySyncEnd();
    }
}
