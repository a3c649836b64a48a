/*
 * Collects this app's mobile and Wi-Fi byte totals from NetworkStatsManager and passes them, with
 * derived hotspot totals, to the inherited base-class steps. handleTrafficInfo first checks the
 * usage-stats permission and the inherited hasPermissionException flag. If both allow it, Wi-Fi
 * totals are queried, and mobile totals too when READ_PHONE_STATE is granted, because the mobile
 * query needs the SIM subscriber ID. Each total runs its own querySummary from time 0 to now and
 * sums the buckets whose UID equals myUid. A query that throws sets hasPermissionException, which
 * skips collection on later passes while the flag stays set.
 */
package com.huawei.hvi.ability.util.network;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.AppContext;
import com.huawei.hvi.ability.util.CastUtils;
import com.huawei.hvi.ability.util.PermissionUtil;

/**
 * 通过接口获取流量信息
 * 适用 6.0或6.0以上版本
 *
 */
@Deprecated
public final class TrafficByInterface extends BaseTrafficManager {
    private static final String TAG = "TrafficByInterface";

    // 网络流量信息管理器
    private NetworkStatsManager networkStatsManager;

    /**
     * Read once, when the singleton is built at class load.
     */
    private Context context = AppContext.getContext();

    /**
     * Eager singleton: the constructor runs during class initialisation and uses whatever
     * AppContext returns at that moment.
     */
    private static final TrafficByInterface INSTANCE = new TrafficByInterface();

