/*
 * Stand-in for the hvi foundation SDK's global bus (com.huawei.hvi.foundation.message.eventbus
 * .GlobalEventBus), on greenrobot EventBus.
 */

package com.huawei.hvi.foundation.message.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * The process-wide event bus.
 */
public final class GlobalEventBus extends BaseEventBus {
    private static final GlobalEventBus INSTANCE = new GlobalEventBus();

    private final EventBus eventBus = EventBus.builder().logNoSubscriberMessages(false)
        .sendNoSubscriberEvent(false).build();

    private final Publisher publisher = new Publisher(eventBus);

    private GlobalEventBus() {
    }

    public static GlobalEventBus getInstance() {
        return INSTANCE;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public Publisher getPublisher() {
        return publisher;
    }
}
