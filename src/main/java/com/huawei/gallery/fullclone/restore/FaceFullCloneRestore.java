/*
 * Restores the face and tag tables from a full-clone backup while keeping local row ids for faces
 * and tags that already exist. Once per cycle, guarded by face_id_map_exist, processBeforeRestore
 * reads _id and unique_id from the local merge_face and merge_tag tables in batches of 100. It
 * fills two in-memory maps, saves them to two preference files, and then clears the eTag table.
 * configRestoreTables registers four tables. The restorers for merge_face and merge_tag remove
 * each cloned row's _id and put back the recorded local id when its unique_id matches. If a map is
 * empty at that point, it is reloaded from a file under the extracted backup's shared_prefs
 * directory.
 */
package com.huawei.gallery.fullclone.restore;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.gadget.FaCardInfoNotify;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.gallery.feature.galleryvision.basemodel.TagFile;
import com.huawei.gallery.fullclone.FullCloneConstant;
import com.huawei.gallery.fullclone.restore.utils.FullCloneDbUtils;
import com.huawei.gallery.fullclone.restore.utils.FullCloneReadConfigXml;
import com.huawei.gallery.fullclone.restore.utils.FullCloneRestoreTable;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkHelper;
import com.huawei.gallery.provider.GalleryDatabaseHelper;
import com.huawei.gallery.util.File;
import com.huawei.util.GalleryFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Before restore, the unique_id of each face and tag is stored in a preference
 * file mapped to its old id; while restoring merge_face/merge_tag this mapping
 * is used to put the old id back.
 */
public class FaceFullCloneRestore extends FullCloneRestoreBase {
    private static final String TAG = LogTags.getGalleryFullCloneTag(
            FaceFullCloneRestore.class.getSimpleName());

    /**
     * Names of the preference files that storageIdMap writes and clearPreferenceValue deletes,
     * adding ".xml".
     */
    private static final String FACE_ID_MAP_FILE_NAME = "face_full_clone_id_map";
    private static final String TAG_ID_MAP_FILE_NAME = "tag_full_clone_id_map";
    /**
     * Set after both id maps are saved, so processBeforeRestore skips the scan until
     * clearPreferenceValue removes this key.
     */
    private static final String FACE_ID_MAP_STATUS = "face_id_map_exist";

    /**
     * Maps unique_id to the local _id as a decimal string. It is shared with the inner restorers,
     * which may replace it with a map loaded from the backup.
     */
    private Map<String, String> mFaceIdMap;
    private Map<String, String> mTagIdMap;

    public FaceFullCloneRestore(Context context) {
        super(context);
        mFaceIdMap = new HashMap<>(1);
        mTagIdMap = new HashMap<>(1);
    }

    @Override
    protected void processBeforeRestore() {
        boolean isExist = SharePreferenceUtils.getBoolean(mContext, FACE_ID_MAP_STATUS, false);
        GalleryLog.debug(TAG, " processBeforeRestore >> " + isExist);
        if (isExist) {
            // When this returns early, the in-memory maps stay empty, so the inner restorers load
            // them from file instead.
            return;
        }
        storageIdMap("merge_face",
                new String[]{"_id", "unique_id"}, FACE_ID_MAP_FILE_NAME);
        storageIdMap("merge_tag",
                new String[]{"_id", "unique_id"}, TAG_ID_MAP_FILE_NAME);
        SharePreferenceUtils.putBoolean(mContext, FACE_ID_MAP_STATUS, true);

        // The eTag table is cleared only on the first pass, right after both maps are saved.
        GalleryLog.debug(TAG, " clear eTag table:" + CloudSyncSdkHelper.clearTagTable());
    }

    @Override
    public void configRestoreTables() {
        // merge_face/merge_tag is used to migrate duplicate id.
        insertRestoreTables(new MergeFaceRestore(mContext,
                "merge_face",
                GalleryFace.URI));
        insertRestoreTables(new MergeTagRestore(mContext,
                "merge_tag",
                GalleryFaceAlbum.URI));
        // The face and tag tables are registered by name and URI only, so their rows get no id
        // remapping.
        insertRestoreTables("face", FaceFile.URI);
        insertRestoreTables("tag", TagFile.URI);
    }

