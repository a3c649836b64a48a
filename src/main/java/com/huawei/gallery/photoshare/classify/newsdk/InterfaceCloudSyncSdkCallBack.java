package com.huawei.gallery.photoshare.classify.newsdk;

import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.ReportUpdateResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.exception.SyncAplicationException;
import com.huawei.android.hicloud.sync.logic.SyncProcessAdapter;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.List;
import java.util.Map;

/**
 * Bridges the cloud sync SDK callbacks to gallery code. Each per-dataType callback logs the
 * dataType and then forwards its arguments unchanged to the DispatchSyncOperation singleton.
 * Whatever that returns goes back to the SDK as is.
 */
public class InterfaceCloudSyncSdkCallBack extends SyncProcessAdapter {

    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudFaceTag("InterfaceCloudSyncSdkCallBack"));

    /**
     * Query all LocalId list from gallerylocal database.
     *
     * @param dataType which datatype you want to get local id.
     * @return all LocalId list of gallerylocal database.
     */
    @Override
    public List<LocalId> queryLocalIds(String dataType, int type) throws SyncAplicationException {
        LOG.i("queryLocalIds dataType=" + dataType);
        return DispatchSyncOperation.getInstance().queryLocalIds(dataType);
    }

    /**
     * Query all LocalId and some attribute by dataId, which data id in localIds list,
     * from gallerylocal database.
     *
     * @param dataType which datatype you want to get data.
     * @return all QueryResult list of gallerylocal database.
     */
    @Override
    public List<QueryResult> dataQueryByID(String dataType, List<String> localIds) throws SyncAplicationException {
        LOG.i("dataQueryByID dataType=" + dataType);
        return DispatchSyncOperation.getInstance().dataQueryByIds(dataType, localIds);
    }

    /**
     * Insert the data which are download from cloudsync process into gallerylocal database.
     * Update the data which are download from cloudsync process in gallerylocal database.
     *
     * @param dataType which datatype you want to insert or update.
     * @param insertData the data list which need insert.
     * @param updateData the data list which need update.
     * @return UpdateResult list.
     */
    @Override
    public List<UpdateResult> updateStructData(String dataType, List<SyncData> insertData, List<SyncData> updateData)
            throws SyncAplicationException {
        LOG.i("updateStructData dataType=" + dataType);
        return DispatchSyncOperation.getInstance().updateStructData(dataType, insertData, updateData);
    }

    /**
     * update upload result and syncfinish flag to gallerylocal database when sync end.
     *
     * @param dataType which datatype in synclog database.
     * @return void.
     */
    @Override
    public void updateSyncResult(String dataType, List<SyncData> uploadSuccessData,
            List<SyncData> uploadFailedData, List<String> needDeleteId, Map<Integer, List<String>> uploadFailedMap)
                    throws SyncAplicationException {
        LOG.i("updateSyncResult dataType=" + dataType);
        DispatchSyncOperation.getInstance().updateSyncResult(dataType, uploadSuccessData, uploadFailedData,
              needDeleteId, uploadFailedMap);
    }

    /**
     * Delete the data on cloud when cloudsyncsdk delete the data on local.
     *
     * @param dataType which datatype you want to delete.
     * @param localIds the data list which need delete.
     * @return the candidate data list which need be deleted.
     */
    @Override
    public List<String> deleteData(String dataType, List<String> localIds) throws SyncAplicationException {
        // A null list is logged with an empty size but is still forwarded as null. The dispatcher
        // therefore has to handle a null localIds list itself.
        LOG.i("deleteData dataType=" + dataType + " size=" + (null == localIds ? "" : localIds.size()));
        return DispatchSyncOperation.getInstance().deleteData(dataType, localIds);
    }

    /**
     * count download data go to cloudsyncsdk.
     *
     * @param dataType which datatype in synclog database.
     * @param countMap download data count save in map.
     * @return void.
     */
    @Override
    public void onDownloadSyncStart(String dataType, Map<String, Integer> countMap) throws SyncAplicationException {
        // Return before logging: the log line below calls countMap.get, which would throw on a
        // null map. It also keeps a null map from ever being passed to the dispatcher.
        if (null == countMap) {
            LOG.e("in onDownloadSyncStart : map is null");
            return;
        }
        // Missing keys print as "null" here, because map lookups are concatenated straight into
        // the string. For example, a map holding only cadd=3 logs "CLOUD_MODIFY is null".
        LOG.i("onDownloadSyncStart dataType=" + dataType + " CLOUD_ADD is " + countMap.get("cadd")
                + " CLOUD_MODIFY is " + countMap.get("cmod") + " CLOUD_DELETE is "
                + countMap.get("cdel"));
        DispatchSyncOperation.getInstance().onDownloadSyncStart(dataType, countMap);
    }

    /**
     * Notify upload and download processes has been started
     * when called start sync by app manually.
     *
     * @param dataType which datatype you want to insert or update.
     * @return void.
     */
    @Override
    public void onUploadSyncStart(String dataType) throws SyncAplicationException {
        LOG.i("onUploadSyncStart dataType=" + dataType);
        DispatchSyncOperation.getInstance().onUploadSyncStart(dataType);
    }

    /**
     * Notify upload and download processes has been finished
     * successfully when called start sync by app manually.
     *
     * @param dataType which datatype you want to insert or update.
     * @param resultCode the sync result code.
     * @return void.
     */
    @Override
    public void onDataSyncEnd(String dataType, int resultCode) throws SyncAplicationException {
        LOG.i("onDataSyncEnd dataType=" + dataType + " resultCode=" + resultCode);
        DispatchSyncOperation.getInstance().onDataSyncEnd(dataType, resultCode);
    }

    /**
     * Notify the cloudsyncsdk sync process ends.
     *
     * @return void.
     */
    @Override
    public void onSyncEnd() {
        LOG.i("onSyncEnd");
        // This end-of-sync notice carries no dataType and skips the dispatcher. It fires once for
        // the whole SDK sync process, separately from the per-dataType onDataSyncEnd.
        CloudSyncSdkSyncHelper.onClassifySyncEnd();
    }

    /**
     * Notify cloudsyncsdk that hicloud version low than expected version.
     *
     * @param verNum current hicloud version num.
     * @return void.
     */
    @Override
    public void hiCloudVersionTooLow(int verNum) {
        LOG.e("hiCloudVersionTooLow version=" + verNum);
        // This callback has no dataType, so the helper is updated directly rather than through the
        // dispatcher.
        CloudSyncSdkHelper.setSyncSwitchOnAndVersionMatch(-1);
    }

    /**
     * Don't need to override this function if Gallery only deals with the case of struct data,
     * because the default return value is no data.
     *
     * @return ReportUpdateResult array which is UpdateStatus & LocalId.
     */
    @Override
    public List<ReportUpdateResult> getUpdateDataResults() throws SyncAplicationException {
        // Returns null rather than an empty list, so the SDK receives no report results from this
        // override.
        return null;
    }

    /**
     * Don't need to override this function if Gallery only deals with the case of struct data,
     * because nothing will do.
     *
     * @param type which datatype you want to insert or update.
     * @param fileList the file list which need down successfully.
     * @param noFileList the file list which need down failed.
     * @param cursors the map of the callback-cursor for update data in system.
     * @param isFinished indicate the project has been completed or not.
     * @param totalUnstruct how many unstruct data need to update.
     */
    @Override
    public void onUnstructDataDownloadEnd(String type, List<UnstructData> fileList,
            List<UnstructData> noFileList, Map<Integer, List<String>> cursors,
            boolean isFinished, int totalUnstruct) throws SyncAplicationException {
        // do nothing
    }

}
