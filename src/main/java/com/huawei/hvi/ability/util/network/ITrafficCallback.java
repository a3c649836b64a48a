package com.huawei.hvi.ability.util.network;

import com.huawei.hvi.ability.util.TrafficInfo;

/**
 * 流量回调接口
 */
@Deprecated
public interface ITrafficCallback {
    /**
     * 定时刷新流量信息并调用回调
     *
     * @param trafficInfo 流量数据
     */
    void onTrafficUpdate(TrafficInfo trafficInfo);
}
