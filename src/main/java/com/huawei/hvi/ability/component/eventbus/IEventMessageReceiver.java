package com.huawei.hvi.ability.component.eventbus;

/**
 * 消息接收者
 *
 * @deprecated Replaced by "com.huawei.hvi.foundation.message.eventbus.IEventMessageReceiver"
 */

@Deprecated
public interface IEventMessageReceiver {

    /**
     * 接收到消息
     *
     * @param message 消息内容
     */
    void onEventMessageReceive(EventMessage message);
}
