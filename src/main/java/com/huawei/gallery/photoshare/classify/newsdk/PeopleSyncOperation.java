/*
 * Merges people (face) records between the cloud sync SDK and the local GalleryFace table by
 * implementing the SDK callbacks, whose log prefixes number them 0 to 8. In the download phase,
 * updateStructData inserts or updates local faces from cloud additions and modifications, and
 * deleteData removes rows. In the upload phase, queryLocalIds and dataQueryByID supply local rows,
 * and updateSyncResult writes cloud GUIDs back and clears dirty values. Rows are matched either by
 * unique_id (the cloud GUID) or by _id (the local id), and a row's dirty value decides whether a
 * cloud change may overwrite it. onDataSyncEnd hands the result to the next listener and then
 * either restarts the sync or reports the transfer status.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.media.GalleryTagVersion;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.util.MyPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeopleSyncOperation extends CloudSDKCallbackListener{
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudFaceTag("PeopleSyncOperation"));

    @Override
    protected void startCloudSync(int scene) {
        LOG.i("0-startCloudSync order=" + scene);
        setProp("face");
    }

    @Override
    public void onDownloadSyncStart(Map<String, Integer> map) {
        LOG.i("1-onDownloadSyncStart");
    }

    @Override
    public List<UpdateResult> updateStructData(List<SyncData> cloudAdded, List<SyncData> cloudModified) {
        LOG.i("2-updateStructData cloudAdded size=" + (cloudAdded == null ? "" : cloudAdded.size())
                + " cloudModified size=" + (cloudModified == null ? "" : cloudModified.size()));
        // syncIDList gathers the GUID of every added and modified cloud record, and the result
        // list returned to the SDK is built from one query over all of them.
        List<String> syncIDList = new ArrayList<String>();
        List<UpdateResult> updateResultList = new ArrayList<UpdateResult>();
        List<UpdateResult> add = handleAddStructData(cloudAdded, syncIDList);
        updateResultList.addAll(add);

        // This must run before the queryResultById call because it appends the modified GUIDs to
        // syncIDList.
        handleModifyStructData(cloudModified, syncIDList);
        updateResultList.addAll(GalleryFaceUtils.queryResultById(syncIDList, 3));
        LOG.i("2-updateStructData end updateResultList.size="+ updateResultList.size());
        return updateResultList;
    }

    private List<UpdateResult> handleAddStructData(List<SyncData> cloudAdded,
 List<String> syncIDList) {
        LOG.i("handleAddStructData begin");
        List<UpdateResult> updateResultList = new ArrayList<UpdateResult>();
        if (isNotValidList(cloudAdded)) {
            LOG.e("cloudAdded is null");
            return updateResultList;
        }
        List<GalleryFace> insertList = new ArrayList<GalleryFace>();
        for (int i = 0, size = cloudAdded.size(); i < size; i++) {
            SyncData cloudValues = cloudAdded.get(i);
            GalleryFace cloudFace = new GalleryFace(cloudValues);
            ContentValues updateValues = cloudFace.getValues();
            // An existing face matches either by its cloud GUID or by the same hash, tag_id and
            // face_id, so a local face that has no GUID yet is linked rather than duplicated.
            GalleryFace localData = GalleryFace.query("unique_id=? or (hash =? and tag_id =? and face_id =? )",
                    new String[] { updateValues.getAsString("unique_id"),
                    updateValues.getAsString("hash"), updateValues.getAsString("tag_id"),
                    updateValues.getAsString("face_id") });
            // Unmatched faces are collected and written in a single bulkInsert after the loop.
            if (localData == null) {
                insertList.add(cloudFace);
            } else {
                LOG.i("addPeopleFace has same data in local.");
                // When the GUIDs are equal, cloud data is applied only if the local dirty value is
                // 0; otherwise the local edit is kept and the cloud change is dropped.
                if (TextUtils.equals(cloudValues.getGuid(), localData.getUniqueId())) {
                    LOG.i("addPeopleFace has UniqueId in local." + cloudValues.getGuid());
                    if (localData.getDirty() == 0) {
                        localData.updateWithCloudInfo(cloudValues.getData());
                    } else {
                        LOG.i("ignore cloud change,because local has changed." + "dirty is" + localData.getDirty());
                    }
                } else {
                    // The face matched on content but has a different or empty unique_id, so
                    // updateLocalFace replaces it with the cloud GUID; a non-empty conflicting id
                    // is logged but still overwritten.
                    if (!TextUtils.isEmpty(localData.getUniqueId())) {
                        LOG.e("cloud have same data. local uniqueId is " + localData.getUniqueId());
                    }
                    updateLocalFace(cloudValues, localData);
                }
            }
            // The portrait category is refreshed for each cloud face's hash, whichever branch ran.
            GalleryFaceUtils.updateGalleryMediaCloudPortraitCategory(cloudFace.getHash());
            // The GUID is recorded on every branch, including ignored changes.
            syncIDList.add(cloudValues.getGuid());
        }
        if (insertList.size() > 0) {
            GalleryFace.bulkInsert(insertList);
        }
        return updateResultList;
    }

    private void updateLocalFace(SyncData cloudValues, GalleryFace localData) {
        // Starts from the values expanded from the cloud data, then forces unique_id and is_cloud
        // on top of them.
        ContentValues values = GalleryFace.getExpandInfo(cloudValues.getData());
        try {
            values.put("unique_id", cloudValues.getGuid());
            // dirty is reset to 0 only when it was 0 or 1. For example, a row with dirty 2 keeps
            // 2, but still receives the new unique_id and is_cloud 1.
            if (localData.getDirty() == 0
                    || localData.getDirty() == 1) {
                values.put("dirty", 0);
            } else {
                LOG.i("something error in local ,id=" + localData.getId() + " dirty=" + localData.getDirty());
            }
            values.put("is_cloud", 1);
            localData.update(values);
        } catch (Exception e) {
            LOG.e("updateValues=" + values.toString());
        }
    }

    private List<UpdateResult> handleModifyStructData(
            List<SyncData> cloudModified, List<String> syncIDList) {
        LOG.i("handleModifyStructData begin");
        List<UpdateResult> updateResultList = new ArrayList<UpdateResult>();
        if (isNotValidList(cloudModified)) {
            LOG.e("handleModifyStructData is null.");
            return updateResultList;
        }
        List<String> idList = new ArrayList<String>(cloudModified.size());
        for (int i = 0, size = cloudModified.size(); i < size; i++) {
            SyncData data = cloudModified.get(i);
            idList.add(data.getGuid());
            syncIDList.add(data.getGuid());
        }
        // The dirty = 0 filter keeps rows with local edits out of the map, so those rows are never
        // overwritten here.
        String whereClause = GalleryFaceUtils
                .getIdRangeWhereClauseByArray("unique_id", idList)
                + " and dirty = 0";
        List<GalleryFace> localRecords = GalleryFace.query(whereClause, null, null);
        Map<String, GalleryFace> map = new HashMap<String, GalleryFace>();
        for (int i = 0, size = localRecords.size(); i < size; i++) {
            GalleryFace face = localRecords.get(i);
            map.put(face.getUniqueId(), face);
        }
        for (int i = 0, size = cloudModified.size(); i < size; i++) {
            SyncData cloudValues = cloudModified.get(i);
            String guId = cloudValues.getGuid();
            // A GUID that has no clean local row gets an UpdateResult carrying its GUID and luid
            // instead of an update. For example, with modified A and B where only A is local with
            // dirty 0, A is updated and B is returned.
            if (!map.containsKey(guId)) {
                LOG.i("modify in local ,ignore cloud change,uniqueId=" + guId);
                UpdateResult updateResult = new UpdateResult();
                updateResult.setGuid(guId);
                updateResult.setId(cloudValues.getLuid());
                updateResultList.add(updateResult);
                continue;
            }
            GalleryFace localData = map.get(guId);
            localData.updateWithCloudInfo(cloudValues.getData());
        }
        return updateResultList;
    }

    @Override
    public List<String> deleteData(List<String> cloudDelete) {
        LOG.i("3-deleteData size =" + (cloudDelete == null ? "" : cloudDelete.size()));
        List<String> deleteList = handleSyncDeleteData(cloudDelete);
        LOG.i("3-deleteData list=" + (deleteList == null ? "" : deleteList.size()));
        return deleteList;
    }

    @Override
    public List<LocalId> queryLocalIds() {
        LOG.i("4-queryLocalIds begin");
        long start = System.currentTimeMillis();
        // Reports only cloud-backed rows (is_cloud 1), excluding rows whose dirty value is 4.
        List<LocalId> localIds = GalleryFace
                .queryLocalId("is_cloud=?  and dirty not in (4 )",
                        new String[] { String.valueOf(1) }, null);
        LOG.i("4-queryLocalIds end. size=" + localIds.size() + " time=" + (System.currentTimeMillis() - start));
        return localIds;
    }

    @Override
    public void onUploadSyncStart() {
        LOG.i("5-onUploadSyncStart");
    }

    @Override
    public List<QueryResult> dataQueryByID(List<String> List) {
        LOG.i("6-dataQueryByID begin");
        long start = System.currentTimeMillis();
        List<QueryResult> list = GalleryFace.queryResults(List);
        LOG.i("6-dataQueryByID end. size=" + list.size() + " time=" + (System.currentTimeMillis() - start));
        return list;
    }

    @Override
    public void updateSyncResult(List<SyncData> syncDataAdd,
            List<SyncData> syncDataModify, List<String> syncDataDelete,
            Map<Integer, List<String>> errorMap) {
        LOG.i("7-updateSyncResult begin");
        // Results are applied in order: additions, then modifications, then deletions.
        handleSyncAddResult(syncDataAdd);
        handleSyncModifyResult(syncDataModify);
        handleSyncDeleteData(syncDataDelete);
        // Errors reported by the SDK are only logged; nothing is retried.
        if (errorMap != null && errorMap.size() > 0) {
            LOG.e("errorMap.size" + errorMap.size());
        }
    }

    private void handleSyncAddResult(List<SyncData> list) {
        if (isNotValidList(list)) {
            return;
        }
        // Added records are looked up by luid (local _id) because the local rows did not yet carry
        // a GUID.
        List<String> idList = new ArrayList<String>(list.size());
        for (int i = 0, size = list.size(); i < size; i++) {
            SyncData data = list.get(i);
            idList.add(data.getLuid());
        }
        String whereClause = GalleryFaceUtils.getIdRangeWhereClauseByArray("_id", idList);
        List<GalleryFace> localRecords = GalleryFace.query(whereClause, null, null);
        Map<String, GalleryFace> map = new HashMap<String, GalleryFace>(localRecords.size());
        for (int i = 0, size = localRecords.size(); i < size; i++) {
            GalleryFace localData = localRecords.get(i);
            // The key is the string form of the id, so it compares equal to the luid string.
            String localId = String.valueOf(localData.getId());
            map.put(localId, localData);
        }
        for (int i = 0, size = list.size(); i < size; i++) {
            SyncData syncData = list.get(i);
            String localId = syncData.getLuid();
            if (!map.containsKey(localId)) {
                LOG.e("something error,localId=" + localId);
                continue;
            }
            GalleryFace localData = map.get(localId);
            ContentValues updateValues = new ContentValues();
            // dirty is cleared only if it was 1, while the cloud GUID is stored in every case.
            if (localData.getDirty() == 1) {
                updateValues.put("dirty", 0);
            }
            updateValues.put("unique_id", syncData.getGuid());
            localData.update(updateValues);
        }
    }

    private void handleSyncModifyResult(List<SyncData> list) {
        if (isNotValidList(list)) {
            return;
        }
        List<String> idList = new ArrayList<String>(list.size());
        for (int i = 0, size = list.size(); i < size; i++) {
            SyncData data = list.get(i);
            idList.add(data.getGuid());
        }
        String whereClause = GalleryFaceUtils.getIdRangeWhereClauseByArray("unique_id", idList);
        List<GalleryFace> localRecords = GalleryFace.query(whereClause, null, null);
        Map<String, GalleryFace> map = new HashMap<String, GalleryFace>(localRecords.size());
        for (int i = 0, size = localRecords.size(); i < size; i++) {
            GalleryFace localData = localRecords.get(i);
            String guid = localData.getValues().getAsString("unique_id");
            map.put(guid, localData);
        }
        for (int i = 0, size = list.size(); i < size; i++) {
            SyncData syncData = list.get(i);
            String guId = syncData.getGuid();
            if (!map.containsKey(guId)) {
                LOG.e("something error,guId=" + guId);
                continue;
            }
            GalleryFace localData = map.get(guId);
            ContentValues updateValues = new ContentValues();
            // dirty is cleared only when it is 2 and the local content still equals the uploaded
            // data; a row edited again during the upload keeps its dirty value.
            if (localData.getDirty() == 2 && localData.isSameWithCloud(syncData.getData())) {
                updateValues.put("dirty", 0);
                localData.update(updateValues);
            } else {
                LOG.e("local change,guId=" + guId);
            }
        }
    }

    /**
     * Returns the input list unchanged in every case, including null or empty, so callers report
     * every requested id, even ids whose rows were skipped.
     */
    private List<String> handleSyncDeleteData(List<String> list) {
        if (isNotValidList(list)) {
            return list;
        }
        // The list holds local _id values; rows with dirty 2 are kept rather than deleted.
        String whereClause = GalleryFaceUtils.getIdRangeWhereClauseByArray("_id", list);
       List<GalleryFace> dataRecords = GalleryFace.query(whereClause, null, null);
        for (int i = 0, size = dataRecords.size(); i < size; i++) {
            GalleryFace data = dataRecords.get(i);
            if (data.getDirty() == 2) {
                LOG.e("maybe change in the local,ingort,localId=" + data.getId());
                continue;
            }
            data.delete(false);
        }
        return list;
    }

    @Override
    public void onDataSyncEnd(int result) {
        LOG.i("8-onDataSyncEnd begin");
        // The next listener is notified first, before any reset or report.
        handelNextListener(result);
        // When a reset restarted the sync, the normal report is skipped; otherwise it is sent only
        // when result is 0.
        if (resetTransferStatus()) {
            return;
        }
        if (result == 0) {
            CloudAlbumSdkHelper.reportTagTransferStatus();
        }
    }

    private boolean resetTransferStatus() {
        // Resets only when no GalleryTagVersion exists and the special-version check passes: it
        // reports status 2 and restarts the smart album sync.
        if (!GalleryTagVersion.isVersionExisted() && CloudSDKHelper.isMatchSpecialVersion()) {
            LOG.i("need resetTransferStatus.");
            CloudAlbumSdkHelper.reportTagTransferStatus(2);
            CloudAlbumSyncHelper.getsInstance().startSmartAlbumSync(-1);
            return true;
        }
        LOG.i("not need resetTransferStatus.");
        return false;
    }
}
