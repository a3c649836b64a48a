package com.huawei.hvi.ability.util.network;

/**
 * 网络回调接口
 */
@Deprecated
public interface INetworkChangeCallback {
    /**
     * 网络状态变化，通知回调
     */
    void networkChange();

    /**
     * 是否可以监听网络状态
     *
     * @return boolean
     */
    boolean canMonitorNetwork();
}
