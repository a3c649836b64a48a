package com.huawei.hvi.foundation.concurrent;

/**
 * A posted or submitted task that can still be cancelled.
 */
public interface Cancelable {
    void cancel();

    boolean isCanceled();
}
