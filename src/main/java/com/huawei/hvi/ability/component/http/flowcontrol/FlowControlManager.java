/*
 * Throttles requests per interface name after the server asks for back-off. isNeedFlowControl
 * tells a caller whether a response is a throttle signal (HTTP 503 or error code 10).
 * doOnFlowControl then records the time and raises that interface's level from 1 to 2 to 3, where
 * it stays. iFlowControlInterface reports whether a new request still falls inside the window,
 * which is the configured backoff entry for the level, in minutes. Both maps are static and
 * nothing in this class removes entries, so an interface's level only rises and its window
 * restarts from its latest throttle.
 */
package com.huawei.hvi.ability.component.http.flowcontrol;

import com.huawei.hvi.ability.component.http.accessor.InnerEvent;
import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.MathUtils;
import com.huawei.hvi.ability.util.StringUtils;
import com.huawei.hvi.ability.util.config.AbilityConfig;

import java.util.concurrent.ConcurrentHashMap;

/**
 *  限流的逻辑管理类
 */
public class FlowControlManager {
    private static final String TAG = "FlowControlManager";

    /**
     * 设置限流时间单位：分钟
     */
    private static final long MINUTES_UNIT = 60000L;

    /**
     * 限流，第1,2,3级
     */
    private static final int LEVEL_1 = 1;

    private static final int LEVEL_2 = 2;

    private static final int LEVEL_3 = 3;

    /**
     * backofftimes的分隔符
     */
    private static final String REGEX = ",";

    /**
     * 单例   限流的逻辑管理类
     */
    private static FlowControlManager manager = new FlowControlManager();

    /**
     * 线程安全的MAP，以方便维护上次限流的时间
     * key：接口名；
     * value：上次限流的时间
     */
    private static ConcurrentHashMap<String, Long> reqReturnTimeMap = new ConcurrentHashMap<>();

    /**
     * 保存限流接口名及其限流级别
     * < key：接口名
     * < value: 限流级别
     */
    private static ConcurrentHashMap<String, Integer> flowControlLevelMap = new ConcurrentHashMap<>();

    /**
     * 是否Map中关键字-限流接口名，默认false
     */
    private boolean isInFlowControlLevelMap = false;

    /**
     * 获取单例
     */
    public static FlowControlManager getInstance() {
        return manager;
    }

    /**
     * 当网络层返回要求限流时，缓存对应的请求接口名和限流的时长
     */
    public synchronized void doOnFlowControl(String interfaceName) {
        // Rejecting empty names keeps both maps free of an empty-string key.
        if (StringUtils.isEmpty(interfaceName)) {
            Logger.i(TAG, "doOnFlowControl, interfaceName is empty");
            return;
        }
        Logger.i(TAG, "doOnFlowControl, interfaceName:" + interfaceName);

        // 更新限流时间
        reqReturnTimeMap.put(interfaceName, System.currentTimeMillis());

        // 再次判断时候在限流LEVEL的Map中，如果在，则更新，否则插入一个新的级别
        isInFlowControlLevelMap = flowControlLevelMap.containsKey(interfaceName);
        // Example: the first call for an interface stores level 1, the second moves it to 2, and
        // the third and later calls keep it at 3.
        if (isInFlowControlLevelMap) {
            Integer newLevel = getNextFlowControlLevel(flowControlLevelMap.get(interfaceName));
            flowControlLevelMap.put(interfaceName, newLevel);
        } else {
            flowControlLevelMap.put(interfaceName, LEVEL_1);
        }
    }

