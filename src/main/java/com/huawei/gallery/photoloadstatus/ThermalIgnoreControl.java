/*
 * Clears cached control state 106 and, if anything was cleared, opens the one-hour ignore-thermal
 * window and returns FLAG_CONTINUE_THERMAL.
 */
package com.huawei.gallery.photoloadstatus;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.homestorage.HdcSyncStateUtils;

public class ThermalIgnoreControl implements IgnoreControlInterface {
    private static final String TAG = LogTags.getHdcTag(ThermalIgnoreControl.class.getSimpleName());

    @Override
    public int onContinue() {
        if (!HdcSyncStateUtils.clearCacheControlState(106)) {
            return 0;
        }
        GalleryLog.info(TAG, "continue sync");
        // Opening the window stops load checks from controlling sync and download until the window
        // ends.
        HdcSyncControlPolicy.getInstance().updateIgnoreThermalEndTime();
        return HdcSyncControlPolicy.FLAG_CONTINUE_THERMAL;
    }
}
