/*
 * Singleton facade over traffic statistics: every method forwards to an ITrafficInfoManager
 * obtained from TrafficInfoFactory. The single instance is built during class initialization, and
 * its constructor fills the static manager field. Any call to getInstance therefore finds the
 * manager already set.
 */
package com.huawei.hvi.ability.util.network;

import com.huawei.hvi.ability.util.TrafficInfo;

@Deprecated
public final class NetworkTrafficHelper {

    /**
     * Static but filled by the private constructor, which runs once when INSTANCE is initialized.
     */
    private static ITrafficInfoManager trafficInfoManager;

    private static final NetworkTrafficHelper INSTANCE = new NetworkTrafficHelper();

    private NetworkTrafficHelper() {
        initTrafficInfoManager();
    }

    private static void initTrafficInfoManager() {
        trafficInfoManager = TrafficInfoFactory.getTrafficInfoManager();
    }

    public static NetworkTrafficHelper getInstance() {
        return INSTANCE;
    }

    public void startCalculateTraffic() {
        trafficInfoManager.startCalculateTraffic();
    }

    public void restartCalculateTraffic() {
        trafficInfoManager.restartCalculateTraffic();
    }

    public void stopCalculateTraffic() {
        trafficInfoManager.stopCalculateTraffic();
    }

    /**
     * Returns an id that is meant to be passed back to stopCalculateTrafficById.
     */
    public int startCalculateTrafficById() {
        return trafficInfoManager.startCalculateTrafficById();
    }

    public TrafficInfo stopCalculateTrafficById(int timeId) {
        return trafficInfoManager.stopCalculateTrafficById(timeId);
    }

    public void addTrafficCallback(ITrafficCallback callback) {
        trafficInfoManager.addTrafficCallback(callback);
    }

    public void removeTrafficCallback(ITrafficCallback callback) {
        trafficInfoManager.removeTrafficCallback(callback);
    }

    /**
     * The byte totals and speeds come back as strings, formatted by the manager.
     */
    public String getReceiveBytesTotal() {
        return trafficInfoManager.getReceiveBytesTotal();
    }

    public String getSendBytesTotal() {
        return trafficInfoManager.getSendBytesTotal();
    }

    public String getReceiveBytesWifi() {
        return trafficInfoManager.getReceiveBytesWifi();
    }

    public String getSendBytesWifi() {
        return trafficInfoManager.getSendBytesWifi();
    }

    public String getReceiveBytesHotSpot() {
        return trafficInfoManager.getReceiveBytesHotSpot();
    }

    public String getSendBytesHotSpot() {
        return trafficInfoManager.getSendBytesHotSpot();
    }

    public String getReceiveBytsMobile() {
        return trafficInfoManager.getReceiveBytsMobile();
    }

    public String getSendBytesMobile() {
        return trafficInfoManager.getSendBytesMobile();
    }

    // 所有网络类型
    public String getNetSpeed() {
        return trafficInfoManager.getNetSpeed();
    }

    // WIFI类型
    public String getNetSpeedWifi() {
        return trafficInfoManager.getNetSpeedWifi();
    }

    // 热点
    public String getNetSpeedHotSpot() {
        return trafficInfoManager.getNetSpeedHotSpot();
    }

    // 手机
    public String getNetSpeedMobile() {
        return trafficInfoManager.getNetSpeedMobile();
    }
}