    @Override
    public void clearPreferenceValue() {
        super.clearPreferenceValue();
        SharePreferenceUtils.remove(mContext, FACE_ID_MAP_STATUS);
        String faceIdMapPath = FullCloneConstant.getGalleryDataPath(mContext)
                + "shared_prefs" + File.separator
                + FACE_ID_MAP_FILE_NAME + ".xml";
        File file = new File(faceIdMapPath);
        boolean isDeleted = GalleryFileUtils.deleteFile(file);
        if (isDeleted) {
            GalleryLog.debug(TAG, "del face id map success!");
        }

        String tagIdMapPath = FullCloneConstant.getGalleryDataPath(mContext)
                + "shared_prefs" + File.separator
                + TAG_ID_MAP_FILE_NAME + ".xml";
        file = new File(tagIdMapPath);
        isDeleted = GalleryFileUtils.deleteFile(file);
        if (isDeleted) {
            GalleryLog.debug(TAG, "del tag id map success!");
        }

        // Clearing the in-memory maps stops a later restore in this instance from reusing stale
        // ids.
        mFaceIdMap.clear();
        mTagIdMap.clear();
    }

    /**
     * Pages through the table, moving the offset by each batch size, until a batch comes back
     * empty. For example, 250 rows give batches of 100, 100 and 50 at offsets 0, 100 and 200, then
     * an empty batch at 250 ends the loop. A failed query also returns an empty batch and ends the
     * loop early.
     */
    private void storageIdMap(String tableName, String[] columns, String path) {
        if (!FullCloneDbUtils.getGalleryDataBase(mContext).isPresent()) {
            GalleryLog.debug(TAG, " storageIdMap " + tableName + "failed! mContext is null");
            return;
        }
        SharedPreferences.Editor editor = mContext.getSharedPreferences(
                path, Context.MODE_PRIVATE).edit();
        GalleryDatabaseHelper dbHelper = FullCloneDbUtils
                .getGalleryDataBase(mContext).get();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        ContentValues[] results;
        int start = 0;
        while ((results = batchQueryContentValues(sqLiteDatabase, tableName,
                columns, start)) != null) {
            int size = results.length;
            GalleryLog.debug(TAG, "storageIdMap " + tableName + " start:" + start +
                    " size:" + size);
            if (size == 0) {
                break;
            }
            for (ContentValues values : results) {
                String uniqueId;
                String id;
                if ("merge_face".equals(tableName)) {
                    uniqueId = values.getAsString("unique_id");
                    // Rows without a unique_id cannot be matched later, so they are skipped. If a
                    // unique_id appears twice, the later row's _id overwrites the earlier one.
                    if (TextUtils.isEmpty(uniqueId)) {
                        continue;
                    }
                    id = Integer.toString(values.getAsInteger("_id"));
                    mFaceIdMap.put(uniqueId, id);
                } else {
                    uniqueId = values.getAsString("unique_id");
                    if (TextUtils.isEmpty(uniqueId)) {
                        continue;
                    }
                    id = Integer.toString(values.getAsInteger("_id"));
                    mTagIdMap.put(uniqueId, id);
                }
                editor.putString(uniqueId, id);
            }
            start += size;
            // Changes are applied after each batch, so rows already read stay saved even if a
            // later batch fails.
            editor.apply();
        }
    }

    /**
     * Never returns null. On a query exception it returns whatever rows were collected before the
     * error, which may be none.
     */
    private ContentValues[] batchQueryContentValues(SQLiteDatabase dataBase,
                                             String tableName, String[] columns, int start) {
        List<ContentValues> list = new ArrayList<>(100);
        Cursor cursor = null;
        try {
            // Reads one batch of at most 100 rows starting at the given offset.
            cursor = dataBase.query(tableName, columns, null, null,
                    null, null, null, start + ",100");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(columns[0], cursor.getInt(0));
                    contentValues.put(columns[1], cursor.getString(1));
                    list.add(contentValues);
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "query " + tableName + "SQLite exception start:" + start);
        } catch (Exception e) {
            GalleryLog.error(TAG, "query " + tableName + " fail! start:" + start);
        } finally {
            Utils.closeSilently(cursor);
        }

