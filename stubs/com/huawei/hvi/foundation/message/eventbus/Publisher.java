/*
 * Stand-in for the hvi foundation SDK's bus publisher (com.huawei.hvi.foundation.message.eventbus
 * .Publisher).
 */

package com.huawei.hvi.foundation.message.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts messages on one event bus.
 */
public class Publisher {
    private final EventBus eventBus;

    public Publisher(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public void post(EventMessage message) {
        eventBus.post(message);
    }
}
