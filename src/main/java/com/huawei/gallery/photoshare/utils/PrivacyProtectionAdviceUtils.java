/*
 * Detects whether the privacy-card album has gained media ids since the previous check, and
 * separately finds image-collection hashes tagged with privacy-related sub labels.
 * queryProtectCardIsAdd reads the current ids through the DataManager and compares them with the
 * ids stored in the gallery_privacy_card table. It then replaces that table's rows with the
 * current ids and returns a one-row cursor of (code, flag). The code and flag live in static
 * fields shared across calls. The flag is also kept in SharedPreferences under KEY_OPERATED_CODE,
 * where updateOperated may write it once until initIsOperated clears the guard.
 */
package com.huawei.gallery.photoshare.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryPrivacyCardAlbum;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.app.hiddenalbum.HiddenPrivacyCardActivity;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.List;

public class PrivacyProtectionAdviceUtils {
    private static final String TAG = LogTags.getCloudTag("PrivacyProtectionAdviceUtils");

    /**
     * Result codes put in the WHETHER_ADD column: no change, ids were added, and no privacy items
     * at all.
     */
    private static final int NO_CHANGE = 100;
    private static final int HASADD = 101;
    private static final int NO_DATA = 102;

    /**
     * Values of the WHETHER_OPERATED flag, also stored in SharedPreferences under
     * KEY_OPERATED_CODE.
     */
    public static final int NO_OPERATED = 0;

    public static final int OPERATED = 1;

    public static final Path PRIVACY_PATH = Path.fromString("/gallery/privacy/image/item/");
    public static final String MEDIA_TABLE = "gallery_media";
    /**
     * Content URI for the gallery_media table, built by appending the table name to
     * MergedMedia.URI.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(MEDIA_TABLE).build();

    public static final String TABLE = "gallery_privacy_card";

    public static final String COLUMN_NAME = "_id";

    public static final String QUERY_PRIVACY = "query_privacy";
    public static final String WHETHER_ADD = "WHETHER_ADD";
    public static final String WHETHER_OPERATED = "WHETHER_OPERATED";

    public static final String KEY_OPERATED_CODE = "key-operated-code";

    /**
     * Guard for updateOperated. Once set, further calls do nothing until initIsOperated resets it.
     */
    private static boolean isOperated = false;
    /**
     * Static state carried between calls. When photo hiding is unsupported, these values are
     * returned untouched, so a fresh process reports NO_DATA and NO_OPERATED.
     */
    private static int sOperationFlag = NO_OPERATED;
    private static int sOperationCode = NO_DATA;
    private static final String QUERY_PRIVACY_CARD_ID_SQL = "select _id from gallery_privacy_card";

    /**
     * 根据_id判断隐私卡片是否新增、更新或删除
     *
     * @param context
     *            context
     * @param dataManager
     *            数据操作
     * @param database
     *            数据库
     * @return 是否新增或删除
     */
    public static Cursor queryProtectCardIsAdd(Context context, DataManager dataManager,
            SQLiteDatabase database) {
        // A single row holding the current code and flag is the whole answer. A caller reads
        // column 0 for the code and column 1 for the flag.
        MatrixCursor result = new MatrixCursor(new String[] {
            WHETHER_ADD, WHETHER_OPERATED
        });
        // When hiding is unsupported, nothing is read or written: the table and the preferences
        // stay as they are.
        if (!SystemPropertiesManager.getInstance().isSupportHidePhotos()) {
            GalleryLog.debug(TAG, "gallery is not support single photo hidden");
            result.addRow(new Object[] {
                sOperationCode, sOperationFlag
            });
            return result;
        }
        // The flag is reloaded from preferences on each supported call, so a value stored by
        // updateOperated is picked up here.
        sOperationFlag = SharePreferenceUtils.getInt(context, KEY_OPERATED_CODE, NO_OPERATED);
        List<Integer> sourceList = queryIdByGalleryMedia(dataManager);
        Context checkedContext = checkContext(context);
        // If no context is available even after the fallback, the cursor is returned with no rows
        // at all, and the static code is left unchanged.
        if (checkedContext == null) {
            GalleryLog.debug(TAG, "context is null");
            return result;
        }
        ContentResolver contentResolver = checkedContext.getContentResolver();
        // No privacy items: the stored table is emptied so the next non-empty result counts as an
        // addition, and the flag read from preferences is returned unchanged.
        if (ListUtil.isEmpty(sourceList)) {
            GalleryLog.debug(TAG,
                    "sourceList is null" + ": code/" + sOperationCode + " flag/" + sOperationFlag);
            sOperationCode = NO_DATA;
            cleanPrivacy(contentResolver);
            result.addRow(new Object[] {
                sOperationCode, sOperationFlag
            });
            return result;
        }
        // 查询隐私卡临时表数据
        List<Integer> targetList = queryIdByPrivacyCard(database, QUERY_PRIVACY_CARD_ID_SQL);
        // The comparison must run before cleanPrivacy, because targetList holds the ids stored by
        // the previous call. The table is then rewritten with the current ids, so the next call
        // compares against this snapshot.
        isAddNewCard(sourceList, targetList);
        cleanPrivacy(contentResolver);
        insertPrivacy(contentResolver, assemblyData(sourceList));

        result.addRow(new Object[] {
            sOperationCode, sOperationFlag
        });
        GalleryLog.debug(TAG, "sOperationCode:" + sOperationCode);
        // Only an addition is persisted. In that case isAddNewCard has just set the flag to
        // NO_OPERATED, so the stored flag is reset.
        if (sOperationCode == HASADD) {
            SharePreferenceUtils.putInt(context, KEY_OPERATED_CODE, sOperationFlag);
        }
        GalleryLog.debug(TAG, "result: code/" + sOperationCode + " flag/" + sOperationFlag);
        return result;
    }

