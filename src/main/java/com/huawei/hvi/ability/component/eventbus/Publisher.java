/*
 * Converts a message from this layer into a foundation EventMessage with the same action and
 * extras. It then posts that message on the EventBus given to the constructor, which the
 * superclass also receives.
 */
package com.huawei.hvi.ability.component.eventbus;

import com.huawei.hvi.ability.component.log.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息发布者
 *
 * @deprecated Replaced By "com.huawei.hvi.foundation.message.eventbus.Publisher"
 */
@Deprecated
public class Publisher extends com.huawei.hvi.foundation.message.eventbus.Publisher {

    private static final String TAG = "Publisher_hvi2";

    private EventBus mEventBus;

    /**
     * Package-private, so instances are made only inside this package, as
     * BaseEventBus.getPublisher does.
     */
    Publisher(EventBus eventBus) {

        super(eventBus);
        this.mEventBus = eventBus;
    }

    /**
     * 发布消息
     *
     * @param message 消息内容
     */
    public void post(EventMessage message) {

        // Any exception, including one from a null message, is logged and swallowed here, so post
        // never throws to its caller.
        try {
            com.huawei.hvi.foundation.message.eventbus.EventMessage newEventMessage =
                    new com.huawei.hvi.foundation.message.eventbus.EventMessage();
            newEventMessage.setAction(message.getAction());
            newEventMessage.putExtras(message.getExtras());

            mEventBus.post(newEventMessage);
        } catch (Exception e) {
            Logger.e(TAG, "post failed. this is " + this, e);
        }
    }
}
