/*
 * Stand-in for the cloud sync SDK of the maker (com.huawei.android.hicloud.sync), which no
 * registry serves; the sync runs in the cloud drive app, which is not rebuilt.
 */
package com.huawei.android.hicloud.sync.logic;

import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.ReportUpdateResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.exception.SyncAplicationException;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.util.List;
import java.util.Map;

/**
 * What the sync SDK asks of the app during a sync of one data type: its local records, the storing
 * of cloud records, the results of the upload, and the start and end of each step.
 */
public interface SyncProcessInterface {
    List<LocalId> queryLocalIds(String dataType, int type) throws SyncAplicationException;

    List<QueryResult> dataQueryByID(String dataType, List<String> localIds) throws SyncAplicationException;

    List<UpdateResult> updateStructData(String dataType, List<SyncData> insertData, List<SyncData> updateData)
            throws SyncAplicationException;

    void updateSyncResult(String dataType, List<SyncData> uploadSuccessData, List<SyncData> uploadFailedData,
            List<String> needDeleteId, Map<Integer, List<String>> uploadFailedMap) throws SyncAplicationException;

    List<String> deleteData(String dataType, List<String> localIds) throws SyncAplicationException;

    void onDownloadSyncStart(String dataType, Map<String, Integer> countMap) throws SyncAplicationException;

    void onUploadSyncStart(String dataType) throws SyncAplicationException;

    void onDataSyncEnd(String dataType, int resultCode) throws SyncAplicationException;

    /**
     * The whole sync process ended, whatever its data types did.
     */
    void onSyncEnd();

    void hiCloudVersionTooLow(int verNum);

    List<ReportUpdateResult> getUpdateDataResults() throws SyncAplicationException;

    void onUnstructDataDownloadEnd(String type, List<UnstructData> fileList, List<UnstructData> noFileList,
            Map<Integer, List<String>> cursors, boolean isFinished, int totalUnstruct) throws SyncAplicationException;
}
