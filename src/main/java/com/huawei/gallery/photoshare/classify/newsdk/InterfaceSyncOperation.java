package com.huawei.gallery.photoshare.classify.newsdk;

import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.exception.SyncAplicationException;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;

import java.util.List;
import java.util.Map;

/**
 * Per-handler counterpart of the SDK callbacks. It keeps the same operations but drops the
 * dataType argument. Only queryLocalIds declares SyncAplicationException, so implementations of
 * the other methods cannot throw that checked exception and must handle failures inside.
 */
public interface InterfaceSyncOperation {

    /**
     * Query all LocalId list from gallerylocal database.
     *
     * @return all LocalId list of gallerylocal database.
     */
     public List<LocalId> queryLocalIds() throws SyncAplicationException;

     /**
      * Query all LocalId and some attribute by dataId, which data id in localIds list,
      * from gallerylocal database.
      *
      * @return all QueryResult list of gallerylocal database.
      */
     public List<QueryResult> dataQueryByIds(List<String> localIds);

     /**
     * Insert the data which are download from cloudsync process into gallerylocal database.
     * Update the data which are download from cloudsync process in gallerylocal database.
     *
     * @param insertData the data list which need insert.
     * @param updateData the data list which need update.
     * @return UpdateResult list.
     */
     public List<UpdateResult> updateStructData(List<SyncData> insertData, List<SyncData> updateData);

     /**
     * update upload result and syncfinish flag to gallerylocal database when sync end.
     *
     * @return void.
     */
     public void updateSyncResult(List<SyncData> uploadSuccessData,
           List<SyncData> uploadFailedData, List<String> needDeleteId, Map<Integer, List<String>> uploadFailedMap);

     /**
     * Delete the data on cloud when cloudsyncsdk delete the data on local.
     *
     * @param localIds the data list which need delete.
     * @return the candidate data list which need be deleted.
     */
     public List<String> deleteData(List<String> localIds);

    /**
     * count download data go to cloudsyncsdk.
     *
     * @param countMap download data count save in map.
     * @return void.
     */
    public void onDownloadSyncStart(Map<String, Integer> countMap);

    /**
     * Notify upload and download processes has been started
     * when called start sync by app manually.
     *
     * @return void.
     */
    public void onUploadSyncStart();

    /**
     * Notify upload and download processes has been finished successfully when called start sync by app manually.
     *
     * @param resultCode the sync result code.
     * @return void.
     */
    public void onDataSyncEnd(int resultCode);
}
