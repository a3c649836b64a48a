/*
 * Reads and flags rows of the Hdc operation table through the merged-media provider. queryBatch
 * pages through rows matching a caller-supplied where clause in ascending id order and turns each
 * cursor row into an HdcOperation snapshot through the constructor, whose column indexes must stay
 * aligned with PROJECTIONS. After processing, updateBatch or updateBatchByIds set flag_gallery to
 * FLAG_ON for the handled rows, so they stop matching WHERE_CONDITION and ALBUM_WHERE_CONDITION,
 * which both require flag_gallery = 0. Every provider call is skipped once the media syncer
 * reports termination.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.datautils.MediaSyncerHelper;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class HdcOperation {
    /**
     * Selects rows with a non-null _id that the update methods have not yet flagged (flag_gallery
     * = 0) and that have flag_hdc_sync set.
     */
    public static final String WHERE_CONDITION = "_id IS NOT NULL AND flag_gallery = 0 AND flag_hdc_sync = 1";
    /**
     * Same filter as WHERE_CONDITION, but for rows whose _id is null.
     */
    public static final String ALBUM_WHERE_CONDITION = "_id IS NULL AND flag_gallery = 0 AND flag_hdc_sync = 1";

    public static final int FLAG_ON = 1;
    /**
     * Values of the type column returned by getDbOp; updateBatchByIds only flags rows whose type
     * is OP_INSERT.
     */
    public static final int OP_INSERT = 1;
    public static final int OP_UPDATE = 2;
    public static final int OP_DELETE = 3;

    private static final String TAG = LogTags.getSyncTag("HdcOperation");
    private static final MyPrinter LOG = new MyPrinter(TAG);

    /**
     * Column order here defines the *_INDEX constants below; "id" is the operation table's own key
     * and is distinct from the _id column.
     */
    private static final String[] PROJECTIONS = new String[]{
            "id",
            ColumnName.ID,
            ColumnName.DATA,
            ColumnName.TYPE,
            ColumnName.ALBUM_UNIQUE_ID,
            ColumnName.FLAG_GALLERY,
            ColumnName.FLAG_INTELLIGENT_LIFE,
            ColumnName.FLAG_HDC_SYNC,
            ColumnName.BUCKET_ID,
    };

    private static final String OPERATION_ID_ASC = "id ASC";

    /**
     * Positions in PROJECTIONS; reordering one list without the other makes the constructor read
     * the wrong columns.
     */
    private static final int KEY_ID_INDEX = 0;
    private static final int DB_ID_INDEX = 1;
    private static final int DATA_INDEX = 2;
    private static final int TYPE_INDEX = 3;
    private static final int ALBUM_UNIQUE_ID_INDEX = 4;
    private static final int FLAG_GALLERY_INDEX = 5;
    private static final int FLAG_INTELLIGENT_LIFE_INDEX = 6;
    private static final int FLAG_HDC_SYNC_INDEX = 7;
    private static final int BUCKET_ID_INDEX = 8;

    /**
     * Operation-table key (column id); updateBatch targets rows by this value.
     */
    int keyId;

    /**
     * Value of the _id column; updateBatchByIds matches against this column, not against keyId.
     */
    int dbId;
    String dbData;
    int dbOp;
    int albumUniqueId;
    int flagGallery;
    int flagIntelligentLife;
    int flagHdcSync;
    String bucketId;

    /**
     * Copies the current row, so the cursor must come from a query with PROJECTIONS and be
     * positioned on a row.
     */
    HdcOperation(Cursor cursor) {
        keyId = cursor.getInt(KEY_ID_INDEX);
        dbId = cursor.getInt(DB_ID_INDEX);
        dbData = cursor.getString(DATA_INDEX);
        dbOp = cursor.getInt(TYPE_INDEX);
        albumUniqueId = cursor.getInt(ALBUM_UNIQUE_ID_INDEX);
        flagGallery = cursor.getInt(FLAG_GALLERY_INDEX);
        flagIntelligentLife = cursor.getInt(FLAG_INTELLIGENT_LIFE_INDEX);
        flagHdcSync = cursor.getInt(FLAG_HDC_SYNC_INDEX);
        bucketId = cursor.getString(BUCKET_ID_INDEX);
    }

    public int getKeyId() {
        return keyId;
    }

    public int getDbId() {
        return dbId;
    }

    public String getDbData() {
        return dbData;
    }

    public int getDbOp() {
        return dbOp;
    }

    public int getAlbumUniqueId() {
        return albumUniqueId;
    }

    public int getFlagGallery() {
        return flagGallery;
    }

    public int getFlagIntelligentLife() {
        return flagIntelligentLife;
    }

    public int getFlagHdcSync() {
        return flagHdcSync;
    }

    public String getBucketId() {
        return bucketId;
    }

    /**
     * True only for key 1 with a negative _id, e.g. keyId 1 and dbId -1; any other key or a
     * non-negative dbId gives false.
     */
    public boolean isStartToken() {
        return keyId == 1 && dbId < 0;
    }

    /**
     * Sets flag_gallery to FLAG_ON for all listed operations in one update keyed by keyId. A null
     * list is logged and ignored; an empty list returns without touching the database. For keyIds
     * 5 and 9 the buffer holds ",5,9", and substring(1) drops the leading comma to give "id in (
     * 5,9 )".
     */
    public static void updateBatch(List<HdcOperation> operations) {
        if (operations == null) {
            LOG.e("in deleteBatch : operations is null");
            return;
        }
        if (operations.isEmpty()) {
            return;
        }

        StringBuffer ids = new StringBuffer();
        for (HdcOperation operation : operations) {
            ids.append(",").append(operation.keyId);
        }

        // Checked after the id list is built and right before the write, so a termination request
        // skips the update entirely.
        if (MediaSyncerHelper.isMediaSyncerTerminated()) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(ColumnName.FLAG_GALLERY, FLAG_ON);
        int result = GalleryDatabaseUtils.update(MergedMedia.HDC_OPERATION_URI, values, " id in ( " + ids.substring(1)
                + " )", null);
        LOG.d("updateBatch result: " + result);
    }

    /**
     * Flags rows by _id rather than by operation key, and only those still matching
     * WHERE_CONDITION with type OP_INSERT, so other operation types and already flagged rows keep
     * their state. For ids 3 and 7, in that iteration order, the clause becomes " _id in ( 3,7 )
     * AND " followed by WHERE_CONDITION and " AND type = 1".
     */
    public static void updateBatchByIds(Set<Integer> hdcLocalMediaIds) {
        if (hdcLocalMediaIds.isEmpty()) {
            LOG.e("in updateBatchByIds : hdcLocalMediaIds is empty");
            return;
        }

        StringBuffer ids = new StringBuffer();
        for (Integer mediaId : hdcLocalMediaIds) {
            ids.append(",").append(mediaId);
        }

        if (MediaSyncerHelper.isMediaSyncerTerminated()) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(ColumnName.FLAG_GALLERY, FLAG_ON);

        String where = " _id in ( " + ids.substring(1) + " ) ";
        where += " AND " + HdcOperation.WHERE_CONDITION + " AND type = " + HdcOperation.OP_INSERT;
        int result = GalleryDatabaseUtils.update(MergedMedia.HDC_OPERATION_URI, values, where, null);
        LOG.d("updateBatchByIds result: " + result);
    }

    /**
     * Returns up to count rows starting at offset among the rows matching where, sorted by id
     * ascending; the provider's limit parameter takes "offset,count", so offset 200 and count 100
     * give "200,100". A null resolver, a null cursor or termination all yield an immutable empty
     * list.
     */
    public static List<HdcOperation> queryBatch(ContentResolver resolver, String where, int offset, int count) {
        List<HdcOperation> ret = Collections.emptyList();
        if (resolver == null) {
            LOG.e("in queryBatch : resolver is null");
            return ret;
        }

        Uri uri = MergedMedia.HDC_OPERATION_URI.buildUpon().appendQueryParameter("limit", offset + "," + count).build();

        if (MediaSyncerHelper.isMediaSyncerTerminated()) {
            return ret;
        }
        Cursor cursor = GalleryDatabaseUtils.query(uri, PROJECTIONS, where, null, OPERATION_ID_ASC);
        if (cursor != null) {
            ret = new ArrayList<HdcOperation>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Checked on each row so a long read stops early; the partial list is discarded
                // rather than returned.
                if (MediaSyncerHelper.isMediaSyncerTerminated()) {
                    Utils.closeSilently(cursor);
                    return Collections.emptyList();
                }
                ret.add(new HdcOperation(cursor));
            }
        }
        Utils.closeSilently(cursor);
        return ret;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "{id:%s,path:%s,op:%s}", dbId, LogUtils.garbleFilePath(dbData), dbOp);
    }

    /**
     * Column names of the operation table, shared by PROJECTIONS, the update values and the where
     * clauses.
     */
    public interface ColumnName {
        String ID = "_id";
        String DATA = "_data";
        String TYPE = "type";
        String ALBUM_UNIQUE_ID = "album_unique_id";
        String FLAG_GALLERY = "flag_gallery";
        String FLAG_INTELLIGENT_LIFE = "flag_intelligent_life";
        String FLAG_HDC_SYNC = "flag_hdc_sync";
        String BUCKET_ID = "bucket_id";
    }
}
