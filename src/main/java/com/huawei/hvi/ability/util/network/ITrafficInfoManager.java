package com.huawei.hvi.ability.util.network;

import com.huawei.hvi.ability.util.TrafficInfo;

/**
 * 获取流量接口
 */
@Deprecated
public interface ITrafficInfoManager {


    /**
     * 开始计算流量信息（会周期更新流量信息）
     */
    void startCalculateTraffic();

    /**
     * 开始计算流量信息（会记录当前值，
     * 后续调用stopCalculateTrafficById并传入返回的标识，获取期间流量具体值）
     *
     * @return 对应的流量标识
     */
    int startCalculateTrafficById();

    /**
     * 重启计算流量信息
     */
    void restartCalculateTraffic();

    /**
     * 停止计算流量信息
     */
    void stopCalculateTraffic();

    /**
     * 停止计算流量信息（并获取此流量对应，开始到结束期间流量具体值）
     *
     * @param startId startCalculateTrafficById返回的对应流量标识
     *
     * @return 对应流量信息
     */
    TrafficInfo stopCalculateTrafficById(int startId);


    /**
     * 添加流量回调，触发通知流量信息
     *
     * @param callback 回调
     */
    void addTrafficCallback(ITrafficCallback callback);

    /**
     * 释放流量回调
     *
     * @param callback 回调
     */
    void removeTrafficCallback(ITrafficCallback callback);

    /**
     * 获取从开始到现在接收的字节数
     *
     * @return 接收的字节数
     */
    String getReceiveBytesTotal();

    /**
     * 获取从开始到现在发送的字节数
     *
     * @return 发送的字节数
     */
    String getSendBytesTotal();

    /**
     * 从开始到现在Wi-Fi接收的字节数
     *
     * @return 接收的字节数
     */
    String getReceiveBytesWifi();

    /**
     * 从开始到现在Wi-Fi发送的字节数
     *
     * @return 从开始到现在Wi-Fi发送的字节数
     */
    String getSendBytesWifi();

    /**
     * 从开始到现在热点接收的字节数
     *
     * @return 接收的字节数
     */
    String getReceiveBytesHotSpot();

    /**
     * 从开始到现在热点发送的字节数
     *
     * @return 从开始到现在热点发送的字节数
     */
    String getSendBytesHotSpot();

    /**
     * 从开始到现在通过数据流量活动中的手机连接从网络接收的字节数
     *
     * @return 从网络接收的字节数
     */
    String getReceiveBytsMobile();

    /**
     * 从开始到现在通过流量数据活动中的手机连接发送到网络的字节数
     *
     * @return 从开始到现在通过流量数据活动中的手机连接发送到网络的字节数
     */
    String getSendBytesMobile();

    /**
     * 速度
     *
     * @return 网速
     */
    String getNetSpeed();

    /**
     * Wi-Fi上的速度
     *
     * @return 网速
     */
    String getNetSpeedWifi();

    /**
     * 热点上的速度
     *
     * @return 网速
     */
    String getNetSpeedHotSpot();

    /**
     * 通过运营商上网的速度
     *
     * @return 网速
     */
    String getNetSpeedMobile();
}
