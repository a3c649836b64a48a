/*
 * Reconciles face tag albums between the local gallery database and the cloud sync service by
 * answering the sync SDK's callbacks, which log themselves with step labels 0 to 8. Cloud records
 * arrive as SyncData and become GalleryFaceAlbum objects keyed by tag id or unique id. They are
 * matched against local rows and written back through single updates, one bulk insert or batched
 * provider operations. Every merge or delete path also adds the touched group tags to inherited
 * state and sets an inherited modified flag. Deletes and their group tag lookups are split into
 * slices of MAX_BATCH_COUNT ids.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.exception.SyncAplicationException;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.photoshare.classify.GalleryFaceState;
import com.huawei.gallery.photoshare.classify.GalleryFaceUpdateUtils;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.commonutils.MathUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Inherits the sync callback contract plus the shared fields mModifiedGroupTags,
 * mIsModifiedPortraitData and mIsDebugMode, which recordUpdatedData and queryAndSetDeletedTags
 * fill in.
 */
public class TagSyncOperation extends CloudSyncSdkCallbackListener {
    private static final MyPrinter LOG = new MyPrinter(
            LogTags.getCloudFaceTag("TagSyncOperation"));
    /**
     * Selection for one row by primary key; the only argument is that row's _id as a string.
     */
    private final static String ID_SELECTION = "_id =?";
    // number of ids handled per batch
    private static final int MAX_BATCH_COUNT = 500;

    @Override
    public void onDownloadSyncStart(Map<String, Integer> downloadSyncProps) {
        // Sets face sync status 1 at the start; onDataSyncEnd moves it to 2 only when the result
        // code is 0.
        GalleryFaceState.getInstance().setFaceSyncStatus(1);
        LOG.i("1-onDownloadSyncStart");
    }

    /**
     * Merges cloud additions before cloud modifications, then looks up every unique id either step
     * touched through queryResultById with argument 2. Null or empty lists are logged as size 0
     * and add no ids, since both handlers return an empty list for them.
     */
    @Override
    public List<UpdateResult> updateStructData(
            List<SyncData> cloudAdded, List<SyncData> cloudModified) {
        LOG.i("2-updateStructData tag cloudAdded size="
                + (cloudAdded == null ? "0" : cloudAdded.size())
                + " cloudModified size="
                + (cloudModified == null ? "0" : cloudModified.size()));
        List<String> updateResultGuids = new ArrayList<String>();
        updateResultGuids.addAll(handleAddStructData(cloudAdded));
        updateResultGuids.addAll(handleModifyStructData(cloudModified));
        List<UpdateResult> updateResultList = GalleryFaceUtils.queryResultById(
                updateResultGuids, 2);
        LOG.i("2-updateStructData updateResultList.size="
                + updateResultList.size());
        return updateResultList;
    }

