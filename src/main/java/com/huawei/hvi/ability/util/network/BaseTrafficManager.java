/*
 * Tracks Wi-Fi, mobile and hotspot byte counters over time and turns them into totals and speeds
 * for callbacks and getters. startCalculateTraffic schedules the abstract handleTrafficInfo every
 * 3000 ms; a tick must call calcuteStartAndLastValue before calcuteTrafficAndNotifyCallback,
 * because the second subtracts the last values the first loads. The two exchange values through
 * the synchronized trafficValues map: the last_ keys carry one tick's readings to the next, and
 * keys suffixed with an id hold snapshots taken by startCalculateTrafficById for
 * stopCalculateTrafficById.
 */
package com.huawei.hvi.ability.util.network;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.CastUtils;
import com.huawei.hvi.ability.util.FileSizeTransUtils;
import com.huawei.hvi.ability.util.PackageUtils;
import com.huawei.hvi.ability.util.SaveTrafficValueUtils;
import com.huawei.hvi.ability.util.TrafficInfo;
import com.huawei.hvi.ability.util.concurrent.Cancelable;
import com.huawei.hvi.ability.util.concurrent.ThreadPoolUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 流量工具类基类
 */
@Deprecated
public abstract class BaseTrafficManager implements ITrafficInfoManager {
    /**
     * Tick period in milliseconds; it must stay equal to UPDATE_TIME seconds, or the speed figures
     * are divided by the wrong interval.
     */
    private static final int UPDATE_FREQUENCY = 3000;

    private static final String TAG = "BaseTrafficManager";

    /**
     * Seconds between ticks, used as the divisor turning bytes per interval into bytes per second.
     */
    private static final int UPDATE_TIME = 3;

    /**
     * Counter for by-id snapshots; startCalculateTraffic does not reset it, so ids stay distinct
     * across sessions.
     */
    private int startId = 0;

    /**
     * Session number stamped on every TrafficInfo; it rises by one on each startCalculateTraffic,
     * so consumers can tell sessions apart.
     */
    private int trafficInfoId = 0;

    /**
     * 定时器
     */
    private Cancelable trafficCancelableRepeat;

    /**
     * The scheduled task only delegates to the subclass; all reading of counters happens in
     * handleTrafficInfo.
     */
    private Runnable trafficRunableRepeat = new Runnable() {
        @Override
        public void run() {
            handleTrafficInfo();
        }
    };

    protected abstract void handleTrafficInfo();

    protected int myUid;

    /**
     * When true, the next calcuteStartAndLastValue takes the incoming counters as the session
     * baseline instead of loading last values.
     */
    protected boolean isFirstCount = true;

    protected boolean isFirstHotSpot = true;

    /**
     * Shared between the timer thread and callers: the last_ entries are written each tick, and
     * the id-suffixed entries are written by startCalculateTrafficById.
     */
    private Map<String, Long> trafficValues = Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * 开始时的值
     */
    protected long startReceiveBytesWifiL;

    protected long startSendBytesWifiL;

    protected long startReceiveBytesHotSpotL;

    protected long startSendBytesHotSpotL;

    protected long startReceiveBytesMobileL;

    protected long startSendBytesMobileL;

    /**
     * 上一次的值
     */
    protected long lastReceiveBytesWifiL;

    protected long lastSendBytesWifiL;

    protected long lastReceiveBytesHotSpotL;

    protected long lastSendBytesHotSpotL;

    protected long lastReceiveBytesMobileL;

    /**
     * 当前的值
     */
    protected long curReceiveBytesWifiL;

    protected long curSendBytesWifiL;

    protected long curReceiveBytesHotSpotL;

    protected long curSendBytesHotSpotL;

    protected long curReceiveBytesMobileL;

    protected long curSendBytesMobileL;

    private String netSpeed;

    private String netSpeedWifi;

    private String netSpeedHotSpot;

    private String netSpeedMobile;

    private List<ITrafficCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Reset to false at each startCalculateTraffic; not read anywhere in this class.
     */
    protected boolean hasPermissionException;

