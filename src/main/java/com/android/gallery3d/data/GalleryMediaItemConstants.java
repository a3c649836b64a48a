/*
 * Defines the fixed column list that gallery media queries read, the index of each column in it,
 * and shared marker values. Callers get a fresh copy of the column list, may swap single entries,
 * and then read cursor columns by the INDEX_ constants, so each constant must equal the position
 * of its column in the array. The utility class beside it reads the HDC columns at 59 to 63 by
 * position and compares against the -1 markers when choosing how to delete an item.
 */
package com.android.gallery3d.data;

import android.net.Uri;

import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.recycle.utils.RecycleUtils;

import java.util.Locale;

public class GalleryMediaItemConstants implements GalleryMedia.ColumnName {
    /**
     * Each index matches the position of its column in PROJECTIONS; inserting or removing a column
     * there shifts every later index, so both must change together.
     */
    public static final int INDEX_ID                     = 0;
    public static final int INDEX_CAPTION                = 1;
    public static final int INDEX_MIME_TYPE              = 2;
    public static final int INDEX_LATITUDE               = 3;
    public static final int INDEX_LONGITUDE              = 4;
    /**
     * Despite the name, position 5 of the projection holds the showDateToken column, not
     * datetaken.
     */
    public static final int INDEX_DATE_TAKEN             = 5;
    public static final int INDEX_DATE_ADDED             = 6;
    public static final int INDEX_DATE_MODIFIED          = 7;
    public static final int INDEX_DATA                   = 8;
    public static final int INDEX_ORIENTATION            = 9;
    public static final int INDEX_BUCKET_ID              = 10;
    public static final int INDEX_SIZE                   = 11;
    public static final int INDEX_WIDTH                  = 12;
    public static final int INDEX_HEIGHT                 = 13;
    public static final int INDEX_HDR                    = 14;
    /**
     * Position 15 is the computed normalized_date alias, not a stored column.
     */
    public static final int INDEX_NORMALIZED_DATE        = 15;
    public static final int INDEX_VOICE_OFFSET           = 16;
    public static final int INDEX_HW_FAVORITE            = 17;
    public static final int INDEX_REFOCUS_IMAGE          = 18;
    public static final int INDEX_RECTIFY_OFFSET         = 19;

    public static final int INDEX_LOCAL_MEDIA_ID         = 20;
    public static final int INDEX_CONTENTURI             = 21;
    public static final int INDEX_HASH                   = 22;

    public static final int INDEX_MEDIA_TYPE             = 23;
    public static final int INDEX_ALBUM_ID               = 24;
    public static final int INDEX_DURATION               = 25;
    public static final int INDEX_FILE_TYPE              = 26;
    public static final int INDEX_FILE_ID                = 27;
    public static final int INDEX_VIDEO_THUMB_ID         = 28;
    public static final int INDEX_THUMB_TYPE             = 29;
    public static final int INDEX_LOCAL_THUMB_PATH       = 30;
    public static final int INDEX_LOCAL_BIG_THUMB_PATH   = 31;

    public static final int INDEX_EXPAND                 = 32;
    public static final int INDEX_DISPLAY_NAME           = 33;
    public static final int INDEX_SHOW_DATETOKEN         = 34;
    public static final int INDEX_SOURCE                 = 35;

    public static final int INDEX_RESOLUTION             = 36;
    public static final int INDEX_SPECIAL_FILE_TYPE      = 37;
    public static final int INDEX_SPECIAL_FILE_OFFSET    = 38;
    public static final int INDEX_UNIQUE_ID              = 39;

    public static final int INDEX_RECYCLE_FLAG           = 40;
    public static final int INDEX_RECYCLE_TIME           = 41;
    public static final int INDEX_SOURCE_PATH            = 42;
    public static final int INDEX_SOURCE_FILE_NAME       = 43;

    public static final int INDEX_GARBAGE                = 44;
    public static final int INDEX_DIRTY                  = 45;
    public static final int INDEX_HW_BURST               = 46;
    public static final int INDEX_PICTURE_SCORE          = 47;

