/*
 * Maps rows of the t_distributed_lcd table, reached through a content URI under the merged-media
 * URI, to objects and offers static helpers to insert, delete, count and query them. Writes go
 * through insertRecord, which rejects a blank key, device id or path before packing one row into a
 * bulk insert. getItems reads the four projected columns of each row and closes the cursor whether
 * or not the query throws.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.distributeshare.DistributedConstant;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.List;

public class DistributedLcdThumb implements DataBaseConstant {
    public static final String TABLE = "t_distributed_lcd";
    public static final Uri URI = MergedMedia.URI.buildUpon()
            .appendPath(TABLE).build();
    private static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("Data_Lcd"));
    /**
     * The cursor constructor looks up each of these names, so any query whose rows reach that
     * constructor must project all four.
     */
    private static final String[] PROJECTIONS = new String[] { "key", "device_id", "path", "visit_time" };

    String mKey;
    String mDeviceId;
    String mPath;
    long mVisitTime;

    /**
     * Reads only the row the cursor is already on, so the caller must have moved the cursor onto a
     * valid row first.
     */
    public DistributedLcdThumb(Cursor cursor) {
        mKey = cursor.getString(cursor.getColumnIndex("key"));
        mDeviceId = cursor.getString(cursor.getColumnIndex("device_id"));
        mPath = cursor.getString(cursor.getColumnIndex("path"));
        mVisitTime = cursor.getLong(cursor.getColumnIndex("visit_time"));
    }

    public String getKey() {
        return mKey;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getPath() {
        return mPath;
    }

    public long getVisitTime() {
        return mVisitTime;
    }

    /**
     * Returns the number of rows inserted: 0 when any text argument is null or empty, or when the
     * insert fails.
     */
    public static int insertRecord(String key, String deviceId, String path, long visitTime) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(path)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("device_id", deviceId);
        values.put("path", path);
        values.put("visit_time", visitTime);
        return insert(new ContentValues[] { values });
    }

    public static int deleteRecords(String where, String[] params) {
        return GalleryDatabaseUtils.delete(URI, where, params);
    }

    public static int getCount() {
        return GalleryDatabaseUtils.queryCount(URI, null, null);
    }

    /**
     * Queries the given uri rather than URI. A null cursor yields an empty list, and a
     * SQLiteException is not caught here, unlike in the insert path.
     */
    public static List<DistributedLcdThumb> getItems(Uri uri, String where,
            String[] whereArgs, String orderBy) {
        List<DistributedLcdThumb> records = new ArrayList<DistributedLcdThumb>(0);
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(uri, PROJECTIONS, where, whereArgs, orderBy);
            while (cursor != null && cursor.moveToNext()) {
                records.add(new DistributedLcdThumb(cursor));
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return records;
    }

    /**
     * A SQLiteException is logged, with its message only in debug builds, and turned into a count
     * of 0 rather than rethrown.
     */
    private static int insert(ContentValues[] values) {
        int count = 0;
        try {
            count = GalleryDatabaseUtils.bulkInsert(URI, values);
        } catch (SQLiteException e) {
            LOG.e("insert distributed lcd fail " + (DistributedConstant.IS_DEBUG
                    ? e.getMessage() : ""));
        }
        return count;
    }
}