        return list.toArray(new ContentValues[list.size()]);
    }

    private class MergeFaceRestore extends FullCloneRestoreTable {
        MergeFaceRestore(Context context, String tableName, Uri contentUri) {
            super(context, tableName, contentUri);
        }

        @Override
        protected void processBeforeRestoreTable() {
            super.processBeforeRestoreTable();
            // FaCardInfoNotify.resetDataBase runs on every merge_face restore, before the map
            // check.
            FaCardInfoNotify.resetDataBase();
            // A map already filled by processBeforeRestore in this instance is reused; otherwise
            // it is loaded from the backup's shared_prefs file.
            if (mFaceIdMap.size() != 0) {
                GalleryLog.debug(TAG, "mFaceIdMap size" + mFaceIdMap.size());
                return;
            }
            String path = FullCloneConstant.getTarFilePathTmpWithData(mContext)
                    + File.separator + "shared_prefs"
                    + File.separator + FACE_ID_MAP_FILE_NAME;
            mFaceIdMap = FullCloneReadConfigXml.getFullCloneConfig(path);
        }

        @Override
        protected ContentValues[] refreshDataBeforeRestore(ContentValues[] contentValues) {
            // With no id map, cloned rows are passed on unchanged and keep their backup _id.
            if (mFaceIdMap.size() == 0) {
                return contentValues;
            }
            List<ContentValues> list = new ArrayList<>(100);
            for (ContentValues value : contentValues) {
                if (value == null) {
                    continue;
                }
                if (value.containsKey("_id")) {
                    // The backup _id is always removed. For example, a row with _id 7 and
                    // unique_id "abc", where the map has abc→12, is inserted with _id 12, while an
                    // unmapped unique_id gets no _id.
                    value.remove("_id");
                }
                String uniqueId = value.getAsString("unique_id");
                if (TextUtils.isEmpty(uniqueId)) {
                    list.add(value);
                    continue;
                }
                String idSt = mFaceIdMap.getOrDefault(uniqueId, "");
                if (!TextUtils.isEmpty(idSt)) {
                    try {
                        int id = Integer.parseInt(idSt);
                        value.put("_id", id);
                        GalleryLog.debug(TAG, "face id has restore old:"
                                + idSt + " unique id:" + uniqueId);
                    } catch (NumberFormatException e) {
                        GalleryLog.debug(TAG, "NumberFormatException oldId:"
                                + idSt + " uniqueId:" + uniqueId);
                        // A mapped id that does not parse drops the whole row, because continue
                        // skips list.add.
                        continue;
                    }
                }
                list.add(value);
            }
            ContentValues[] newValues = new ContentValues[list.size()];
            list.toArray(newValues);
            return newValues;
        }
    }

    /**
     * Works the same way as MergeFaceRestore but uses mTagIdMap, and it does not reset the FA card
     * database.
     */
    private class MergeTagRestore extends FullCloneRestoreTable {
        MergeTagRestore(Context context, String tableName, Uri contentUri) {
            super(context, tableName, contentUri);
        }

        @Override
        protected void processBeforeRestoreTable() {
            super.processBeforeRestoreTable();
            if (mTagIdMap.size() != 0) {
                GalleryLog.debug(TAG, "mTagIdMap size" + mTagIdMap.size());
                return;
            }
            String path = FullCloneConstant.getTarFilePathTmpWithData(mContext)
                    + File.separator + "shared_prefs"
                    + File.separator + TAG_ID_MAP_FILE_NAME;
            mTagIdMap = FullCloneReadConfigXml.getFullCloneConfig(path);
        }

        @Override
        protected ContentValues[] refreshDataBeforeRestore(ContentValues[] contentValues) {
            if (mTagIdMap.size() == 0) {
                return contentValues;
            }
            List<ContentValues> list = new ArrayList<>(100);
            for (ContentValues value : contentValues) {
                if (value == null) {
                    continue;
                }
                // As with faces, the cloned _id is dropped and replaced only when the tag's
                // unique_id is in the map.
                if (value.containsKey("_id")) {
                    value.remove("_id");
                }
                String uniqueId = value.getAsString("unique_id");
                if (TextUtils.isEmpty(uniqueId)) {
                    list.add(value);
                    continue;
                }
                String idSt = mTagIdMap.getOrDefault(uniqueId, "");
                if (!TextUtils.isEmpty(idSt)) {
                    try {
                        int id = Integer.parseInt(idSt);
                        value.put("_id", id);
                        GalleryLog.debug(TAG, "face id has restore old:"
                                + idSt + " unique id:" + uniqueId);
                    } catch (NumberFormatException e) {
                        GalleryLog.debug(TAG, "NumberFormatException id:"
                                + idSt + " uniqueId:" + uniqueId);
                        // A tag row whose mapped id does not parse is left out of the returned
                        // array.
                        continue;
                    }
                }
                list.add(value);
            }
            ContentValues[] newValues = new ContentValues[list.size()];
            list.toArray(newValues);
            return newValues;
        }
    }
}