    public static final int INDEX_RELATIVE_BUCKET_ID     = 48;
    public static final int INDEX_DESCRIPTION_ID         = 49;
    public static final int INDEX_ALBUM_NAME             = 50;
    public static final int INDEX_THUMB_ID               = 51;
    public static final int INDEX_LCD_THUMB_ID           = 52;
    public static final int INDEX_FIRST_UPDATE_TIME      = 53;
    public static final int INDEX_DETAIL_TIME            = 54;
    public static final int INDEX_SOURCE_ALBUM_ID        = 55;
    public static final int INDEX_KV_KEY                 = 56;
    /**
     * Position 57 holds the category_id column.
     */
    public static final int GATEGORY_ID                  = 57;
    public static final int INDEX_STORAGE_ID             = 58;
    /**
     * The HDC indices 59 to 63 are read together by GalleryMediaItemUtils.setHdcFieldsFromCursor,
     * so the cursor must come from the full 64-column projection for them to resolve.
     */
    public static final int INDEX_HDC_LOCAL_MEDIA_ID     = 59;
    public static final int INDEX_HDC_UNIQUE_ID          = 60;
    public static final int INDEX_HDC_FILE_ID            = 61;
    public static final int INDEX_HDC_THUMB_ID           = 62;
    public static final int INDEX_HDC_LCD_THUMB_ID       = 63;

    public static final String DEFAULT_SOURCE  = "UNKNOW";
    public static final int DEFAULT_CAPACITY = 10;
    public static final int TO_STRING_INIT_COUNT = 200;
    /**
     * Value of a row's local media id when it has no local file; deleteCloudCopyUnSynced compares
     * against it to decide whether the media file path should be removed.
     */
    public static final int CLOUD_ONLY_ID = -1;
    /**
     * Written into hdc_local_media_id by getNotHdcValues when a row's HDC fields are reset.
     */
    public static final int HDC_ONLY_ID = -1;

    public static final int INVALID_VALUE       = -1;
    public static final String RECYCLE_CLOUD_ONLY    = "recycle_cloud_only";
    public static final String RECYCLE_LOCAL_ONLY    = "recycle_local_only";
    public static final String RECYCLE_ALL           = "recycle_all";
    /**
     * Same URI that RecycleUtils holds, exposed here alongside the other constants.
     */
    public static final Uri EXTERNAL_FILE_URI_SKIP_HW_CTRL =
            RecycleUtils.EXTERNAL_FILE_URI_SKIP_HW_CTRL;

    /**
     * Column list in cursor order, 64 entries at positions 0 to 63. showDateToken appears at both
     * 5 and 34, so replacing position 5 (as copyMaxShowDateTokenProjection does) leaves the plain
     * value readable at 34. Entry 15 is built with String.format, where %% becomes a literal %,
     * giving an SQLite strftime that divides the millisecond datetaken by 1000 to get seconds and
     * formats the result as year followed by two-digit month, under the alias normalized_date.
     */
    protected static final String[] PROJECTIONS = new String[] {
        "_id",
        "title",                   // 1
        "mime_type",               // 2
        "latitude",                // 3
        "longitude",               // 4
        "showDateToken",           // 5
        "date_added",              // 6
        "date_modified",           // 7
        "_data",                   // 8
        "orientation",             // 9
        "bucket_id",               // 10
        "_size",                   // 11
        "width",                   // 12
        "height",                  // 13
        "is_hdr",                  // 14
        String.format(Locale.ROOT,
                "strftime('%%Y%%m', %s / 1000, 'unixepoch') AS normalized_date",
                "datetaken"),                //15
        "hw_voice_offset",
        "is_hw_favorite",
        "hw_image_refocus",
        "hw_rectify_offset",
        "local_media_id",
        "contenturi",
        "hash",
        "media_type",
        "albumId",
        "duration",
        "fileType",
        "fileId",
        "videoThumbId",
        "thumbType",
        "localThumbPath",
        "localBigThumbPath",
        "expand",
        "_display_name",
        "showDateToken",
        "source",
        "resolution",
        "special_file_type",
        "special_file_offset",
        "uniqueId",
        "recycleFlag",
        "recycledTime",
        "sourcePath",
        "sourceFileName",
        "garbage",
        "dirty",
        "is_hw_burst",
        "picture_score",
        "relative_bucket_id",
        "description",
        "album_name",
        "thumbId",
        "lcdThumbId",
        "first_update_time",
        "detail_time",
        "sourceAlbumId",
        "kv_key",
        "category_id",
        "storage_id",
        "hdc_local_media_id",
        "hdc_unique_id",
        "hdcFileId",
        "hdcThumbId",
        "hdcLcdThumbId"
    };

    private GalleryMediaItemConstants() {
    }

    /**
     * Returns a clone so callers may overwrite entries in their copy, as the copy methods in
     * GalleryMediaItemUtils do, without changing the shared array used by later queries.
     */
    public static String[] getProjections() {
        return PROJECTIONS.clone();
    }

    /**
     * The private constructor blocks instances from outside, so this method is only reachable from
     * inside the class.
     */
    @Override
    public String getGalleryMediaName() {
        return "";
    }
}
