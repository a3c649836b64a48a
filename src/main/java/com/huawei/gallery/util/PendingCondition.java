/*
 * Tells PendableTask whether tasks must wait for now.
 */
package com.huawei.gallery.util;

public interface PendingCondition {
    boolean shouldPending();
}
