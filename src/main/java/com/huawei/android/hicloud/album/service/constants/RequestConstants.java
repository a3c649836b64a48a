/*
 * Holds the key names and integer command codes used in requests. Key holds the field names,
 * SdkCmd numbers SDK-side commands and GalleryCmd numbers gallery-side commands.
 */
package com.huawei.android.hicloud.album.service.constants;

public class RequestConstants {

    public interface Key {
        public static final String CMD = "cmd";
        public static final String DETECT_RECEIVE_TIME = "detectReceiveTime";
        public static final String GALLERY_BUSINESS_VERSION = "galleryBusinessVersion";
        public static final String GALLERY_PID = "galleryPid";
        public static final String INFO = "info";
    }

    /**
     * Codes run from 1 to 7, with DEFUALT as -1 outside that range. GalleryCmd starts at 100, so
     * the two sets never overlap.
     */
    public interface SdkCmd {
        public static final int BATTERY_CHANGE = 4;
        public static final int CHECK_ALIVE = 2;
        public static final int DEFUALT = -1;
        public static final int NETWORK_CHANGE = 3;
        public static final int POWER_CONTROL_POLICY = 6;
        public static final int SET_GALLERY_PROPERTIES = 1;
        public static final int UNBIND_SERVICE = 5;
        public static final int UPDATE_CONTROL_POLICY = 7;
    }

    public interface GalleryCmd {
        public static final int GET_SHARE_ALBUM_LIST = 100;
    }

}
