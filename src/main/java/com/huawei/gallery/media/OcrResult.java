/*
 * Holds one OCR text row tied to a media item, built positionally from a query cursor and turned
 * back into ContentValues keyed by ColumnName.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.gallery.media.database.MergedMedia;

public class OcrResult {

    public static final String TABLE = "t_ocr_result";
    /**
     * Appends the table name as a path segment of MergedMedia.URI.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();

    final int id;
    final String ocrText;
    final int mediaId;

    /**
     * Reads columns by index, so the cursor must sit on a row whose projection orders them as id,
     * OCR text, media id.
     */
    public OcrResult(Cursor cursor) {
        this.id = cursor.getInt(0);
        this.ocrText = cursor.getString(1);
        this.mediaId = cursor.getInt(2);
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Both integer ids are written as decimal strings.
        values.put(ColumnName.ID, Integer.toString(this.id));
        values.put(ColumnName.OCR_TEXT, this.ocrText);
        values.put(ColumnName.MEDIA_ID, Integer.toString(this.mediaId));
        return values;
    }

    public interface ColumnName {
        String ID = "_id";
        String OCR_TEXT = "ocr_text";
        String MEDIA_ID = "media_id";
        String HASH = "hash";
    }
}