    /**
     * Matches each cloud-added tag to a local album by tag id and returns the unique ids that were
     * updated or inserted. With no local match, or with a match holding a different non-empty
     * unique id, the cloud album goes to the insert map keyed by unique id. Otherwise the local
     * row is updated in place. All new albums are inserted after the loop in one bulkInsert, and
     * the two name passes run last.
     */
    private List<String> handleAddStructData(List<SyncData> cloudAdded) {
        if (ListUtil.isEmpty(cloudAdded)) {
            return new ArrayList<String>(0);
        }
        LOG.i("handleAddStructData begin");
        // Records the incoming group tags before any row is changed.
        recordUpdatedData(cloudAdded);
        // The local lookup below uses this map's key set, so each tag id is queried once.
        Map<String, GalleryFaceAlbum> cloudMap = getCloudFaceAlbumMap(cloudAdded);
        // query local albums with the same tag ids
        Map<String, GalleryFaceAlbum> localMap = queryLocalFaceAlbum(cloudMap
                .keySet());
        // cloud albums to insert locally
        Map<String, GalleryFaceAlbum> localInsertMap = new HashMap<String, GalleryFaceAlbum>(
                0);
        List<String> resultIds = new ArrayList<String>(0);
        HashMap<String, GalleryFaceAlbum> cloudNameUpdateFaceMap = new HashMap<String, GalleryFaceAlbum>(
                0);
        HashMap<String, GalleryFaceAlbum> cloudGroupNameUpdateFaceMap = new HashMap<String, GalleryFaceAlbum>(
                0);
        for (Map.Entry<String, GalleryFaceAlbum> entry : cloudMap.entrySet()) {
            GalleryFaceAlbum cloudAlbum = entry.getValue();
            GalleryFaceAlbum localAlbum = localMap
                    .get(cloudAlbum.getTagId());
            printTagInfo(cloudAlbum);
            if (localAlbum == null) {
                localInsertMap.put(cloudAlbum.getUniqueId(), cloudAlbum);

                // Group Tag
                collectCloudFaceAlbumName(cloudAlbum, cloudNameUpdateFaceMap,
                        cloudGroupNameUpdateFaceMap);
                continue;
            }
            // Same tag id but a different non-empty unique id: the cloud album becomes a separate
            // row instead of overwriting the local one. An empty local unique id falls through to
            // the update path, which then stores the cloud unique id.
            if (!TextUtils.isEmpty(localAlbum.getUniqueId())
                    && !TextUtils.equals(localAlbum.getUniqueId(),
                    cloudAlbum.getUniqueId())) {
                LOG.e("cloud & local same tagId, diff uniqueId, cloud uniqueId="
                        + cloudAlbum.getUniqueId()
                        + ", local uniqueId="
                        + localAlbum.getUniqueId());
                localInsertMap.put(cloudAlbum.getUniqueId(), cloudAlbum);
                // Group Tag
                collectCloudFaceAlbumName(cloudAlbum, cloudNameUpdateFaceMap,
                        cloudGroupNameUpdateFaceMap);
                continue;
            }
            LOG.i("cloud & local same tagId, localId=" + localAlbum.getId()
                    + ", local uniqueId=" + localAlbum.getUniqueId());
            // An update that changes no rows adds no id here.
            resultIds.addAll(updateLocalFaceAlbum(cloudAlbum, localAlbum));

            // Only matched albums that pass isUpdateLocalTagName feed their name into the name
            // passes.
            if (isUpdateLocalTagName(localAlbum, cloudAlbum)) {
                // Group Tag
                collectCloudFaceAlbumName(cloudAlbum, cloudNameUpdateFaceMap,
                        cloudGroupNameUpdateFaceMap);
            }
        }
        resultIds.addAll(handleInsertFaceAlbum(localInsertMap));
        // Type 0 albums and all other types are renamed in separate passes, because the query in
        // updateLocalTagName filters on album_type.
        updateLocalTagName(cloudNameUpdateFaceMap, 0);
        updateLocalTagName(cloudGroupNameUpdateFaceMap, 1);
        return resultIds;
    }

    /**
     * Returns true when local dirty is 0 or 1, when the local name is empty and the cloud name is
     * not, or when both names are equal (TextUtils.equals also treats two nulls as equal).
     * Example: local dirty 2 named "A" with cloud name "B" returns false, so the cloud name is not
     * collected.
     */
    private boolean isUpdateLocalTagName(GalleryFaceAlbum localAlbum,
            GalleryFaceAlbum cloudAlbum) {
        if (localAlbum.getDirty() == 0
                || localAlbum.getDirty() == 1) {
            return true;
        }

        if (TextUtils.isEmpty(localAlbum.getName())
                && !TextUtils.isEmpty(cloudAlbum.getName())) {
            return true;
        }

        if (TextUtils.equals(localAlbum.getName(), cloudAlbum.getName())) {
            return true;
        }
        return false;
    }

    /**
     * Albums without a name are skipped. Both maps are keyed by name, so a later cloud album with
     * the same name replaces an earlier one. Album type 0 goes to the first map and every other
     * type to the group map.
     */
    private void collectCloudFaceAlbumName(GalleryFaceAlbum cloudAlbum,
            Map<String, GalleryFaceAlbum> cloudNameUpdateFaceMap,
            Map<String, GalleryFaceAlbum> cloudGroupNameUpdateFaceMap) {
        if (TextUtils.isEmpty(cloudAlbum.getName())) {
            return;
        }
        if (cloudAlbum.getAlbumType() == 0) {
            cloudNameUpdateFaceMap.put(cloudAlbum.getName(), cloudAlbum);
        } else {
            cloudGroupNameUpdateFaceMap.put(cloudAlbum.getName(),
                    cloudAlbum);
        }
    }

