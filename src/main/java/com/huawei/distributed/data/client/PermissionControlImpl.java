package com.huawei.distributed.data.client;

import com.huawei.distributed.data.utils.log.RSLog;

/**
 * the class for implement permission control 
 */
public class PermissionControlImpl {
    /**
     * TAG for print log.
     */
    private static final String TAG = "PermissionControlImpl";

    /**
     * Guards lazy creation of the single instance.
     */
    private static final Object LOCK = new Object();

    private static PermissionControlImpl instance;

    private PermissionControlImpl() {
    }

    /**
     * Gets the PermissionControlImpl  instance.
     *
     * @return PermissionControlImpl 
     */
    public static PermissionControlImpl getInstance() {
        synchronized (LOCK) {
            if (null == instance) {
                instance = new PermissionControlImpl();
            }
            return instance;
        }
    }

    /**
     * send message , be call remote from clent 
     * 
     * @param pkgName,       package name
     * @param messageBody,   message body
     * @return int         the key is consistent with DDMS
     */
    public int sendMessage(String pkgName, String messageBody) {
        int ret;
        /*
         * finding the call back function and call it.
         */
        RSLog.i(TAG, "sendMessage start");
        // Returns SUCCESS (0) if a registered callback was notified, otherwise
        // CALLBACK_NOT_REGISTERED (12).
        boolean isSuccess = PermissionHelper.getInstance().notifyCallBack(pkgName, messageBody);
        if (isSuccess) {
            ret = DistributedDataStatus.SUCCESS.getErrorCode();
        } else {
            ret = DistributedDataStatus.CALLBACK_NOT_REGISTERED.getErrorCode();
        }
        return ret;
    }
}
