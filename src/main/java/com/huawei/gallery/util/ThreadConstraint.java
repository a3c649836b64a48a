/*
 * Stores a name in a per-thread slot; a null name leaves the slot unchanged.
 */
package com.huawei.gallery.util;

public class ThreadConstraint {
    private static final ThreadLocal<String> S_LOCAL = new ThreadLocal<String>();

    public static void set(String thread) {
        if (thread != null) {
            S_LOCAL.set(thread);
        }
    }
}
