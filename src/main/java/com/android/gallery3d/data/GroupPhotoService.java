/*
 * Rebuilds the group-photo albums in the face album table from face tag data. Each run reads one
 * row per face found in a photo, folds the rows by photo hash into the set of people in that
 * photo, and keeps photos whose people all have a face album and whose face count fits the number
 * of named people. Photos sharing the same sorted set of people are counted, and sets with enough
 * photos become group albums. handleGroupPhoto drives the run and syncs the table in three steps:
 * insert or delete album rows, correct stored counts, then refresh counts from the reloaded group
 * media sets. mApplication and mContentResolver are filled during the run and read by the helpers
 * it calls.
 */
package com.android.gallery3d.data;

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
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryGroupFace;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.classify.GalleryFaceAlbum.GroupPhotoAlbumInfo;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;
import com.huawei.gallery.service.AsyncService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class GroupPhotoService extends AsyncService {
    private static final String TAG = "GroupPhotoService";
    /**
     * Lazily created single instance handed out by the synchronized getInstance.
     */
    private static GroupPhotoService sInstance = null;
    private GalleryApp mApplication;
    private ContentResolver mContentResolver;
    /**
     * Cleared at the start of every run and never set again in this class, so each run ends with
     * stopSelf.
     */
    private boolean mIsWorking = true;

    public static synchronized AsyncService getInstance() {
        if (sInstance == null) {
            sInstance = new GroupPhotoService();
        }
        return sInstance;
    }

    public GroupPhotoService() {
    }

    /**
     * Left empty: messages carry nothing from the intent, since every run re-reads all its input
     * from the provider.
     */
    @Override
    protected void decorateMsg(Message m, Intent intent, int flags) {
    }

    /**
     * Any message starts a full rebuild on the service thread; its contents are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        handleGroupPhoto();
        return true;
    }

    @Override
    protected String getServiceTag() {
        return "GroupPhotoService Thread";
    }

    /**
     * Returns the current face albums, reloading the face category first so the list reflects the
     * latest data; returns an empty list if the category is missing or is not a
     * DiscoverLocalClassifySetBase.
     */
    private ArrayList<MediaSet> getExistPotraitSet() {
        final ArrayList<MediaSet> getContent = new ArrayList<MediaSet>(5);
        Path testAlbumPath = Path.fromString("/gallery/album/category/face");
        final MediaSet categoryPotrait = mApplication.getDataManager().getMediaSet(testAlbumPath).orElse(null);
        if (categoryPotrait == null) {
            return getContent;
        }
        if (categoryPotrait instanceof DiscoverLocalClassifySetBase) {
            categoryPotrait.reload();
            getContent.addAll(((DiscoverLocalClassifySetBase) categoryPotrait).reloadMediaSet());
        }
        return getContent;
    }

    private void handleGroupPhoto() {
        // Removes GalleryFace rows with photo_type 1 before anything else, so this happens even if
        // the later query fails.
        GalleryFace.delete("photo_type = 1", null);
        mIsWorking = false;
        // Must come before the lookups below, which read mApplication directly or through the
        // helpers.
        mApplication = (GalleryApp) getApplication();
        Map<String, Tag> tags = new HashMap<>();
        Cursor cursor = null;
        try {
            if (mContentResolver == null) {
                mContentResolver = mApplication.getAndroidContext().getContentResolver();
            }
            cursor = mContentResolver.query(PhotoShareConstants.QUERY_FACETAG_URI, null, null, null, null);
            if (cursor != null) {
                // Column order read here: photo hash, total faces in the photo, tag id, tag name.
                // Rows are folded into one Tag per hash.
                while (cursor.moveToNext()) {
                    String hashcode = cursor.getString(0);
                    int totalFaceCount = cursor.getInt(1);
                    String tag = cursor.getString(2);
                    String tagName = cursor.getString(3);
                    // Rows tagged -2 are left out of every group.
                    if ("-2".equalsIgnoreCase(tag)) {
                        continue;
                    }
                    Tag groupTag = tags.get(hashcode);
                    if (groupTag == null) {
                        groupTag = new Tag();
                    }
                    // A row adds a person only once: an unnamed face, or a name or id already
                    // recorded for this photo, is skipped, so the Tag holds distinct named people.
                    if (TextUtils.isEmpty(tagName)
                            || groupTag.getTagNameList().contains(tagName)
                            || groupTag.getTagList().contains(tag)) {
                        GalleryLog.w(TAG, "handleGroupPhoto-- add tagName but has been contained , groupTag = "
                                + tag);
                        continue;
                    }
                    groupTag.addTagName(tagName);
                    groupTag.addTagId(tag);
                    // A minimum of 0 is treated as unset and replaced. For example, once rows with
                    // counts 3 and 4 are recorded, min 3 and max 4 differ and the photo is later
                    // rejected.
                    if (totalFaceCount < groupTag.getMinTotalFace()) {
                        groupTag.setMinTotalFace(totalFaceCount);
                    } else if (groupTag.getMinTotalFace() == 0) {
                        groupTag.setMinTotalFace(totalFaceCount);
                    }
                    if (totalFaceCount > groupTag.getMaxTotalFace()) {
                        groupTag.setMaxTotalFace(totalFaceCount);
                    } else if (groupTag.getMaxTotalFace() == 0) {
                        groupTag.setMaxTotalFace(totalFaceCount);
                    }
                    // Put back on every row because a newly created Tag is not in the map yet.
                    tags.put(hashcode, groupTag);
                }
            }
            GroupPhotoBasicInfo groupInfo = getGroupPhotoInfo(tags);
            updateJointTag(mContentResolver, groupInfo.jointPhotoTag);
            updateJointTagCount(mContentResolver, groupInfo.jointPhotoTagCount);
            updateGroupPhotosCount(mContentResolver);
        } catch (RuntimeException e) {
            GalleryLog.w(TAG, "load FaceTAG album failed.");
        } finally {
            Utils.closeSilently(cursor);
        }
        if (!mIsWorking) {
            stopSelf();
        }
    }

    /**
     * Picks photos whose people form a valid group and keys them by the sorted, '|'-joined tag
     * ids, then keeps only keys with enough photos and returns them with their photo counts.
     * Returns null for a null map.
     */
    private GroupPhotoBasicInfo getGroupPhotoInfo(Map<String, Tag> tags) {
        if (tags == null) {
            GalleryLog.w(TAG, "getJointTagList(), map is null.");
            return null;
        }
        Map<String, List<String>> jointPhotoTagHash = new HashMap<>();
        ArrayList<MediaSet> allPortrait = getExistPotraitSet();
        Iterator<Entry<String, Tag>> iter = tags.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, Tag> itemEntry = iter.next();
            String key = itemEntry.getKey();
            Tag tag = itemEntry.getValue();
            List<String> ids = tag.getTagList();
            ArrayList<String> nameList = tag.getTagNameList();
            int idsSize = ids.size();
            boolean hasPotrait = true;
            // Every tag id must map to a face album present in allPortrait; a single miss rejects
            // the photo.
            for (int i = 0; i < idsSize; i++) {
                Path faceAlbumItemPath = Path.fromString("/gallery/album/category/face")
                        .getChild(ids.get(i));
                MediaSet faceAlbumItem = mApplication.getDataManager().getMediaSet(faceAlbumItemPath).orElse(null);
                if (!allPortrait.contains(faceAlbumItem)) {
                    hasPotrait = false;
                }
            }
            // A photo is accepted when its face count is consistent and is either zero with two or
            // more names, or between 2 and 10 and equal to the number of names. For example, max 3
            // with names A, B, C passes, while max 3 with only A, B fails.
            if (hasPotrait && tag.getMaxTotalFace() == tag.getMinTotalFace()) {
                if ((tag.getMaxTotalFace() == 0 && ids.size() == nameList.size()
                        && nameList.size() >= 2)
                        || (tag.getMaxTotalFace() >= 2 && tag.getMaxTotalFace() <= 10
                        && tag.getMaxTotalFace() == nameList.size())) {
                    // Sorting in getAppendTag makes the key independent of row order, so photos of
                    // the same people share one list of hashes.
                    String tagId = getAppendTag(ids);
                    List<String> keys = jointPhotoTagHash.get(tagId);
                    if (keys == null) {
                        keys = new LinkedList<>();
                    }
                    keys.add(key);
                    jointPhotoTagHash.put(tagId, keys);
                    GalleryLog.d(TAG, "getJointTagList(), put hash = " + key
                            + " tagid = " + tagId);
                }
            }
        }
        List<String> tagList = new LinkedList<>();
        Map<String, Integer> tagCount = new HashMap<>();
        GroupPhotoBasicInfo jointPhotoInfo = new GroupPhotoBasicInfo();
        jointPhotoInfo.jointPhotoTag = tagList;
        jointPhotoInfo.jointPhotoTagCount = tagCount;
        Iterator<?> iterTwo = jointPhotoTagHash.entrySet().iterator();
        while (iterTwo.hasNext()) {
            Entry<?, ?> entry = (Entry<?, ?>) iterTwo.next();
            String tagId = (String) entry.getKey();
            // The key -3 never becomes an album.
            if ("-3".equals(tagId)) {
                continue;
            }
            List<?> count = (List<?>) entry.getValue();
            // number of tags joined by '|' in the key
            int tagNum = LocalClassifyTableOperateHelper.getAppearTimesOfChar(tagId, '|') + 1;
            // Pairs need at least 10 photos and larger groups at least 7. For example, 3|7 with 9
            // photos is dropped, while 3|7|9 with 7 photos is kept.
            if ((tagNum == 2) && (count.size() < 10)) {
                continue;
            }
            if ((tagNum > 2) && (count.size() < 7)) {
                continue;
            }
            tagList.add(tagId);
            tagCount.put(tagId, count.size());
            GalleryLog.d(TAG, "getJointTagList(), legal tag = " + tagId);
        }
        return jointPhotoInfo;
    }

    /**
     * Diffs the wanted keys against the stored album_type 1 rows: keys missing from the table are
     * inserted and stored keys no longer wanted are deleted, both in one batch.
     */
    private void updateJointTag(ContentResolver contentResolver, List<String> list) {
        List<String> addData = new LinkedList<>();
        List<String> delData = new LinkedList<>();
        List<String> dbTag = QueryUtils.query(getContentResolver(),
                GalleryFaceAlbum.TAG_QUERY_CONTENT,
                "album_type = 1", null, null);
        int Size = list.size();
        for (int i = 0; i < Size; i++) {
            String tagId = list.get(i);
            if (!dbTag.contains(tagId)) {
                addData.add(tagId);
            }
        }
        Size = dbTag.size();
        for (int i = 0; i < Size; i++) {
            String tagId = dbTag.get(i);
            if (!list.contains(tagId)) {
                delData.add(tagId);
            }
        }
        updateJointTagInDB(contentResolver, addData, delData);
    }

    /**
     * Runs after updateJointTag so that rows it just inserted are compared too. Only stored tags
     * that are present in the map and whose count differs are queued; stored tags absent from the
     * map are left untouched.
     */
    private void updateJointTagCount(ContentResolver contentResolver, Map<String, Integer> map) {
        List<GroupPhotoAlbumInfo> updateData = new LinkedList<>();
        List<GroupPhotoAlbumInfo> dbTagCount = QueryUtils.query(getContentResolver(),
                GalleryFaceAlbum.TAGCOUNT_QUERY_CONTENT,
                "album_type = 1", null, null);
        int Size = dbTagCount.size();
        for (int i = 0; i < Size; i++) {
            GroupPhotoAlbumInfo data = dbTagCount.get(i);
            if (map.get(data.getTagId()) != null) {
                int count = map.get(data.getTagId()).intValue();
                if (data.getCount() != count) {
                    updateData.add(new GroupPhotoAlbumInfo(data.getTagId(), count));
                }
            }
        }
        updateJointTagCountInDB(contentResolver, updateData);
    }

    /**
     * Applies one photo_count update per entry in a single batch; any exception is logged and not
     * rethrown.
     */
    private void updateJointTagCountInDB(ContentResolver contentResolver,
            List<GroupPhotoAlbumInfo> updateData) {
        String tagId;
        int count;
        GroupPhotoAlbumInfo groupData;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (updateData.size() > 0) {
            ContentValues values = new ContentValues();
            int size = updateData.size();
            for (int m = 0; m < size; m++) {
                groupData = updateData.get(m);

                tagId = groupData.getTagId();
                count = groupData.getCount();

                // values is reused for every row and cleared each time, so photo_count is the only
                // column set.
                values.clear();
                values.put("photo_count", count);
                operations.add(ContentProviderOperation.newUpdate(GalleryFaceAlbum.URI)
                        .withValues(values)
                        .withYieldAllowed(true)
                        .withSelection("tag_id = ? ", new String[]{tagId})
                        .build());
                GalleryLog.d(TAG, "updateJointTagCountInDB TAG." + tagId + " COUNT " + count);
            }
        }
        if (operations.size() > 0) {
            try {
                contentResolver.applyBatch("com.huawei.gallery.provider", operations);
            } catch (Exception e) {
                GalleryLog.e(TAG, "updateJointTagCountInDB fail.");
            }
        } else {
            GalleryLog.d(TAG, "updateJointTagCountInDB No Change With Group Photos.");
        }
    }

    /**
     * All inserts come before the single delete in the batch.
     */
    private void updateJointTagInDB(ContentResolver contentResolver, List<String> addData,
                                    List<String> delData) {
        String tagId;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (addData.size() > 0) {
            ContentValues values = new ContentValues();
            int size = addData.size();
            for (int i = 0; i < size; i++) {
                tagId = addData.get(i);
                values.clear();
                values.put("album_type", 1);
                values.put("tag_id", tagId);
                values.put("group_tag", tagId);
                operations.add(ContentProviderOperation.newInsert(GalleryFaceAlbum.URI)
                        .withValues(values)
                        .withYieldAllowed(true)
                        .build());
            }
        }
        if (delData.size() > 0) {
            // Builds one placeholder per key; for example, three keys give tag_id IN (?,?,? ) AND
            // tag_name = ''. Rows with a non-empty tag_name are never deleted here.
            StringBuilder selection = new StringBuilder();
            selection.append("tag_id IN (");
            String sql = TextUtils.join(",", Collections.nCopies(delData.size(), "?"));
            selection.append(sql + " )");
            selection.append(" AND tag_name = ''");
            String[] selectArgs = new String[delData.size()];
            selectArgs = delData.toArray(selectArgs);
            operations.add(ContentProviderOperation.newDelete(GalleryFaceAlbum.URI)
                    .withSelection(selection.toString(), selectArgs)
                    .build());
        }
        if (operations.size() > 0) {
            try {
                contentResolver.applyBatch("com.huawei.gallery.provider", operations);
            } catch (Exception e) {
                GalleryLog.e(TAG, "updateJointTagInDB fail.");
            }
        } else {
            GalleryLog.d(TAG, "updateJointTagInDB No Change With Group Photos.");
        }

    }

    /**
     * Sorts the list in place, changing the caller's list, then joins it with '|'; for example,
     * [7, 3] gives 3|7. The sort compares strings, so [10, 3] gives 10|3. Null or empty input
     * gives an empty string.
     */
    private String getAppendTag(List<String> list) {
        if (list == null) {
            GalleryLog.w(TAG, "getAppendTag(), list is null.");
            return "";
        }
        Collections.sort(list);
        StringBuffer buf = new StringBuffer();
        int Size = list.size();
        for (int i = 0; i < Size; i++) {
            if (i == 0) {
                buf.append(list.get(0));
            } else {
                buf.append("|");
                buf.append(list.get(i));
            }
        }
        return buf.toString();
    }

    /**
     * Sets photo_count of each group album row to the item count of its reloaded group media set,
     * matched by tag string. Does nothing but log the timing if the group set is missing or of
     * another type.
     */
    private void updateGroupPhotosCount(ContentResolver contentResolver) {
        long debugStartTime = System.currentTimeMillis();
        Path groupPhotoPath = Path.fromString("/gallery/album/category/group");
        MediaSet groupPhotoSet = mApplication.getDataManager().getMediaSet(groupPhotoPath).orElse(null);

        if (groupPhotoSet instanceof DiscoverLocalCategoryGroupFaceSet) {
            groupPhotoSet.reload();
            DiscoverLocalCategoryGroupFaceSet gfArray = (DiscoverLocalCategoryGroupFaceSet) groupPhotoSet;
            List<MediaSet> getContent = new ArrayList<MediaSet>(gfArray.reloadMediaSet());

            ContentValues values = new ContentValues();
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            for (MediaSet groupTag : getContent) {
                if (groupTag instanceof DiscoverLocalCategoryGroupFace) {
                    int itemCount = groupTag.getMediaItemCount();
                    String tagId = ((DiscoverLocalCategoryGroupFace) groupTag).getTagString();

                    values.clear();
                    values.put("photo_count", itemCount);
                    operations.add(ContentProviderOperation.newUpdate(GalleryFaceAlbum.URI)
                            .withValues(values)
                            .withYieldAllowed(true)
                            .withSelection("tag_id = ? ", new String[]{tagId})
                            .build());
                }
            }

            if (operations.size() > 0) {
                try {
                    contentResolver.applyBatch("com.huawei.gallery.provider", operations);
                } catch (RemoteException | OperationApplicationException e) {
                    GalleryLog.e(TAG, "updateGroupPhotosCount fail.");
                }
            } else {
                GalleryLog.d(TAG, "updateGroupPhotosCount No Change With Group Photos.");
                // Returns before the timing log when nothing was queued.
                return;
            }
        }
        long debugStopTime = System.currentTimeMillis();
        GalleryLog.d(TAG, "###===updateGroupPhotosCount cost time = " + (debugStopTime - debugStartTime));
    }

    /**
     * Result of getGroupPhotoInfo: the kept keys, and the photo count for each of them.
     */
    private static class GroupPhotoBasicInfo {
        List<String> jointPhotoTag;
        Map<String, Integer> jointPhotoTagCount;
    }
}
