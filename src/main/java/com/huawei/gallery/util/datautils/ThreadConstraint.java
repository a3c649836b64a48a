/*
 * Keeps a per-thread string tag that code can query to tell whether the current thread was marked
 * as constrained.
 */
package com.huawei.gallery.util.datautils;

public class ThreadConstraint {
    private static final ThreadLocal<String> S_LOCAL = new ThreadLocal<String>();
    public static final String ATTRIBUTE_NO_CONSTRAINT_THREAD = "no-constraint-thread";
    public static final String ATTRIBUTE_CONSTRAINT_THREAD = "constraint-thread";

    private ThreadConstraint() {

    }

    public static void set(String thread) {
        if (thread != null) {
            // A null argument is ignored, so the thread keeps any tag it already had.
            S_LOCAL.set(thread);
        }
    }

    public static boolean isConstraintThread() {
        // The match ignores case, and a thread that never called set has a null tag, so the result
        // is false.
        return ATTRIBUTE_CONSTRAINT_THREAD.equalsIgnoreCase(S_LOCAL.get());
    }
}
