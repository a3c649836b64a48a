/*
 * Chooses the traffic manager by API level: TrafficByInterface from API 23 (M) up, and
 * TrafficByFile below that. The chosen singleton is stored in a static field and returned, and
 * every call chooses again.
 */
package com.huawei.hvi.ability.util.network;

import android.os.Build;

/**
 * 流量信息管理器工厂类
 *
 */
@Deprecated
public final class TrafficInfoFactory {
    public static final int TARGET_VERSION = 23;

    private static ITrafficInfoManager trafficInfoManager;

    private TrafficInfoFactory() {
    }

    /**
     * get traffic info manager
     *
     * @return ITrafficInfoManager
     */
    public static ITrafficInfoManager getTrafficInfoManager() {
        if (Build.VERSION.SDK_INT >= TARGET_VERSION) {
            trafficInfoManager = TrafficByInterface.getInstance();
        } else {
            trafficInfoManager = TrafficByFile.getInstance();
        }

        return trafficInfoManager;
    }
}
