/*
 * Keeps one process-wide analytics instance and gates every report on three flags: set up on the
 * Chinese build, network allowed, and the user experience opt-in. createHiAnalytics must run first
 * with a collect URL. updateAllowNetworkState(true) must also have been called before anything is
 * sent. The opt-in is reread from secure settings on each report attempt.
 */
package com.huawei.gallery.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.hianalytics.process.HiAnalyticsConfig;
import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.hianalytics.util.HiAnalyticTools;

public class HiAnalyticsUtil {
    /**
     * Set only by createHiAnalytics: true on the Chinese build, false elsewhere.
     */
    private static boolean sIsCanReportToHa;
    private static boolean sIsAllowNetwork = false;
    private static boolean sIsAllowUserExperience = false;
    private static String sReportUrl = null;
    private static HiAnalyticsInstance sInstance = null;

    public static void createHiAnalytics(Context context, String url) {
        if (context == null || url == null) {
            GalleryLog.e("HiAnalyticsUtil", "create HiAnalytics instance fail because context is null !");
            return;
        }

        // After an instance exists, later calls are ignored, even with a different URL.
        if (sInstance != null) {
            GalleryLog.d("HiAnalyticsUtil", "already create sInstance");
            return;
        }

        HiAnalyticTools.enableLog(context);
        sReportUrl = url;
        HiAnalyticsConfig.Builder builder =
                new HiAnalyticsConfig.Builder().setCollectURL(sReportUrl).setEnableUDID(true);
        // Outside the Chinese build no instance is created, so onReport returns early.
        if (GalleryUtils.IS_CHINESE_VERSION) {
            setIsCanReportToHa(true);
            HiAnalyticsInstance instance = new HiAnalyticsInstance.Builder(context).setMaintConf(builder.build())
                    .refresh("HwGallery2");
            if (instance != null) {
                sInstance = instance;
                GalleryLog.d("HiAnalyticsUtil", "create HiAnalytics instance successfully !  TAG = " + "HwGallery2");
            } else {
                GalleryLog.d("HiAnalyticsUtil", "create HiAnalytics fail !");
            }
        } else {
            setIsCanReportToHa(false);
        }
    }

    public static void onReport(int accessFlag) {
        if (sInstance == null || !isCanReportToHa()) {
            GalleryLog.d("HiAnalyticsUtil", "report fail cause instance is null or IsCanReportToHa is false");
            return;
        }
        sInstance.onReport(accessFlag);
    }

    public static void onReportAll() {
        onReport(1);
    }

    private static void setIsCanReportToHa(boolean isCanReport) {
        HiAnalyticsUtil.sIsCanReportToHa = isCanReport;
    }

    public static void updateAllowNetworkState(boolean allowNetwork) {
        // The URL lookup runs only when the state goes from false to true, so repeated true calls
        // don't request it again.
        if (allowNetwork && !sIsAllowNetwork) {
            GrsUtils.requestHiAnalyUrlByGrs(GalleryUtils.getContext());
        }
        sIsAllowNetwork = allowNetwork;
    }

    public static void updateUserExperienceState() {
        ContentResolver resolver = GalleryUtils.getContext().getContentResolver();
        // A missing setting reads as -1 and counts as not opted in; only 1 allows reporting.
        sIsAllowUserExperience = (Settings.Secure.getInt(resolver,
                "user_experience_involved", -1) == 1);
    }

    private static boolean isCanReportToHa() {
        // Refreshing first means a settings change applies to the next report.
        updateUserExperienceState();
        return sIsAllowNetwork && sIsAllowUserExperience && sIsCanReportToHa;
    }
}
