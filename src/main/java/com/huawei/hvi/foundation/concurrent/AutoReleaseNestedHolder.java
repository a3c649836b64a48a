package com.huawei.hvi.foundation.concurrent;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the auto-release tasks deposited in it. Queues hold those tasks only weakly, so a task
 * lives as long as its holder keeps it; release lets them all go.
 */
public class AutoReleaseNestedHolder {
    private final List<Object> deposits = new ArrayList<>();

    public synchronized void deposit(Object task) {
        if (task != null) {
            deposits.add(task);
        }
    }

    public synchronized int size() {
        return deposits.size();
    }

    public synchronized void release() {
        deposits.clear();
    }
}
