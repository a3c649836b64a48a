/*
 * Stand-in for the distributed data SDK's SubscribeMode (com.huawei.distributed.data.client): whose
 * data changes a listener hears of, as the number the distributed data service takes.
 */

package com.huawei.distributed.data.client;

/**
 * Subscription modes of data change listeners.
 */
public enum SubscribeMode {
    /** Changes made on this device. */
    OBSERVER_CHANGES_NATIVE(1),
    /** Changes made on other devices. */
    OBSERVER_CHANGES_FOREIGN(2),
    /** All changes. */
    OBSERVER_CHANGES_ALL(3);

    private final int mMode;

    SubscribeMode(int mode) {
        mMode = mode;
    }

    public int getSubscribeMode() {
        return mMode;
    }
}
