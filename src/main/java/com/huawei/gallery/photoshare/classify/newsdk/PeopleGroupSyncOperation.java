/*
 * Syncs face album rows (`GalleryFaceAlbum`, one per tag, of album type 0 or another type) between
 * the local table and the cloud as one listener in a chain of `CloudSDKCallbackListener`s. The
 * numbered log prefixes follow the SDK's order of calls: start, download start, merging cloud adds
 * and changes (`updateStructData`), cloud deletes, listing local ids, upload start, reading rows
 * for upload, applying upload results, and finally handing over to the next listener. Local rows
 * are keyed by `_id`, and the cloud guid is stored in `unique_id`. The `dirty` column decides
 * conflicts throughout: 0 and 1 let cloud data overwrite a row, 2 protects a row from cloud
 * changes and deletes until an upload result clears it, and 4 keeps a row out of the local id
 * list.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.util.MyPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeopleGroupSyncOperation extends CloudSDKCallbackListener {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudFaceTag("PeopleGroupSyncOperation"));

    protected void startCloudSync(int callType) {
        LOG.i("0-startCloudSync order=" + callType);
        setProp("atlastag");
    }

    public void onDownloadSyncStart(Map<String, Integer> mCountData) {
        LOG.i("1-onDownloadSyncStart");
    }

    public List<UpdateResult> updateStructData(List<SyncData> structDataAddList, List<SyncData> structDataUpdateList) {
        LOG.i("2-updateStructData cloudAdded size=" + (structDataAddList == null ? "" : Integer.valueOf(structDataAddList.size())) + " cloudModified size=" + (structDataUpdateList == null ? "" : Integer.valueOf(structDataUpdateList.size())));
        // Collects the guid of every added and modified cloud record; both handlers append to it,
        // and it is read only after both have run.
        List<String> idLst = new ArrayList();
        List<UpdateResult> updateResultList = new ArrayList();
        updateResultList.addAll(handleAddStructData(structDataAddList, idLst));
        updateResultList.addAll(handleModifyStructData(structDataUpdateList, idLst));
        // The add handler always returns an empty list, so the handlers contribute only modified
        // records that had no matching `dirty = 0` row; everything else is reported by querying
        // the guids gathered in `idLst`.
        updateResultList.addAll(GalleryFaceUtils.queryResultById(idLst, 2));
        LOG.i("2-updateStructData end updateResultList.size=" + updateResultList.size());
        return updateResultList;
    }

    private List<UpdateResult> handleAddStructData(List<SyncData> structDataAddList, List<String> idLst) {
        LOG.i("handleAddStructData begin");
        List<UpdateResult> updateResultList = new ArrayList();
        if (isNotValidList(structDataAddList)) {
            LOG.i("handleAddStructData cloudAdded.size=0");
            return updateResultList;
        }
        List<GalleryFaceAlbum> newData = new ArrayList();
        Map<String, GalleryFaceAlbum> peopleCloudAlbumMap = new HashMap();
        Map<String, GalleryFaceAlbum> groupCloudAlbumMap = new HashMap();
        int size = structDataAddList.size();
        for (int i = 0; i < size; i++) {
            boolean isDataChanged = false;
            SyncData addSyncData = (SyncData) structDataAddList.get(i);
            GalleryFaceAlbum cloudAlbum = new GalleryFaceAlbum(addSyncData);
            ContentValues values = cloudAlbum.getValues();
            // A cloud record is matched to a local row by `tag_id`; a match is merged in place,
            // otherwise the record is queued for insertion.
            GalleryFaceAlbum localFaceAlbum = GalleryFaceAlbum.query("tag_id=?", new String[]{cloudAlbum.getTagId()});
            if (localFaceAlbum != null) {
                LOG.i("have same local data,merge id=" + localFaceAlbum.getId() + " uniqueId=" + cloudAlbum.getUniqueId());
                // The warning fires only when the local row already has a different, non-empty
                // `unique_id`; the merge still goes ahead and overwrites `unique_id` with the
                // cloud value.
                if (!(TextUtils.isEmpty(localFaceAlbum.getUniqueId()) || TextUtils.equals(localFaceAlbum.getUniqueId(), cloudAlbum.getUniqueId()))) {
                    LOG.e("cloud have same data. localFaceAlbum uniqueId is " + localFaceAlbum.getUniqueId());
                }
                isDataChanged = updateLocalFaceAlbum(cloudAlbum, values, localFaceAlbum);
            } else {
                newData.add(cloudAlbum);
            }
            idLst.add(addSyncData.getGuid());
            // Only named records whose merge did not hit a name conflict are used to spread
            // `group_tag` and `relationship` by name. With two records of the same name and type,
            // the later one wins the map slot.
            if (TextUtils.isEmpty(cloudAlbum.getName()) || isDataChanged) {
                LOG.e("tag name is empty or data changed");
            } else if (cloudAlbum.getAlbumType() == 0) {
                peopleCloudAlbumMap.put(cloudAlbum.getName(), cloudAlbum);
            } else {
                groupCloudAlbumMap.put(cloudAlbum.getName(), cloudAlbum);
            }
        }
        LOG.i("handleAddStructData peopleCloudAlbumMap.size=" + peopleCloudAlbumMap.size() + " groupCloudAlbumMap.size=" + groupCloudAlbumMap.size() + " faceList.size=" + newData.size());
        // Inserts are deferred until after the loop, so a second record with the same `tag_id` in
        // one batch is not matched against the first and both are inserted.
        if (newData.size() > 0) {
            GalleryFaceAlbum.bulkInsert(newData);
        }
        updateLocalTagName(peopleCloudAlbumMap, 0);
        updateLocalTagName(groupCloudAlbumMap, 1);
        return updateResultList;
    }

    /**
     * Merges a cloud record into an existing row and returns true only when the cloud values were
     * discarded and the names differ. If local `dirty` is 0 or 1, the full cloud values are
     * written with `dirty` reset to 0. The same happens for any other `dirty` value when the local
     * name is empty and the cloud name is not. Otherwise only `is_cloud` and `unique_id` are
     * written. For example, a row with `dirty` 2 named "A" against a cloud name "B" keeps "A" and
     * returns true.
     */
    private boolean updateLocalFaceAlbum(GalleryFaceAlbum cloudAlbum, ContentValues values, GalleryFaceAlbum localFaceAlbum) {
        boolean isDataChanged = false;
        if (localFaceAlbum.getDirty() == 0 || localFaceAlbum.getDirty() == 1) {
            values.put("dirty", Integer.valueOf(0));
        } else if (TextUtils.isEmpty(localFaceAlbum.getName()) && !TextUtils.isEmpty(cloudAlbum.getName())) {
            values.put("dirty", Integer.valueOf(0));
        } else {
            // Rebinding the parameter discards the cloud values for this row only; the caller's
            // `ContentValues` object is left as it was.
            values = new ContentValues();
            if (!TextUtils.equals(localFaceAlbum.getName(), cloudAlbum.getName())) {
                isDataChanged = true;
            }
            LOG.i("something error in local ,id=" + localFaceAlbum.getId() + " dirty=" + localFaceAlbum.getDirty());
        }
        values.put("is_cloud", Integer.valueOf(1));
        values.put("unique_id", cloudAlbum.getUniqueId());
        localFaceAlbum.update(values);
        return isDataChanged;
    }

    /**
     * Copies `group_tag` and `relationship` from cloud albums onto local rows of the same
     * `album_type` with the same `tag_name` that either have no `unique_id` or have `dirty` 2.
     * Rows that do have a `unique_id` are also marked `dirty` 2; rows without one keep their
     * current `dirty` value.
     */
    private void updateLocalTagName(Map<String, GalleryFaceAlbum> cloudAlbumMap, int albumType) {
        // Besides skipping a needless query, this return matters: with no keys there is no comma,
        // `lastIndexOf` gives -1, and `deleteCharAt(-1)` would throw.
        if (cloudAlbumMap.size() <= 0) {
            return;
        }
        StringBuilder whereClause = new StringBuilder("tag_name");
        whereClause.append(" in (");
        for (String key : cloudAlbumMap.keySet()) {
            whereClause.append("'");
            // escape quotes so names containing an apostrophe stay inside the SQL literal
            whereClause.append(key.replace("'", "''"));
            whereClause.append("',");
        }
        whereClause.deleteCharAt(whereClause.lastIndexOf(","));
        whereClause.append(")");
        List<GalleryFaceAlbum> faceAlbumList = GalleryFaceAlbum.query("(album_type = " + albumType + ") and " + whereClause.toString() + " and (" + "(" + "unique_id" + " IS NULL OR " + "unique_id" + " = '')" + " or " + "dirty" + " = 2 )", null, null);
        int len = faceAlbumList.size();
        for (int i = 0; i < len; i++) {
            GalleryFaceAlbum localAlbum = (GalleryFaceAlbum) faceAlbumList.get(i);
            // The map is keyed by name, so the lookup finds the cloud album whose name matched
            // this row in the IN clause.
            GalleryFaceAlbum cloudAlbum = (GalleryFaceAlbum) cloudAlbumMap.get(localAlbum.getName());
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(localAlbum.getUniqueId())) {
                values.put("dirty", Integer.valueOf(2));
            }
            values.put("group_tag", cloudAlbum.getGroupTag());
            values.put("relationship", cloudAlbum.getRelationShip());
            LOG.i("updateLocalTagName id=" + localAlbum.getId() + " changeValues=" + values.toString());
            localAlbum.update(values);
        }
    }

    /**
     * Applies cloud modifications only to rows whose `unique_id` matches the guid and whose
     * `dirty` is 0. Any other guid is answered with an `UpdateResult` carrying its guid and
     * `luid`. `getStringBuilder` also appends every guid to `idLst` as a side effect.
     */
    private List<UpdateResult> handleModifyStructData(List<SyncData> structDataUpdateList, List<String> idLst) {
        LOG.i("handleModifyStructData begin");
        List<UpdateResult> updateResultList = new ArrayList();
        if (isNotValidList(structDataUpdateList)) {
            LOG.i("handleModifyStructData cloudModified.size=0");
            return updateResultList;
        }
        List<GalleryFaceAlbum> faceList = GalleryFaceAlbum.query(getStringBuilder(structDataUpdateList, idLst).toString() + " and dirty = 0", null, null);
        Map<String, GalleryFaceAlbum> localAlbumMap = new HashMap();
        int localAlbumCount = faceList.size();
        for (int i = 0; i < localAlbumCount; i++) {
            GalleryFaceAlbum galleryFaceAlbum = (GalleryFaceAlbum) faceList.get(i);
            // Keyed by `unique_id`; if two rows share one, the later row is the only one updated.
            localAlbumMap.put(galleryFaceAlbum.getUniqueId(), galleryFaceAlbum);
        }
        int size = structDataUpdateList.size();
        for (int i2 = 0; i2 < size; i2++) {
            SyncData syncData = (SyncData) structDataUpdateList.get(i2);
            String guid = syncData.getGuid();
            if (localAlbumMap.containsKey(guid)) {
                GalleryFaceAlbum localAlbum = (GalleryFaceAlbum) localAlbumMap.get(guid);
                ContentValues values = GalleryFaceAlbum.getExpandInfo(syncData.getData());
                if (values.containsKey("tag_name")) {
                    String tag_name = values.getAsString("tag_name");
                    // Renaming to a new non-empty name first aligns other rows already using that
                    // name. For example, a row named "A" with `group_tag` g1 renamed to "B" gives
                    // every "B" row whose `group_tag` is not g1 the value g1 and this row's
                    // relationship.
                    if (!TextUtils.equals(localAlbum.getName(), tag_name) && !TextUtils.isEmpty(tag_name)) {
                        LOG.i("change tag_name and group_tag, old group_tag=" + localAlbum.getGroupTag());
                        ContentValues cholums = new ContentValues();
                        cholums.put("group_tag", localAlbum.getGroupTag());
                        cholums.put("relationship", localAlbum.getRelationShip());
                        GalleryFaceAlbum.update(cholums, "tag_name =? and group_tag !=? ", new String[]{tag_name, localAlbum.getGroupTag()});
                    }
                }
                // The cloud values are applied whether or not they contain a name change.
                localAlbum.update(values);
            } else {
                // This branch covers rows that are missing locally as well as rows that exist with
                // a non-zero `dirty`, since only `dirty = 0` rows were loaded.
                LOG.e("maybe delete in local ,ignore cloud change,uniqueId=" + guid + " localId=" + syncData.getLuid());
                UpdateResult updateResult = new UpdateResult();
                updateResult.setGuid(guid);
                updateResult.setId(syncData.getLuid());
                updateResultList.add(updateResult);
            }
        }
        return updateResultList;
    }

    /**
     * The list must be non-empty, or `deleteCharAt(-1)` throws; callers check this first. A null
     * guid is appended as the text `null`, giving the literal `'null'`.
     */
    private StringBuilder getStringBuilder(List<SyncData> cloudData, List<String> mIdList) {
        StringBuilder whereClause = new StringBuilder("unique_id");
        whereClause.append(" in (");
        int size = cloudData.size();
        for (int i = 0; i < size; i++) {
            SyncData modifySyncData = (SyncData) cloudData.get(i);
            String guid = modifySyncData.getGuid();
            mIdList.add(guid);
            whereClause.append("'");
            whereClause.append(guid == null ? null : guid.replace("'", "''"));
            whereClause.append("'");
            whereClause.append(",");
        }
        whereClause.deleteCharAt(whereClause.lastIndexOf(","));
        whereClause.append(")");
        return whereClause;
    }

    public List<String> deleteData(List<String> idListDelete) {
        // Only a null list is replaced with a new empty list. In every other case,
        // `handleSyncDeleteData` returns the caller's own list unchanged, whatever was actually
        // deleted.
        if (idListDelete == null) {
            LOG.e("in deleteData : localIdList is null");
            return new ArrayList();
        }
        LOG.i("3-deleteData size =" + idListDelete.size());
        List<String> list = handleSyncDeleteData(idListDelete);
        LOG.i("3-deleteData list=" + list.size());
        return list;
    }

    public List<LocalId> queryLocalIds() {
        LOG.i("4-queryLocalIds begin");
        long begin = System.currentTimeMillis();
        String str = "is_cloud=? ";
        // Lists rows with `is_cloud` = 1 whose `dirty` is anything but 4.
        List<LocalId> localIdsList = GalleryFaceAlbum.queryLocalId(str + " and " + "dirty" + " not in " + "(" + "4" + " )", new String[]{String.valueOf(1)}, null);
        LOG.i("4-queryLocalIds end. size=" + localIdsList.size() + " time=" + (System.currentTimeMillis() - begin));
        return localIdsList;
    }

    public void onUploadSyncStart() {
        LOG.i("5-onUploadSyncStart");
    }

    public List<QueryResult> dataQueryByID(List<String> IDList) {
        LOG.i("6-dataQueryByID begin");
        long begin = System.currentTimeMillis();
        List<QueryResult> queryList = GalleryFaceAlbum.queryResults(IDList);
        LOG.i("6-dataQueryByID end. size=" + queryList.size() + " time=" + (System.currentTimeMillis() - begin));
        return queryList;
    }

    /**
     * Applies the SDK's upload outcome in the order adds, modifications, deletes. `errorMap` is
     * only logged, so failed items keep their current `dirty` values.
     */
    public void updateSyncResult(List<SyncData> structDatAaddList, List<SyncData> structDataUpdateList, List<String> idListDelete, Map<Integer, List<String>> errorMap) {
        LOG.i("7-updateSyncResult begin");
        handleSyncAddResult(structDatAaddList);
        handleSyncModifyResult(structDataUpdateList);
        handleSyncDeleteData(idListDelete);
        if (errorMap != null && errorMap.size() > 0) {
            LOG.e("errorMap.size" + errorMap.size());
        }
    }

    /**
     * Each `luid` is a local `_id`. Every row that is found receives the cloud guid as
     * `unique_id`, and `luid`s with no row are only logged.
     */
    private void handleSyncAddResult(List<SyncData> structDatAaddList) {
        if (!isNotValidList(structDatAaddList)) {
            List<String> localIds = new ArrayList();
            int count = structDatAaddList.size();
            for (int i = 0; i < count; i++) {
                localIds.add(((SyncData) structDatAaddList.get(i)).getLuid());
            }
            List<GalleryFaceAlbum> localFaceAlbums = GalleryFaceAlbum.query(GalleryFaceUtils.getIdRangeWhereClauseByArray("_id", localIds), null, null);
            Map<String, GalleryFaceAlbum> localAlbumMap = new HashMap();
            int localAlbumCount = localFaceAlbums.size();
            for (int j = 0; j < localAlbumCount; j++) {
                GalleryFaceAlbum localFaceAlbum = (GalleryFaceAlbum) localFaceAlbums.get(j);
                localAlbumMap.put(String.valueOf(localFaceAlbum.getId()), localFaceAlbum);
            }
            int size = structDatAaddList.size();
            for (int k = 0; k < size; k++) {
                SyncData syncData = (SyncData) structDatAaddList.get(k);
                String localId = syncData.getLuid();
                if (localAlbumMap.containsKey(localId)) {
                    GalleryFaceAlbum localFaceAlbum2 = (GalleryFaceAlbum) localAlbumMap.get(localId);
                    ContentValues values = new ContentValues();
                    // Only `dirty` 1 is cleared. A row with `dirty` 2, for example, gets its
                    // `unique_id` but stays 2.
                    if (localFaceAlbum2.getDirty() == 1) {
                        values.put("dirty", Integer.valueOf(0));
                    }
                    values.put("unique_id", syncData.getGuid());
                    LOG.i("handleSyncAddResult update result=" + values.toString() + " id=" + localFaceAlbum2.getId());
                    localFaceAlbum2.update(values);
                } else {
                    LOG.e("something error,localId=" + localId);
                }
            }
        }
    }

    private void handleSyncModifyResult(List<SyncData> structDataUpdateList) {
        if (!isNotValidList(structDataUpdateList)) {
            List<String> idLst = new ArrayList();
            int count = structDataUpdateList.size();
            for (int i = 0; i < count; i++) {
                idLst.add(((SyncData) structDataUpdateList.get(i)).getGuid());
            }
            List<GalleryFaceAlbum> localFaceAlbums = GalleryFaceAlbum.query(GalleryFaceUtils.getIdRangeWhereClauseByArray("unique_id", idLst), null, null);
            Map<String, GalleryFaceAlbum> localAlbumMap = new HashMap();
            int localAlbumCount = localFaceAlbums.size();
            for (int j = 0; j < localAlbumCount; j++) {
                GalleryFaceAlbum localFaceAlbum = (GalleryFaceAlbum) localFaceAlbums.get(j);
                localAlbumMap.put(localFaceAlbum.getUniqueId(), localFaceAlbum);
            }
            int size = structDataUpdateList.size();
            for (int k = 0; k < size; k++) {
                SyncData syncData = (SyncData) structDataUpdateList.get(k);
                String guid = syncData.getGuid();
                if (localAlbumMap.containsKey(guid)) {
                    GalleryFaceAlbum localFaceAlbum2 = (GalleryFaceAlbum) localAlbumMap.get(guid);
                    ContentValues values = new ContentValues();
                    // `dirty` is cleared only when the row is still marked 2 and `isSameWithCloud`
                    // accepts the uploaded data. Otherwise the row stays marked, so a local edit
                    // made after the upload is not treated as synced.
                    if (localFaceAlbum2.getDirty() == 2 && localFaceAlbum2.isSameWithCloud(syncData.getData())) {
                        values.put("dirty", Integer.valueOf(0));
                        localFaceAlbum2.update(values);
                    } else {
                        LOG.e("local change,guId=" + guid);
                    }
                } else {
                    LOG.e("something error,guId=" + guid + " localId=" + syncData.getLuid());
                }
            }
        }
    }

    /**
     * The ids are local `_id` values. Rows with `dirty` 2 are kept, and all other matching rows
     * are deleted. The input list is returned unchanged on every path, including null, empty, and
     * no matching rows.
     */
    private List<String> handleSyncDeleteData(List<String> idListDelete) {
        if (isNotValidList(idListDelete)) {
            return idListDelete;
        }
        List<GalleryFaceAlbum> faceAlbumList = GalleryFaceAlbum.query(GalleryFaceUtils.getIdRangeWhereClauseByArray("_id", idListDelete), null, null);
        if (faceAlbumList.size() <= 0) {
            LOG.i("faceAlbumList.size=0");
            return idListDelete;
        }
        List<GalleryFaceAlbum> removeList = new ArrayList();
        int size = faceAlbumList.size();
        for (int i = 0; i < size; i++) {
            GalleryFaceAlbum peopleAlbum = (GalleryFaceAlbum) faceAlbumList.get(i);
            if (peopleAlbum.getDirty() == 2) {
                LOG.i("data changed,UniqueId=" + peopleAlbum.getUniqueId());
            } else {
                removeList.add(peopleAlbum);
            }
        }
        handlePeopleDelAlbum(removeList);
        return idListDelete;
    }

    private void handlePeopleDelAlbum(List<GalleryFaceAlbum> peopleList) {
        if (!isNotValidList(peopleList)) {
            int size = peopleList.size();
            for (int i = 0; i < size; i++) {
                GalleryFaceAlbum albumItem = (GalleryFaceAlbum) peopleList.get(i);
                albumItem.delete(true);
            }
        }
    }

    public void onDataSyncEnd(int resultCode) {
        LOG.i("8-onDataSyncEnd resultCode=" + resultCode);
        // Passes the result code to the inherited chaining step, which continues with the next
        // listener.
        handelNextListener(resultCode);
    }
}