    /**
     * Logs only when GalleryFaceUtils.IS_DEBUG is set.
     */
    private void printTagInfo(GalleryFaceAlbum cloudAlbum) {
        if (!GalleryFaceUtils.IS_DEBUG) {
            return;
        }
        LOG.i("cloud added tag: "
                + cloudAlbum.getName() + ", "
                + cloudAlbum.getTagId() + ", "
                + cloudAlbum.getGroupTag() + ", "
                + cloudAlbum.getUniqueId());
    }

    /**
     * Builds a map sized to the input and keyed by tag id, so records that share a tag id collapse
     * to the last one.
     */
    private Map<String, GalleryFaceAlbum> getCloudFaceAlbumMap(
            List<SyncData> cloudAdded) {
        Map<String, GalleryFaceAlbum> cloudMap = new HashMap<String, GalleryFaceAlbum>(
                cloudAdded.size());
        for (SyncData syncData : cloudAdded) {
            GalleryFaceAlbum album = new GalleryFaceAlbum(syncData);
            cloudMap.put(album.getTagId(), album);
        }
        return cloudMap;
    }

    /**
     * Binds the tag ids as arguments to a selection built by getSelectionInString for tag_id with
     * that many entries. The returned map is keyed by the tag_id column.
     */
    private Map<String, GalleryFaceAlbum> queryLocalFaceAlbum(Set<String> tagIds) {
        int localSize = tagIds.size();
        Map<String, GalleryFaceAlbum> map = GalleryFaceAlbum
                .queryFaceAlbumMap(
                        "tag_id",
                        getSelectionInString("tag_id", localSize),
                        tagIds.toArray(new String[0]), null);
        return map;
    }

    /**
     * Chooses what to write from the local dirty value. Dirty 0 or 1 takes all cloud values and
     * resets dirty to 0. Otherwise only an empty local name is filled from the cloud, and failing
     * that no cloud content is written. In every branch is_cloud becomes 1 and unique_id takes the
     * cloud value, plus photo_count for type 0 albums. Returns the cloud unique id only if at
     * least one row changed.
     */
    private List<String> updateLocalFaceAlbum(
            GalleryFaceAlbum cloudAlbum, GalleryFaceAlbum localAlbum) {
        final ContentValues changeValues;
        if (localAlbum.getDirty() == 0
                || localAlbum.getDirty() == 1) {
            changeValues = cloudAlbum.getValues();
            changeValues.put("dirty", 0);
        } else if (TextUtils.isEmpty(localAlbum.getName())
                && !TextUtils.isEmpty(cloudAlbum.getName())) {
            changeValues = new ContentValues();
            changeValues.put("tag_name", cloudAlbum.getName());
        } else {
            changeValues = new ContentValues();
            LOG.i("updateLocalFaceAlbum with local dirty:"
                    + localAlbum.getDirty() + ", local id:"
                    + localAlbum.getId());
        }
        if (cloudAlbum.getAlbumType() == 0) {
            changeValues.put("photo_count",
                    cloudAlbum.getPhotoCount());
            // Keeps the in-memory local album in step with the row being written.
            localAlbum.setPhotoCount(cloudAlbum.getPhotoCount());
        }
        changeValues.put("is_cloud", 1);
        changeValues.put("unique_id", cloudAlbum.getUniqueId());
        List<String> resultList = new ArrayList<String>(0);
        if (localAlbum.update(changeValues) <= 0) {
            LOG.w("update local face album fail");
            return resultList;
        }
        resultList.add(cloudAlbum.getUniqueId());
        return resultList;
    }

