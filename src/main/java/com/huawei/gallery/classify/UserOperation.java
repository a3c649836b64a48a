/*
 * Applies a user's edits to people albums and to image and video classification by writing through
 * a ContentResolver. Most methods change face rows in GalleryFace, keyed by image hash and
 * face_id, and album rows in GalleryFaceAlbum, keyed by tag_id and group_tag. They set
 * user_operation and dirty flags on the rows they change, then refresh search status and report
 * the change to FACardManager with a DataModifiedParams of album tag and image ids. moveIn runs a
 * fixed order: ensure the target album row exists, detach faces of the same images already in the
 * target, retag each face, flag the target album, recheck covers of the source groups, then notify
 * removal and addition. Instances keep only the resolver and context, so no state carries from one
 * call to the next.
 */
package com.huawei.gallery.classify;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataModifiedParams;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryThings;
import com.android.gallery3d.data.discover.DiscoverLocalSubLabelThings;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.gadget.FACardManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoSemanticAnalysisColumn;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.photoshare.classify.GalleryFaceUpdateUtils;
import com.huawei.gallery.photoshare.utils.FaceWithOperation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserOperation {
    /**
     * Counts faces marked is_cover = 1 whose tag_id belongs to a merge_tag row with the given
     * group_tag and album_type 0. clearCacheWhenMoveOutCover treats a count of 0 as "this group
     * has no cover face left".
     */
    private static final String PEOPLE_FACE_IS_COVER = "is_cover = 1 and tag_id in "
            + "(select tag_id from merge_tag where group_tag = ? and album_type = 0) ";
    private static final String TAG = LogTags.getLocalClassifyTag("UserOperation");
    /**
     * These two suffixes are joined after column names to build bound selections. For example,
     * "hash" + EQUAL_AND_CONDITION + "face_id" + EQUAL_CONDITION gives "hash =? AND face_id =?",
     * and its arguments must be passed in that same order.
     */
    private static final String EQUAL_CONDITION = " =?";
    private static final String EQUAL_AND_CONDITION = " =? AND ";

    /**
     * Both fields are set once in the constructor. The resolver backs every query and update
     * except the update in clearCacheWhenMoveOutCover; the context is only passed to search
     * refresh and batch apply.
     */
    private ContentResolver mContentResolver;
    private Context mContext;

    public UserOperation(ContentResolver contentResolver, Context context){
        mContentResolver = contentResolver;
        mContext = context;
    }

    /**
     * Inserts a new album row whose tag_id and group_tag are both the generated id, for example
     * "usr_123456789", and then moves the faces into it. When moveIn's redoTag queries that group,
     * the first row's tag_id equals the group tag, so it inserts no second row.
     */
    public void moveInNewGroup(Map<String, FaceWithOperation> faceWithOperationMap, String tagName){
        ContentValues contentValues = new ContentValues();
        String newTagId = "usr_" + System.nanoTime();
        contentValues.put("dirty", 1);
        contentValues.put("user_operation", 1);
        contentValues.put("is_cloud", 1);
        contentValues.put("tag_id", newTagId);
        contentValues.put("tag_name", tagName);
        contentValues.put("group_tag", newTagId);
        GalleryDatabaseUtils.insert(mContentResolver, GalleryFaceAlbum.URI, contentValues);
        moveIn(faceWithOperationMap, newTagId);
    }

    /**
     * Map keys are image hashes, and each value gives the face_id, the source group tag and the
     * media item. A null map is logged and ignored. An empty map skips the loop but still flags
     * the album, refreshes search and sends both notifications with empty lists.
     */
    public void moveIn(Map<String, FaceWithOperation> faceWithOperationMap, String tagId){
        if (faceWithOperationMap == null) {
            GalleryLog.error(TAG, " moveIn failed for null faceRec");
            return;
        }
        redoTag(tagId);
        // This runs before the loop. Any face already in the target from an image being moved in
        // is first set to tag -3, so each moved image ends up with only its chosen face in the
        // target. If the chosen face was already there, the loop tags it back.
        deleteFaceIdInTargetTagId(faceWithOperationMap, tagId);
        ContentValues contentValues = new ContentValues();
        // Holds the group tag of the latest entry; the log below fires on the first entry and
        // whenever the tag changes. After the loop it holds only the last entry's group tag, and
        // that single tag is used for the removal notification.
        String temp = "";
        Set<Map.Entry<String, FaceWithOperation>> entrySet = faceWithOperationMap.entrySet();
        Iterator<Map.Entry<String, FaceWithOperation>> iterator = entrySet.iterator();
        List<String> uniqueIds = new ArrayList<String>();
        List<Integer> localIds = new ArrayList<Integer>();
        Set<String> groupTagSet = new HashSet<String>();
        while (iterator.hasNext()) {
            Map.Entry<String, FaceWithOperation> entry = iterator.next();
            FaceWithOperation faceWithOperation = entry.getValue();
            GalleryMediaItem mediaItem = faceWithOperation.getMediaItem();
            setupMediaItem(mediaItem, uniqueIds, localIds);
            String groupTag = faceWithOperation.getGroupTag();
            if (TextUtils.isEmpty(temp) || !temp.equalsIgnoreCase(groupTag)) {
                GalleryLog.error(TAG, "origin and new tag not equals, origin:" + temp
                        + ", new:" + groupTag);
                temp = groupTag;
            }
            contentValues.clear();
            contentValues.put("tag_id", tagId);
            contentValues.put("user_operation", 1);
            contentValues.put("is_cover", 0);
            contentValues.put("cover_user_operation", 0);
            // The dirty value depends on the face's source group: named albums get dirty 2, while
            // all others get dirty 1 and is_cloud 1.
            if (GalleryFaceAlbum.isNamedFaceAlbum(faceWithOperation.getGroupTag())) {
                contentValues.put("dirty", 2);
            } else {
                contentValues.put("dirty", 1);
                contentValues.put("is_cloud", 1);
            }
            // Source groups are collected because every moved face loses is_cover, so each source
            // group's cover must be rechecked after the loop.
            groupTagSet.add(groupTag);
            // Matching on both hash and face_id moves only this face, leaving other faces detected
            // on the same photo in their groups.
            GalleryDatabaseUtils.update(mContentResolver, GalleryFace.URI, contentValues,
                    "hash" + EQUAL_AND_CONDITION + "face_id" + EQUAL_CONDITION,
                    new String[] {entry.getKey(), Integer.toString(entry.getValue().getFaceId())});
        }
        // Marks every album row of the target group with user_operation 1 and dirty 2 once all
        // faces are retagged.
        updateTagFileUserOperationFlag(tagId);
        SearchFeatureWrapper.getInstanceInAppProcess(mContext)
                .updateSearchStatusByGroupTag(mContext, tagId);
        clearCacheWhenMoveOutCover(groupTagSet);
        notifyRemovePhotosFromPortraitAlbum(temp, uniqueIds, localIds);
        notifyAddPhotosToPortraitAlbum(tagId, uniqueIds, localIds);
    }

    /**
     * The two id lists are index-aligned because setupMediaItem appends to both together. Code 5
     * is passed alongside the target tag.
     */
    private void notifyAddPhotosToPortraitAlbum(String albumTag, List<String> uniqueIds,
            List<Integer> localIds) {
        DataModifiedParams params = new DataModifiedParams()
                .buildAlbumTag(albumTag)
                .buildImageUniqueIds(uniqueIds)
                .buildImageLocalIds(localIds);
        FACardManager.getInstance().notifyDataModified(5, params);
    }

    // Re-inserts the album row unless the first row of the group already uses the group tag as its tag id.
    private void redoTag(String groupTag){
        Cursor cursor = null;
        String subTag = "";
        boolean needRedo = true;
        try {
            // Only the first returned row is inspected, and with no sort order its choice is left
            // to the provider.
            cursor = GalleryDatabaseUtils.query(mContentResolver, GalleryFaceAlbum.URI, new String[] {
                            "tag_id", "tag_name" },
                    "group_tag= ?", new String[] { groupTag }, null);
            if (cursor != null && cursor.moveToNext()) {
                needRedo = !groupTag.equals(cursor.getString(0));
                // Column 1 is tag_name from the projection, so the new row reuses the first row's
                // name. With no matching row, needRedo stays true and the row is inserted with an
                // empty name.
                if (TextUtils.isEmpty(subTag) && !TextUtils.isEmpty(cursor.getColumnName(1))) {
                    subTag = cursor.getString(1);
                }
            }
            if (needRedo) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("dirty", 1);
                contentValues.put("user_operation", 1);
                contentValues.put("is_cloud", 1);
                contentValues.put("tag_id", groupTag);
                contentValues.put("tag_name", subTag);
                contentValues.put("group_tag", groupTag);
                GalleryDatabaseUtils.insert(mContentResolver, GalleryFaceAlbum.URI, contentValues);
            }
        } catch (SQLiteException | IllegalStateException e) {
            GalleryLog.error(TAG, "moveIn redoTag fail!");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Detaches from tagId every face whose image hash is a key in the map. For example, with
     * target faces (A,1), (A,2) and (B,1) and map key A, the two A faces get tag -3 and (B,1)
     * stays.
     */
    private void deleteFaceIdInTargetTagId(Map<String, FaceWithOperation> faceWithOperationMap,
            String tagId) {
        if (faceWithOperationMap == null) {
            return;
        }
        ArrayList<FaceInfo> faceIdForTag = getFaceId(tagId);
        ArrayList<FaceInfo> faceInfosWaitDelete = new ArrayList<FaceInfo>();
        for (int i = 0, size = faceIdForTag.size(); i < size; i++) {
            FaceInfo faceInfo = faceIdForTag.get(i);
            if (faceWithOperationMap.get(faceInfo.mHash) != null) {
                faceInfosWaitDelete.add(faceInfo);
            }
        }
        deleteFaceId(faceInfosWaitDelete);
    }

    /**
     * An entry is processed only when isSelected is true or its media item has an empty unique id;
     * otherwise it is just logged. Processed faces get tag -3 and lose their cover flags, and rows
     * in named albums also get dirty 2.
     */
    public void moveOutForGroupPhoto(Map<String, FaceWithOperation> faceWithOperationMap,
            boolean isGroupImage, boolean isSelected) {
        if (faceWithOperationMap == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        Set<Map.Entry<String, FaceWithOperation>> entrySet = faceWithOperationMap.entrySet();
        Iterator<Map.Entry<String, FaceWithOperation>> iterator = entrySet.iterator();
        List<String> uniqueIds = new ArrayList<String>();
        List<Integer> localIds = new ArrayList<Integer>();
        Set<String> groupTagSet = new HashSet<String>();
        // Ends as the group tag of the last processed entry. If no entry was processed it stays
        // empty, and search refresh and notification are both skipped.
        String groupTag = "";
        while (iterator.hasNext()) {
            Map.Entry<String, FaceWithOperation> entry = iterator.next();
            GalleryMediaItem mediaItem = entry.getValue().getMediaItem();
            // Ids are collected for every entry, including skipped ones, so the notification lists
            // all items in the map.
            setupMediaItem(mediaItem, uniqueIds, localIds);
            if (isSelected || TextUtils.isEmpty(mediaItem.getUniqueId())) {
                groupTag = entry.getValue().getGroupTag();
                contentValues.clear();
                contentValues.put("tag_id", "-3");
                if (GalleryFaceAlbum.isNamedFaceAlbum(groupTag)) {
                    contentValues.put("dirty", 2);
                }
                contentValues.put("is_cover", 0);
                contentValues.put("cover_user_operation", 0);
                // For a single-face image, only the face with this face_id is retagged and its
                // group is queued for cover recheck. For a group image, every face row with this
                // hash is retagged and no cover recheck is queued.
                if (!isGroupImage) {
                    groupTagSet.add(groupTag);
                    GalleryDatabaseUtils.update(mContentResolver, GalleryFace.URI, contentValues,
                            "hash" + EQUAL_AND_CONDITION + "face_id" + EQUAL_CONDITION,
                            new String[] { entry.getKey(), Integer.toString(entry.getValue().getFaceId()) });
                } else {
                    GalleryDatabaseUtils.update(mContentResolver, GalleryFace.URI, contentValues,
                            "hash" + EQUAL_CONDITION,
                            new String[] { entry.getKey() });
                }

            } else {
                GalleryLog.debug(TAG, "checkBox is not checked or the item has only cloud record");
            }
        }
        clearCacheWhenMoveOutCover(groupTagSet);
        if (!TextUtils.isEmpty(groupTag)) {
            SearchFeatureWrapper.getInstanceInAppProcess(mContext)
                    .updateSearchStatusByGroupTag(mContext, groupTag);
            notifyRemovePhotosFromPortraitAlbum(groupTag, uniqueIds, localIds);
        }
    }

    /**
     * For each group tag, counts the cover faces left. When none remain, writes the reset-cover
     * values from GalleryFaceUpdateUtils plus dirty 2 to all album rows of that group. An empty
     * set does nothing.
     */
    private void clearCacheWhenMoveOutCover(Set<String> groupTagSet) {
        for (String groupTag : groupTagSet) {
            int cnt = GalleryDatabaseUtils.queryCount(
                    mContentResolver, GalleryFace.URI, PEOPLE_FACE_IS_COVER, new String[]{ groupTag });
            if (cnt == 0 ) {
                ContentValues resetCoverValue = GalleryFaceUpdateUtils.getResetCoverValue();
                resetCoverValue.put("dirty", 2);
                GalleryDatabaseUtils.update(
                        GalleryFaceAlbum.URI, resetCoverValue, "group_tag= ?",
                        new String[]{groupTag});
            }
        }
    }

    /**
     * Appending to both lists in one place keeps the unique id and local id of an item at the same
     * index.
     */
    private void setupMediaItem(GalleryMediaItem galleryMediaItem, List<String> uniqueIds,
            List<Integer> localIds) {
        uniqueIds.add(galleryMediaItem.getUniqueId());
        localIds.add(galleryMediaItem.getLocalMediaId());
    }

    /**
     * Same payload as the add notification, but sent with code 2.
     */
    private void notifyRemovePhotosFromPortraitAlbum(String groupTag, List<String> uniqueIds,
            List<Integer> localIds) {
        DataModifiedParams params = new DataModifiedParams()
                .buildAlbumTag(groupTag)
                .buildImageUniqueIds(uniqueIds)
                .buildImageLocalIds(localIds);
        FACardManager.getInstance().notifyDataModified(2, params);
    }

    /**
     * A null item or an empty hash is logged and ignored. A video opened from a category or
     * sub-label things set loses only that one classification record; every other case resets
     * classification for all rows sharing the hash.
     */
    public void deleteClassify(GalleryMediaItem galleryMediaItem, MediaSet sourceMediaSet) {
        if (galleryMediaItem == null) {
            GalleryLog.error(TAG, "deleteClassify with empty mediaItem");
            return;
        }
        String hash = galleryMediaItem.getHash();
        if (TextUtils.isEmpty(hash)) {
            GalleryLog.error(TAG, "deleteClassify with empty hash");
            return;
        }
        boolean deleteFlag = isDeleteVideoThingsClassify(galleryMediaItem, sourceMediaSet);
        if (deleteFlag) {
            deleteVideoThingsClassify(hash, sourceMediaSet);
        } else {
            deleteClassify(hash);
        }
    }

    /**
     * Every ImageFile and ImageCollectionFile row with this hash gets category_id "-2". The
     * collection rows also get sub_label set to the text "NULL", not an SQL null, because it is
     * stored as a String.
     */
    private void deleteClassify(String hash){
        ContentValues contentValues = new ContentValues();
        contentValues.put("category_id", "-2");
        GalleryDatabaseUtils.update(mContentResolver, ImageFile.URI, contentValues,
                "hash" + EQUAL_CONDITION, new String[] { hash });

        contentValues.clear();
        contentValues.put("category_id", "-2");
        contentValues.put("sub_label", "NULL");
        GalleryDatabaseUtils.update(mContentResolver, ImageCollectionFile.URI, contentValues,
                "hash" + EQUAL_CONDITION, new String[] { hash });
    }

    /**
     * instanceof is false for null, so a null source set takes the hash-wide path.
     */
    private boolean isDeleteVideoThingsClassify(GalleryMediaItem galleryMediaItem,
            MediaSet sourceMediaSet) {
        return galleryMediaItem instanceof GalleryVideo
                && (sourceMediaSet instanceof DiscoverLocalCategoryThings
                || sourceMediaSet instanceof DiscoverLocalSubLabelThings);
    }

    /**
     * The category id or sub-label comes from the source set's Optional getter. If it is absent or
     * empty, the method logs and returns without touching the database.
     */
    private void deleteVideoThingsClassify(String hash, MediaSet sourceMediaSet) {
        if (sourceMediaSet == null) {
            GalleryLog.error(TAG, "deleteVideoClassify with empty sourceMediaSet");
            return;
        }
        String colum = null;
        String categoryOrLabelId = null;
        if (sourceMediaSet instanceof DiscoverLocalCategoryThings) {
            categoryOrLabelId = ((DiscoverLocalCategoryThings) sourceMediaSet)
                    .getCategoryId().orElse(null);
            colum = "category_id";
        } else if (sourceMediaSet instanceof DiscoverLocalSubLabelThings) {
            categoryOrLabelId = ((DiscoverLocalSubLabelThings) sourceMediaSet)
                    .getSubLabel().orElse(null);
            colum = "sub_label";
        } else {
            GalleryLog.error(TAG, "deleteVideoClassify with unknown sourceMediaSet");
            return;
        }
        if (TextUtils.isEmpty(categoryOrLabelId)) {
            GalleryLog.error(TAG, "deleteVideoClassify with empty categoryOrLabelId");
            return;
        }
        // The batch first deletes the video semantic analysis row matching both the hash and the
        // category or label, then stamps search_data_status with the current time in milliseconds
        // on the ImageFile rows for the hash. A false result from executeApplyBatch is only
        // logged.
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
        String selection = "hash" + " = ?" + " AND "
                + colum + " = ? ";
        String[] selectionArgs = { hash, categoryOrLabelId };
        ContentProviderOperation.Builder deleteOperation = ContentProviderOperation
                .newDelete(VideoSemanticAnalysisColumn.URI);
        deleteOperation.withSelection(selection, selectionArgs);
        contentProviderOperations.add(deleteOperation.build());

        ContentProviderOperation.Builder updateOperation = ContentProviderOperation.newUpdate(ImageFile.URI);
        ContentValues contentValues = new ContentValues();
        contentValues.put("search_data_status", System.currentTimeMillis());
        updateOperation.withValues(contentValues);
        updateOperation.withSelection("hash" + EQUAL_CONDITION, new String[] { hash });
        contentProviderOperations.add(updateOperation.build());
        if (!com.huawei.gallery.feature.galleryvision.utils.Utils.executeApplyBatch(contentProviderOperations,
                mContext)) {
            GalleryLog.error(TAG, "deleteVideoClassify failed");
        }
    }

    public void deleteTag(String tagId) {
        StringBuilder sb = new StringBuilder();
        // Putting '|' around group_tag lets one LIKE pattern find the tag at the start, middle or
        // end of a '|'-separated list.
        sb.append("'|' || group_tag || '|'");
        sb.append(" like ?");
        // This deletes every album row whose group_tag is tagId or holds it between '|' (a group
        // photo album of several people). For example, tagId "12" matches "12" and "3|12", not "112".
        GalleryDatabaseUtils.delete(mContentResolver, GalleryFaceAlbum.URI, sb.toString(),
                new String[] { "%|" + tagId + "|%" });
        GalleryLog.debugToDfs("PEOPLE_ALBUM", TAG, "deleteTag " + tagId);
        // The removal is reported with code 1 and only the album tag, with no image ids.
        notifyRemovePortraitAlbum(tagId);
    }

    /**
     * Hides rather than deletes: it sets is_hidden -3 and user_operation 1 on the row where both
     * tag_id and group_tag equal tagId. Other rows of the group are left unchanged, and the update
     * count is only logged.
     */
    public void deleteGroupSetTag(String tagId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_operation", 1);
        contentValues.put("is_hidden", -3);
        if (GalleryFaceAlbum.isNamedFaceAlbum(tagId)) {
            contentValues.put("dirty", 2);
        }
        int count = GalleryDatabaseUtils.update(mContentResolver, GalleryFaceAlbum.URI, contentValues,
                "tag_id" + EQUAL_AND_CONDITION + "group_tag" + EQUAL_CONDITION,
                new String[] { tagId, tagId });
        GalleryLog.debugToDfs("PEOPLE_ALBUM", TAG, "deleteGroupSetTag " + tagId);
        GalleryLog.debug(TAG, "deleteGroupSetTag operation for merge_tag, count " + count);
        notifyRemovePortraitAlbum(tagId);
    }

    private void notifyRemovePortraitAlbum(String tagId) {
        DataModifiedParams params = new DataModifiedParams().buildAlbumTag(tagId);
        FACardManager.getInstance().notifyDataModified(1, params);
    }

    /**
     * Returns the (hash, face_id) pairs of faces tagged tagId. If there are no rows, or on
     * SQLException or SecurityException (which are logged), the list is empty, so callers never
     * receive null.
     */
    private ArrayList<FaceInfo> getFaceId(String tagId){
        ArrayList<FaceInfo> faceIds = new ArrayList<FaceInfo>();
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(GalleryFace.URI,
                    new String[] { "hash", "face_id" }, "tag_id =?",
                    new String[] { tagId }, null);
            while (cursor != null && cursor.moveToNext()) {
                faceIds.add(new FaceInfo(cursor.getString(0), cursor.getInt(1)));
            }
        } catch (SQLException e) {
            GalleryLog.warning(TAG, "query faceId sql fail");
        } catch (SecurityException e) {
            GalleryLog.warning(TAG, "query faceId fail,tagId " + tagId);
        } finally {
            Utils.closeSilently(cursor);
        }
        return faceIds;
    }

    /**
     * The same values are reused for every face, since only the selection arguments differ. Each
     * update matches one face by hash and face_id, so other faces of the same image stay
     * unchanged.
     */
    private void deleteFaceId(List<FaceInfo> faceInfos){
        ContentValues contentValues = new ContentValues();
        contentValues.put("tag_id", "-3");
        contentValues.put("dirty", 2);
        for (FaceInfo faceInfo : faceInfos) {
            GalleryDatabaseUtils.update(mContentResolver, GalleryFace.URI, contentValues,
                    "hash" + EQUAL_AND_CONDITION + "face_id" + EQUAL_CONDITION,
                    new String[] { faceInfo.mHash, Integer.toString(faceInfo.mFaceId) });
        }
    }

    /**
     * Equivalent to movePhotosForGroupImage with isGroupImage false.
     */
    public void movePhotos(Map<String, FaceWithOperation> faceWithOperationMap) {
        movePhotosForGroupImage(faceWithOperationMap, false);
    }

    /**
     * Here the map keys are used as album tag_id values, not as hashes. Only user_operation, and
     * dirty 2 for named groups, are written; no tag moves. Values are cleared for each entry so
     * that dirty from a named entry does not carry over to the next one.
     */
    public void movePhotosForGroupImage(Map<String, FaceWithOperation> faceWithOperationMap,
            boolean isGroupImage) {
        if (faceWithOperationMap == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        Set<Map.Entry<String, FaceWithOperation>> entrySet = faceWithOperationMap.entrySet();
        for (Map.Entry<String, FaceWithOperation> entry : entrySet) {
            contentValues.clear();
            contentValues.put("user_operation", 1);
            if (GalleryFaceAlbum.isNamedFaceAlbum(entry.getValue().getGroupTag())) {
                contentValues.put("dirty", 2);
            }
            // For a single-face image the row must match both tag_id and the entry's group tag.
            // For a group image, every album row with that tag_id is updated.
            if (!isGroupImage) {
                int count = GalleryDatabaseUtils.update(mContentResolver, GalleryFaceAlbum.URI, contentValues,
                        "tag_id" + EQUAL_AND_CONDITION + "group_tag" + EQUAL_CONDITION,
                        new String[] { entry.getKey(), entry.getValue().getGroupTag() });
                GalleryLog.debug(TAG, "update operation for merge_tag, count " + count);
            } else {
                int count = GalleryDatabaseUtils.update(mContentResolver, GalleryFaceAlbum.URI, contentValues,
                        "tag_id" + EQUAL_CONDITION, new String[] { entry.getKey() });
                GalleryLog.debug(TAG, "update operation for group photo merge_tag, count " + count);
            }
        }
    }

    /**
     * Flags every album row in group tagId with user_operation 1 and dirty 2.
     */
    private void updateTagFileUserOperationFlag(String tagId){
        ContentValues contentValues = new ContentValues();
        contentValues.clear();
        contentValues.put("user_operation", 1);
        contentValues.put("dirty", 2);
        GalleryDatabaseUtils.update(mContentResolver, GalleryFaceAlbum.URI,
                contentValues, "group_tag" + EQUAL_CONDITION, new String[] { tagId });
    }

    /**
     * Pairs an image hash with a face_id, the two values that together select one face row in
     * every face update here.
     */
    private static class FaceInfo{
        String mHash;
        int mFaceId;
        FaceInfo(String hash, int faceId){
            mHash = hash;
            mFaceId = faceId;
        }
    }
}
