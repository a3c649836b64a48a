/*
 * Holds one process-wide boolean flag in a lazily created singleton; it reads false until setEts
 * changes it.
 */
package com.huawei.vision.model.ets;

import com.android.gallery3d.util.LogTags;

public class EtsInfo {
    private static EtsInfo sInstance = null;
    private static final String TAG = LogTags.getAppTag("EtsInfo");
    private boolean mIsEts = false;

    private EtsInfo() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized EtsInfo getInstance() {
        if (sInstance == null) {
            sInstance = new EtsInfo();
        }
        return sInstance;
    }

    public boolean isEts() {
        return this.mIsEts;
    }

    public void setEts(boolean isEts) {
        this.mIsEts = isEts;
    }
}
