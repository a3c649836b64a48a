/*
 * Error codes that each pair a numeric code with a message equal to the constant's name.
 * getKvStoreErrorCode turns a number back into a constant through a map built once when the enum
 * loads, and maps any unknown number to UNKNOWN_ERROR.
 */
package com.huawei.distributed.data.kvstore.common;

import java.util.HashMap;
import java.util.Map;

/**
 * KvStoreErrorCode
 *
 */
public enum KvStoreErrorCode {
    SUCCESS(0, "SUCCESS"),
    SERVER_UNAVAILABLE(1, "SERVER_UNAVAILABLE"),
    IPC_ERROR(2, "IPC_ERROR"),
    PERMISSION_DENIED(3, "PERMISSION_DENIED"),
    INVALID_ARGUMENT(4, "INVALID_ARGUMENT"),
    // not utf-8
    UTF_8_NOT_SUPPORT(5, "UTF_8_NOT_SUPPORT"),
    STORE_NOT_FOUND(6, "STORE_NOT_FOUND"),
    STORE_NOT_OPEN(7, "STORE_NOT_OPEN"),
    STORE_ALREADY_SUBSCRIBE(8, "STORE_ALREADY_SUBSCRIBE"),
    STORE_NOT_SUBSCRIBE(9, "STORE_NOT_SUBSCRIBE"),
    KEY_NOT_FOUND(10, "KEY_NOT_FOUND"),
    NETWORK_ERROR(11, "NETWORK_ERROR"),
    // no device connect
    NO_DEVICE_CONNECTED(12, "NO_DEVICE_CONNECTED"),
    DB_ERROR(13, "DB_ERROR"),
    ENCRYPTION_ERROR(14, "ENCRYPTION_ERROR"),
    DATA_TOO_LARGE(15, "DATA_TOO_LARGE"),
    DEVICE_NOT_FOUND(16, "DEVICE_NOT_FOUND"),
    TIME_OUT(17, "TIME_OUT"),
    DB_BUSY(18, "DB_BUSY"),
    DB_CORRUPTED(19, "DB_CORRUPTED"),
    INVALID_VALUE_TYPE(20, "INVALID_VALUE_TYPE"),
    WAL_OVER_LIMIT(21, "WAL_OVER_LIMIT"),
    /**
     * Codes 22 to 32 have no constant, so getKvStoreErrorCode(25) returns UNKNOWN_ERROR while 33
     * returns this constant.
     */
    SECURITY_LEVEL_ERROR(33, "SECURITY_LEVEL_ERROR"),
    UNKNOWN_ERROR(100, "UNKNOWN_ERROR");

    /**
     * Filled in the static block below rather than in the constructor, because enum constants are
     * built before static fields such as this map are initialised, so the map would still be null
     * there.
     */
    private static final Map<Integer, KvStoreErrorCode> TYPES_BY_VALUE = new HashMap<>();

    static {
        for (KvStoreErrorCode kvStoreErrorCode : values()) {
            TYPES_BY_VALUE.put(kvStoreErrorCode.errorCode, kvStoreErrorCode);
        }
    }

    private int errorCode;

    private String errorMsg;

    KvStoreErrorCode(int code, String msg) {
        errorCode = code;
        errorMsg = msg;
    }

    /**
     * getErrorCode
     *
     * @return int
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * getErrorMsg
     *
     * @return String
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * getKvStoreErrorCode
     *
     * @param code int
     * @return KvStoreErrorCode
     */
    public static KvStoreErrorCode getKvStoreErrorCode(int code) {
        KvStoreErrorCode kvStoreErrorCode = TYPES_BY_VALUE.get(code);
        // Any code without a constant falls back to UNKNOWN_ERROR instead of null. If two
        // constants shared a code, the map would keep only the later one.
        if (kvStoreErrorCode == null) {
            return UNKNOWN_ERROR;
        }
        return kvStoreErrorCode;
    }
}