    private TrafficByInterface() {
        // NetworkStatsManager exists from API 23 (M). Below that the field stays null, and every
        // query getter returns TrafficStats.UNSUPPORTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            networkStatsManager = CastUtils.cast(context.getSystemService(Context.NETWORK_STATS_SERVICE),
                NetworkStatsManager.class);
        }
    }

    /**
     * get instance method
     *
     * @return TrafficByInterface
     */
    public static TrafficByInterface getInstance() {
        Logger.i(TAG, "getInstance");
        return INSTANCE;
    }

    @Override
    protected void handleTrafficInfo() {
        long receivedBytesMobile = 0;
        long sendBytesMobile = 0;
        long receivedBytesWifi = 0;
        long sendBytesWifi = 0;

        // Checked on every pass. When collection is skipped, all four totals stay 0 but still go
        // through the base-class steps.
        boolean hasNetworkStatsPermission = hasNetworkStatsPermission();
        // 有权限且无异常，才去采集流量信息
        if (hasNetworkStatsPermission && !hasPermissionException) {
            // Without READ_PHONE_STATE the subscriber ID cannot be read, so mobile totals stay 0
            // while Wi-Fi is still queried.
            if (hasReadPhoneStatePermission()) {
                receivedBytesMobile = getUidReceiveBytesMobile();
                sendBytesMobile = getUidSendBytesMobile();
            }
            receivedBytesWifi = getUidReceiveBytesWifi();
            sendBytesWifi = getUidSendBytesWifi();
        } else if (hasNetworkStatsPermission) {
            Logger.i(TAG, "handleTrafficInfo: permission has exception");
        } else {
            Logger.i(TAG, "handleTrafficInfo: has no network stats permission");
        }

        // Totals here can be TrafficStats.UNSUPPORTED (-1), not only real byte counts. This
        // happens when the manager is missing or a query returned null.
        calcuteStartAndLastValue(receivedBytesMobile, sendBytesMobile, receivedBytesWifi, sendBytesWifi);

        long hotSpotReceivedBytes;
        long hotSpotSendBytes;
        boolean isHotSpot = NetworkStartup.getInstance().isSoftAp();
        // The first pass has nothing earlier to compare with, so hotspot totals start at 0 and the
        // flag is cleared.
        if (isFirstHotSpot) {
            hotSpotReceivedBytes = 0;
            hotSpotSendBytes = 0;
            isFirstHotSpot = false;
        } else {
            if (isHotSpot) {
                // Hotspot bytes grow by the Wi-Fi change since the last recorded values. For
                // example, last Wi-Fi sent 400, now 900, and last hotspot sent 50 gives 550.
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

    private boolean hasReadPhoneStatePermission() {
        if (!PermissionUtil.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            Logger.w(TAG, "hasReadPhoneStatePermission: has no READ_PHONE_STATE permission");
            return false;
        }
        return true;
    }

    /**
     * The usage-stats app op is checked for this UID and package only on API 23 exactly. On every
     * other level the method returns true, and a failure shows up later, when querySummary throws.
     */
    private boolean hasNetworkStatsPermission() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            AppOpsManager appOpsManager =
                CastUtils.cast(AppContext.getContext().getSystemService(Context.APP_OPS_SERVICE), AppOpsManager.class);
            if (appOpsManager == null) {
                Logger.i(TAG, "hasNetworkStatsPermission: appOpsManager is null");
                return false;
            }
            int mode = AppOpsManager.MODE_ERRORED;
            try {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                    AppContext.getContext().getPackageName());
            } catch (Exception e) {
                Logger.e(TAG, "hasNetworkStatsPermission: checkOpNoThrow has excetpion");
                return false;
            }
            // Only MODE_ALLOWED passes. MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all count as
            // no permission.
            return mode == AppOpsManager.MODE_ALLOWED;
        }
        return true;
    }

    private long getUidReceiveBytesWifi() {
        if (networkStatsManager == null) {
            return TrafficStats.UNSUPPORTED;
        }
        // The Wi-Fi query passes an empty subscriber ID and covers time 0 to now. The result is
        // therefore the whole total so far, not the amount since the last pass.
        NetworkStats networkStats = getNetworkStats(ConnectivityManager.TYPE_WIFI, "", 0, System.currentTimeMillis());
        if (networkStats == null) {
            return TrafficStats.UNSUPPORTED;
        }
        // One Bucket object is reused, and getNextBucket overwrites it on each step.
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        long rxBytes = 0;
        while (networkStats.hasNextBucket()) {
            networkStats.getNextBucket(bucket);
            int uid = bucket.getUid();
            // The summary holds buckets for other UIDs too, and one UID can appear in several
            // buckets. So only buckets for myUid are added, and they are summed.
            if (myUid == uid) {
                rxBytes += bucket.getRxBytes();
            }
        }
        // Closed once iteration ends.
        networkStats.close();
        return rxBytes;
    }

    private long getUidSendBytesWifi() {
        if (networkStatsManager == null) {
            return TrafficStats.UNSUPPORTED;
        }
        // Sent bytes come from a separate query, so the received and sent totals can come from
        // slightly different moments.
        NetworkStats networkStats = getNetworkStats(ConnectivityManager.TYPE_WIFI, "", 0, System.currentTimeMillis());
        if (networkStats == null) {
            return TrafficStats.UNSUPPORTED;
        }
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        long txBytes = 0;
        while (networkStats.hasNextBucket()) {
            networkStats.getNextBucket(bucket);
            int uid = bucket.getUid();
            if (myUid == uid) {
                txBytes += bucket.getTxBytes();
            }
        }
        networkStats.close();
        return txBytes;
    }

    private long getUidReceiveBytesMobile() {
        long rxBytes = 0;
        if (networkStatsManager == null) {
            return TrafficStats.UNSUPPORTED;
        }

        // Mobile stats are limited to the SIM's subscriber ID. getSubscriberId returns an empty
        // string after a SecurityException.
        NetworkStats networkStats =
            getNetworkStats(ConnectivityManager.TYPE_MOBILE, getSubscriberId(), 0, System.currentTimeMillis());
        if (networkStats == null) {
            return TrafficStats.UNSUPPORTED;
        }
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();

        while (networkStats.hasNextBucket()) {
            networkStats.getNextBucket(bucket);
            int uid = bucket.getUid();
            if (myUid == uid) {
                rxBytes += bucket.getRxBytes();
            }
        }
        networkStats.close();
        return rxBytes;
    }

    private long getUidSendBytesMobile() {
        long txBytes = 0L;
        if (networkStatsManager == null) {
            return TrafficStats.UNSUPPORTED;
        }

        NetworkStats networkStats =
            getNetworkStats(ConnectivityManager.TYPE_MOBILE, getSubscriberId(), 0, System.currentTimeMillis());
        if (networkStats == null) {
            return TrafficStats.UNSUPPORTED;
        }
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();

        while (networkStats.hasNextBucket()) {
            networkStats.getNextBucket(bucket);
            int uid = bucket.getUid();
            if (myUid == uid) {
                txBytes += bucket.getTxBytes();
            }
        }
        networkStats.close();
        return txBytes;
    }

    /**
     * Returns null when there is no manager or when querySummary throws. The callers turn null
     * into TrafficStats.UNSUPPORTED.
     */
    private NetworkStats getNetworkStats(int networkType, String subscriberId, long start, long end) {
        NetworkStats networkStats = null;
        if (networkStatsManager == null) {
            Logger.e(TAG, "getNetworkStats: networkStatsManager is null");
            return networkStats;
        }
        try {
            networkStats = networkStatsManager.querySummary(networkType, subscriberId, start, end);
        } catch (Exception e) {
            // This flag makes handleTrafficInfo stop collecting on later passes.
            hasPermissionException = true;
            Logger.e(TAG, "getNetworkStats: querySummary has exception");
        }
        return networkStats;
    }

    /**
     * 获取SIM卡的订阅者ID
     *
     * @return String
     */
    private String getSubscriberId() {
        // A SecurityException, such as when phone-state access is denied, falls through to an
        // empty ID.
        try {
            TelephonyManager manager = CastUtils.cast(context.getSystemService(Context.TELEPHONY_SERVICE),
                    TelephonyManager.class);
            return manager.getSubscriberId();
        } catch (SecurityException e) {
            Logger.e(TAG, "getSubscriberId Exception", e);
        }

        return "";
    }

}
