/*
 * Recognises crashes caused by OutOfMemoryError and reports context that may explain them.
 * canHandle and doHandle both search the throwable's cause chain for an OutOfMemoryError. When its
 * message mentions pthread_create, the report lists running threads; otherwise it lists destroyed
 * Activities still held in memory, as tracked by ActivityMonitor.
 */
package com.huawei.hvi.ability.component.log.exception;

import java.util.Set;

/**
 * OOM Exception Monitor.
 */
public class OOMExceptionMonitor implements IExceptionMonitor {

    private static final String TAG = "OOMExceptionMonitor";

    private static final int MAX_DEPTH = 10;

    private static final String PTHREAD_CREATE = "pthread_create";

    /**
     * Shared by all instances; when set, its message replaces the thread-name list built by
     * getThreads.
     */
    private static IMessageProvider messageProvider;

    @Override
    public boolean canHandle(Throwable throwable) {
        OutOfMemoryError error = getOOMError(throwable);
        return error != null;
    }

    /**
     * Examines at most 10 throwables: the given one and up to 9 causes. An OutOfMemoryError that
     * is the 11th link in the chain, or a chain that loops, ends the search with null.
     */
    private OutOfMemoryError getOOMError(Throwable throwable) {
        Throwable current = throwable;
        int maxDepth = MAX_DEPTH;
        while (current != null && maxDepth > 0) {
            if (current instanceof OutOfMemoryError) {
                return (OutOfMemoryError) current;
            }
            current = current.getCause();
            maxDepth--;
        }
        return null;
    }

    @Override
    public String doHandle(Throwable throwable) {
        OutOfMemoryError outOfMemoryError = getOOMError(throwable);
        if (outOfMemoryError != null) {
            String message = outOfMemoryError.getMessage();
            if (message != null && message.contains(PTHREAD_CREATE)) {
                return getThreads();
            }
        }
        // Also reached when the throwable holds no OutOfMemoryError or the error has a null
        // message.
        return getDestroyedActivity();
    }

    @Override
    public String getName() {
        return TAG;
    }

    private String getDestroyedActivity() {
        return ActivityMonitor.getDestroyedActivity();
    }

    public static void setMessageProvider(IMessageProvider messageProvider) {
        OOMExceptionMonitor.messageProvider = messageProvider;
    }

    private String getThreads() {
        if (messageProvider != null) {
            return messageProvider.getMessage();
        }

        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        StringBuilder builder = new StringBuilder();
        // Set to false after the first name, so a comma goes before every later name, giving text
        // like "main,Signal Catcher" with no trailing comma.
        boolean isOnceThread = true;
        for (Thread thread : threads) {
            if (thread == null) {
                continue;
            }
            if (!isOnceThread) {
                builder.append(",");
            }
            builder.append(thread.getName());
            isOnceThread = false;
        }
        return builder.toString();
    }
}
