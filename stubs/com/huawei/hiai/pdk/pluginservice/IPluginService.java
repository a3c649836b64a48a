/*
 * Stand-in for the HiAI plug-in kit's IPluginService (com.huawei.hiai.pdk.pluginservice, the maker's
 * SDK): the engine's manager of installed capability plug-ins.
 */

package com.huawei.hiai.pdk.pluginservice;

import android.os.RemoteException;

import java.util.List;

/**
 * Tells which engine capabilities are open and installed.
 */
public interface IPluginService {
    boolean isOpen(int apiId) throws RemoteException;

    /**
     * 0 when every requested plug-in is installed, else an error code.
     */
    int checkPluginInstalled(List<PluginRequest> requests) throws RemoteException;
}