    @Override
    public void startCalculateTraffic() {
        // The uid is refreshed on every start, in case the subclass reads per-uid counters through
        // myUid.
        myUid = PackageUtils.getUid();
        Logger.i(TAG, "startCalculateTraffic: myUid = " + myUid);
        trafficInfoId++;
        // Forces the first tick of the new session to rebaseline start and last values, so totals
        // count from this start.
        isFirstCount = true;
        isFirstHotSpot = true;
        hasPermissionException = false;
        // Clearing drops both last values and every id snapshot, so an id returned before this
        // call no longer has its starting values stored.
        trafficValues.clear();

        // The null check keeps one scheduled task even if start is called repeatedly.
        if (trafficCancelableRepeat == null) {
            trafficCancelableRepeat = ThreadPoolUtil
                    .scheduleAtFixedRate(trafficRunableRepeat, 0, UPDATE_FREQUENCY,
                            TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public int startCalculateTrafficById() {
        startId++;
        Logger.i(TAG, "startCalculateTrafficById: startId = " + startId);
        // Snapshots whatever current values the latest tick stored; before any tick these fields
        // are still 0.
        SaveTrafficValueUtils.saveTrafficByIdValues(trafficValues, startId,
                curReceiveBytesWifiL, curSendBytesWifiL, curReceiveBytesHotSpotL,
                curSendBytesHotSpotL, curReceiveBytesMobileL, curSendBytesMobileL);
        return startId;
    }


    @Override
    public void restartCalculateTraffic() {
        Logger.i(TAG, "reStartCalculateTraffic");
        if (trafficCancelableRepeat == null) {
            trafficCancelableRepeat = ThreadPoolUtil
                    .scheduleAtFixedRate(trafficRunableRepeat, 0, UPDATE_FREQUENCY,
                            TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void stopCalculateTraffic() {
        Logger.i(TAG, "stopCalculateTraffic");
        if (trafficCancelableRepeat != null) {
            // 停止定时器
            if (!trafficCancelableRepeat.isCanceled()) {
                trafficCancelableRepeat.cancel();
            }
            // Nulling the handle lets a later start or restart schedule a new task.
            trafficCancelableRepeat = null;
        }
    }

    @Override
    public TrafficInfo stopCalculateTrafficById(int startId) {
        Logger.i(TAG, "stopCalculateTrafficById: startId = " + startId);

        long revTotal = (curReceiveBytesWifiL - CastUtils
                .castToLong(trafficValues.get("rev_bytes_wifi_" + startId)))
                + (curReceiveBytesMobileL - CastUtils.castToLong(
                trafficValues.get("rev_bytes_mobile_" + startId)));
        long sendTotal = (curSendBytesWifiL - CastUtils
                .castToLong(trafficValues.get("send_bytes_wifi_" + startId)))
                + (curSendBytesMobileL - CastUtils.castToLong(
                trafficValues.get("send_bytes_mobile_" + startId)));
        long revWifi = curReceiveBytesWifiL - CastUtils
                .castToLong(trafficValues.get("rev_bytes_wifi_" + startId));
        long sendWifi = curSendBytesWifiL - CastUtils
                .castToLong(trafficValues.get("send_bytes_wifi_" + startId));
        long revMobile = curReceiveBytesMobileL - CastUtils.castToLong(
                trafficValues.get("rev_bytes_mobile_" + startId));
        long sendMobile = curSendBytesMobileL - CastUtils.castToLong(
                trafficValues.get("send_bytes_mobile_" + startId));

        return new TrafficInfo.Builder().trafficInfoId(trafficInfoId)
                .receiveBytesTotal(FileSizeTransUtils.parseFileSizeWithDefault(revTotal))
                .sendBytesTotal(FileSizeTransUtils.parseFileSizeWithDefault(sendTotal))
                .receiveBytesWifi(FileSizeTransUtils.parseFileSizeWithDefault(revWifi))
                .sendBytesWifi(FileSizeTransUtils.parseFileSizeWithDefault(sendWifi))
                .receiveBytesHotSpot(FileSizeTransUtils.parseFileSizeWithDefault(curReceiveBytesHotSpotL - CastUtils
                        .castToLong(trafficValues
                                .get("rev_bytes_hotspot_" + startId))))
                .sendBytesHotSpot(FileSizeTransUtils.parseFileSizeWithDefault(curSendBytesHotSpotL - CastUtils
                        .castToLong(trafficValues.get("send_bytes_hotspot_"
                                + startId))))
                .receiveBytesMobile(FileSizeTransUtils.parseFileSizeWithDefault(revMobile))
                .sendBytesMobile(FileSizeTransUtils.parseFileSizeWithDefault(sendMobile))
                .build();
    }


    /**
     * 计算开始的值
     *
     * @param curReceiveBytesMobie 手机收到的数据
     * @param curSendBytesMobie    手机发送的数据
     * @param curReceiveBytesWifi  Wi-Fi收到的数据
     * @param curSendBytesWifi     Wi-Fi发送的数据
     */
    public void calcuteStartAndLastValue(long curReceiveBytesMobie, long curSendBytesMobie, long curReceiveBytesWifi,
                                         long curSendBytesWifi) {
        // Taking the first tick's counters as start values makes every total a delta from this
        // point rather than a lifetime counter.
        if (isFirstCount) {
            isFirstCount = false;
            // 记录初始值
            startReceiveBytesMobileL = curReceiveBytesMobie;
            startSendBytesMobileL = curSendBytesMobie;
            //wifi收到和发出的字节数
            startReceiveBytesWifiL = curReceiveBytesWifi;
            startSendBytesWifiL = curSendBytesWifi;
            // Hotspot start and last values are 0 rather than the incoming readings, so hotspot
            // totals equal the raw hotspot counters.
            startReceiveBytesHotSpotL = 0L;
            startSendBytesHotSpotL = 0L;

            lastReceiveBytesMobileL = curReceiveBytesMobie;
            lastReceiveBytesWifiL = startReceiveBytesWifiL;
            lastSendBytesWifiL = startSendBytesWifiL;
            lastReceiveBytesHotSpotL = 0L;
            lastSendBytesHotSpotL = 0L;
        } else {
            // 对比上一次记录的值
            lastReceiveBytesMobileL = CastUtils.castToLong(trafficValues.get("last_rev_bytes_mobile"));
            lastReceiveBytesWifiL = CastUtils.castToLong(trafficValues.get("last_rev_bytes_wifi"));
            lastSendBytesWifiL = CastUtils.castToLong(trafficValues.get("last_send_bytes_wifi"));
            lastReceiveBytesHotSpotL = CastUtils.castToLong(trafficValues.get("last_rev_bytes_hotspot"));
            lastSendBytesHotSpotL = CastUtils.castToLong(trafficValues.get("last_send_bytes_hotspot"));
        }
    }

    /**
     * 计算当前的值 + 通知callback
     *
     * @param curReceiveBytesMobie   手机收到的数据
     * @param curSendBytesMobie      手机发送的数据
     * @param curReceiveBytesWifi    Wi-Fi收到的数据
     * @param curSendBytesWifi       Wi-Fi发送的数据
     * @param curReceiveBytesHotSpot 热点收到的数据
     * @param curSendBytesHotSpot    热点发送的数据
     */
    public void calcuteTrafficAndNotifyCallback(long curReceiveBytesMobie, long curSendBytesMobie, long curReceiveBytesWifi,
                                                long curSendBytesWifi, long curReceiveBytesHotSpot, long curSendBytesHotSpot) {
        // 刷新当前值
        curReceiveBytesMobileL = curReceiveBytesMobie;
        curSendBytesMobileL = curSendBytesMobie;
        curReceiveBytesWifiL = curReceiveBytesWifi;
        curSendBytesWifiL = curSendBytesWifi;
        curReceiveBytesHotSpotL = curReceiveBytesHotSpot;
        curSendBytesHotSpotL = curSendBytesHotSpot;


        // Speed uses received bytes only. E.g. Wi-Fi received went from 10,000 to 16,000 in one
        // tick: 6,000 / 3 = 2,000 bytes per second, formatted by parseFileSizeWithDefault.
        long mobileFlow = curReceiveBytesMobie - lastReceiveBytesMobileL;
        long wifiFlow = curReceiveBytesWifi - lastReceiveBytesWifiL;
        long hostSpotFlow = curReceiveBytesHotSpot - lastReceiveBytesHotSpotL;
        netSpeedMobile = FileSizeTransUtils.parseFileSizeWithDefault(mobileFlow / (double) UPDATE_TIME);
        netSpeedWifi = FileSizeTransUtils.parseFileSizeWithDefault(wifiFlow / (double) UPDATE_TIME);
        netSpeedHotSpot = FileSizeTransUtils.parseFileSizeWithDefault(hostSpotFlow / (double) UPDATE_TIME);
        // Mobile wins when both links moved, Wi-Fi is used only when mobile was idle, and hotspot
        // is never chosen for netSpeed.
        if (mobileFlow != 0) {
            netSpeed = netSpeedMobile;
        } else if (wifiFlow != 0) {
            netSpeed = netSpeedWifi;
        } else {
            netSpeed = "0B";
        }

        // Must run after the speeds are computed, since it stores this tick's readings as the next
        // tick's last values.
        SaveTrafficValueUtils
                .saveLastValues(trafficValues, curReceiveBytesMobie, curReceiveBytesWifi, curSendBytesWifi,
                        curReceiveBytesHotSpot, curSendBytesHotSpot);

        // Session totals are current minus start; e.g. Wi-Fi received 5,000 against a start of
        // 1,000 gives 4,000.
        long revWifi = curReceiveBytesWifi - startReceiveBytesWifiL;
        long sendWifi = curSendBytesWifi - startSendBytesWifiL;
        long revMobile = curReceiveBytesMobie - startReceiveBytesMobileL;
        long sendMobile = curSendBytesMobie - startSendBytesMobileL;

        notifyCallback(new TrafficInfo.Builder().trafficInfoId(trafficInfoId)
                .receiveBytesTotal(FileSizeTransUtils.parseFileSizeWithDefault(revWifi + revMobile))
                .sendBytesTotal(FileSizeTransUtils.parseFileSizeWithDefault(sendWifi + sendMobile))
                .receiveBytesWifi(FileSizeTransUtils.parseFileSizeWithDefault(revWifi))
                .sendBytesWifi(FileSizeTransUtils.parseFileSizeWithDefault(sendWifi))
                .receiveBytesHotSpot(FileSizeTransUtils.parseFileSizeWithDefault(curReceiveBytesHotSpot - startReceiveBytesHotSpotL))
                .sendBytesHotSpot(FileSizeTransUtils.parseFileSizeWithDefault(curSendBytesHotSpot - startSendBytesHotSpotL))
                .receiveBytesMobile(FileSizeTransUtils.parseFileSizeWithDefault(revMobile))
                .sendBytesMobile(FileSizeTransUtils.parseFileSizeWithDefault(sendMobile))
                .netSpeed(netSpeed.concat("/S"))
                .netSpeedWifi(netSpeedWifi.concat("/S"))
                .netSpeedHotSpot(netSpeedHotSpot.concat("/S"))
                .netSpeedMobile(netSpeedMobile.concat("/S"))
                .build());
    }

    /**
     * 通知回调
     */
    public void notifyCallback(TrafficInfo trafficInfo) {
        // A callback may add or remove callbacks inside onTrafficUpdate. The iteration runs over
        // a snapshot of the list, so such a change takes effect from the next notification.
        for (ITrafficCallback callback : callbacks) {
            // An exception thrown by one callback propagates out, and the remaining callbacks are
            // not called for this update.
            callback.onTrafficUpdate(trafficInfo);
        }
    }

    @Override
    public void addTrafficCallback(ITrafficCallback callback) {
        // The contains check keeps each callback in the list at most once, so it is notified once
        // per tick.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removeTrafficCallback(ITrafficCallback callback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    @Override
    public String getReceiveBytesTotal() {
        // Sums Wi-Fi and mobile deltas since the session baseline; hotspot bytes are not included
        // in the total.
        long total = (curReceiveBytesWifiL - startReceiveBytesWifiL) + (curReceiveBytesMobileL
                - startReceiveBytesMobileL);
        return FileSizeTransUtils.parseFileSizeWithDefault(total);
    }

    @Override
    public String getSendBytesTotal() {
        long total = (curSendBytesWifiL - startSendBytesWifiL) + (curSendBytesMobileL - startSendBytesMobileL);
        return FileSizeTransUtils.parseFileSizeWithDefault(total);
    }

    @Override
    public String getReceiveBytesWifi() {
        return FileSizeTransUtils.parseFileSizeWithDefault(curReceiveBytesWifiL - startReceiveBytesWifiL);
    }

    @Override
    public String getSendBytesWifi() {
        return FileSizeTransUtils.parseFileSizeWithDefault(curSendBytesWifiL - startSendBytesWifiL);
    }

    @Override
    public String getReceiveBytesHotSpot() {
        return FileSizeTransUtils.parseFileSizeWithDefault(curReceiveBytesHotSpotL - startReceiveBytesHotSpotL);
    }

    @Override
    public String getSendBytesHotSpot() {
        return FileSizeTransUtils.parseFileSizeWithDefault(curSendBytesHotSpotL - startSendBytesHotSpotL);
    }

    @Override
    public String getReceiveBytsMobile() {
        return FileSizeTransUtils.parseFileSizeWithDefault(curReceiveBytesMobileL - startReceiveBytesMobileL);
    }

    @Override
    public String getSendBytesMobile() {
        return FileSizeTransUtils.parseFileSizeWithDefault(curSendBytesMobileL - startSendBytesMobileL);
    }

    @Override
    public String getNetSpeed() {
        // Adds the per-second suffix to the value formatted on the last tick; the value is not
        // recomputed here.
        return netSpeed + "/S";
    }

    @Override
    public String getNetSpeedWifi() {
        return netSpeedWifi + "/S";
    }

    @Override
    public String getNetSpeedHotSpot() {
        return netSpeedHotSpot + "/S";
    }

    @Override
    public String getNetSpeedMobile() {
        return netSpeedMobile + "/S";
    }

}
