package com.huawei.distributed.data.client;

/**
 * the interface class for permission control 
 */
public interface IPermissionControlProxy {
    /**
     * send permission messgage to client
     *
     * @param pkgName package name
     * @param messageBody message body
     *
     * @return int, the key is consistent with DDMS
     */
    int sendMessage(String pkgName, String messageBody);
}
