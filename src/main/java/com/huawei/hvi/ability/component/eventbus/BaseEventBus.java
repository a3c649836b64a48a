/*
 * Hands out subscribers and one publisher, all bound to the EventBus held by the foundation
 * GlobalEventBus singleton, so messages from this layer travel on that shared bus. Each subscriber
 * getter builds a new wrapper on every call, differing only in the wrapper class. The publisher is
 * created lazily, once per instance.
 */
package com.huawei.hvi.ability.component.eventbus;

import org.greenrobot.eventbus.EventBus;

import unnamed.AsyncSubscriber;
import unnamed.BackgroundSubscriber;
import unnamed.DefaultSubscriber;
import unnamed.PostingSubscriber;

/**
 * 消息总线 基类
 *
 * @deprecated With no tobe replacement
 */
@Deprecated
public abstract class BaseEventBus extends com.huawei.hvi.foundation.message.eventbus.BaseEventBus {

    private Publisher publisher;

    private Object lock = new Object();


    public Subscriber getSubscriber(IEventMessageReceiver receiver) {

        return new DefaultSubscriber(getHVI3EventBus(), receiver);
    }

    private EventBus getHVI3EventBus() {

        return com.huawei.hvi.foundation.message.eventbus.GlobalEventBus.getInstance().getEventBus();
    }

    public Subscriber getSubscriberBackground(IEventMessageReceiver receiver) {

        return new BackgroundSubscriber(getHVI3EventBus(), receiver);
    }

    public Subscriber getSubscriberPosting(IEventMessageReceiver receiver) {

        return new PostingSubscriber(getHVI3EventBus(), receiver);
    }

    public Subscriber getSubscriberAsync(IEventMessageReceiver receiver) {
        return new AsyncSubscriber(getHVI3EventBus(), receiver);
    }

    @Override
    public Publisher getPublisher() {
        // Locking on the private lock makes the null check and the creation one step, so
        // concurrent first calls get the same Publisher rather than two.
        synchronized (lock) {
            if (publisher == null) {
                publisher = new Publisher(getHVI3EventBus());
            }
            return publisher;
        }
    }

}
