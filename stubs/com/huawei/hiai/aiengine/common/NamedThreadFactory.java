/*
 * Stand-in for the HiAI engine's NamedThreadFactory (com.huawei.hiai.aiengine.common, the maker's
 * SDK): makes threads named after the product and task, numbered.
 */

package com.huawei.hiai.aiengine.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread "product-task-N".
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String prefix;

    private final AtomicInteger count = new AtomicInteger(1);

    public NamedThreadFactory(String productName, String taskName) {
        prefix = productName + "-" + taskName + "-";
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, prefix + count.getAndIncrement());
    }
}