    /**
     * update Operated
     *
     * @param operated
     *            OPERATED or NO_OPERATED
     * @param context
     */
    public static void updateOperated(int operated, Context context) {
        // Writes the flag only when called from a HiddenPrivacyCardActivity context, and at most
        // once between calls to initIsOperated.
        if (!isOperated) {
            if (context instanceof HiddenPrivacyCardActivity) {
                SharePreferenceUtils.putInt(context, KEY_OPERATED_CODE, operated);
                isOperated = true;
            }
        }
    }

    /**
     * Falls back to the application-wide context from GalleryUtils when the caller passes null;
     * the result can still be null.
     */
    private static Context checkContext(Context context) {
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        return context;
    }

    /**
     * Re-arms updateOperated so its next qualifying call writes the flag again.
     */
    public static void initIsOperated() {
        isOperated = false;
    }

    /**
     * 根据GalleryMedia获取相应的privacy的主键ID
     *
     * @param dataManager
     */
    private static List<Integer> queryIdByGalleryMedia(DataManager dataManager) {
        List<Integer> sourceList = new ArrayList<Integer>();
        if (dataManager == null) {
            GalleryLog.error(TAG, "queryIdByGalleryMedia dataManager is null !");
            return sourceList;
        }
        // If the media set at PRIVACY_PATH is absent or is not a GalleryPrivacyCardAlbum, items
        // stays empty and the caller takes the NO_DATA path.
        MediaSet mMediaSet = dataManager.getMediaSet(PRIVACY_PATH).orElse(null);
        ArrayList<MediaItem> items = new ArrayList<>();
        if (mMediaSet instanceof GalleryPrivacyCardAlbum) {
            items = ((GalleryPrivacyCardAlbum) mMediaSet).getPrivacyMediaItem(GalleryMedia.URI);
        }
        GalleryLog.debug(TAG, "mMediaSet count :" + items.size());
        for (int i = 0; i < items.size(); i++) {
            int id = items.get(i).getId();
            sourceList.add(id);
        }
        return sourceList;
    }

    /**
     * 查询gallery_privacy_card表的ID
     *
     * @param database
     *            数据库
     * @param sql
     *            sql
     * @return ID列表
     */
    private static List<Integer> queryIdByPrivacyCard(SQLiteDatabase database, String sql) {
        // Reads column 0 of each row as an int id. The finally block closes the cursor on every
        // exit, including the early return for a null cursor.
        List<Integer> targetList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(database, sql, null);
            if (cursor == null) {
                GalleryLog.debug(TAG, "queryIdByPrivacyCard cursor is null");
                return targetList;
            }
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                targetList.add(id);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return targetList;
    }

    /**
     * Turns each id into a ContentValues holding only the _id column, one per bulk-insert row. An
     * empty or null list gives a zero-length array.
     */
    private static ContentValues[] assemblyData(List<Integer> ids) {
        if (ListUtil.isEmpty(ids)) {
            return new ContentValues[0];
        }
        ContentValues[] contentValues = new ContentValues[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            ContentValues value = new ContentValues();
            // _id
            value.put(COLUMN_NAME, ids.get(i));
            contentValues[i] = value;
        }
        return contentValues;
    }

    /**
     * 是否新增
     *
     * @param sourceList
     * @param targetList
     */
    private static void isAddNewCard(List<Integer> sourceList, List<Integer> targetList) {
        // An empty stored table makes any current id new, so the result is HASADD with the flag
        // reset to NO_OPERATED.
        if (ListUtil.isEmpty(targetList)) {
            sOperationCode = HASADD;
            sOperationFlag = NO_OPERATED;
            GalleryLog.debug(TAG, "targetList is null");
            return;
        }
        boolean hasDiffID = false;
        // 临时表中没有的ID
        for (int i = 0; i < sourceList.size(); i++) {
            int sourceID = sourceList.get(i);
            if (!targetList.contains(sourceID)) {
                sOperationCode = HASADD;
                sOperationFlag = NO_OPERATED;
                hasDiffID = true;
                break;
            }
        }
        // Removed ids alone still count as NO_CHANGE. For example, source [1,2] and target [1,2,3]
        // give NO_CHANGE, while source [1,4] and target [1,2] give HASADD. If neither case
        // applies, sOperationCode keeps the value from the previous call.
        if (targetList.size() >= sourceList.size() && !hasDiffID) {
            sOperationCode = NO_CHANGE;
        }
    }

