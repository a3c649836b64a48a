/*
 * Maps one row of the clone_backup table into four fields; the table's Uri is the merged media Uri
 * with the table name appended as a last path segment.
 */
package com.huawei.gallery.backup;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.gallery.media.database.MergedMedia;

@SuppressWarnings("unused")
public class CloneBackupData {
    public static final String TABLE = "clone_backup";
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();
    int id;
    String data;
    int isHwFavorite;
    int storageId;

    /**
     * Reads the cursor's current row, so the caller must move the cursor to a row first; a null
     * cursor leaves id, isHwFavorite and storageId at 0 and data at null.
     */
    public CloneBackupData(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        id = cursor.getInt(cursor.getColumnIndex(ColumnName.ID));
        data = cursor.getString(cursor.getColumnIndex(ColumnName.DATA));
        isHwFavorite = cursor.getInt(cursor.getColumnIndex(ColumnName.IS_HW_FAVORITE));
        storageId = cursor.getInt(cursor.getColumnIndex(ColumnName.STORAGE_ID));
    }

    @Override
    public String toString() {
        return "CloneBackupData{" +
                "id=" + id +
                ", data='" + data + '\'' +
                ", isHwFavorite=" + isHwFavorite +
                ", storageId=" + storageId +
                '}';
    }

    /**
     * These names must all be present in the cursor's projection for the constructor to read them.
     */
    public interface ColumnName {
        String ID = "_id";
        String DATA = "_data";
        String IS_HW_FAVORITE = "is_hw_favorite";
        String STORAGE_ID = "storage_id";
    }
}