    /**
     * Finds local albums of the given album_type whose tag_name matches a collected cloud name and
     * that have no unique id or dirty 2. It copies the cloud group_tag and relationship, plus
     * photo_count for type 0, onto each of them in one batch. Rows that already hold a unique id
     * are set to dirty 2. Example: a local type 0 row "Ann" with an empty unique_id takes the
     * cloud "Ann" group_tag and photo_count, and its dirty value stays unchanged.
     */
    private void updateLocalTagName(
            Map<String, GalleryFaceAlbum> nameUpdateCloudFaceMap, int type) {
        if (nameUpdateCloudFaceMap.size() <= 0) {
            return;
        }
        /*
         * albums of the given type whose tag_name is one of the cloud names
         * and which have no unique_id or are marked dirty = 2
         */
        String selection = "("
                + getValueString("album_type", type)
                + ") AND "
                + getSelectionInString("tag_name",
                        nameUpdateCloudFaceMap.size())
                + " AND "
                + "("
                + "("
                + "unique_id"
                + " IS NULL OR "
                + "unique_id" + " = '')"
                + " OR "
                + getValueString("dirty", 2) + ")";
        // The selection arguments are the map's names in key-set order, one for each tag_name
        // placeholder.
        List<GalleryFaceAlbum> updateAlbumList = GalleryFaceAlbum
                .query(selection,
                        nameUpdateCloudFaceMap.keySet().toArray(
                                new String[0]), null);
        final List<GalleryDatabaseUtils.ProviderOperation> operationList = new ArrayList<GalleryDatabaseUtils.ProviderOperation>(
                updateAlbumList.size());
        for (GalleryFaceAlbum updateAlbum : updateAlbumList) {
            // Looked up by the local name; the query matched on tag_name, so each returned row has
            // a name that is a key here.
            GalleryFaceAlbum cloudAlbum = nameUpdateCloudFaceMap
                    .get(updateAlbum.getName());
            ContentValues value = new ContentValues();
            if (!TextUtils.isEmpty(updateAlbum.getUniqueId())) {
                value.put("dirty", 2);
            }
            if (type == 0) {
                value.put("photo_count",
                        cloudAlbum.getPhotoCount());
                updateAlbum.setPhotoCount(cloudAlbum.getPhotoCount());
            }
            value.put("group_tag", cloudAlbum.getGroupTag());
            value.put("relationship",
                    cloudAlbum.getRelationShip());
            LOG.i("updateLocalTagName id=" + updateAlbum.getId()
                    + " changeValues=" + value.toString());
            operationList.add(new GalleryDatabaseUtils.ProviderOperation(GalleryFaceAlbum.URI,
                    value, ID_SELECTION, new String[] { String
                            .valueOf(updateAlbum.getId()) }));
        }
        // No batch call is made when no album matched.
        if (operationList.size() > 0) {
            ContentProviderResult[] result = GalleryDatabaseUtils
                    .batchUpdate(operationList);
            LOG.i("updateLocalTagName batchUpdate count:"
                    + operationList.size() + ", result count:"
                    + result.length);
        }
    }

    /**
     * Inserts all albums in one bulkInsert. If the insert reports any success it returns every
     * unique id, even when only some rows went in; otherwise it returns none.
     */
    private List<String> handleInsertFaceAlbum(
            Map<String, GalleryFaceAlbum> insertValues) {
        if (insertValues == null || insertValues.size() == 0) {
            return new ArrayList<String>(0);
        }
        int resultCounter = GalleryFaceAlbum
                .bulkInsert(new ArrayList<GalleryFaceAlbum>(insertValues
                        .values()));
        LOG.i("insert " + insertValues.size() + " new tags, success "
                + resultCounter);
        if (resultCounter > 0) {
            return new ArrayList<String>(insertValues.keySet());
        } else {
            return new ArrayList<String>(0);
        }
    }

