package com.huawei.hvi.ability.util.concurrent;

import com.huawei.hvi.foundation.concurrent.AutoReleaseNestedHolder;

/**
 * The auto-release runnable of the ability layer; its static transfer wraps one for posting.
 */
public abstract class AutoReleaseRunnable extends com.huawei.hvi.foundation.concurrent.AutoReleaseRunnable {
    public AutoReleaseRunnable(AutoReleaseNestedHolder holder) {
        super(holder);
    }
}
