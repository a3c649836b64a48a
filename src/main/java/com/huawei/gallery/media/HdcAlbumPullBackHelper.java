/*
 * Caches, in one shared instance, whether the smart-store sync switch is open, reading it through
 * PhotoShareUtils only when no cached value is held. Callers ask isSmartStoreOpen, and calling
 * resetSwitchState makes the next ask query the switch again.
 */
package com.huawei.gallery.media;

import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

public class HdcAlbumPullBackHelper {
    private static final int INVALID_STATE = -1;
    private static final int SUPPORT_STATE = 1;
    private static final int UNSUPPORT_STATE = 0;
    private static HdcAlbumPullBackHelper sInstance;
    /**
     * Holds -1 until the switch is first read, then 1 for open or 0 for closed, matching the state
     * constants above.
     */
    private int mSmartStoreSwitchState = -1;

    public static synchronized HdcAlbumPullBackHelper getInstance() {
        HdcAlbumPullBackHelper hdcAlbumPullBackHelper;
        synchronized (HdcAlbumPullBackHelper.class) {
            if (sInstance == null) {
                sInstance = new HdcAlbumPullBackHelper();
            }
            hdcAlbumPullBackHelper = sInstance;
        }
        return hdcAlbumPullBackHelper;
    }

    public boolean isSmartStoreOpen() {
        int i = this.mSmartStoreSwitchState;
        // On the first call, or the first after a reset, the switch is queried once and stored as
        // 1 or 0, so later calls reuse it.
        if (i == -1) {
            i = PhotoShareUtils.isSmartStoreSyncSwitchOpen() ? 1 : 0;
            this.mSmartStoreSwitchState = i;
        }
        return i == 1;
    }

    public void resetSwitchState() {
        // Clears the cache so a changed switch is picked up on the next isSmartStoreOpen call.
        this.mSmartStoreSwitchState = -1;
    }
}