    /**
     * Applies cloud edits only to local albums found by unique id with dirty 0. Any other guid,
     * whether absent locally or carrying pending local changes, is still returned as handled and
     * its row is left untouched. Each matched album gets the expanded cloud values in one batch,
     * after handleDiffFaceAlbumName has spread a changed name's group tag.
     */
    private List<String> handleModifyStructData(List<SyncData> cloudModified) {
        List<String> resultIds = new ArrayList<String>(0);
        if (ListUtil.isEmpty(cloudModified)) {
            return resultIds;
        }
        LOG.i("handleModifyStructData begin");
        recordUpdatedData(cloudModified);
        List<String> guIds = new ArrayList<String>(cloudModified.size());
        for (SyncData faceAlbum : cloudModified) {
            if (GalleryFaceUtils.IS_DEBUG) {
                LOG.i("cloud tag modify " + faceAlbum.toString());
            }
            guIds.add(faceAlbum.getGuid());
        }
        // get localIDs
        Map<String, GalleryFaceAlbum> localIDAlbumMap = getLocalFaceAlbumMap(guIds);
        Map<String, GalleryDatabaseUtils.ProviderOperation> localFaceAlbumList = new HashMap<String, GalleryDatabaseUtils.ProviderOperation>(
                0);

        for (SyncData syncData : cloudModified) {
            String uniqueId = syncData.getGuid();
            // The guid is added to the result even though its change is ignored, so it is reported
            // back like a handled change.
            if (!localIDAlbumMap.containsKey(uniqueId)) {
                LOG.e("maybe delete or modify in local, ignore cloud change, uniqueId="
                        + uniqueId + " localId=" + syncData.getLuid());
                resultIds.add(uniqueId);
                continue;
            }
            GalleryFaceAlbum localAlbum = localIDAlbumMap.get(uniqueId);
            ContentValues value = GalleryFaceAlbum.getExpandInfo(syncData
                    .getData());
            handleDiffFaceAlbumName(localAlbum, value);
            // Keyed by unique id, so a guid repeated in the input keeps only its last operation.
            localFaceAlbumList.put(uniqueId, new GalleryDatabaseUtils.ProviderOperation(
                    GalleryFaceAlbum.URI, value, "_id =?", new String[] {
                            String.valueOf(localAlbum.getId()) }));
        }
        if (localFaceAlbumList.size() > 0) {
            ContentProviderResult[] results = GalleryDatabaseUtils
                    .batchUpdate(new ArrayList<GalleryDatabaseUtils.ProviderOperation>(
                            localFaceAlbumList.values()));
            LOG.i("handleModifyStructData batchUpdate count:"
                    + localFaceAlbumList.size() + ", results num:"
                    + results.length);
            // Success is judged from the first result's count alone; if that count is 0, none of
            // the updated ids are returned.
            if (results.length > 0 && results[0].count.intValue() > 0) {
                resultIds.addAll(localFaceAlbumList.keySet());
            }
        }
        return resultIds;
    }

    /**
     * Returns only rows with dirty 0, keyed by unique_id.
     */
    private Map<String, GalleryFaceAlbum> getLocalFaceAlbumMap(
            List<String> guIds) {
        int guIdCount = guIds.size();
        String selection = getSelectionInString("unique_id",
                guIdCount) + " AND "
                + getValueString("dirty", 0);
        Map<String, GalleryFaceAlbum> localAlbumIDList = GalleryFaceAlbum
                .queryFaceAlbumMap("unique_id", selection,
                        guIds.toArray(new String[0]), null);
        return localAlbumIDList;
    }

    /**
     * Acts when the cloud values carry a non-empty tag_name that differs from the local name.
     * Every album already holding the new name, with a group_tag different from the local album's,
     * then gets the cloud group_tag and relationship. A missing tag_name key, an empty new name or
     * an unchanged name does nothing. Example: local "A" renamed "B" in the cloud updates existing
     * "B" rows whose group_tag is not the local one.
     */
    private void handleDiffFaceAlbumName(GalleryFaceAlbum localAlbum,
            ContentValues value) {
        if (!value.containsKey("tag_name")) {
            return;
        }
        String newTagName = value.getAsString("tag_name");
        String originalTagName = localAlbum.getName();
        if (!TextUtils.isEmpty(newTagName)
                && !TextUtils.equals(originalTagName, newTagName)) {
            LOG.i("change tag_name and group_tag, old group_tag="
                    + localAlbum.getGroupTag());
            ContentValues changeValue = new ContentValues();
            changeValue.put("group_tag",
                    value.getAsString("group_tag"));
            changeValue.put("relationship",
                    value.getAsString("relationship"));
            int counter = GalleryFaceAlbum
                    .update(changeValue,
                            "tag_name =? AND group_tag !=? ",
                            new String[] { newTagName,
                                    localAlbum.getGroupTag() });
            LOG.i(counter + " face tag updated by " + newTagName
                    + ", with new groupTag:"
                    + localAlbum.getGroupTag());
        }
    }

    /**
     * Sets the inherited modified flag and adds each record's group tag to the inherited set; an
     * empty list changes neither. Each SyncData is parsed into a GalleryFaceAlbum here only to
     * read its group tag.
     */
    private void recordUpdatedData(List<SyncData> syncDataList) {
        if (!ListUtil.isEmpty(syncDataList)) {
            mIsModifiedPortraitData = true;
            for (SyncData syncData : syncDataList) {
                GalleryFaceAlbum album = new GalleryFaceAlbum(syncData);
                String groupTag = album.getGroupTag();
                mModifiedGroupTags.add(groupTag);
                if (mIsDebugMode) {
                    LOG.d("tagSync update, groupTag: " + groupTag);
                }
            }
        }
    }

