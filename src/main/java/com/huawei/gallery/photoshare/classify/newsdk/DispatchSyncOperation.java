/*
 * Every public method takes the data type first and goes through findOperation, which logs an
 * unknown type under the calling method's name. On a miss, the methods that return a list give a
 * new empty ArrayList and the void ones do nothing more. The single instance is built when the
 * class loads, so both listeners exist before the first callback arrives.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.exception.SyncAplicationException;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Routes the cloud sync callbacks of the classify data to the listener of their data type: "face"
 * to the FaceSyncOperation, "atlastag" to the TagSyncOperation. The listeners are created once and
 * kept, so the state they gather during a sync (the modified portrait data and group tags) stays
 * readable after it. A callback for another data type is logged and answered with no data.
 */
public final class DispatchSyncOperation {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudFaceTag("DispatchSyncOperation"));
    /**
     * Created eagerly, so getInstance needs no lock and always returns this one object.
     */
    private static final DispatchSyncOperation INSTANCE = new DispatchSyncOperation();

    /**
     * Filled only in the constructor and never changed afterwards, so its keys are exactly "face"
     * and "atlastag".
     */
    private final Map<String, CloudSyncSdkCallbackListener> mOperations = new HashMap<>();

    private DispatchSyncOperation() {
        mOperations.put("face", new FaceSyncOperation());
        mOperations.put("atlastag", new TagSyncOperation());
    }

    public static DispatchSyncOperation getInstance() {
        return INSTANCE;
    }

    /**
     * The listener of a data type; empty for an unknown type.
     */
    public Optional<CloudSyncSdkCallbackListener> getSyncOperation(String dataType) {
        // A null type gives an empty result, the same as an unknown one, without asking the map.
        return Optional.ofNullable(dataType == null ? null : mOperations.get(dataType));
    }

    /**
     * The callback name is used only in the log line; the lookup is returned unchanged.
     */
    private Optional<CloudSyncSdkCallbackListener> findOperation(String dataType, String callback) {
        Optional<CloudSyncSdkCallbackListener> operation = getSyncOperation(dataType);
        if (!operation.isPresent()) {
            LOG.e(callback + " unknown dataType " + dataType);
        }
        return operation;
    }

    public List<LocalId> queryLocalIds(String dataType) throws SyncAplicationException {
        Optional<CloudSyncSdkCallbackListener> operation = findOperation(dataType, "queryLocalIds");
        // isPresent and get are used here instead of map because this call throws the checked
        // SyncAplicationException, which a lambda passed to Optional.map cannot throw.
        return operation.isPresent() ? operation.get().queryLocalIds() : new ArrayList<>();
    }

    public List<QueryResult> dataQueryByIds(String dataType, List<String> localIds) {
        // orElseGet builds a fresh mutable list for each miss, so a caller that fills it shares
        // nothing with other calls.
        return findOperation(dataType, "dataQueryByIds").map(operation -> operation.dataQueryByIds(localIds))
                .orElseGet(ArrayList::new);
    }

    public List<UpdateResult> updateStructData(String dataType, List<SyncData> insertData,
            List<SyncData> updateData) {
        return findOperation(dataType, "updateStructData")
                .map(operation -> operation.updateStructData(insertData, updateData)).orElseGet(ArrayList::new);
    }

    public void updateSyncResult(String dataType, List<SyncData> uploadSuccessData, List<SyncData> uploadFailedData,
            List<String> needDeleteId, Map<Integer, List<String>> uploadFailedMap) {
        // For an unknown type the sync result is dropped after the log line.
        findOperation(dataType, "updateSyncResult").ifPresent(operation -> operation
                .updateSyncResult(uploadSuccessData, uploadFailedData, needDeleteId, uploadFailedMap));
    }

    public List<String> deleteData(String dataType, List<String> localIds) {
        return findOperation(dataType, "deleteData").map(operation -> operation.deleteData(localIds))
                .orElseGet(ArrayList::new);
    }

    public void onDownloadSyncStart(String dataType, Map<String, Integer> countMap) {
        findOperation(dataType, "onDownloadSyncStart").ifPresent(operation -> operation.onDownloadSyncStart(countMap));
    }

    public void onUploadSyncStart(String dataType) {
        findOperation(dataType, "onUploadSyncStart").ifPresent(InterfaceSyncOperation::onUploadSyncStart);
    }

    public void onDataSyncEnd(String dataType, int resultCode) {
        findOperation(dataType, "onDataSyncEnd").ifPresent(operation -> operation.onDataSyncEnd(resultCode));
    }
}
