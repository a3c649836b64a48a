/*
 * Rebuilds the gallery's group-photo albums from face-tag data on a background service thread.
 * Each message runs one pass: handleGroupPhoto clears GalleryFace rows with photo_type 1,
 * getTagMap pages through the face-tag query and gathers one Tag per hash key, and getJointTagList
 * keeps the keys whose tag ids all belong to current portrait sets and whose face counts agree.
 * Those keys are grouped under a sorted "|"-joined tag key, produceJointTagList drops groups with
 * too few keys, updateJointTag adds and deletes album_type 1 rows to match, and
 * updateGroupPhotosCount writes each group album's item count. mApplication and mContentResolver
 * are set in handleMessage just before the pass uses them.
 */
package com.huawei.gallery.data;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.Tag;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryGroupFace;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryGroupFaceSet;
import com.android.gallery3d.data.discover.DiscoverLocalClassifySetBase;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;
import com.huawei.gallery.service.AsyncService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupPhotoService extends AsyncService {
    /**
     * Minimum number of hash keys a two-person group key needs to be kept by produceJointTagList.
     */
    private static final int MIN_GROUP_PHOTOT_COUNT = 10;
    /**
     * Minimum number of hash keys for a group key of three or more people; lower than the
     * two-person minimum.
     */
    private static final int LIMIT_GROUP_PHOTO_COUNT = 7;
    /**
     * Upper bound on a Tag's total face count when that count is non-zero; tags above it are
     * skipped.
     */
    private static final int MAX_FACE_COUNT = 10;

    private static final String TAG = "GroupPhotoService";
    /**
     * Rows from the face-tag query whose group tag equals this value are ignored in getTagMap.
     */
    private static final String ILLEGAL_TAG_ID = "-2";
    /**
     * Group keys equal to this value are never emitted by produceJointTagList.
     */
    private static final String ILLEGAL_TAG_STRING = "-3";
    /**
     * Lower bound on the number of faces (tag names, or the total face count) a hash key needs to
     * form a group, and the person count that selects the stricter photo minimum.
     */
    private static final int MIN_FACE_COUNT = 2;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GroupPhotoService sInstance;
    /**
     * Cleared at the start of every pass; the service stops itself at the end of a pass while it
     * is false.
     */
    private boolean mIsWorking = true;
    /**
     * Reads the tag_id column of GalleryFaceAlbum rows; used to list the group albums already
     * stored.
     */
    private static final GalleryDatabaseUtils.QueryContent<String> TAG_QUERY_CONTENT =
            new GalleryDatabaseUtils.StringQueryContent(GalleryFaceAlbum.URI, "tag_id");

    private GalleryApp mApplication;
    private ContentResolver mContentResolver;

    /**
     * get GroupPhotoService instance
     *
     * @return AsyncService
     */
    public static AsyncService getInstance() {
        // Double-checked locking: the unsynchronized check avoids the lock once the instance
        // exists, the inner check stops two threads from both creating one.
        if (sInstance == null) {
            synchronized (GroupPhotoService.class) {
                if (sInstance == null) {
                    sInstance = new GroupPhotoService();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected String getServiceTag() {
        return "GroupPhotoService Thread";
    }

    @Override
    protected void decorateMsg(Message msg, Intent intent, int startId) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        Application app = getApplication();
        if (app instanceof GalleryApp) {
            mApplication = (GalleryApp) app;
        }
        // The resolver is looked up once and reused by later messages.
        if (mContentResolver == null) {
            mContentResolver = mApplication.getAndroidContext().getContentResolver();
        }
        // Every message runs a full rebuild pass; the message content itself is not read.
        handleGroupPhoto();
        return true;
    }

    /**
     * Returns the children of the face category set after reloading it, or an empty list when that
     * set is missing or is not a DiscoverLocalClassifySetBase; getJointTagList uses the result as
     * a membership test.
     */
    private List<MediaSet> getExistPortraitSet() {
        List<MediaSet> result = new ArrayList<>();
        @SuppressWarnings("unchecked")
        MediaSet facePotrait = mApplication.getDataManager()
                .getMediaSet(Path.fromString("/gallery/album/category/face")).orElse(null);
        if (facePotrait == null) {
            return result;
        }
        if (facePotrait instanceof DiscoverLocalClassifySetBase) {
            facePotrait.reload();
            result.addAll(((DiscoverLocalClassifySetBase) facePotrait).reloadMediaSet());
        }
        return result;
    }

    private void handleGroupPhoto() {
        // Removes the rows with photo_type 1 before the new pass recomputes group data.
        GalleryFace.delete("photo_type = 1", null);
        mIsWorking = false;
        Map<String, Tag> tagMap = getTagMap();
        List<String> jointTagList = getJointTagList(tagMap);
        // Runs before updateGroupPhotosCount, so counts are written against tag_id rows that
        // include the ones inserted in this pass.
        updateJointTag(mContentResolver, jointTagList);
        updateGroupPhotosCount(mContentResolver);
        if (!mIsWorking) {
            stopSelf();
        }
    }

    /**
     * Builds a map from the hash key in column 0 to a Tag holding that key's tag ids (column 2),
     * tag names (column 3) and the min and max of the total face counts (column 1). Rows are read
     * in pages of 2000 through a "limit offset, count" query parameter; a full page requests the
     * next one at offset + 2000, while a shorter page or a null cursor ends the loop. Example:
     * 4500 rows are read as pages at offsets 0, 2000 and 4000, the last returning 500.
     */
    private Map<String, Tag> getTagMap() {
        Map<String, Tag> map = new HashMap<>();
        String limit = "2000";
        int offset = 0;
        while (true) {
            Cursor cursor = GalleryDatabaseUtils.query(
                    PhotoShareConstants.QUERY_FACETAG_URI.buildUpon()
                            .appendQueryParameter("limit", offset + ", " + limit).build(), null, null, null, null);
            if (cursor == null) {
                break;
            }

            int count = 0;
            try {
                while (cursor.moveToNext()) {
                    final String tempHashCode = cursor.getString(0);
                    String groupTag = cursor.getString(2);
                    String tagName = cursor.getString(3);
                    int totalFace = cursor.getInt(1);
                    if (!ILLEGAL_TAG_ID.equalsIgnoreCase(groupTag)) {
                        Tag tag = map.get(tempHashCode);
                        if (tag == null) {
                            tag = new Tag();
                        }
                        // A row is skipped when its name is empty or when its name or tag id is
                        // already in this key's Tag, so each name and id is recorded once per key;
                        // a skipped row's face count is not folded into min and max.
                        if (TextUtils.isEmpty(tagName) || tag.getTagNameList()
                                .contains(tagName) || tag.getTagList()
                                .contains(groupTag)) {
                            GalleryLog.warning(TAG, "handleGroupPhoto-- add tagName but has been contained , groupTag = "
                                    + groupTag);
                        } else {
                            initTagOtherInfo(tag, tagName, groupTag, totalFace);
                            // The map entry is created only when a row is accepted, so keys whose
                            // rows were all skipped never appear.
                            map.put(tempHashCode, tag);
                        }
                    }
                    count++;
                }
            } catch (Throwable t) {
                try {
                    cursor.close();
                } catch (Throwable t2) {
                    t.addSuppressed(t2);
                }
                throw t;
            }
            cursor.close();
            // Exactly 2000 rows means the page may have been cut by the limit, so another page is
            // requested.
            if (count >= 2000) {
                offset += 2000;
            } else {
                break;
            }
        }
        return map;
    }

    /**
     * Records the name and id and widens the Tag's face-count range, treating a minimum or maximum
     * of zero as unset and replacing it with the current count. Example: with min 0 and max 0, a
     * count of 3 gives min 3 and max 3; a later count of 5 gives min 3 and max 5.
     */
    private void initTagOtherInfo(Tag tag, String tagName, String groupTag, int totalFace) {
        tag.addTagName(tagName);
        tag.addTagId(groupTag);

        if (totalFace < tag.getMinTotalFace()) {
            tag.setMinTotalFace(totalFace);
        }
        if (tag.getMinTotalFace() == 0) {
            tag.setMinTotalFace(totalFace);
        }

        if (totalFace > tag.getMaxTotalFace()) {
            tag.setMaxTotalFace(totalFace);
        }
        if (tag.getMaxTotalFace() == 0) {
            tag.setMaxTotalFace(totalFace);
        }
    }

    /**
     * Filters the tag map down to hash keys usable for group albums and returns the group keys
     * that pass produceJointTagList.
     */
    private List<String> getJointTagList(Map<String, Tag> tagMap) {
        HashMap<String, List<String>> mapTag = new HashMap<>();
        List<MediaSet> potraitSet = getExistPortraitSet();
        for (Map.Entry<String, Tag> entry : tagMap.entrySet()) {
            Tag tag = entry.getValue();
            List<String> list = tag.getTagList();
            List<String> tagNameList = tag.getTagNameList();
            boolean isInPortraitSet = true;
            // Every tag id must resolve to a media set under the face category that is also among
            // the current portrait sets; a single miss rejects the whole key.
            for (String tagId : list) {
                @SuppressWarnings("unchecked")
                MediaSet mediaSet = mApplication.getDataManager()
                        .getMediaSet(Path.fromString("/gallery/album/category/face").getChild(tagId))
                        .orElse(null);
                if (!potraitSet.contains(mediaSet)) {
                    isInPortraitSet = false;
                }
            }

            String hashCode = entry.getKey();

            if (!isInPortraitSet) {
                GalleryLog.debug(TAG, "getJointTagList(), is not in exist potrait set. hash = " + hashCode);
                continue;
            }

            // Differing counts mean this key's rows disagree on the number of faces, so the key is
            // skipped.
            if (tag.getMaxTotalFace() != tag.getMinTotalFace()) {
                GalleryLog.debug(TAG, "getJointTagList(), hash = " + hashCode + ", MaxTotalFace = "
                        + tag.getMaxTotalFace() + ", MinTotalFace = " + tag.getMinTotalFace());
                continue;
            }

            // A zero face count falls back to the number of names: it must equal the number of tag
            // ids and be at least MIN_FACE_COUNT.
            if (tag.getMaxTotalFace() == 0) {
                if (list.size() != tagNameList.size() || tagNameList.size() < MIN_FACE_COUNT) {
                    GalleryLog.debug(TAG, "getJointTagList(), the max totla face and tagNameList size is not equal "
                            + "or tagNameList size less than " + MIN_FACE_COUNT + ". hash = " + hashCode);
                    continue;
                }
            } else {
                // Otherwise the count must lie in 2..10 and equal the number of names, e.g. count
                // 3 with names [A, B, C] passes, count 3 with [A, B] fails.
                if (tag.getMaxTotalFace() < MIN_FACE_COUNT || tag.getMaxTotalFace() > MAX_FACE_COUNT) {
                    GalleryLog.debug(TAG,
                            "getJointTagList(), the max totla face does not meet the requirements. hash = " + hashCode);
                    continue;
                }
                if (tag.getMaxTotalFace() != tagNameList.size()) {
                    GalleryLog.debug(TAG, "getJointTagList(), the max totla face and tagNameList size is not equal. hash = "
                            + hashCode);
                    continue;
                }
            }

            // Hash keys with the same set of tag ids land under the same sorted key regardless of
            // row order.
            String tempGroupTag = getAppendTag(list);
            joinTagHash(mapTag, hashCode, tempGroupTag);
        }
        return produceJointTagList(mapTag);
    }

    /**
     * Appends hashCode to the list stored under tempGroupTag, creating the list on first use; a
     * null map or empty strings are logged and ignored.
     */
    private void joinTagHash(Map<String, List<String>> mapTag, String hashCode, String tempGroupTag) {
        if (mapTag == null || TextUtils.isEmpty(hashCode) || TextUtils.isEmpty(tempGroupTag)) {
            GalleryLog.error(TAG, "joinTagHash failed.");
            return;
        }
        List<String> mapHashList = mapTag.get(tempGroupTag);
        if (mapHashList == null) {
            mapHashList = new LinkedList<>();
        }
        mapHashList.add(hashCode);
        mapTag.put(tempGroupTag, mapHashList);
        GalleryLog.debug(TAG, "getJointTagList(), put hash = " + hashCode + " tagid = " + tempGroupTag);
    }

    /**
     * Keeps a group key only when it has enough hash keys; the person count is
     * getAppearTimesOfChar on '|' plus one. Example: "3|7" (2 people) needs 10 hash keys, so 9
     * drops it, while "3|7|9" (3 people) is kept with 7.
     */
    private List<String> produceJointTagList(Map<String, List<String>> mapTag) {
        List<String> list = new LinkedList<>();
        for (Map.Entry<String, List<String>> entry : mapTag.entrySet()) {
            String tag = entry.getKey();
            if (ILLEGAL_TAG_STRING.equals(tag)) {
                continue;
            }
            List<String> classifyHash = entry.getValue();
            int facePersionCount = LocalClassifyTableOperateHelper.getAppearTimesOfChar(tag, '|');
            facePersionCount++;
            // && binds tighter than ||, so this reads as (two people and under 10) or (more than
            // two and under 7); a count of 1 matches neither branch and is kept.
            if (facePersionCount == MIN_FACE_COUNT && classifyHash.size() < MIN_GROUP_PHOTOT_COUNT
                    || facePersionCount > MIN_FACE_COUNT && classifyHash.size() < LIMIT_GROUP_PHOTO_COUNT) {
                continue;
            }
            list.add(tag);
            GalleryLog.debug(TAG, "getJointTagList(), legal tag = " + tag);
        }
        return list;
    }

    /**
     * update group photo database first time
     *
     * @param resolver ContentResolver
     * @param tagList List<String>
     */
    private void updateJointTag(ContentResolver resolver, List<String> tagList) {
        // Diffs the wanted keys against the tag_id values of stored album_type 1 rows: keys not
        // yet stored are added, stored keys no longer wanted are deleted.
        List<String> addList = new LinkedList<>();
        List<String> delList = new LinkedList<>();

        // Existing ids are read through the service's own resolver, while the writes go through
        // the resolver parameter.
        List<String> groupPhotos = GalleryDatabaseUtils.query(
                getContentResolver(), TAG_QUERY_CONTENT,
                "album_type = 1",
                null, null);
        for (String tag : tagList) {
            if (!groupPhotos.contains(tag)) {
                addList.add(tag);
            }
        }

        for (String tag : groupPhotos) {
            if (!tagList.contains(tag)) {
                delList.add(tag);
            }
        }

        updateJointTagInDb(resolver, addList, delList);
    }

    /**
     * Sends all inserts and at most one delete in a single applyBatch; when both lists are empty
     * nothing is sent.
     */
    private void updateJointTagInDb(ContentResolver resolver, List<String> addList, List<String> delList) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>(addList.size());
        ContentValues values;

        if (addList.size() > 0) {
            values = new ContentValues();
            for (String tag : addList) {
                values.clear();
                // Each new group album row stores the sorted key both as tag_id and as group_tag.
                values.put("album_type", Integer.valueOf(1));
                values.put("tag_id", tag);
                values.put("group_tag", tag);
                operationList.add(ContentProviderOperation.newInsert(GalleryFaceAlbum.URI)
                        .withValues(values)
                        .withYieldAllowed(true)
                        .build());
            }
        }

        if (delList.size() > 0) {
            // One "?" per id: three ids give "tag_id IN (?,?,? ) AND tag_name = ''".
            String placeHolder = TextUtils.join(",", Collections.nCopies(delList.size(), "?"));
            String where = "tag_id IN (" + placeHolder + " )";
            where = where + " AND tag_name = \'\'";
            String[] args = new String[delList.size()];
            operationList.add(ContentProviderOperation.newDelete(GalleryFaceAlbum.URI)
                    .withSelection(where, delList.toArray(args))
                    .build());
        }

        if (operationList.size() > 0) {
            try {
                resolver.applyBatch("com.huawei.gallery.provider", operationList);
            } catch (RemoteException | OperationApplicationException e) {
                GalleryLog.error(TAG, "updateJointTagInDb fail.");
            }
        } else {
            GalleryLog.debug(TAG, "updateJointTagInDb No Change With Group Photos.");
        }
    }

    /**
     * Sorts the list in place and joins it with "|", so ids [7, 3] give "3|7"; sorting is by
     * string, so "10" comes before "9". A null list gives an empty string, which joinTagHash
     * rejects.
     */
    private String getAppendTag(List<String> list) {
        if (list == null) {
            GalleryLog.warning(TAG, "getAppendTag(), list is null.");
            return "";
        }
        Collections.sort(list);
        StringBuffer temp = new StringBuffer();
        int length = list.size();
        for (int i = 0; i < length; i++) {
            if (i == 0) {
                temp.append(list.get(0));
            } else {
                temp.append("|").append(list.get(i));
            }
        }
        return temp.toString();
    }

    /**
     * update the photo count of the group photo albums.
     *
     * @param resolver ContentResolver
     */
    private void updateGroupPhotosCount(ContentResolver resolver) {
        long startTime = System.currentTimeMillis();
        @SuppressWarnings("unchecked")
        MediaSet groupPhotos = mApplication.getDataManager()
                .getMediaSet(Path.fromString("/gallery/album/category/group")).orElse(null);
        // When the group set is missing or of another type nothing is written and only the timing
        // is logged.
        if (groupPhotos instanceof DiscoverLocalCategoryGroupFaceSet) {
            groupPhotos.reload();
            List<MediaSet> photoSet = new ArrayList<>(
                    ((DiscoverLocalCategoryGroupFaceSet) groupPhotos).reloadMediaSet(false));
            ContentValues values = new ContentValues();
            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
            DiscoverLocalCategoryGroupFace category;
            // Children that are not DiscoverLocalCategoryGroupFace are skipped; each group writes
            // its current item count to the album row whose tag_id equals its tag string.
            for (MediaSet set : photoSet) {
                if (set instanceof DiscoverLocalCategoryGroupFace) {
                    int count = set.getMediaItemCount();
                    category = (DiscoverLocalCategoryGroupFace) set;
                    String groupTag = category.getTagString();
                    values.clear();
                    values.put("photo_count", Integer.valueOf(count));
                    operationList.add(ContentProviderOperation.newUpdate(GalleryFaceAlbum.URI)
                            .withValues(values)
                            .withYieldAllowed(true)
                            .withSelection("tag_id = ? ", new String[]{groupTag})
                            .build());
                }
            }
            if (operationList.size() > 0) {
                try {
                    resolver.applyBatch("com.huawei.gallery.provider", operationList);
                } catch (RemoteException | OperationApplicationException e) {
                    GalleryLog.error(TAG, "updateGroupPhotosCount fail.");
                }
            } else {
                GalleryLog.debug(TAG, "updateGroupPhotosCount No Change With Group Photos.");
                // Returning here also skips the timing log below.
                return;
            }
        }
        long endTime = System.currentTimeMillis();
        GalleryLog.debug(TAG, "###===updateGroupPhotosCount cost time = " + (endTime - startTime));
    }
}
