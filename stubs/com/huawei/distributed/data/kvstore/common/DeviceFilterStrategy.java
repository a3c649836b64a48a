/*
 * Stand-in for the distributed data SDK's DeviceFilterStrategy
 * (com.huawei.distributed.data.kvstore.common): whether the distributed data service filters the
 * devices it reports, as the number it takes.
 */

package com.huawei.distributed.data.kvstore.common;

/**
 * Device filter strategies.
 */
public enum DeviceFilterStrategy {
    FILTER(0),
    NO_FILTER(1);

    private final int mStrategy;

    DeviceFilterStrategy(int strategy) {
        mStrategy = strategy;
    }

    public int getStrategy() {
        return mStrategy;
    }
}
