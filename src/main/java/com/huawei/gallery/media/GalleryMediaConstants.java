/*
 * Holds the column projections used by gallery media queries, along with a few shared selection
 * and status constants. The class cannot be instantiated. Each getter returns a fresh copy of its
 * array, so a caller may change the result without affecting the others.
 */
package com.huawei.gallery.media;

@SuppressWarnings("PMD")
public class GalleryMediaConstants {
    public static final int NOT_INIT_OFFSET = -1;
    public static final int SYNC_STATUS_NORMAL = 0;
    /**
     * Selection with one placeholder, to be bound to a row's _id.
     */
    public static final String ID_VALUE = " _id = ? ";
    /**
     * The full column list of a gallery media row, including the cloud fields (uniqueId, fileId,
     * thumbnail ids) and the hdc_ fields.
     */
    private static final String[] PROJECTIONS = new String[]{
            "_id",
            "local_media_id",
            "_data",
            "_size",
            "date_added",
            "date_modified",
            "mime_type",
            "title",
            "description",
            "_display_name",
            "orientation",
            "latitude",
            "longitude",
            "datetaken",
            "bucket_id",
            "bucket_display_name",
            "duration",
            "resolution",
            "media_type",
            "storage_id",
            "width",
            "height",
            "is_hdr",
            "is_hw_privacy",
            "hw_voice_offset",
            "is_hw_favorite",
            "hw_image_refocus",
            "is_hw_burst",
            "hw_rectify_offset",
            "contenturi",
            "hash",
            "fileType",
            "special_file_list",
            "special_file_type",
            "special_file_offset",
            "dirty",
            "relative_bucket_id",
            "albumId",
            "recycleFlag",
            "recycledTime",
            "sourcePath",
            "sourceFileName",
            "sourceAlbumId",
            "garbage",
            "uniqueId",
            "expand",
            "thumbType",
            "localThumbPath",
            "localBigThumbPath",
            "localKey",
            "fileId",
            "videoThumbId",
            "thumbId",
            "lcdThumbId",
            "source",
            "album_name",
            "first_update_time",
            "timeStamp",
            "showDateToken",
            "detail_time",
            "sds_modify_time",
            "kv_key",
            "hdc_local_media_id",
            "hdc_unique_id",
            "hdcFileId",
            "hdcThumbId",
            "hdcLcdThumbId"
    };

    /**
     * Smaller projection with the ids, type, hash, album, recycle flag and thumbnail paths.
     */
    private static final String[] PROJECTION_FOR_DELETIONS = new String[] {
            "_id",
            "local_media_id",
            "media_type",
            "hash",
            "albumId",
            "recycleFlag",
            "uniqueId",
            "localThumbPath",
            "localBigThumbPath",
            "hdc_unique_id"
    };

    /**
     * The deletion column set plus _data, hdc_local_media_id and relative_bucket_id.
     */
    private static final String[] PROJECTION_FOR_HDC_DELETIONS = new String[] {
            "_id",
            "_data",
            "local_media_id",
            "media_type",
            "hash",
            "albumId",
            "recycleFlag",
            "uniqueId",
            "localThumbPath",
            "localBigThumbPath",
            "hdc_local_media_id",
            "hdc_unique_id",
            "relative_bucket_id"
    };

    /**
     * Only the four columns that are read for change notification.
     */
    private static final String[] PROJECTION_FOR_NOTIFYGALLERYMEDIACOLUMNURIS =
            new String[]{
                    "relative_bucket_id",
                    "is_hw_favorite",
                    "media_type",
                    "recycleFlag"
            };

    /**
     * Private, so only the static members are used.
     */
    private GalleryMediaConstants() {
    }

    /**
     * A copy keeps the shared constant array unchanged.
     */
    public static String[] getProjections() {
        return PROJECTIONS.clone();
    }

    public static String[] getDeleteProjections() {
        return PROJECTION_FOR_DELETIONS.clone();
    }

    public static String[] getHdcDeleteProjections() {
        return PROJECTION_FOR_HDC_DELETIONS.clone();
    }

    public static String[] getNotifyProjections() {
        return PROJECTION_FOR_NOTIFYGALLERYMEDIACOLUMNURIS.clone();
    }
}
