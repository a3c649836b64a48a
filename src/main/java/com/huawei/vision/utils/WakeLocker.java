/*
 * Keeps at most one wake lock per instance. Acquire creates and takes it only when none is held,
 * and release frees it so that a later acquire makes a fresh one.
 */
package com.huawei.vision.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds a partial WakeLock
 **/
public class WakeLocker {

    private Context mContext;
    private PowerManager.WakeLock mWakeLock = null;

    public WakeLocker(Context context) {
        this.mContext = context;
    }

    public void acquireWakeLock() {
        // Repeated acquire calls are ignored, so one release is enough.
        if(mWakeLock == null){
            Object managerObject = mContext.getSystemService(Context.POWER_SERVICE);
            // Without a PowerManager nothing is held and release does nothing.
            if(managerObject instanceof PowerManager){
                PowerManager powerManager = (PowerManager) managerObject;
                mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HwVisionService");
                if(mWakeLock != null){
                    mWakeLock.acquire();
                }
            }
        }
    }

    public void releaseWakeLock() {
        if(mWakeLock != null){
            mWakeLock.release();
            // Clearing the reference lets the next acquire take a new lock.
            mWakeLock = null;
        }
    }
}
