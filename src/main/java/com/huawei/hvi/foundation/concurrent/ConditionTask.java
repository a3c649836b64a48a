package com.huawei.hvi.foundation.concurrent;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs onExecute once every registered condition has been matched. The context that the work
 * shares is made on first use. After cancel no condition counts any more and onExecute never
 * runs.
 *
 * @param <ContextType> the shared context
 */
public abstract class ConditionTask<ContextType> {
    private final Set<String> pending = new HashSet<>();

    private ContextType hubContext;

    private boolean canceled = false;

    private boolean executed = false;

    protected abstract ContextType onInstantiateContext();

    protected abstract void onExecute(ContextType context);

    public synchronized ContextType getHubContext() {
        if (hubContext == null) {
            hubContext = onInstantiateContext();
        }
        return hubContext;
    }

    public synchronized void registerCondition(String condition) {
        if (!canceled && !executed) {
            pending.add(condition);
        }
    }

    /**
     * Marks the condition met; the last one runs onExecute on the calling thread.
     */
    public void matchCondition(String condition) {
        synchronized (this) {
            if (canceled || executed || !pending.remove(condition) || !pending.isEmpty()) {
                return;
            }
            executed = true;
        }
        onExecute(getHubContext());
    }

    public synchronized void cancel() {
        canceled = true;
        pending.clear();
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }
}
