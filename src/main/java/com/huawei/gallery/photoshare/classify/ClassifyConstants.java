/*
 * Holds the shared constants for the classify sync code: cloud flags, a success code, error codes
 * 100 to 104, cancel and abort codes, sync-type strings, album type values and a batch size.
 */
package com.huawei.gallery.photoshare.classify;

public final class ClassifyConstants {
    public static final int CLOUD = 1;
    public static final int NOT_CLOUD = 0;
    public static final int RET_SUCCESS = 0;
    public static final int ERROR_CODE_TAG_SYNC_SQL_EXCEPTION = 100;
    public static final int ERROR_CODE_TAG_SYNC_EXCEPTION = 101;
    public static final int ERROR_CODE_FACE_SYNC_SQL_EXCEPTION = 102;
    public static final int ERROR_CODE_FACE_SYNC_EXCEPTION = 103;
    public static final int ERROR_CODE_WRONG_DATA_TYPE_EXCEPTION = 104;
    public static final int CLIENT_CANCEL = 411;
    public static final int MANUAL_ABORT = 2010;
    public static final int SWITCH_OFF_WHEN_SYNCING = 2012;
    /**
     * Stands for no valid state; -1 sits outside the non-negative codes above.
     */
    public static final int INVALID_STATE = -1;
    public static final String SYNC_TYPE = "atlas";
    public static final String PEOPLE_GROUP = "atlastag";
    public static final String PEOPLE = "face";
    /**
     * TYPE_GROUP_ALBUM and TYPE_BOTH are both 1, so comparing a raw int cannot tell these two
     * apart.
     */
    public static final int TYPE_GROUP_ALBUM = 1;
    public static final int TYPE_PEOPLE_ALBUM = 0;
    public static final int TYPE_BOTH = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_PEOPLE = 3;
    public static final int BATCH_NUMBER = 100;

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private ClassifyConstants() {}
}
