package com.huawei.distributed.data.client;

import android.content.Context;

import com.huawei.distributed.data.utils.log.RSLog;
import com.huawei.hwddmp.RObject;

/**
 * the class for implement permission control
 *
 */
public class IPermissionControlProxyImpl extends RObject implements IPermissionControlProxy {
    /**
     * TAG for log error
     */
    private static final String TAG = "IPermissionControlProxy$Proxy";

    /**
     * constructor with parameters
     * 
     * @param context,           Context
     * @param busName,           bus name string
     * @param objName,           object name string
     * @param verName,           sdk version
     */
    public IPermissionControlProxyImpl(Context context, String busName, String objName, String verName) {
        // The verName argument is passed through, PermissionControlStub is given as the stub
        // class, and there are no constructor arguments.
        super(context, busName, objName, verName, PermissionControlStub.class, new Class[] {}, new Object[] {});
    }

    /**
     * send message through ddmp framwork
     * 
     * @param pkName,        client package name
     * @param messageBody,   message body
     * @return int           the remote result, or NETWORK_ERROR code if none
     */
    @Override
    public int sendMessage(String pkName, String messageBody) {
        RSLog.d(TAG, "sendMessage");
        // Name and parameter types must match the stub's sendMessage(String, String) for the
        // remote call to resolve.
        final Class<?>[] param = new Class[] {String.class, String.class};
        Object res = invoke("sendMessage", param, new Object[] {pkName, messageBody});
        // Falls back to NETWORK_ERROR (7) when invoke yields null or anything other than an
        // Integer.
        int status = DistributedDataStatus.NETWORK_ERROR.getErrorCode();
        if (res instanceof Integer) {
            status = ((Integer) res).intValue();
        }
        return status;
    }
}
