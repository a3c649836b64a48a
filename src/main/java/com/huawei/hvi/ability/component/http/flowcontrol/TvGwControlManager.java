/*
 * Applies the GW switch-off rules to the six /himovietv paths used on the TV side, with its own
 * singleton and its own first-timeout time, kept apart from GwControlManager's.
 * isNeedCloseGwSwitch accepts only listed paths and then returns true for HTTP 500..599, for error
 * codes 110201 and 110101, or for a second 900004 timeout within 180000 ms of the stored start.
 * closeGwSwitch logs and writes null under the six TvGwConstants mode keys, and callers choose
 * when to call it after a true result.
 */
package com.huawei.hvi.ability.component.http.flowcontrol;

import com.huawei.hvi.ability.component.http.accessor.InnerEvent;
import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.MathUtils;
import com.huawei.hvi.foundation.store.sp.SPStoreUtil;

import java.util.Arrays;
import java.util.List;

/**
 * TV大屏GW请求接口调用频度控制
 * 1.在GW接口获取http码为499<x<600时关闭获取二进制切换开关
 * 2.在GW接口获取错误码为110201或110101时关闭获取二进制切换开关
 * 3.在3分钟内第二次请求GW接口超时（错误码900004）时关闭获取二进制切换开关
 */
public class TvGwControlManager {
    private static final String TAG = "TvGwControlManage";

    /**
     * 需要关闭二进制开关的最小http错误码
     */
    private static final int ERROR_CODE_MIN = 499;

    /**
     * 需要关闭二进制开关的最大http错误码
     */
    private static final int ERROR_CODE_MAX = 600;

    /**
     * 需要关闭二进制开关的错误码列表
     */
    private static final List<Integer> NEED_FLOW_CONTROL_ERROR_CODE = Arrays.asList(110201, 110101, 900004);

    /**
     * GW接口列表
     */
    private static final List<String> GW_INTERFACE_LIST = Arrays.asList("/himovietv/gwGetCatalogList",
            "/himovietv/gwGetCatalogInfo", "/himovietv/gwGetPlayRecords", "/himovietv/gwGetVodFavorites",
            "/himovietv/gwGetErrorCodeConfig", "/himovietv/gwTransSpVolumeId");

    /**
     * 单例
     */
    private static TvGwControlManager manager = new TvGwControlManager();

    /**
     * 第一次超时请求的时间;
     */
    private long timeOutStart = 0;

    /**
     * 3 × 60 × 1000 = 180000 ms between the stored first timeout and a closing second one.
     */
    private static final long MINUTES_UNIT = 3 * 60 * 1000L;

    private TvGwControlManager() {}

    public static TvGwControlManager getInstance() {
        return manager;
    }

    /**
     * 关闭二进制开关
     */
    public void closeGwSwitch() {
        Logger.i(TAG, "closeGwSwitch");
        // Six keys, matching the six listed paths by name, are all taken from TvGwConstants.
        SPStoreUtil.put(TvGwConstants.GW_GET_CATALOG_LIST_MODE_KEY, null);
        SPStoreUtil.put(TvGwConstants.GW_GET_CATALOG_INFO_MODE_KEY, null);
        SPStoreUtil.put(TvGwConstants.GW_PLAY_RECORDS_MODE_KEY, null);
        SPStoreUtil.put(TvGwConstants.GW_VOD_FAVORITES_MODE_KEY, null);
        SPStoreUtil.put(TvGwConstants.GW_GET_ERROR_CODE_CONFIG_KEY, null);
        SPStoreUtil.put(TvGwConstants.GW_TRANS_VOLUME_ID_MODE_KEY, null);
    }

    /**
     * 判断是否需要关闭二进制开关
     *
     * 需要关闭的几种场景：
     * 1. 在GW接口获取http码为499<x<600时关闭获取二进制切换开关
     * 2. 在GW接口获取错误码为110201或110101时关闭获取二进制切换开关
     * 3. 在3分钟内第二次请求GW接口超时（错误码900004）时关闭获取二进制切换开关
     *
     * @return true : 需要关闭
     *         false ：不需要
     */
    public boolean isNeedCloseGwSwitch(InnerEvent event, int errorCode) {
        if (event == null) {
            Logger.w(TAG, "not need close gw switch, event is null");
            return false;
        }

        // The fallback 400 lies outside 500..599, so an unreadable HTTP code leaves the decision
        // to errorCode.
        int httpCode = MathUtils.parseInt(event.getHttpCode(), 400);
        Logger.d(TAG, "httpCode = " + httpCode + "; errCode = " + errorCode);

        if (!isGwRequestEvent(event)) {
            Logger.w(TAG, "not need close gw switch, not gw request");
            return false;
        }

        // 1.在GW接口获取http码为499<x<600时关闭获取二进制切换开关
        if (ERROR_CODE_MIN < httpCode && httpCode < ERROR_CODE_MAX) {
            Logger.w(TAG, "need close gw switch, httpCode is start with 5, httpCode = " + httpCode);
            return true;
        }

        // 2.错误码不在需要关闭的列表中时不关闭
        if (!NEED_FLOW_CONTROL_ERROR_CODE.contains(errorCode)) {
            Logger.w(TAG, "not need close gw switch, error code is not close gw switch error code");
            return false;
        }

        // 判断是否是超时
        if (900004 == errorCode) {
            // Example: a first timeout at T is stored and returns false. A second at T + 179999 ms
            // returns true. One at T + 180000 ms is not under the window, so it returns false and
            // becomes the new start.
            if (0 == timeOutStart) {
                // 第一次时间
                timeOutStart = System.currentTimeMillis();
                Logger.w(TAG, "not need close gw switch, first time_out");
                return false;
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime - timeOutStart < MINUTES_UNIT) {
                    Logger.w(TAG, "get gw request failed two times in 3 mins, close gw switch");
                    return true;
                } else {
                    Logger.w(TAG, "not need close gw switch, second time_out over 3 mins, reset first time_out");
                    timeOutStart = currentTime;
                    return false;
                }
            }
        } else {
            // Reached only for 110201 or 110101.
            Logger.w(TAG, "close gw switch, errorCode is :" + errorCode);
            return true;
        }
    }

    /**
     * 是否是需要控制频度的GW接口
     *
     * @return true : 是
     *         false ：不是
     */
    public boolean isGwRequestEvent(InnerEvent event) {
        if (event == null) {
            return false;
        } else {
            // A null interface name is not in the list and gives false.
            return GW_INTERFACE_LIST.contains(event.getInterfaceName());
        }
    }

}
