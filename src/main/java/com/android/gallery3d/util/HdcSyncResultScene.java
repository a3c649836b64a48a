package com.android.gallery3d.util;

import com.huawei.nemo.sdk.constant.HdcConst;

/**
 * Why a sync with the smart storage (HDC) ended, as the service reports it, and the scene codes
 * under which ReportToBigDataUtils reports those endings. Reasons that the service shares with its
 * sync strategy take the SDK's values (HdcConst); the others are numbered from 201 so that they
 * never meet those. The reported scenes are numbered from 1.
 */
public final class HdcSyncResultScene {
    // Endings of a sync, as the service reports them.
    public static final int RETRY_OPEN_FAIL_ERROR = 201;
    public static final int CANCEL_BY_USER = 202;
    public static final int DRIVER_PERMISSION_DENY = 203;
    public static final int MEMORY_NOT_ENOUGH_ERROR = 204;
    public static final int BATTERY_LOW_ERROR = HdcConst.BATTERY_TOO_LOW;
    public static final int BATTERY_CHANGING_ERROR = 205;
    public static final int CALL_ERROR = 206;
    public static final int WIFI_ERROR = 207;
    public static final int LARGE_MEMORY_ERROR = 208;
    public static final int LOW_MEM_ERROR = 209;
    public static final int INNER_LOW_STORAGE_ERROR = 210;
    public static final int CLEAN_LOW_STORAGE_90PER_ERROR = 211;
    public static final int CAN_NOT_FIND_FILE = 212;
    public static final int LOW_STORAGE_90 = 213;
    public static final int SYNC_OFF = 214;
    public static final int MODEM_OFF = 215;
    public static final int QUIT_WIFI = HdcConst.WIFI_DISABLED;
    public static final int ONLY_SYNC_ON_WIFI = 216;
    public static final int ON_BACKGROUND = 217;
    public static final int ON_MANUAL_STOP = 218;
    public static final int ON_MEMORY_LOW = 219;
    public static final int NETWORK_CHANGE = 220;
    public static final int ON_MAINCLOUDAB_CHANGE = 221;
    public static final int ON_ACCOUNT_LOG_OFF = HdcConst.HW_ACCOUNT_QUIT;
    public static final int ON_MEMORY_LESS = 222;
    public static final int ANALYZE_ERROR = 223;
    public static final int OPEN_FILE_ERROR = 224;
    public static final int NO_FILE_EXCEPTION = 225;
    public static final int QUERY_TIMESTAMP_ERROR = 226;
    public static final int CANCEL_SYNC = 227;
    public static final int STORAGE_LIMIT = HdcConst.HDC_DISK_FULL;
    public static final int DDR_LOW_LOCK = 228;
    public static final int NO_AB_ALIVE = 229;

    // Scenes under which the endings are reported.
    public static final int SYNC_NO_NETWORK = 1;
    public static final int SYNC_MANUALLY_PAUSE = 2;
    public static final int SYNC_HDC_ERROR = 3;
    public static final int SYNC_CALL_ERROR = 4;
    public static final int SYNC_LOW_SPACE = 5;
    public static final int SYNC_FILE_NOT_FIND = 6;
    public static final int SYNC_CLOSE_BY_USER = 7;
    public static final int SYNC_WIFI_DISCONNECT = 8;
    public static final int SYNC_OPERATING_IN_STOP_SYNC_WIFI_NETWORK = 9;
    public static final int SYNC_USER_ACCOUNT_CHANGED = 10;
    public static final int SYNC_NO_USER_ACCOUNT = 11;
    public static final int SYNC_QUERY_TIMESTAMP_FAILED = 12;

    private HdcSyncResultScene() {
    }
}
