/*
 * Stand-in for the hvi foundation SDK's bus base (com.huawei.hvi.foundation.message.eventbus
 * .BaseEventBus).
 */

package com.huawei.hvi.foundation.message.eventbus;

/**
 * A bus that hands out its publisher.
 */
public abstract class BaseEventBus {
    public abstract Publisher getPublisher();
}