    /**
     * 删除隐私卡临时数据
     *
     * @param contentResolver
     *            resolver
     */
    private static void cleanPrivacy(ContentResolver contentResolver) {
        // Null selection and arguments delete every row of gallery_privacy_card through the
        // content resolver.
        Uri uri = MergedMedia.URI.buildUpon().appendPath(TABLE).build();
        int count = GalleryDatabaseUtils.delete(contentResolver, uri, null, null);
        GalleryLog.debug(TAG, "delete data: " + count);
    }

    /**
     * 向隐私卡临时表添加数据
     *
     * @param contentResolver
     *            解析器
     * @param contentValues
     *            数据 选项
     */
    private static void insertPrivacy(ContentResolver contentResolver, ContentValues[] contentValues) {
        // Inserts all rows in one bulkInsert call on the same table URI that cleanPrivacy empties.
        Uri uri = MergedMedia.URI.buildUpon().appendPath(TABLE).build();
        int count = GalleryDatabaseUtils.bulkInsert(contentResolver, uri, contentValues);
        GalleryLog.debug(TAG, "insert data: " + count);
    }

    private static final String[] PROJECTION_IMAGE_COLLECTION_HASH_SUBLABEL = new String[] {
        "hash", "sub_label", "category_id"
    };

    // column indexes in PROJECTION_IMAGE_COLLECTION_HASH_SUBLABEL
    private static final int HASH_INDEX = 0;
    /**
     * Column positions must follow the order of PROJECTION_IMAGE_COLLECTION_HASH_SUBLABEL;
     * category_id is fetched but not read by index.
     */
    private static final int SUBLABEL_INDEX = 1;

    private static final String SUBLABEL_LIST_DELIMITER = ",";
    /**
     * Limits rows to hashes that also appear in gallery_media on rows not marked duplicated, not
     * video/mp4 and with a hash. It further requires a category id of '3' or '0'.
     */
    private static final String COLLECTION_IMAGE_HASH_WHERE_CLAUSE =
            "hash IN (SELECT hash FROM gallery_media WHERE story_cluster_state != 'duplicated'"
                    + " AND mime_type != 'video/mp4' AND hash NOT NULL)"
                    + " AND (CATEGORY_ID='3' or CATEGORY_ID='0')";

    /**
     * 查询图片收藏数据 敏感图片处理
     *
     * @param contentResolver
     *
     * @return hashList
     */
    public static ArrayList<String> queryImageCollectionHash(ContentResolver contentResolver) {
        // A null resolver yields an empty list instead of a query.
        if (contentResolver == null) {
            GalleryLog.error(TAG, "querySpecifiedClassifyImage: resolver is null");
            return new ArrayList<String>();
        }
        ArrayList<String> hashList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(contentResolver, ImageCollectionFile.URI,
                    PROJECTION_IMAGE_COLLECTION_HASH_SUBLABEL, COLLECTION_IMAGE_HASH_WHERE_CLAUSE, null, null);
            if (cursor == null) {
                GalleryLog.error(TAG, "query failed: " + ImageCollectionFile.URI);
                return hashList;
            }
            // A row's hash is kept only if its comma-separated sub labels contain one of the
            // listed label ids. Rows with a null sub label are skipped.
            while (cursor.moveToNext()) {
                String subLabels = cursor.getString(SUBLABEL_INDEX);
                if (containsPrivacyCardSubLabel(subLabels)) {
                    hashList.add(cursor.getString(HASH_INDEX));
                }
            }
            GalleryLog.debug(TAG, "query hash result count: " + hashList.size());
        } finally {
            com.android.gallery3d.common.Utils.closeSilently(cursor);
        }
        return hashList;
    }

    /**
     * Splits the label list on commas and skips empty or non-digit pieces, so " 5" or "a" are
     * ignored. It returns true at the first piece whose parsed value is one of the listed ids. For
     * example, "12,180" checks 12, moves on, then returns true at 180.
     */
    private static boolean containsPrivacyCardSubLabel(String subLabels) {
        if (subLabels == null) {
            return false;
        }
        for (String subLabel : subLabels.split(SUBLABEL_LIST_DELIMITER)) {
            if (TextUtils.isEmpty(subLabel) || !subLabel.matches("[0-9]*")) {
                continue;
            }
            int labelId = com.android.gallery3d.common.Utils.parseIntSafely(subLabel, 0);
            switch (labelId) {
                case 4:
                case 5:
                case 6:
                case 179:
                case 180:
                case 294:
                case 295:
                case 296:
                    return true;
                default:
                    continue;
            }
        }
        return false;
    }
}
