package com.huawei.distributed.data.client;

import java.util.HashMap;
import java.util.Map;

/**
 * DistributedDataStatus
 * 
 */
public enum DistributedDataStatus {
    /**
     * Return value of this ddms interface is success
     */
    SUCCESS(0, "SUCCESS"),

    /**
     * Remote service is not connected
     */
    SERVICE_NOT_CONNECT(1, "SERVICE_NOT_CONNECT"),

    /**
     * Invalid argument
     */
    INVALID_ARGUMENT(2, "INVALID_ARGUMENT"),

    /**
     * Permission denied
     */
    PERMISSION_DENIED(3, "PERMISSION_DENIED"),

    /**
     * Already registered
     */
    ALREADY_REGISTERED(4, "ALREADY_REGISTERED"),

    /**
     * Item is not found
     */
    NOT_FOUND(5, "NOT_FOUND"),

    /**
     * Database error
     */
    DB_ERROR(6, "DB_ERROR"),

    /**
     * Network error
     */
    NETWORK_ERROR(7, "NETWORK_ERROR"),

    /**
     * Interservice communication error between client and ddms
     */
    IPC_ERROR(8, "IPC_ERROR"),

    /**
     * Not ready or not initialized
     */
    NOT_READY(9, "NOT_READY"),

    /**
     * No device connected
     */
    NO_DEVICE_CONNECTED_ERROR(10, "NO_DEVICE_CONNECTED_ERROR"),

    /**
     * not supported
     */
    NOT_SUPPORT(11, "NOT_SUPPORT"),

    /**
     * Callback not registered
     */
    CALLBACK_NOT_REGISTERED(12, "CALLBACK_NOT_REGISTERED"),

    /**
     * Database busy
     */
    DB_BUSY(13, "DB_BUSY"),

    /**
     * Database corrupted
     */
    DB_CORRUPTED(14, "DB_CORRUPTED"),

    /**
     * P2P conflict
     */
    P2P_CONFLICT(15, "P2P_CONFLICT"),

    /**
     * Failed to close p2p
     */
    P2P_CLOSE_FAIL(16, "P2P_CLOSE_FAIL"),

    /**
     * Failed to remove paired device
     */
    P2P_REMOVE_FAIL(17, "P2P_REMOVE_FAIL"),

    /**
     * package name invalid
     */
    FILE_TRANS_PKG_NAME_INVALID(18, "FILE_TRANS_PKG_NAME_INVALID"),

    /**
     * Root directory invalid
     */
    FILE_TRANS_ROOT_DIR_INVALID(19, "FILE_TRANS_ROOT_DIR_INVALID"),

    /**
     * Failed to open file transfer session
     */
    FILE_TRANS_OPEN_SESSION_FAIL(20, "FILE_TRANS_OPEN_SESSION_FAIL"),

    /**
     * File send failed
     */
    FILE_TRANS_SEND_FAIL(21, "FILE_TRANS_SEND_FAIL"),

    /**
     * P2P conflict device
     */
    P2P_CONFLICT_DEVICE(22, "P2P_CONFLICT_DEVICE"),

    /**
     * P2P both connect
     */
    P2P_CONFLICT_BOTH_CONNECT(23, "P2P_CONFLICT_BOTH_CONNECT"),

    /**
     * P2P other error
     */
    P2P_CONFLICT_OTHER(24, "P2P_CONFLICT_OTHER"),

    /**
     * P2P connection failure
     */
    P2P_CONNECT_FAIL(25, "P2P_CONNECT_FAIL"),

    /**
     * WAL size over the limit!!
     */
    WAL_OVER_LIMIT(26, "WAL_OVER_LIMIT"),

    /**
     * Unknown error
     */
    UNKNOWN_ERROR(100, "UNKNOWN_ERROR");

    /**
     * constructor
     *
     * @param errorCode error ID
     * @param errorMsg error string
     */
    DistributedDataStatus(int errorCode, String errorMsg) {
        // Codes are the numeric values exchanged with the service. They run 0 to 26, with 100 for
        // unknown.
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * get error code
     *
     * @return error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * get error message
     *
     * @return return error message
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    private int errorCode;

    private String errorMsg;

    /**
     * Reverse lookup filled once at class initialization. Codes must stay unique, or a later
     * constant replaces an earlier one here.
     */
    private final static Map<Integer, DistributedDataStatus> TYPES_BY_VALUE = new HashMap<>();

    static {
        for (DistributedDataStatus status : values()) {
            TYPES_BY_VALUE.put(status.getErrorCode(), status);
        }
    }

    /**
     * Retrieve DistributedDataStatus by status code
     *
     * @param code DistributedDataStatus code
     *
     * @return iff success return DistributedDataStatus, otherwise return UNKNOWN_ERROR
     */

    public static DistributedDataStatus getStatus(int code) {
        // Never returns null. For example, getStatus(8) gives IPC_ERROR, while getStatus(27) or
        // getStatus(-1) gives UNKNOWN_ERROR.
        DistributedDataStatus rtnStatus = TYPES_BY_VALUE.get(code);
        return rtnStatus == null ? UNKNOWN_ERROR : rtnStatus;
    }
}
