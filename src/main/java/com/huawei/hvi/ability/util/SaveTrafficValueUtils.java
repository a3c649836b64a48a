package com.huawei.hvi.ability.util;

import java.util.Map;

/**
 * Stores traffic counter snapshots in a traffic value map.
 */
public final class SaveTrafficValueUtils {
    private SaveTrafficValueUtils() {
    }

    /**
     * Snapshot of the counters under a start id, read back when that id is stopped.
     */
    public static void saveTrafficByIdValues(Map<String, Long> values, int startId, long revWifi, long sendWifi,
        long revHotSpot, long sendHotSpot, long revMobile, long sendMobile) {
        values.put("rev_bytes_wifi_" + startId, revWifi);
        values.put("send_bytes_wifi_" + startId, sendWifi);
        values.put("rev_bytes_hotspot_" + startId, revHotSpot);
        values.put("send_bytes_hotspot_" + startId, sendHotSpot);
        values.put("rev_bytes_mobile_" + startId, revMobile);
        values.put("send_bytes_mobile_" + startId, sendMobile);
    }

    /**
     * The counters of the last tick, which the next tick's speeds are measured from.
     */
    public static void saveLastValues(Map<String, Long> values, long revMobile, long revWifi, long sendWifi,
        long revHotSpot, long sendHotSpot) {
        values.put("last_rev_bytes_mobile", revMobile);
        values.put("last_rev_bytes_wifi", revWifi);
        values.put("last_send_bytes_wifi", sendWifi);
        values.put("last_rev_bytes_hotspot", revHotSpot);
        values.put("last_send_bytes_hotspot", sendHotSpot);
    }
}
