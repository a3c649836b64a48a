package com.huawei.vision.server.dft;

/**
 * constants of dft.
 */
public class DftConstants {
    /**
     * time interval which is permited for uploading event in ms
     */
    public static final long MS_PER_DAY = 24 * 3600 * 1000L;

    /**
     * name of sharing preference
     */
    public static final String PREFERENCE_FILE_NAME = "vision_dft";

    /**
     * key prefix of sharing preference
     */
    public static final String PREFERENCE_TIME_PREFIX = "time_";

    /**
     * format expression of sharing preference
     */
    public static final String PREFERENCE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The event Id of used events for uploading
     */
    public static final int EVENT_ID_USAGE = 907015711;

    /**
     * The event Id of cv report events
     */
    public static final int EVENT_ID_CV_REPORT = 907015719;

    /**
     * The return value when uploading successfully.
     */
    public static final int UPLOAD_SUCCESS = 0;

    /**
     * The return value when uploading error.
     */
    public static final int HIVIEW_ERROR = -2;

    /**
     * The not permitted to upload.
     */
    public static final int NOT_PERMIT_24H = -1;

    /**
     * Constants only; never instantiated. MS_PER_DAY is 24 * 3600 * 1000 = 86,400,000 ms. The
     * trailing L makes the product a long.
     */
    private DftConstants() {
    }
}
