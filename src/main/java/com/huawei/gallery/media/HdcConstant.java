/*
 * Shared strings and numbers for HDC media handling: SQL fragments that are appended to
 * selections, a media path, a data placeholder and keys used to mark or copy records.
 */
package com.huawei.gallery.media;

public interface HdcConstant {
    public static final String COMMA = ",";
    public static final String EMPTY_STRING = "";
    public static final String EQUAL_SIGN = "=";
    /**
     * Appended to a WHERE clause, this keeps only rows whose _id is below 1000000000, so ids at or
     * above that value drop out.
     */
    public static final String EXCLUDE_HDC_CONDITION = " AND _id < 1000000000";
    public static final String EXTERNAL_FILE_PATH = "media/external/file";
    public static final String HDC_DATA_PLACEHOLDER = "hdc-";
    public static final int INVALID_LOCAL_MEDIA_ID = -1;
    public static final long INVALID_UNIQUE_ID = 0;
    public static final String KEY_FROM_HDC = "from-hdc";
    public static final String KEY_RECORD_ID_FOR_COPY = "record_id_for_copy";
    public static final String SMART_STORE_SYNC_VERSION_KEY = "SMART_STORE_SYNC_VERSION_KEY";
    /**
     * Appended to a WHERE clause, this keeps only rows whose unique_id is not 0, the
     * INVALID_UNIQUE_ID value.
     */
    public static final String UNIQUEID_ID_CLAUSE = " AND unique_id != 0";
}
