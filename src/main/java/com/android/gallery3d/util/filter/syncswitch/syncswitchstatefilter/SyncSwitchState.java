/*
 * Sync switch state codes, equal to the bitmask that SyncSwitchStateFilter builds: cloud adds 1
 * and smart storage adds 2.
 */
package com.android.gallery3d.util.filter.syncswitch.syncswitchstatefilter;

public class SyncSwitchState {
    public static final int STATE_ALL = 3;
    public static final int STATE_CLOUD = 1;
    public static final int STATE_ONLY_LOCAL = 0;
    public static final int STATE_SMART_STORAGE = 2;

    private SyncSwitchState() {
    }
}