    /**
     * 判断本次请求是否需要进行限流
     * 
     * @return true ：需要；false ：不需要
     */
    public boolean iFlowControlInterface(InnerEvent event) {
        // Example: with backoff "1,5,10" and level 2 the window is 5 × 60000 = 300000 ms. A
        // request 200000 ms after the last throttle returns true, while one at exactly 300000 ms
        // returns false because the comparison is strict. Interfaces that were never throttled
        // have no entry and return false.
        String interfaceName = event.getInterfaceName();

        // 需要限流控制接口时获取当前时间作为事件开始时间
        long currentTime = System.currentTimeMillis();
        // 判断是否需要限流
        if (reqReturnTimeMap.containsKey(interfaceName)) {
            // 需要限流的接口，查找请求开始时间
            long startTime = reqReturnTimeMap.get(interfaceName);

            // 获取限流控制时间
            long controlTime = getTimeByFlowControlLevel(interfaceName);

            // 本次请求时间在限流控制时间范围内，则为限流接口
            if (currentTime - startTime < controlTime) {
                Logger.d(TAG, "iFlowControlInterface, interfaceName=" + interfaceName + ",controlTime=" + controlTime);
                return true;
            }
        }

        return false;
    }

    /**
     * 判断消息是否需要限流，比如httpCode等于503或errorCode等于10时
     * 
     * @return true : 需要； false ：不需要
     */
    public boolean isNeedFlowControl(InnerEvent event, int errorCode) {
        if (event == null) {
            Logger.w(TAG, "isNeedFlowControl, event is null");
            return false;
        }
        // 400 is the fallback value given to the parser and never equals 503, so for an unreadable
        // HTTP code only errorCode 10 can trigger throttling.
        int httpCode = MathUtils.parseInt(event.getHttpCode(), 400);
        Logger.d(TAG, "isNeedFlowControl, interfaceName" + event.getInterfaceName() + ",httpCode=" + httpCode
                + ",errorCode=" + errorCode);
        return httpCode == 503 || errorCode == 10;
    }

    private long getTimeByFlowControlLevel(String interfaceName) {
        Logger.d(TAG, "FlowControl interfaceName:" + interfaceName);
        // With no level recorded the window is 0 ms, so the elapsed-time check cannot pass and the
        // interface is not throttled.
        if (flowControlLevelMap.containsKey(interfaceName)) {
            Integer level = flowControlLevelMap.get(interfaceName);
            // The int interval is widened to long by MINUTES_UNIT, so for example 10 minutes
            // becomes 600000 ms with no int overflow.
            return getIntervalByLevel(level) * MINUTES_UNIT;
        }
        return 0L;
    }

    /**
     * 通过第几次流控，获取流控的时间间隔
     * 
     * @param level 第几级
     */
    private int getIntervalByLevel(int level) {
        int index = 0;
        // Levels 1 and 2 pick entries 0 and 1; any other value, including 3, picks entry 2.
        if (level == LEVEL_1) {
            index = 0;
        } else if (level == LEVEL_2) {
            index = 1;
        } else {
            index = 2;
        }
        // The list is fetched on every call rather than cached in this class.
        String backoffTimes = AbilityConfig.getInstance().getBackoffTimes();

        Logger.d(TAG, "getIntervalByLevel, backoffTimes=" + backoffTimes);
        if (StringUtils.isNotEmpty(backoffTimes)) {
            String[] times = backoffTimes.split(REGEX);

            Logger.i(TAG, "backoff times  length:" + times.length + ",index :" + index);
            // Example: "1, 5" has two entries, so level 3 (index 2) falls through to 0 and the
            // interface is not throttled; trim allows spaces after the commas.
            if (index < times.length) {
                // An entry the parser cannot read gets the fallback 0, which also means no
                // throttling.
                return MathUtils.parseInt(times[index].trim(), 0);
            }
        } else {
            Logger.i(TAG, "backoff times is empty");
        }
        return 0;
    }

    /**
     * 获取下一个限流级别
     * @param currentLevel 当前级别 1，2，3
     */
    private Integer getNextFlowControlLevel(Integer currentLevel) {
        // The Integer is unboxed for the comparison: 1 becomes 2, and 2 or 3 becomes 3.
        return currentLevel == LEVEL_1 ? LEVEL_2 : LEVEL_3;
    }

}
