package com.huawei.hvi.ability.util.concurrent;

import androidx.lifecycle.Lifecycle;

/**
 * The lifecycle-bound runnable of the ability layer; its static transfer turns one into a runnable
 * that does not keep its owner alive.
 */
public abstract class LifecycleRunnable extends com.huawei.hvi.foundation.concurrent.LifecycleRunnable {
    public LifecycleRunnable(Lifecycle lifecycle) {
        super(lifecycle);
    }
}
