/*
 * Keeps cloud album sync progress (a version, an offset and a cursor for the main list and for the
 * recycle list) as one row of a content provider table. query reads the first row into an
 * instance; setCloudSyncTempData merges new values into the fields and then writes them all back
 * through update, which rewrites every row or inserts one if none matched.
 * asGalleryCloudSyncTempData hands the fields to the sync SDK as a SyncPrecondition, and clear
 * deletes every row.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.sdk.vo.SyncPrecondition;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.Optional;

public class GalleryCloudSyncTempData implements DataBaseConstant {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudTag("GalleryCloudTempData"));
    public static final String TABLE = "cloud_sync_temp_data";
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();

    public interface ColumnName {
        String CURSOR = "cursor";
        String OFFSET = "offset";
        String RECYCLE_CURSOR = "recycleCursor";
        String RECYCLE_OFFSET = "recycleOffset";
        String TEMP_VERSION = "tempVersion";
    }

    static final String[] PROJECTIONS = new String[]{
            ColumnName.TEMP_VERSION,
            ColumnName.OFFSET,
            ColumnName.RECYCLE_OFFSET,
            ColumnName.CURSOR,
            ColumnName.RECYCLE_CURSOR
    };

    /**
     * DEFAULT_OFFSET and DEFAULT_CURSOR act as "no change" markers for the setter, while
     * EMPTY_OFFSET and EMPTY_CURSOR are the values a fresh instance starts with.
     */
    public static final String DEFAULT_VERSION = "";
    public static final int DEFAULT_OFFSET = -1;
    public static final String DEFAULT_CURSOR = null;
    public static final String EMPTY_CURSOR = "";
    public static final int EMPTY_OFFSET = 0;

    String mTempVersion = DEFAULT_VERSION;
    int mOffset = EMPTY_OFFSET;
    int mRecycleOffset = EMPTY_OFFSET;
    String mCursor = EMPTY_CURSOR;
    String mRecycleCursor = EMPTY_CURSOR;

    public GalleryCloudSyncTempData() {

    }

    /**
     * Reads the row the cursor already points at; the caller must position it first. A null cursor
     * leaves the start values unchanged.
     */
    public GalleryCloudSyncTempData(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        mTempVersion = cursor.getString(cursor.getColumnIndex(ColumnName.TEMP_VERSION));
        mOffset = cursor.getInt(cursor.getColumnIndex(ColumnName.OFFSET));
        mRecycleOffset = cursor.getInt(cursor.getColumnIndex(ColumnName.RECYCLE_OFFSET));
        mCursor = cursor.getString(cursor.getColumnIndex(ColumnName.CURSOR));
        mRecycleCursor = cursor.getString(cursor.getColumnIndex(ColumnName.RECYCLE_CURSOR));
    }

    /**
     * Empty strings become null, so an unstored version or cursor reaches the SDK as null rather
     * than "". The offsets pass through unchanged.
     */
    public SyncPrecondition asGalleryCloudSyncTempData() {
        SyncPrecondition precondition = new SyncPrecondition(false,
                TextUtils.isEmpty(mTempVersion) ? null : mTempVersion, mOffset, mRecycleOffset,
                TextUtils.isEmpty(mCursor) ? null : mCursor,
                TextUtils.isEmpty(mRecycleCursor) ? null : mRecycleCursor);

        return precondition;
    }

    // Empty version, DEFAULT_OFFSET and DEFAULT_CURSOR leave the stored value unchanged.
    public void setCloudSyncTempData(String tempVersion, int offset, int recycleOffset,
            String cursor, String recycleCursor) {
        if (!TextUtils.isEmpty(tempVersion)) {
            mTempVersion = tempVersion;
        }

        if (offset != DEFAULT_OFFSET) {
            mOffset = offset;
        }

        if (recycleOffset != DEFAULT_OFFSET) {
            mRecycleOffset = recycleOffset;
        }

        // DEFAULT_CURSOR is null, so only a null argument is skipped. Passing EMPTY_CURSOR ("")
        // stores an empty cursor, which asGalleryCloudSyncTempData then sends as null. For
        // example, ("", -1, 5, null, "") changes only mRecycleOffset to 5 and mRecycleCursor to
        // "".
        if (!TextUtils.equals(cursor, DEFAULT_CURSOR)) {
            mCursor = cursor;
        }

        if (!TextUtils.equals(recycleCursor, DEFAULT_CURSOR)) {
            mRecycleCursor = recycleCursor;
        }

        update();
    }

    private ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(ColumnName.TEMP_VERSION, mTempVersion);
        values.put(ColumnName.OFFSET, mOffset);
        values.put(ColumnName.RECYCLE_OFFSET, mRecycleOffset);
        values.put(ColumnName.CURSOR, mCursor);
        values.put(ColumnName.RECYCLE_CURSOR, mRecycleCursor);
        return values;
    }

    /**
     * Only the first row is read. A failed query is logged and gives an empty Optional, and the
     * cursor is closed on every path.
     */
    public static Optional<GalleryCloudSyncTempData> query() {
        Cursor cursor = null;
        try {
            cursor = GalleryUtils.getContext().getContentResolver().query(URI,
                    PROJECTIONS, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                return Optional.ofNullable(new GalleryCloudSyncTempData(cursor));
            }
        } catch (SQLException e) {
            LOG.e("query cloud sync temp data fail SQLException");
        } catch (Exception e) {
            LOG.e("query cloud sync temp data fail");
        } finally {
            Utils.closeSilently(cursor);
        }

        return Optional.empty();
    }

    private Uri insert() {
        return GalleryDatabaseUtils.insert(URI, getValues());
    }

    private void update() {
        // While cloud data is being cleared, or while the cloud photo switch is off, nothing is
        // written, but the merged fields stay in memory.
        if (CloudAlbumSyncHelper.getsInstance().getClearingCloudDataStatus()
                || !PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            return;
        }

        ContentValues values = getValues();
        // The "1=1" selection matches every row, which keeps the table at one row. If no row is
        // matched, the values are inserted instead.
        int count = GalleryDatabaseUtils.update(URI, values, "1=1", null);
        if (count <= 0) {
            Uri uri = insert();
            LOG.d("insert sync tempData " + uri + ", " + values);
        } else {
            LOG.d("update sync tempData " + count + ", " + values);
        }
    }

    /**
     * Returns the number of rows deleted. It touches only the table, not any loaded instance.
     */
    public static int clear() {
        return GalleryDatabaseUtils.delete(URI, "1=1", null);
    }
}
