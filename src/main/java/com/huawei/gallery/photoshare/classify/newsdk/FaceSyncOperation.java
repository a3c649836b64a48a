/*
 * Merges face records between the local gallery face table and the cloud sync service, and records
 * which face groups a sync touched. The sync callbacks arrive in the numbered order shown in the
 * logs: start, download start, struct update, delete, local id query, upload start, query by ids,
 * upload result, and end. Cloud adds and modifies are matched to local rows by unique id first,
 * then by hash, tag id and face id, and anything left unmatched is inserted. Every add, modify or
 * delete collects tag ids or group tags into inherited fields, which queryAndSetGroupTags resolves
 * and then clears. The sync end step reports the transfer status and notifies observers of the
 * face album URI.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.exception.SyncAplicationException;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils.ProviderOperation;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryTagVersion;
import com.huawei.gallery.photoshare.classify.GalleryFaceState;
import com.huawei.gallery.photoshare.classify.GalleryFaceUpdateUtils;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.commonutils.MathUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class FaceSyncOperation extends CloudSyncSdkCallbackListener {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudFaceTag("FaceSyncOperation"));
    /**
     * Bound in order to the cloud face's hash, tag id and face id by queryLocalMatchFace.
     */
    private static final String FACE_MATCH_CONDITION = "hash = ? AND tag_id = ? AND face_id = ?";
    private static final String ID_SELECTION = "_id =?";
    private static final String AND = " AND ";
    /**
     * Subquery limiting faces to hashes of synced gallery_media rows whose recycleFlag is null or
     * outside the listed values; queryLocalIds uses it.
     */
    private static final String SYNCED_HASH = "hash in (SELECT distinct(hash) FROM gallery_media WHERE "
            + PhotoShareUtils.SYNCED_ITEM_CLAUSE + AND
            + "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL))";

    @Override
    protected void startCloudSync(int sdkCode) {
        LOG.i("0-startCloudSync order=" + sdkCode);
        // Passes the sdk order code on under the "face" key.
        setProp("face", sdkCode);
    }

    @Override
    public void onDownloadSyncStart(Map<String, Integer> countMap) {
        // Sets face sync status 3 here; onDataSyncEnd later sets it to 4 after a successful sync.
        GalleryFaceState.getInstance().setFaceSyncStatus(3);
        LOG.i("1-onDownloadSyncStart");
    }

    @Override
    public List<UpdateResult> updateStructData(final List<SyncData> cloudAdded, final List<SyncData> cloudModified) {
        LOG.i("2-updateStructData face cloudAdded size=" + (null == cloudAdded ? "0" : cloudAdded.size())
                + " cloudModified size=" + (null == cloudModified ? "0" : cloudModified.size()));
        // Collects unique ids from both the add and the modify paths, then loads one update result
        // per id. Ids appear here when the local row changed, or when a dirty local row was kept
        // over the cloud copy.
        List<String> resultIds = new ArrayList<String>();
        resultIds.addAll(handleAddStructData(cloudAdded));
        resultIds.addAll(handleModifyStructData(cloudModified));
        List<UpdateResult> resultList = GalleryFaceUtils.queryResultById(resultIds, 3);
        LOG.i("2 updateStructData face end updateResultList size=" + resultList.size());
        return resultList;
    }

    /**
     * Runs three steps on the cloud adds, in this order. First, rows with the same unique id are
     * updated and removed from cloudFaceMap. Next, the faces left over are matched by hash, tag id
     * and face id to local rows that have no unique id. Last, the faces still unmatched are bulk
     * inserted. Returns the unique ids that were written or kept.
     */
    private List<String> handleAddStructData(final List<SyncData> syncDataList) {
        List<String> resultIds = new ArrayList<String>(0);
        if (ListUtil.isEmpty(syncDataList)) {
            return resultIds;
        }
        LOG.i("handleAddStructData begin");
        // Tag ids are recorded before any write, so group tags are refreshed even when every later
        // write fails.
        recordUpdatedData(syncDataList);
        Map<String, GalleryFace> insertFaceMap = new HashMap<String, GalleryFace>(0);
        // Keeps every cloud hash, including faces that the unique id step later removes from the
        // map, so the portrait category update at the end covers the whole batch.
        List<String> cloudHashList = new ArrayList<String>(syncDataList.size());
        Map<String, GalleryFace> cloudFaceMap = new HashMap<String, GalleryFace>(syncDataList.size());
        for (SyncData syncData : syncDataList) {
            GalleryFace cloudFace = new GalleryFace(syncData);
            cloudFaceMap.put(cloudFace.getUniqueId(), cloudFace);
            cloudHashList.add(cloudFace.getHash());
        }
        /* add or modify local face first, according to unique id */
        resultIds.addAll(queryAndUpdateSameUniqueIdFace(cloudFaceMap));
        /* insert cloud face with no matched local */
        Set<String> localHashSet = queryLocalHashMedia(cloudHashList);
        for (Entry<String, GalleryFace> cloudEntry : cloudFaceMap.entrySet()) {
            GalleryFace cloudFace = cloudEntry.getValue();
            // Only local rows whose unique id is outside the remaining cloud ids can match, so a
            // face cannot be matched to a row claimed by another cloud face in this batch.
            List<GalleryFace> matchedFaces = queryLocalMatchFace(cloudFace, cloudFaceMap);
            if (ListUtil.isEmpty(matchedFaces)) {
                // For example, a cloud face whose hash is in localHashSet is inserted with
                // file_type 3, and one whose hash is not is inserted with file_type 2.
                int fileType = localHashSet.contains(cloudFace.getHash()) ? 3 : 2;
                cloudFace.setFileType(fileType);
                insertFaceMap.put(cloudFace.getUniqueId(), cloudFace);
                continue;
            }
            boolean matched = false;
            for (GalleryFace localFace : matchedFaces) {
                // Local rows that already carry a unique id belong to another cloud record, so
                // only a row with an empty unique id can take this cloud face.
                if (!TextUtils.isEmpty(localFace.getUniqueId())) {
                    continue;
                }
                if (updateLocalFace(cloudFace, localFace) > 0) {
                    resultIds.add(cloudFace.getUniqueId());
                }
                // Set even when the update wrote no rows, so a failed update does not also insert
                // a duplicate row.
                matched = true;
                break;
            }
            // Every matching local row already has a different unique id, so the cloud face goes
            // in as a new row.
            if (!matched) {
                LOG.e("add face diff uniqueId exists, uid:" + cloudFace.getUniqueId());
                int fileType = localHashSet.contains(cloudFace.getHash()) ? 3 : 2;
                cloudFace.setFileType(fileType);
                insertFaceMap.put(cloudFace.getUniqueId(), cloudFace);
            }
        }
        resultIds.addAll(insertCloudFaces(insertFaceMap));
        // Runs on all hashes in the batch, including faces that were matched rather than inserted.
        GalleryFaceUtils.updateGalleryMediaCloudPortraitCategory(cloudHashList);
        return resultIds;
    }

    private List<String> queryAndUpdateSameUniqueIdFace(Map<String, GalleryFace> cloudFaceMap) {
        List<String> resultIds = new ArrayList<String>(0);
        // Builds an IN clause with one placeholder per cloud face, bound to the map's keys.
        String selection = getSelectionInString("unique_id", cloudFaceMap.size());
        Map<String, GalleryFace> localFaceMap = GalleryFace.queryFaceMap("unique_id", selection,
                cloudFaceMap.keySet().toArray(new String[] {}), null);
        // Each local row here shares a unique id with a cloud face; its entry is removed from
        // cloudFaceMap so the caller neither matches nor inserts it again.
        for (Entry<String, GalleryFace> localEntry : localFaceMap.entrySet()) {
            GalleryFace cloudFace = cloudFaceMap.get(localEntry.getKey());
            cloudFaceMap.remove(localEntry.getKey());
            GalleryFace localFace = localEntry.getValue();
            // A clean row (dirty 0) takes the cloud values, and its id is reported only when the
            // update changed at least one row.
            if (localFace.getDirty() == 0) {
                if (localFace.updateWithCloudInfo(cloudFace.getExpandValues()) > 0) {
                    resultIds.add(localFace.getUniqueId());
                }
                LOG.i("add face same uniqueId in local uid:" + localFace.getUniqueId());
                continue;
            }
            // A dirty row keeps its local state, but its id is still reported so the caller
            // returns it as handled.
            resultIds.add(localFace.getUniqueId());
            LOG.i("add face same uniqueId in local with dirty:" + localFace.getDirty() + ", uid:"
                    + localFace.getUniqueId());
        }
        return resultIds;
    }

    private List<GalleryFace> queryLocalMatchFace(GalleryFace cloudFace, Map<String, GalleryFace> cloudFaceMap) {
        String[] selectionArgs = new String[] {
                cloudFace.getHash(), cloudFace.getTagId(), cloudFace.getFaceId()
        };
        // The three match values come first and then the cloud unique ids, in the same order as
        // the placeholders in FACE_MATCH_CONDITION and the NOT IN clause.
        List<String> toQueryArgs = new ArrayList<String>(Arrays.asList(selectionArgs));
        toQueryArgs.addAll(cloudFaceMap.keySet());
        String selection = FACE_MATCH_CONDITION + AND
                + getSelectionNotInString("unique_id", cloudFaceMap.size());
        return GalleryFace.query(selection, toQueryArgs.toArray(new String[] {}), null);
    }

    /**
     * Adopts the cloud face into an unlinked local row: it copies the cloud values, sets the cloud
     * unique id, sets file_type to 3 and sets is_cloud to 1. Returns the number of rows updated,
     * or 0 if any exception is thrown.
     */
    private int updateLocalFace(GalleryFace cloudFace, GalleryFace localFace) {
        ContentValues updateValues = cloudFace.getExpandValues();
        try {
            updateValues.put("unique_id", cloudFace.getUniqueId());
            updateValues.put("file_type", 3);
            // Only dirty values 0 and 1 are reset to 0; any other dirty value is kept as it is and
            // logged.
            if (localFace.getDirty() == 0 || localFace.getDirty() == 1) {
                updateValues.put("dirty", 0);
            } else {
                LOG.i("something error in local, id=" + localFace.getId() + " dirty=" + localFace.getDirty());
            }
            updateValues.put("is_cloud", 1);
            return localFace.update(updateValues);
        } catch (IllegalArgumentException e) {
            LOG.e("fail to updateValues by IllegalArgumentException " + updateValues.toString());
        } catch (Exception e) {
            LOG.e("fail to updateValues=" + updateValues.toString());
        }
        return 0;
    }

    /**
     * Reports every key as inserted when bulkInsert returns a positive count, even if that count
     * is smaller than the map size.
     */
    private List<String> insertCloudFaces(Map<String, GalleryFace> cloudFaceMap) {
        List<String> resultIds = new ArrayList<String>(0);
        if (cloudFaceMap.size() > 0) {
            int insertCount = GalleryFace.bulkInsert(new ArrayList<GalleryFace>(cloudFaceMap.values()));
            LOG.i("insert " + cloudFaceMap.size() + " new faces, success " + insertCount);
            if (insertCount > 0) {
                resultIds.addAll(cloudFaceMap.keySet());
            }
        }
        return resultIds;
    }

    /**
     * Cloud modifies address local rows by unique id (the sync guid). Rows that are missing
     * locally are skipped, and so are updates with no fields. Rows where the local edit wins are
     * reported without a write, and the rest are batch updated by local _id.
     */
    private List<String> handleModifyStructData(final List<SyncData> cloudModified) {
        List<String> resultIds = new ArrayList<String>(0);
        if (ListUtil.isEmpty(cloudModified)) {
            return resultIds;
        }
        LOG.i("handleModifyStructData begin");
        recordUpdatedData(cloudModified);
        List<String> modifiedIds = new ArrayList<String>(0);
        for (SyncData syncData : cloudModified) {
            modifiedIds.add(syncData.getGuid());
        }
        String selection = getSelectionInString("unique_id", modifiedIds.size());
        Map<String, GalleryFace> localFaceMap = GalleryFace.queryFaceMap("unique_id", selection,
                modifiedIds.toArray(new String[] {}), null);

        // Keyed by unique id, so if a guid appears twice in the list, the later modification
        // replaces the earlier one.
        Map<String, ProviderOperation> operationMap = new HashMap<String, ProviderOperation>(cloudModified.size());
        for (SyncData modifiedSyncData : cloudModified) {
            String uniqueId = modifiedSyncData.getGuid();
            if (!localFaceMap.containsKey(uniqueId)) {
                LOG.w("cloud modify not exists in local error, uid:" + uniqueId);
                continue;
            }
            ContentValues cloudModifyContent = GalleryFace.getExpandInfo(modifiedSyncData.getData());
            GalleryFace localFace = localFaceMap.get(uniqueId);
            // The local edit wins, so nothing is written, but the id is still returned to the
            // cloud.
            if (hasLocalModify(cloudModifyContent, localFace)) {
                resultIds.add(uniqueId);
                continue;
            }
            if (cloudModifyContent.size() == 0) {
                LOG.w("cloud modify with empty data error, uid:" + uniqueId);
                continue;
            }
            operationMap.put(uniqueId, new ProviderOperation(GalleryFace.URI, cloudModifyContent, ID_SELECTION,
                    new String[] {
                        String.valueOf(localFace.getId())
                    }));
        }

        if (operationMap.size() > 0) {
            ContentProviderResult[] results = GalleryDatabaseUtils.batchUpdate(
                    new ArrayList<ProviderOperation>(operationMap.values()));
            LOG.i("handleModifyStructData batchUpdate count:" + operationMap.size() + ", result:"
                    + results.length);
            // Success is judged only on the first operation's row count; when it is positive,
            // every queued id is reported.
            if (results.length > 0 && results[0].count > 0) {
                resultIds.addAll(operationMap.keySet());
            }
        }
        return resultIds;
    }

    /**
     * A dirty local face keeps its state unless the cloud brings a different cover flag.
     */
    private boolean hasLocalModify(ContentValues cloudModifyContent, GalleryFace localFace) {
        // A clean local row never blocks a cloud modify. For a dirty row, is_cover -1 or the local
        // cover value keeps the local state, and an update without is_cover also keeps it.
        if (localFace.getDirty() == 0) {
            return false;
        }
        if (cloudModifyContent.containsKey("is_cover")) {
            int isCover = cloudModifyContent.getAsInteger("is_cover");
            return isCover == -1 || isCover == localFace.getIsCover();
        }
        return true;
    }

    /**
     * Marks portrait data as modified and adds the tag id of each synced record to the inherited
     * set. The record is read through GalleryFaceAlbum only to get its tag id.
     */
    private void recordUpdatedData(final List<SyncData> syncDataList) {
        if (ListUtil.isEmpty(syncDataList)) {
            return;
        }
        mIsModifiedPortraitData = true;
        for (SyncData syncData : syncDataList) {
            String tagId = new GalleryFaceAlbum(syncData).getTagId();
            mModifiedTagIds.add(tagId);
            if (mIsDebugMode) {
                LOG.d("add modified tag id: " + tagId);
            }
        }
    }

    /**
     * Resolves the collected tag ids to group tags in chunks of 200, then clears the set so the
     * next sync starts empty.
     */
    @Override
    protected void queryAndSetGroupTags() {
        final int SUB_SIZE = 200;
        int totalSize = mModifiedTagIds.size();
        // The +1 may give one extra, empty chunk. For example, 400 ids give totalCount 3 with
        // chunks 0-200 and 200-400, and the third chunk (400-400) is skipped by the check below.
        int totalCount = totalSize / SUB_SIZE + 1;
        for (int i = 0; i < totalCount; i++) {
            int currentStart = i * SUB_SIZE;
            int currentEnd = Math.min((i + 1) * SUB_SIZE, totalSize);
            if (currentStart >= currentEnd) {
                continue;
            }
            queryAndSetUpdatedTags(
                    new ArrayList<String>(mModifiedTagIds), currentStart, currentEnd);
        }
        mModifiedTagIds.clear();
    }

    /**
     * Adds each distinct group_tag of the album rows whose tag_id is in tagIds[start, end) to the
     * inherited group tag set.
     */
    private void queryAndSetUpdatedTags(List<String> tagIds, int start, int end) {
        Cursor cursor = null;
        try {
            // GROUP BY is appended inside the selection so each group_tag comes back once.
            String selection = "tag_id in (" + getPlaceholders(end - start) + ")"
                    + " GROUP BY group_tag";
            cursor = GalleryDatabaseUtils.query(GalleryFaceAlbum.URI,
                    new String[] {
                        "group_tag"
                    },
                    selection, tagIds.subList(start, end).toArray(new String[] {}), null);
            if (cursor == null) {
                LOG.e("queryAndSetUpdatedTags() error because cursor is null.");
                return;
            }
            int columnIdx = cursor.getColumnIndex("group_tag");
            while (cursor.moveToNext()) {
                String modifiedGroupTag = cursor.getString(columnIdx);
                mModifiedGroupTags.add(modifiedGroupTag);
                if (mIsDebugMode) {
                    LOG.d("add modified groupTag: " + modifiedGroupTag);
                }
            }
        } finally {
            com.android.gallery3d.common.Utils.closeSilently(cursor);
        }
    }

    /**
     * Returns count comma-separated placeholders, for example "?,?,?" for 3, and an empty string
     * for 0.
     */
    private static String getPlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Joins tagIds[start, end) with commas; for example, "a", "b", "c" with start 0 and end 2 give
     * "a,b". An empty range gives "".
     */
    private String getTagIdListString(List<String> tagIds, int start, int end) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            sb.append(tagIds.get(i)).append(",");
        }
        return (sb.length() == 0) ? "" : sb.substring(0, sb.length() - 1);
    }

    @Override
    public List<String> deleteData(final List<String> idList) {
        // Deletes rows by local _id; see handleSyncDeleteFace for the rows that are kept and for
        // what is returned.
        return handleSyncDeleteFace(idList);
    }

    @Override
    public List<LocalId> queryLocalIds() throws SyncAplicationException {
        // Offers the cloud only cloud-linked faces whose dirty is not 4 and whose hash belongs to
        // a synced media row; duplicated face ids from the duplicate handler are passed in as
        // well.
        String selection = "is_cloud = 1 and (dirty != 4)" + AND + SYNCED_HASH;
        List<LocalId> localCloudIds = GalleryFace.queryLocalId(CloudDuplicatedDataHandler.getDuplicatedFaceId(),
                selection, null, null);
        LOG.i("4-queryLocalIds queryLocalIds end. size=" + localCloudIds.size());
        return localCloudIds;
    }

    @Override
    public void onUploadSyncStart() {
        LOG.i("5-onUploadSyncStart");
    }

    @Override
    public List<QueryResult> dataQueryByIds(List<String> localIds) {
        // Loads the upload payload for each requested local id.
        List<QueryResult> pullData = GalleryFace.queryResults(localIds);
        LOG.i("6-dataQueryByIds dataQueryByIds end. size=" + pullData.size());
        return pullData;
    }

    @Override
    public void updateSyncResult(final List<SyncData> addResult, final List<SyncData> modifyResult,
            final List<String> deleteResult, Map<Integer, List<String>> hashMap) {
        LOG.i("7-updateSyncResult begin");
        // Applies add, then modify, then delete results. Entries in the error map are only logged
        // and are not retried here.
        handleSyncAddFaceResult(addResult);
        handleSyncModifyFaceResult(modifyResult);
        handleSyncDeleteFace(deleteResult);
        if (hashMap != null && hashMap.size() > 0) {
            LOG.e("updateSyncResult errorMap.size" + hashMap.size());
        }
        // Runs only when at least one result list has entries.
        if (!ListUtil.isEmpty(addResult) || !ListUtil.isEmpty(modifyResult) || !ListUtil.isEmpty(deleteResult)) {
            GalleryFaceUpdateUtils.allowResetOptimizeFieldsOnMergeTag();
        }
    }

    /**
     * Links faces the cloud accepted as new: each local row (found by luid, the local _id) gets
     * the cloud guid as unique_id and a file_type, and dirty 1 is reset to 0.
     */
    private void handleSyncAddFaceResult(List<SyncData> syncDataList) {
        if (ListUtil.isEmpty(syncDataList)) {
            return;
        }
        LOG.i("handleSyncAddFaceResult count:" + syncDataList.size());
        List<String> localIds = new ArrayList<String>(syncDataList.size());
        for (SyncData syncData : syncDataList) {
            localIds.add(syncData.getLuid());
        }
        List<GalleryFace> localFaces = GalleryFace.query(getSelectionInString("_id", localIds.size()),
                localIds.toArray(new String[] {}), null);
        Map<String, GalleryFace> localFaceMap = new HashMap<String, GalleryFace>(localFaces.size());
        for (GalleryFace localFace : localFaces) {
            localFaceMap.put(String.valueOf(localFace.getId()), localFace);
        }
        // Local face ids that also appear in the cloud and local face join; these rows get
        // file_type 3 and the others get 2.
        Set<String> cloudMediaIdSet = queryLocalAndCloudFace(localIds);
        List<ProviderOperation> operations = new ArrayList<ProviderOperation>(syncDataList.size());
        for (SyncData syncData : syncDataList) {
            String luid = syncData.getLuid();
            // An add result whose local row is gone is logged and skipped.
            if (!localFaceMap.containsKey(luid)) {
                LOG.e("handleSyncAddFaceResult something error, localId not found:" + luid);
                continue;
            }
            GalleryFace localFace = localFaceMap.get(luid);
            ContentValues updateValues = new ContentValues();
            // Only dirty 1 is cleared; any other dirty state stays set for a later sync.
            if (localFace.getDirty() == 1) {
                updateValues.put("dirty", 0);
            }
            updateValues.put("unique_id", syncData.getGuid());
            if (cloudMediaIdSet.contains(luid)) {
                updateValues.put("file_type", 3);
            } else {
                updateValues.put("file_type", 2);
            }
            operations.add(new ProviderOperation(GalleryFace.URI, updateValues, ID_SELECTION, new String[] {
                String.valueOf(localFace.getId())
            }));
        }
        if (operations.size() > 0) {
            ContentProviderResult[] results = GalleryDatabaseUtils.batchUpdate(operations);
            LOG.i("handleSyncAddFaceResult batchUpdate count: " + operations.size()
                    + ", results:" + results.length);
        }
    }

    /**
     * Returns the first column of each joined row for the given merge_face ids; the caller
     * compares these values with local face _id strings. An empty or null input returns an empty
     * set without a query.
     */
    private Set<String> queryLocalAndCloudFace(List<String> localIds) {
        Set<String> cloudIdSet = new HashSet<String>();
        if (localIds == null || localIds.size() == 0) {
            return cloudIdSet;
        }
        String selection = "merge_face._id in (" + getPlaceholders(localIds.size()) + ")";
        Cursor cursor = GalleryDatabaseUtils.query(PhotoShareConstants.QUERY_CLOUDLOCAL_FACE_URI,
                null, selection, localIds.toArray(new String[] {}), null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                cloudIdSet.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cloudIdSet;
    }

    /**
     * Returns the hashes from the given list that have a gallery_media row with local_media_id
     * above 0 in an album whose hide is 0. An empty or null list returns an empty set without a
     * query.
     */
    private Set<String> queryLocalHashMedia(List<String> cloudHashSet) {
        Set<String> localHashes = new HashSet<String>();
        if (cloudHashSet == null || cloudHashSet.size() == 0) {
            return localHashes;
        }
        String selection = getSelectionInString("hash", cloudHashSet.size())
                + " and local_media_id > 0"
                + " and relative_bucket_id in (select relativeBucketId from gallery_album where hide = 0)";
        String[] selectionArgs = cloudHashSet.toArray(new String[] {});
        Cursor cursor = GalleryDatabaseUtils.query(GalleryMedia.URI, new String[] {
                "hash"
        }, selection, selectionArgs, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                localHashes.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return localHashes;
    }

    /**
     * Confirms uploaded modifications: a row found by its guid goes back to dirty 0 only if it is
     * still dirty 2 and its values match the uploaded data.
     */
    private void handleSyncModifyFaceResult(List<SyncData> syncDataList) {
        if (ListUtil.isEmpty(syncDataList)) {
            return;
        }
        LOG.i("handleSyncModifyFaceResult count:" + syncDataList.size());
        List<String> guidIds = new ArrayList<String>(syncDataList.size());
        for (SyncData syncData : syncDataList) {
            guidIds.add(syncData.getGuid());
        }
        String selection = getSelectionInString("unique_id", guidIds.size());
        Map<String, GalleryFace> localFaceMap = GalleryFace.queryFaceMap("unique_id", selection,
                guidIds.toArray(new String[] {}), null);
        List<ProviderOperation> operations = new ArrayList<ProviderOperation>(syncDataList.size());
        for (SyncData syncData : syncDataList) {
            String guid = syncData.getGuid();
            if (!localFaceMap.containsKey(guid)) {
                LOG.e("handleSyncModifyFaceResult something error, guid not found:" + guid);
                continue;
            }
            GalleryFace localFace = localFaceMap.get(guid);
            ContentValues updateValues = new ContentValues();
            // A row that differs from the uploaded data, or has another dirty state, is left as it
            // is, so its local change is not marked as synced.
            if (localFace.getDirty() == 2
                    && localFace.isSameWithCloud(syncData.getData())) {
                updateValues.put("dirty", 0);
                operations.add(new ProviderOperation(GalleryFace.URI, updateValues, ID_SELECTION, new String[] {
                    String.valueOf(localFace.getId())
                }));
            } else {
                LOG.i("handleSyncModifyFaceResult local change, guid=" + guid);
            }
        }
        if (operations.size() > 0) {
            ContentProviderResult[] results = GalleryDatabaseUtils.batchUpdate(operations);
            LOG.i("handleSyncModifyFaceResult batchUpdate count:" + operations.size()
                    + ", results count:" + results.length);
        }
    }

    /**
     * Deletes faces by local _id in chunks of 500, skipping rows with dirty 2. If at least one row
     * is deleted, every requested id is returned, including skipped ones; otherwise an empty list
     * is returned.
     */
    private List<String> handleSyncDeleteFace(final List<String> deleteIds) {
        if (ListUtil.isEmpty(deleteIds)) {
            return new ArrayList<String>(0);
        }
        int totalCount = deleteIds.size();
        LOG.i("handleSyncDeleteFace count:" + totalCount);
        int deletedCount = 0;
        // Must run before deleting, because the group tag lookup finds tag ids through the
        // merge_face rows that are about to be removed.
        recordDeleteData(deleteIds);
        List<String> resultIds = new ArrayList<String>(0);
        final int SUB_SIZE = 500;
        // For example, 1200 ids give subCount 3 with chunks 0-500, 500-1000 and 1000-1200; 1000
        // ids give a third, empty chunk that is skipped.
        int subCount = totalCount / SUB_SIZE + 1;
        for (int i = 0; i < subCount; i++) {
            int currentStart = i * SUB_SIZE;
            int currentEnd = MathUtils.min((i + 1) * SUB_SIZE, totalCount);
            if (currentStart >= currentEnd) {
                continue;
            }
            List<String> subList = deleteIds.subList(currentStart, currentEnd);
            String selection = getSelectionInString("_id", subList.size()) + " AND dirty != 2";
            int deletedSubCount = GalleryFace.delete(selection, subList.toArray(new String[] {}));
            LOG.i(deletedSubCount + " face deleted by batch delete");
            deletedCount += deletedSubCount;
            resultIds.addAll(subList);
        }
        LOG.i(deletedCount + " face deleted by cloud sync");
        return deletedCount > 0 ? resultIds : new ArrayList<String>(0);
    }

    /**
     * Resolves the group tags of the faces about to be deleted, using the same chunks of 500 as
     * the delete.
     */
    private void recordDeleteData(final List<String> deleteIds) {
        if (ListUtil.isEmpty(deleteIds)) {
            return;
        }
        final int SUB_SIZE = 500;
        int totalSize = deleteIds.size();
        int totalCount = totalSize / SUB_SIZE + 1;
        for (int i = 0; i < totalCount; i++) {
            int currentStart = i * SUB_SIZE;
            int currentEnd = Math.min((i + 1) * SUB_SIZE, totalSize);
            if (currentStart >= currentEnd) {
                continue;
            }
            queryAndSetDeletedTags(deleteIds, currentStart, currentEnd);
        }
    }

    /**
     * Adds the group tags of the albums whose tag_id belongs to any face in deleteIds[start, end),
     * and marks portrait data as modified when any row is found.
     */
    private void queryAndSetDeletedTags(List<String> deleteIds, int start, int end) {
        Cursor cursor = null;
        try {
            // the unbalanced parentheses close around the WHERE clause built by the provider
            String selection = "tag_id IN ( SELECT tag_id FROM merge_face WHERE _id IN ("
                    + getPlaceholders(end - start) + ")))"
                    + " GROUP BY (group_tag";
            cursor = GalleryDatabaseUtils.query(GalleryFaceAlbum.URI,
                    new String[] {
                        "group_tag"
                    },
                    selection, deleteIds.subList(start, end).toArray(new String[] {}), null);
            if (cursor == null) {
                LOG.e("queryAndSetDeletedTags() error because cursor is null.");
                return;
            }
            if (cursor.getCount() > 0) {
                mIsModifiedPortraitData = true;
            }
            int columnIdx = cursor.getColumnIndex("group_tag");
            while (cursor.moveToNext()) {
                String modifiedGroupTag = cursor.getString(columnIdx);
                mModifiedGroupTags.add(modifiedGroupTag);
                if (mIsDebugMode) {
                    LOG.d("add deleted groupTag: " + modifiedGroupTag);
                }
            }
        } finally {
            com.android.gallery3d.common.Utils.closeSilently(cursor);
        }
    }

    /**
     * Joins deleteIds[start, end) with commas and no trailing comma, or returns "" for an empty
     * range.
     */
    private String getIdListString(List<String> deleteIds, int start, int end) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            sb.append(deleteIds.get(i)).append(",");
        }
        return (sb.length() == 0) ? "" : sb.substring(0, sb.length() - 1);
    }

    @Override
    public void onDataSyncEnd(int result) {
        LOG.i("8-onDataSyncEnd begin");
        // Passes the result on to the next listener before any early return below.
        handelNextListener(result);
        // When the status is reset, a new smart album sync has already been started, so the
        // success steps are skipped.
        if (resetTransferStatus()) {
            return;
        }
        // Only a zero result reports transfer status, sets face sync status 4 and notifies
        // observers.
        if (result != 0) {
            return;
        }
        CloudAlbumSdkHelper.reportTagTransferStatus();
        GalleryFaceState.getInstance().setFaceSyncStatus(4);
        GalleryUtils.getContext().getContentResolver().notifyChange(GalleryFaceAlbum.URI, null);
    }

    /**
     * When no tag version exists and the special version check matches, reports transfer status 2,
     * starts smart album sync with -1 and returns true; otherwise returns false with no side
     * effects.
     */
    private boolean resetTransferStatus() {
        if (!GalleryTagVersion.isVersionExisted() && CloudSyncSdkHelper.isMatchSpecialVersion()) {
            LOG.i("special version need resetTransferStatus.");
            CloudAlbumSdkHelper.reportTagTransferStatus(2);
            CloudAlbumSyncHelper.getsInstance().startSmartAlbumSync(-1);
            return true;
        }
        LOG.i("not need resetTransferStatus.");
        return false;
    }
}
