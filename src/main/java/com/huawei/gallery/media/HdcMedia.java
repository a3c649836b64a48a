/*
 * Translates gallery-side column names and update values into the column names used for HDC media
 * records. getHdcUpdateValues copies a fixed subset of keys from a gallery ContentValues into a
 * new one, renaming is_hw_favorite to is_favorite and description to user_comment and skipping -1
 * values. getHdcColumnByGallery maps one column name, falls through to getOtherHdcColumnByGallery,
 * and ends with an empty string for unknown names. ColumnName and ColumnValue hold the HDC column
 * names and the flag values written to them.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

public class HdcMedia {
    private static final String TAG = LogTags.getHdcTag("HdcMedia");

    /**
     * Always returns a new ContentValues, which is empty for null input; keys not checked below
     * are dropped, so {is_hw_favorite=1, width=10} yields {is_favorite=1}.
     */
    public static ContentValues getHdcUpdateValues(ContentValues updateValues) {
        ContentValues values = new ContentValues();
        if (updateValues == null) {
            return values;
        }
        // The gallery favorite column maps to the HDC favorite column
        if (updateValues.containsKey("is_hw_favorite")
                && updateValues.getAsInteger("is_hw_favorite").intValue() != -1) {
            // A value of -1 is skipped, so {is_hw_favorite=-1} leaves is_favorite unset; the key
            // must hold an integer, since intValue() is called on the result.
            values.put(ColumnName.IS_FAVORITE, updateValues.getAsInteger("is_hw_favorite"));
        }
        if (updateValues.containsKey("date_added")) {
            values.put("date_added", updateValues.getAsLong("date_added"));
        }
        if (updateValues.containsKey("date_modified")) {
            values.put("date_modified", updateValues.getAsLong("date_modified"));
        }
        if (updateValues.containsKey("title")) {
            values.put("title", updateValues.getAsString("title"));
        }
        if (updateValues.containsKey("description")) {
            // The gallery description is stored under the HDC user_comment column.
            values.put(ColumnName.USER_COMMENT, updateValues.getAsString("description"));
        }
        if (updateValues.containsKey(ColumnName.DISPLAY_NAME)) {
            values.put(ColumnName.DISPLAY_NAME, updateValues.getAsString(ColumnName.DISPLAY_NAME));
        }
        if (updateValues.containsKey(ColumnName.ORIENTATION)
                && updateValues.getAsInteger(ColumnName.ORIENTATION).intValue() != -1) {
            // As with the favorite flag, -1 is treated as unset and not copied, and the value must
            // be an integer.
            values.put(ColumnName.ORIENTATION, updateValues.getAsInteger(ColumnName.ORIENTATION));
        }
        if (updateValues.containsKey(ColumnName.DISPLAY_NAME)) {
            values.put(ColumnName.DISPLAY_NAME, updateValues.getAsString(ColumnName.DISPLAY_NAME));
        }
        if (updateValues.containsKey(ColumnName.DATE_TAKEN)) {
            // The date taken is copied as a long under the same datetaken name.
            values.put(ColumnName.DATE_TAKEN, updateValues.getAsLong(ColumnName.DATE_TAKEN));
        }
        return values;
    }

    /**
     * Maps one gallery column name to its HDC counterpart: most names map to themselves,
     * is_hw_favorite becomes is_favorite and description becomes user_comment. The lookup is split
     * over two methods, and a name matched by neither gets an empty string.
     */
    public static String getHdcColumnByGallery(String galleryColumn) {
        if (TextUtils.isEmpty(galleryColumn)) {
            // Empty or null input is only logged; each equals check below is made on a literal, so
            // it returns false for null and the result ends as an empty string.
            GalleryLog.warning(TAG, "galleryColumn is null");
        }
        if ("is_hw_favorite".equals(galleryColumn)) {
            return ColumnName.IS_FAVORITE;
        }
        if ("date_added".equals(galleryColumn)) {
            return "date_added";
        }
        if ("date_modified".equals(galleryColumn)) {
            return "date_modified";
        }
        if ("description".equals(galleryColumn)) {
            return ColumnName.USER_COMMENT;
        }
        if (ColumnName.DISPLAY_NAME.equals(galleryColumn)) {
            return ColumnName.DISPLAY_NAME;
        }
        if (ColumnName.DATE_TAKEN.equals(galleryColumn)) {
            return ColumnName.DATE_TAKEN;
        }
        if ("duration".equals(galleryColumn)) {
            return "duration";
        }
        // Names not matched in this group are looked up in the second group.
        return getOtherHdcColumnByGallery(galleryColumn);
    }

    private static String getOtherHdcColumnByGallery(String galleryColumn) {
        if (ColumnName.SPECIAL_FILE_TYPE.equals(galleryColumn)) {
            return ColumnName.SPECIAL_FILE_TYPE;
        }
        if (ColumnName.SIZE.equals(galleryColumn)) {
            return ColumnName.SIZE;
        }
        if ("height".equals(galleryColumn)) {
            return "height";
        }
        if ("width".equals(galleryColumn)) {
            return "width";
        }
        if (ColumnName.MEDIA_TYPE.equals(galleryColumn)) {
            return ColumnName.MEDIA_TYPE;
        }
        if ("title".equals(galleryColumn)) {
            return "title";
        }
        // An empty string means there is no HDC column; for example "orientation" or "bucket_id"
        // return "" here, even though getHdcUpdateValues copies orientation.
        return "";
    }

    /**
     * Only the static methods are used, so no instance is created.
     */
    private HdcMedia() {
    }

    /**
     * Column names of HDC media records; most share their string with the gallery column of the
     * same meaning.
     */
    public interface ColumnName {
        public static final String BUCKET_DISPLAY_NAME = "bucket_display_name";
        public static final String BUCKET_ID = "bucket_id";
        public static final String COPY_SRC = "copy_src";
        public static final String DATA = "_data";
        public static final String DATE_ADDED = "date_added";
        public static final String DATE_MODIFIED = "date_modified";
        /**
         * The column is named datetaken, with no underscore, unlike most names here.
         */
        public static final String DATE_TAKEN = "datetaken";
        public static final String DISPLAY_NAME = "_display_name";
        public static final String DURATION = "duration";
        public static final String HEIGHT = "height";
        public static final String HW_RECTIFY_OFFSET = "hw_rectify_offset";
        public static final String ID = "_id";
        /**
         * The target of the gallery is_hw_favorite column in both mapping methods.
         */
        public static final String IS_FAVORITE = "is_favorite";
        public static final String IS_HIDDEN = "is_hidden";
        public static final String IS_RECYCLE = "is_recycle";
        public static final String KEY_EXTENSION = "key_extension";
        public static final String LOCAL_MEDIA_ID = "local_media_id";
        public static final String MEDIA_TYPE = "media_type";
        public static final String MIME_TYPE = "mime_type";
        public static final String ORIENTATION = "orientation";
        public static final String RECYCLED_TIME = "recycled_time";
        public static final String RELATIVE_PATH = "relative_path";
        public static final String SIZE = "_size";
        public static final String SPECIAL_FILE_TYPE = "special_file_type";
        public static final String SRC_PATH = "src_path";
        public static final String TITLE = "title";
        public static final String UNIQUE_ID = "unique_id";
        public static final String UPLOAD_FILE = "upload_file";
        public static final String USER_COMMENT = "user_comment";
        public static final String WIDTH = "width";
    }

    /**
     * Integer flags written to the columns above: 1 marks a record as favorite, hidden, recycled
     * or needing upload, and 0 is the non-favorite value and the value that recovers hidden or
     * recycled records.
     */
    public interface ColumnValue {
        public static final int HIDE_FLAG = 1;
        public static final int HIDE_RECOVERY_FLAG = 0;
        public static final int IS_FAVORITE = 1;
        public static final int NEED_UPLOAD_FILE = 1;
        public static final String NEED_UPLOAD_FILE_STRING = "needUploadFile";
        public static final int NOT_FAVORITE = 0;
        public static final int RECYCLE_FLAG = 1;
        public static final int RECYCLE_RECOVERY_FLAG = 0;
    }
}
