package com.huawei.hvi.ability.component.eventbus;

/**
 * 消息订阅者
 *
 * @deprecated Replaced By "com.huawei.hvi.foundation.message.eventbus.Subscriber"
 */
@Deprecated
public interface Subscriber {
    /**
     * 订阅事件
     *
     * @param action 事件动作
     * @return 订阅者
     */
    Subscriber addAction(String action);

    /**
     * 注册信息接收
     *
     * @return 订阅者
     */
    Subscriber register();

    /**
     * 取消消息订阅
     */
    void unregister();
}
