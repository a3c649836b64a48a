/*
 * Reads the cloud and smart-storage sync switches and folds them into one SyncSwitchState code,
 * with cloud as bit 0 and smart storage as bit 1.
 */
package com.android.gallery3d.util.filter.syncswitch.syncswitchstatefilter;

import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.util.ProductShape;

public class SyncSwitchStateFilter {
    /**
     * Indexed by the bitmask; each entry equals its index.
     */
    private static final int[] STATE_COMBINATIONS = { SyncSwitchState.STATE_ONLY_LOCAL,
            SyncSwitchState.STATE_CLOUD, SyncSwitchState.STATE_SMART_STORAGE,
            SyncSwitchState.STATE_ALL };

    private SyncSwitchStateFilter() {
    }

    public static int getSyncSwitchState() {
        int syncSwitchState = SyncSwitchState.STATE_ONLY_LOCAL;
        boolean[] switchStates = getSyncSwitches();
        // each open switch sets the bit at its index
        for (int i = switchStates.length - 1; i >= 0; i--) {
            // Cloud on and smart storage off gives 1, which is STATE_CLOUD; both on gives 1 + 2 =
            // 3, which is STATE_ALL.
            syncSwitchState += (switchStates[i] ? 1 : 0) << i;
        }
        return STATE_COMBINATIONS[syncSwitchState];
    }

    private static boolean[] getSyncSwitches() {
        return new boolean[] { isCloudOrSwitchOpen(), PhotoShareUtils.isSmartStoreSyncSwitchOpen() };
    }

    private static boolean isCloudOrSwitchOpen() {
        if (ProductShape.isHomeVision()) {
            return false;
        }
        // Cloud counts as open only when the switch is on and a cloud login exists; home vision
        // products always report it closed.
        return PhotoShareUtils.isCloudPhotoSwitchOpen() && PhotoShareUtils.isHiCloudLogin();
    }
}