    /**
     * Cloud deletions go through the same batched delete as successful deletes reported in
     * updateSyncResult, so ids come back only if some row was removed.
     */
    @Override
    public List<String> deleteData(List<String> cloudDeleted) {
        return handleSyncDeleteFaceAlbum(cloudDeleted);
    }

    /**
     * Reports only albums with is_cloud 1 and dirty other than 4, returned as the values of the id
     * map.
     */
    @Override
    public List<LocalId> queryLocalIds() throws SyncAplicationException {
        Map<String, LocalId> resultMap = GalleryFaceAlbum
                .queryLocalId("is_cloud = 1 and (dirty != 4)", null,
                        null);
        LOG.i("4-queryLocalIds size " + resultMap.size());
        return new ArrayList<LocalId>(resultMap.values());
    }

    @Override
    public void onUploadSyncStart() {
        LOG.i("5-onUploadSyncStart");
    }

    /**
     * Delegates to GalleryFaceAlbum.queryResults for the requested ids.
     */
    @Override
    public List<QueryResult> dataQueryByIds(List<String> id) {
        List<QueryResult> resultList = GalleryFaceAlbum.queryResults(id);
        LOG.i("6-dataQueryByID query result size " + resultList.size());
        return resultList;
    }

    /**
     * Applies upload results in order: additions, modifications, then deletions. Errors are only
     * logged. When any success list is non-empty, allowResetOptimizeFieldsOnMergeTag is called
     * once.
     */
    @Override
    public void updateSyncResult(List<SyncData> successAdd,
            List<SyncData> successMod, List<String> successDel,
            Map<Integer, List<String>> errMap) {
        LOG.i("7-updateSyncResult begin");
        handleSyncAddFaceAlbumResult(successAdd);
        handleSyncModifyFaceAlbumResult(successMod);
        handleSyncDeleteFaceAlbum(successDel);
        if (errMap != null && errMap.size() > 0) {
            LOG.e("updateSyncResult errorMap.size" + errMap.size());
        }

        if (!ListUtil.isEmpty(successAdd)
                || !ListUtil.isEmpty(successMod)
                || !ListUtil.isEmpty(successDel)) {
            GalleryFaceUpdateUtils.allowResetOptimizeFieldsOnMergeTag();
        }
    }

    /**
     * For each uploaded album found by local id, stores the cloud guid as unique_id in one batch.
     * Dirty is reset only when it is 1; other dirty values stay as they are. Ids with no local row
     * are logged and skipped.
     */
    private void handleSyncAddFaceAlbumResult(List<SyncData> successAdd) {
        if (ListUtil.isEmpty(successAdd)) {
            return;
        }
        LOG.i("handleSyncAddFaceAlbumResult count:" + successAdd.size());
        List<String> localIds = new ArrayList<String>(0);
        for (SyncData syncData : successAdd) {
            localIds.add(syncData.getLuid());
            if (GalleryFaceUtils.IS_DEBUG) {
                LOG.i("add tag result:" + syncData.toString());
            }
        }

        String selection = getSelectionInString("_id",
                localIds.size());
        Map<String, GalleryFaceAlbum> albumMap = GalleryFaceAlbum
                .queryFaceAlbumMap("_id",
                        selection, localIds.toArray(new String[0]), null);
        List<GalleryDatabaseUtils.ProviderOperation> operationList = new ArrayList<GalleryDatabaseUtils.ProviderOperation>(
                0);

        for (SyncData syncData : successAdd) {
            String localId = syncData.getLuid();
            if (!albumMap.containsKey(localId)) {
                LOG.e("handleSyncAddFaceAlbumResult something error, localId="
                        + localId);
                continue;
            }
            GalleryFaceAlbum localFaceAlbum = albumMap.get(localId);
            ContentValues value = new ContentValues();
            if (localFaceAlbum.getDirty() == 1) {
                value.put("dirty", 0);
            }
            value.put("unique_id", syncData.getGuid());
            operationList.add(new GalleryDatabaseUtils.ProviderOperation(GalleryFaceAlbum.URI,
                    value, ID_SELECTION, new String[] { String
                            .valueOf(localFaceAlbum.getId()) }));
        }
        if (operationList.size() > 0) {
            ContentProviderResult[] pro = GalleryDatabaseUtils
                    .batchUpdate(operationList);
            LOG.i("handleSyncAddFaceAlbumResult batchUpdate count:"
                    + operationList.size() + ", results count:"
                    + pro.length);
        }
    }

