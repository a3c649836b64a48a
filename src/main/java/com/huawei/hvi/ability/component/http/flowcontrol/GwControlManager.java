/*
 * Decides, for responses from a fixed list of /himovie GW paths, whether the GW mode switches
 * should be turned off; clearing them is a separate call. isNeedCloseGwSwitch returns true for an
 * HTTP code from 500 to 599, for error codes 110201 or 110101, or for a 900004 timeout that
 * arrives within three minutes of the recorded first timeout. closeGwSwitch writes null under four
 * SP mode keys. The singleton keeps the first-timeout time in timeOutStart between calls, so the
 * timeout rule depends on the order in which failures are reported.
 */
package com.huawei.hvi.ability.component.http.flowcontrol;

import com.huawei.hvi.ability.component.http.accessor.InnerEvent;
import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.MathUtils;
import com.huawei.hvi.foundation.store.sp.SPStoreUtil;

import java.util.Arrays;
import java.util.List;

/**
 * GW请求接口调用频度控制
 * 1.在GW接口获取http码为499<x<600时关闭获取二进制切换开关
 * 2.在GW接口获取错误码为110201或110101时关闭获取二进制切换开关
 * 3.在3分钟内第二次请求GW接口超时（错误码900004）时关闭获取二进制切换开关
 */
public class GwControlManager {
    private static final String TAG = "GwControlManage";

    private static final int ERROR_CODE_MIN = 499;

    private static final int ERROR_CODE_MAX = 600;

    /**
     * 3分钟转化成毫秒
     */
    private static final long MINUTES_UNIT = 3 * 60 * 1000L;

    /**
     * 获取首页接口  mode为 gwGetHomePage
     */
    private static final String GW_HOME_PAGE_MODE_KEY = "gwGetHomePage";

    /**
     * 获取播放记录接口  mode为 gwGetPlayRecords
     */
    private static final String GW_PLAY_RECORDS_MODE_KEY = "gwGetPlayRecords";

    /**
     * 查询用户点播业务影片收藏列表接口  mode为 gwGetVodFavorites
     */
    private static final String GW_VOD_FAVORITES_MODE_KEY = "gwGetVodFavorites";

    /**
     * 转换SP VolumeId接口 mode为 gwTransSpVolumeId
     */
    private static final String GW_TRANS_SP_VOLUMEID_MODE_KEY = "gwTransSpVolumeId";

    /**
     * GW接口列表
     */
    private static final List<String> GW_INTERFACE_LIST = Arrays.asList("/himovie/gwGetCatalogInfo",
            "/himovie/gwGetCatalogList", "/himovie/gwGetHomePage", "/himovie/gwGetPlayRecords",
            "/himovie/gwGetVodFavorites", "/himovie/gwTransSpVolumeId");

    /**
     * 需要关闭二进制开关的错误码列表
     */
    private static final List<Integer> NEED_FLOW_CONTROL_ERROR_CODE = Arrays.asList(110201, 110101, 900004);

    private static GwControlManager manager = new GwControlManager();

    /**
     * 第一次超时请求的时间;
     */
    private long timeOutStart = 0;

    private GwControlManager() {
    }

    public static GwControlManager getInstance() {
        return manager;
    }

    /**
     * 关闭二进制开关
     */
    public void closeGwSwitch() {
        SPStoreUtil.put(GW_HOME_PAGE_MODE_KEY, null);
        SPStoreUtil.put(GW_TRANS_SP_VOLUMEID_MODE_KEY, null);
        SPStoreUtil.put(GW_PLAY_RECORDS_MODE_KEY, null);
        SPStoreUtil.put(GW_VOD_FAVORITES_MODE_KEY, null);
    }

    /**
     * 判断是否需要关闭二进制开关
     *
     * 需要关闭的几种场景：
     *  1. 在GW接口获取http码为499<x<600时关闭获取二进制切换开关
     *  2. 在GW接口获取错误码为110201或110101时关闭获取二进制切换开关
     *  3. 在3分钟内第二次请求GW接口超时（错误码900004）时关闭获取二进制切换开关
     *
     * @return true : 需要关闭
     *         false ：不需要
     */
    public boolean isNeedCloseGwSwitch(InnerEvent event, int errorCode) {
        if (event == null) {
            Logger.w(TAG, "not need close gw switch, event is null");
            return false;
        }

        // A missing or unreadable code gets the fallback 400, which lies outside 500..599, so only
        // the error code can decide.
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
            // Example: a timeout at time T is stored and returns false. Another at T + 120000 ms
            // is under 180000 and returns true. One at T + 200000 ms instead returns false and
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
