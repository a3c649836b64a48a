/*
 * Eagerly created singleton of BaseEventBus. The private constructor leaves getInstance as the
 * only access, so all callers share one lazily built Publisher.
 */
package com.huawei.hvi.ability.component.eventbus;

/**
 * 2.0框架内部全局消息总线
 *
 * @deprecated Replaced By "com.huawei.hvi.foundation.message.eventbus.GlobalEventBus"
 */
@Deprecated
public final class GlobalEventBus extends BaseEventBus {

    private static final GlobalEventBus INSTANCE = new GlobalEventBus();

    private GlobalEventBus() {
    }

    /**
     * 获取GlobalEventBus实例
     *
     * @return 返回GlobalEventBus实例
     */
    public static GlobalEventBus getInstance() {

        return INSTANCE;
    }
}
