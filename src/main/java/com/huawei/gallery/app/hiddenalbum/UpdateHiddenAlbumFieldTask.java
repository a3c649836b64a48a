/*
 * Background job that fills in the source_relative_bucket_id column for media in hidden albums
 * whose recycle flag is null or outside the excluded values. It repeatedly queries up to 100 rows
 * where the column is still null and builds one update per row from the bucket id of the row's
 * relative source path. It applies each set of updates as a batch. Updated rows no longer match
 * the query, so the loop moves forward until a query comes back empty.
 */
package com.huawei.gallery.app.hiddenalbum;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.vision.server.common.DbUtils;

import java.util.ArrayList;

public class UpdateHiddenAlbumFieldTask extends BaseJob<Boolean> {
    private static final String TAG = LogTags.getAppTag("UpdateFieldSourceRelativeBucketIdTask");
    /**
     * Only the source path and row id are read; getOperation looks up both by column name.
     */
    private static final String[] PROJECTION = {
            "sourcePath",
            "_id"
    };
    private Context mContext;

    public UpdateHiddenAlbumFieldTask(Context context) {
        mContext = context;
    }

    @Override
    public Boolean run(ThreadPool.JobContext jc) {
        Cursor cursor = null;
        // A job already cancelled before it starts returns at once without querying.
        if (jc != null && jc.isCancelled()) {
            return false;
        }

        try {
            // Fill in source_relative_bucket_id for hidden items, 100 rows per batch, until none are left
            while (jc == null || !jc.isCancelled()) {
                // Closes the previous batch's cursor before the next query replaces it; the
                // finally block closes the last one.
                Utils.closeSilently(cursor);
                // The limit "0, 100" always asks for the first 100 rows, which works because rows
                // written by the last batch drop out of the result.
                Uri uri = GalleryMedia.URI.buildUpon()
                        .appendQueryParameter("limit", "0, 100").build();
                cursor = GalleryDatabaseUtils.query(mContext.getContentResolver(), uri, PROJECTION,
                        "albumId IN ( SELECT albumId FROM gallery_album WHERE hide = 1) AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL) AND source_relative_bucket_id IS NULL",
                        null, "showDateToken DESC, _display_name DESC, _id DESC");
                // An empty result is the normal end of the work, so after the final batch the
                // method returns false here.
                if (cursor == null || cursor.getCount() == 0) {
                    GalleryLog.error(TAG, "cursor is null");
                    return false;
                }
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // Cancellation in the middle of a batch returns before applyBatch, so none of
                    // that batch's updates are written.
                    if (jc != null && jc.isCancelled()) {
                        return false;
                    }
                    operations.add(getOperation(cursor));
                }
                DbUtils.applyBatch(mContext, operations);
            }
            return false;
        } catch (SecurityException e) {
            GalleryLog.error(TAG, "SecurityException");
        } catch (SQLException e) {
            GalleryLog.error(TAG, "SQLException");
        } finally {
            Utils.closeSilently(cursor);
        }
        // Reached only after a caught SecurityException or SQLException; every other exit returns
        // false.
        return true;
    }


    @Override
    public String workContent() {
        return "update table: gallery_media, field: sourceRelativeBucketId";
    }

    private ContentProviderOperation getOperation(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String path = cursor.getString(cursor.getColumnIndex("sourcePath"));
        // The row's source path is reduced to a relative path, mapped to an int bucket id by
        // GalleryUtils.getBucketIdByString, and stored as its decimal string.
        String relativePath = PhotoShareDataUtils.getRelativePath(path);
        String sourceRelativeBucketId = String.valueOf(GalleryUtils.getBucketIdByString(relativePath));
        ContentValues values = new ContentValues();
        values.put("source_relative_bucket_id", sourceRelativeBucketId);
        // The selection matches by _id, so each operation updates the row with the _id it was
        // built from.
        return ContentProviderOperation.newUpdate(GalleryMedia.URI).withSelection(
                "_id = ?",
                new String[]{id})
                .withValues(values).build();
    }
}