    /**
     * Resets dirty to 0 only for albums with dirty 2 whose stored data still equals the uploaded
     * data according to isSameWithCloud; any other album keeps its dirty value. Albums are queried
     * by unique_id, but the map is keyed by _id, so each record is matched back through its local
     * id.
     */
    private void handleSyncModifyFaceAlbumResult(List<SyncData> successMod) {
        if (ListUtil.isEmpty(successMod))
            return;
        LOG.i("handleSyncModifyFaceAlbumResult count:"
                + successMod.size());
        List<String> guIds = new ArrayList<String>(0);
        for (SyncData syncData : successMod) {
            guIds.add(syncData.getGuid());
            if (GalleryFaceUtils.IS_DEBUG) {
                LOG.i("modify tag result:" + syncData.toString());
            }
        }
        String selection = getSelectionInString("unique_id",
                successMod.size());
        Map<String, GalleryFaceAlbum> albumMap = GalleryFaceAlbum
                .queryFaceAlbumMap("_id", selection,
                        guIds.toArray(new String[0]), null);
        List<GalleryDatabaseUtils.ProviderOperation> operationList = new ArrayList<GalleryDatabaseUtils.ProviderOperation>(
                successMod.size());

        for (SyncData syncData : successMod) {
            String localId = syncData.getLuid();
            if (!albumMap.containsKey(localId)) {
                LOG.e("handleSyncModifyFaceAlbumResult something error,guId="
                        + syncData.getGuid() + " localId="
                        + syncData.getLuid());
                continue;
            }

            GalleryFaceAlbum localFaceAlbum = albumMap.get(localId);
            ContentValues value = new ContentValues();
            if (localFaceAlbum.getDirty() == 2
                    && localFaceAlbum.isSameWithCloud(syncData.getData())) {
                value.put("dirty", 0);
                operationList
                        .add(new GalleryDatabaseUtils.ProviderOperation(GalleryFaceAlbum.URI,
                                value, ID_SELECTION, new String[] { String
                                        .valueOf(localFaceAlbum.getId()) }));
            } else {
                LOG.w("handleSyncModifyFaceAlbumResult local change, guId="
                        + localId);
            }
        }
        if (operationList.size() > 0) {
            ContentProviderResult[] pro = GalleryDatabaseUtils
                    .batchUpdate(operationList);
            LOG.i("handleSyncModifyFaceAlbumResult batchUpdate count:"
                    + operationList.size() + ", results count:"
                    + pro.length);
        }
    }

    /**
     * Deletes the given local ids in slices of MAX_BATCH_COUNT, skipping rows with dirty 2. Group
     * tags are recorded first, because deleted rows can no longer be queried. If any row was
     * deleted it returns every input id, including ids from slices that removed nothing; otherwise
     * it returns an empty list.
     */
    private List<String> handleSyncDeleteFaceAlbum(List<String> localIds) {
        if (ListUtil.isEmpty(localIds)) {
            return new ArrayList<String>(0);
        }
        final int totalCount = localIds.size();
        LOG.i("handleSyncDeleteFaceAlbum count:" + totalCount);
        if (GalleryFaceUtils.IS_DEBUG) {
            LOG.i("delete tag result: "
                    + localIds.toString());
        }
        recordDeleteData(localIds);

        int resultCounter = 0;
        List<String> deleteFaceAlbumList = new ArrayList<String>(0);

        // Runs totalCount / MAX_BATCH_COUNT + 1 times. Example: 1000 ids give slices 0-499 and
        // 500-999, and a third pass is skipped because fromIndex and toIndex are both 1000.
        for (int index = 0; index <= totalCount / MAX_BATCH_COUNT; index++) {
            int fromIndex = index * MAX_BATCH_COUNT;
            int toIndex = MathUtils.min(
                    (index + 1) * MAX_BATCH_COUNT,
                    totalCount);
            if (fromIndex >= toIndex) {
                continue;
            }
            List<String> idList = localIds.subList(fromIndex, toIndex);
            String selection = getSelectionInString("_id",
                    idList.size());
            String selectionWithD = "dirty != "
                    + 2 + " AND "
                    + selection;
            String[] args = idList.toArray(new String[0]);
            int result = GalleryFaceAlbum.delete(selectionWithD, args);
            LOG.i(result + " tag deleted by batch delete");
            resultCounter += result;
            // The slice's ids are added whether or not that slice deleted any rows.
            deleteFaceAlbumList.addAll(idList);
        }
        LOG.i(resultCounter + " tag deleted by cloud sync");
        if (resultCounter > 0) {
            return deleteFaceAlbumList;
        }
        return new ArrayList<String>(0);
    }

