/*
 * Maps the current integer sync-switch state from SyncSwitchStateFilter to a matching
 * BaseSyncSwitchStater subclass, building a new instance on every call.
 */
package com.android.gallery3d.data.mediaitem.syncswitch;

import com.android.gallery3d.util.filter.syncswitch.syncswitchstatefilter.SyncSwitchStateFilter;

public class SyncSwitchStateGenerator {
    /**
     * Private constructor: the class is used only through its static factory method.
     */
    private SyncSwitchStateGenerator() {
    }

    public static BaseSyncSwitchStater generateStater() {
        int state = SyncSwitchStateFilter.getSyncSwitchState();
        switch (state) {
            case 0:
                return new NoSyncSwitchStater();
            case 1:
                return new CloudSyncSwitchStater();
            case 2:
                return new HdcSyncSwitchStater();
            case 3:
                return new AllSyncSwitchStater();
            // Any value outside 0 to 3 falls back to the same stater as state 0.
            default:
                return new NoSyncSwitchStater();
        }
    }
}
