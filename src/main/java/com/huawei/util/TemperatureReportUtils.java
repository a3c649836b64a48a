/*
 * Measures how long the gallery runs while the thermal level is reported OK versus not OK during
 * one session, and sends both totals to the business monitor service. initTime starts a session.
 * notifyTemperatureChange closes the current interval and charges it to one total. exitCvReport
 * flushes the last interval, sends the totals and ends the session. All public entry points
 * synchronize on the single lazily created instance.
 */
package com.huawei.util;

import com.android.gallery3d.util.GalleryBusinessMonitorService;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.phonestatus.GalleryThermalCallback;

import java.util.HashMap;

public class TemperatureReportUtils {
    private static final String TAG =
            LogTags.getAppTag(TemperatureReportUtils.class.getSimpleName());

    private static TemperatureReportUtils sTemperatureReportUtils;

    /**
     * Start of the interval not yet charged to either total; each notifyTemperatureChange moves it
     * forward.
     */
    private long mInitTime;

    private long mLowTemperatureTime;

    private long mHighTemperatureTime;

    private boolean mIsInitFlag = false;

    private boolean mIsInitTemperatureLevelOk;

    private boolean mIsInitTemperature = false;

    private TemperatureReportUtils() {

    }

    public static synchronized TemperatureReportUtils getInstance() {
        if (sTemperatureReportUtils != null) {
            return sTemperatureReportUtils;
        }
        sTemperatureReportUtils = new TemperatureReportUtils();
        return sTemperatureReportUtils;
    }

    /**
     * init time
     */
    public synchronized void initTime() {
        // Repeated calls during a session are ignored, so the totals are reset only after
        // exitCvReport.
        if (!mIsInitFlag) {
            mInitTime = System.currentTimeMillis();
            GalleryLog.debug(TAG, "mInitTime is : " + mInitTime);
            mLowTemperatureTime = 0;
            mHighTemperatureTime = 0;
            mIsInitFlag = true;
        }
    }

    /**
     * exit cv report
     */
    public synchronized void exitCvReport() {
        if (!mIsInitFlag) {
            return;
        }
        // Flushes the open interval before the totals are sent, so time since the last change is
        // included.
        notifyTemperatureChange();
        reportToBigData();
        mIsInitFlag = false;
        mIsInitTemperature = false;
    }

    private void reportToBigData() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("lowTemperatureTime", mLowTemperatureTime);
        data.put("highTemperatureTime", mHighTemperatureTime);
        GalleryLog.debug(TAG, "report msg is : " + data.toString());
        GalleryBusinessMonitorService.startReportEvent(GalleryUtils.getContext(), data, 907015719);
    }

    /**
     * notify temperature change
     */
    public synchronized void notifyTemperatureChange() {
        if (!mIsInitFlag) {
            return;
        }

        if (!mIsInitTemperature) {
            // On the first call of a session, the current level is taken as the state that has
            // held since initTime.
            mIsInitTemperatureLevelOk = GalleryThermalCallback.getsInstance().isTemperatureLevelOk();
            mIsInitTemperature = true;
        }

        boolean temperatureLevelOk = GalleryThermalCallback.getsInstance().isTemperatureLevelOk();
        long curTime = System.currentTimeMillis();
        // The elapsed interval is charged to the state held at its start: OK adds to
        // mLowTemperatureTime and not OK adds to mHighTemperatureTime. For example, OK since 1000
        // and not OK at 4000 adds 3000 ms to the low total and starts the next interval at 4000 as
        // not OK.
        if (mIsInitTemperatureLevelOk != temperatureLevelOk) {
            if (temperatureLevelOk) {
                mHighTemperatureTime += (curTime - mInitTime);
            } else {
                mLowTemperatureTime += (curTime - mInitTime);
            }
        } else {
            if (mIsInitTemperatureLevelOk) {
                mLowTemperatureTime += (curTime - mInitTime);
            } else {
                mHighTemperatureTime += (curTime - mInitTime);
            }
        }

        mInitTime = curTime;
        mIsInitTemperatureLevelOk = temperatureLevelOk;
    }
}
