/*
 * Clears cached control state 7 and, if anything was cleared, returns FLAG_CONTINUE_CONTROL_LIMIT
 * so the caller resumes sync ignoring power use.
 */
package com.huawei.gallery.photoloadstatus;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.homestorage.HdcSyncStateUtils;

class PowerIgnoreControl implements IgnoreControlInterface {
    private static final String TAG = LogTags.getHdcTag(PowerIgnoreControl.class.getSimpleName());

    @Override
    public int onContinue() {
        // Returning 0 reports that no control was cleared.
        if (!HdcSyncStateUtils.clearCacheControlState(7)) {
            return 0;
        }
        GalleryLog.info(TAG, "continue sync");
        return HdcSyncControlPolicy.FLAG_CONTINUE_CONTROL_LIMIT;
    }
}
