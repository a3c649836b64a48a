/*
 * Shared constants for building keys, describing key info, cleaning in batches and sizing
 * thumbnails.
 */
package com.huawei.gallery.photoshare.kvdb;

public interface KvConstants {
    // kv key
    int RELATIVE_PATH_IDX = 1;
    /**
     * Field positions within a key: the file name comes first at 0, the relative path at 1, and
     * FIELDS_SIZE counts all six.
     */
    int FILE_NAME_IDX = 0;
    int FILE_SIZE_IDX = 2;
    int ROTATION_IDX = 3;
    int WIDTH_IDX = 4;
    int HEIGHT_IDX = 5;
    int FIELDS_SIZE = 6;
    /**
     * These dummy values fill placeholder parameters, as in CustomKeyConverter.
     */
    int DUMMY_ROTATION = -1;
    long DUMMY_FILE_SIZE = -1L;
    String DUMMY_FILE_NAME = "dummy";
    String ML_KEY_DELIMITER = "||";

    // kv info
    String KV_TYPE = "type";
    String KV_TYPE_CLOUD_THUMBNAIL = "cloud_thumbnail";
    String FILE_PATH = "filePath";
    String KV_PARAMETER = "KvParameter";
    String IS_CACHEABLE = "is_cacheable";

    // common kv params
    String FILE_STORAGE = "file:///storage";
    String STORAGE = "/storage";
    /**
     * Meant for String.split, where it matches a literal question mark.
     */
    String DELIMITER = "\\?";
    int DUMMY_SIZE = -1;
    long INVALID_TIME_MODIFIED = -1L;

    // db operation
    int BATCH_QUERY_COUNT = 200;

    // thumbnail size
    int THUMBNAIL_SIZE = 350;
    int LCD_THUMBNAIL_SIZE = 1920;
}
