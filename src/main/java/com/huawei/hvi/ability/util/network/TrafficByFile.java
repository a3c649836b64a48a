/*
 * Sums this app's mobile and Wi-Fi byte counts from the per-UID traffic stats file, derives
 * hotspot totals, and passes the results to the inherited base-class steps. handleTrafficInfo
 * reads entries using myUid as text, splits each entry on commas, and adds columns 1 and 2 to the
 * mobile or Wi-Fi totals, chosen by the interface name in column 0. It then calls
 * calcuteStartAndLastValue with the four totals. Next it works out hotspot totals from the change
 * in Wi-Fi bytes. Finally it passes all six values to calcuteTrafficAndNotifyCallback, in that
 * order.
 */
package com.huawei.hvi.ability.util.network;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.ArrayUtils;
import com.huawei.hvi.ability.util.MathUtils;
import com.huawei.hvi.ability.util.TrafficFileReaderUtils;

import java.util.ArrayList;

/**
 * 通过文件获取流量信息
 *
 */
@Deprecated
public final class TrafficByFile extends BaseTrafficManager {
    private static final String TAG = "TrafficByFile";

    //流量信息文件目录
    private static final String TRAFFIC_INFO_PATH = "/proc/net/xt_qtaguid/stats";

    // 移动数据标识
    private static final String TRAFFIC_TYPE_MOBILE = "rmnet";

    // Wifi数据标识
    private static final String TRAFFIC_TYPE_WIFI = "wlan";

    private static final String SPLITTER = ",";

    /**
     * Created eagerly at class load. getInstance always returns this one object, so every caller
     * shares the inherited fields, such as isFirstHotSpot and the last recorded totals.
     */
    private static final TrafficByFile INSTANCE = new TrafficByFile();

    private TrafficByFile() {
    }

    /**
     * get instance method
     *
     * @return TrafficByFile
     */
    public static TrafficByFile getInstance() {
        Logger.i(TAG, "getInstance");
        return INSTANCE;
    }

    @Override
    protected void handleTrafficInfo() {
        long receivedBytes = 0;
        long sendBytes = 0;

        long receivedBytesMobile = 0;
        long sendBytesMobile = 0;

        long receivedBytesWifi = 0;
        long sendBytesWifi = 0;

        // Each entry is expected in the form interface,received,sent and is split again below with
        // the same separator.
        ArrayList<String> txtList = TrafficFileReaderUtils.readTxtFile(TRAFFIC_INFO_PATH, String.valueOf(myUid), SPLITTER);
        for (int i = 0; i < txtList.size(); i++) {
            String str = txtList.get(i);
            String[] trafficInfo = str.split(SPLITTER);
            // A row with fewer than three fields has no sent column, so it is skipped.
            if (ArrayUtils.isEmpty(trafficInfo) || trafficInfo.length < 3) {
                continue;
            }

            // Matching uses contains, so any interface whose name includes the marker adds to that
            // total. Names that contain neither marker are ignored.
            if (trafficInfo[0].contains(TRAFFIC_TYPE_MOBILE)) {
                // 移动数据消耗
                receivedBytes = MathUtils.parseLong(trafficInfo[1], 0);
                sendBytes = MathUtils.parseLong(trafficInfo[2], 0);

                receivedBytesMobile += receivedBytes;
                sendBytesMobile += sendBytes;
            } else if (trafficInfo[0].contains(TRAFFIC_TYPE_WIFI)) {
                // Wifi消耗
                receivedBytes = MathUtils.parseLong(trafficInfo[1], 0);
                sendBytes = MathUtils.parseLong(trafficInfo[2], 0);

                receivedBytesWifi += receivedBytes;
                sendBytesWifi += sendBytes;
            }
        }

        calcuteStartAndLastValue(receivedBytesMobile, sendBytesMobile, receivedBytesWifi, sendBytesWifi);

        long hotSpotReceivedBytes;
        long hotSpotSendBytes;
        boolean isHotSpot = NetworkStartup.getInstance().isSoftAp();
        // The first pass has no earlier Wi-Fi total to compare with, so hotspot totals start at 0
        // and the flag is cleared.
        if (isFirstHotSpot) {
            hotSpotReceivedBytes = 0;
            hotSpotSendBytes = 0;
            isFirstHotSpot = false;
        } else {
            if (isHotSpot) {
                // Hotspot bytes grow by the change in Wi-Fi bytes since the last recorded values.
                // For example, last Wi-Fi received 1000, now 1500, and last hotspot 200 gives 700.
                long wifiReceivedBytes = receivedBytesWifi - lastReceiveBytesWifiL;

                long wifiSentBytes = sendBytesWifi - lastSendBytesWifiL;
                hotSpotReceivedBytes = lastReceiveBytesHotSpotL + wifiReceivedBytes;
                hotSpotSendBytes = lastSendBytesHotSpotL + wifiSentBytes;
            } else {
                // With the soft AP off, the hotspot totals carry over unchanged.
                hotSpotReceivedBytes = lastReceiveBytesHotSpotL;
                hotSpotSendBytes = lastSendBytesHotSpotL;
            }
        }

        calcuteTrafficAndNotifyCallback(receivedBytesMobile, sendBytesMobile, receivedBytesWifi, sendBytesWifi,
                hotSpotReceivedBytes, hotSpotSendBytes);
    }
}