    /**
     * Walks the ids in the same slices as the delete and collects group tags for each slice.
     */
    private void recordDeleteData(List<String> localIds) {
        if (!ListUtil.isEmpty(localIds)) {
            final int totalCount = localIds.size();
            int batchCount = MAX_BATCH_COUNT;
            for (int index = 0; index <= totalCount / batchCount; index++) {
                int fromIndex = index * batchCount;
                int toIndex = Math.min((index + 1) * batchCount,
                        totalCount);
                if (fromIndex >= toIndex) {
                    continue;
                }
                queryAndSetDeletedTags(localIds, fromIndex, toIndex);
            }
        }
    }

    /**
     * Queries the group tags of one slice of ids, grouped so each appears once, and adds them to
     * the inherited set. The modified flag is set when any row comes back. The cursor is closed in
     * finally on every path, including when it is null.
     */
    private void queryAndSetDeletedTags(List<String> localIds,
            int fromIndex, int toIndex) {
        Cursor cursor = null;
        try {
            // the extra parentheses append a GROUP BY to the wrapped selection
            String selection = "_id"
                    + " in (" + getPlaceholderString(toIndex - fromIndex)
                    + ")) GROUP BY (" + "group_tag";
            String[] selectionArgs = localIds.subList(fromIndex, toIndex)
                    .toArray(new String[0]);
            cursor = GalleryDatabaseUtils.query(GalleryFaceAlbum.URI,
                    new String[] { "group_tag" }, selection,
                    selectionArgs, null);
            if (cursor == null) {
                LOG.e("queryAndSetDeletedTags() error because cursor is null.");
                return;
            }
            if (cursor.getCount() > 0) {
                mIsModifiedPortraitData = true;
            }
            int columnIndex = cursor
                    .getColumnIndex("group_tag");
            String groupTag;
            while (cursor.moveToNext()) {
                groupTag = cursor.getString(columnIndex);
                mModifiedGroupTags.add(groupTag);
                if (mIsDebugMode) {
                    LOG.d("add delete groupTag: "
                            + groupTag);
                }
            }
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Returns count question marks joined by commas, e.g. 3 gives "?,?,?". A count of 0 or less
     * gives an empty string.
     */
    private String getPlaceholderString(int count) {
        StringBuilder strBuilder = new StringBuilder();
        for (int index = 0; index < count; index++) {
            if (index > 0) {
                strBuilder.append(",");
            }
            strBuilder.append("?");
        }
        return strBuilder.toString();
    }

    /**
     * Joins idList entries from fromIndex up to but not including toIndex with commas, dropping
     * the trailing comma. Example: ["4","7","9"] with 0 and 2 gives "4,7". An empty range gives an
     * empty string.
     */
    private String getIdListString(List<String> idList, int fromIndex,
            int toIndex) {
        StringBuilder strBuilder = new StringBuilder();
        String idStr = null;
        for (int index = fromIndex; index < toIndex; index++) {
            strBuilder.append(idList.get(index)).append(",");
        }
        int length = strBuilder.length();
        if (length == 0) {
            idStr = "";
        } else {
            idStr = strBuilder.substring(0, length - 1);
        }
        return idStr;
    }

    /**
     * Sets face sync status 2 only for result 0, then passes the result on to handelNextListener
     * in every case.
     */
    @Override
    public void onDataSyncEnd(int syncResult) {
        LOG.i("8-onDataSyncEnd resultCode=" + syncResult);
        if (syncResult == 0) {
            GalleryFaceState.getInstance().setFaceSyncStatus(2);
        }
        handelNextListener(syncResult);
    }

    /**
     * Passes the order flag to setProp under the atlastag key.
     */
    @Override
    protected void startCloudSync(int flag) {
        LOG.i("0-startCloudSync order=" + flag);
        setProp("atlastag", flag);
    }
}
