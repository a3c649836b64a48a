/*
 * Wraps a receiver's target object in a weak reference so a registered receiver does not keep that
 * target alive. Each incoming message goes to the subclass hook with the target only while the
 * target is still reachable; otherwise a warning is logged and the message is dropped.
 * shouldUnRegister reports true once the target has been collected.
 */
package com.huawei.hvi.ability.component.eventbus;

import com.huawei.hvi.ability.component.log.Logger;

import java.lang.ref.WeakReference;

/**
 * 防止处理EventMessage的java对象引起内存泄露，将java对象保存在弱引用中 <br>
 * 如果使用内部类处理EventMessage，并且该内部类持有外部java对象的强引用，建议使用此类
 *
 * @deprecated Replaced By "com.huawei.hvi.foundation.message.eventbus.WeakRefMessageReceiver"
 */
@Deprecated
public abstract class WeakRefMessageReceiver<T> implements IEventMessageReceiver {
    private static final String TAG = "WeakRefMessageReceiver";

    private final WeakReference<T> weakReference;

    /**
     * 构造函数
     *
     * @param t Object
     */
    public WeakRefMessageReceiver(T t) {
        weakReference = new WeakReference<T>(t);
        Logger.d(TAG, "create weakReference:" + weakReference + "|" + t);
    }

    @Override
    public final void onEventMessageReceive(EventMessage message) {
        // Reads the referent once into a local, so it cannot be cleared between the null check and
        // the hook call.
        T t = weakReference.get();
        if (t != null) {
            onEventMessageReceiveIfExist(message, t);
        } else {
            Logger.w(TAG, "onEventMessageReceive view has recycled!");
        }
    }

    /**
     * 该函数只会在t所指向的对象没有被释放时才会被调用
     *
     * @param message EventMessage
     * @param t       Object
     */
    public abstract void onEventMessageReceiveIfExist(EventMessage message, T t);

    /**
     * 判断是否需要注销消息接收函数 <br>
     * 可以在WeakRefMessageReceiver的子类中覆盖该函数添加其他条件
     *
     * @return boolean
     */
    public boolean shouldUnRegister() {
        Logger.d(TAG, "check weakReference" + weakReference + "|" + weakReference.get());
        return weakReference.get() == null;
    }
}
