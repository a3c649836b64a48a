package com.huawei.distributed.data.client;

import com.huawei.distributed.data.utils.log.RSLog;

/**
 * the class for control permission  
 */
public class PermissionControlStub implements IPermissionControlProxy {
    /**
     * TAG for print log.
     */
    private static final String TAG = "PermissionControlStub";

    /**
     * send message , be call remote from clent 
     * 
     * @param pkName,        package name
     * @param messageBody,   message body
     * @return int  the key is consistent with DDMS
     */
    public int sendMessage(String pkName, String messageBody) {
        // Receiving end of sendMessage; the result comes from the shared PermissionControlImpl
        // instance.
        RSLog.d(TAG, "sendMessage");
        return PermissionControlImpl.getInstance().sendMessage(pkName, messageBody);
    }
}
