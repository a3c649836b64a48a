/*
 * Stand-in for the secure SDK's activity crash handler base (com.huawei.secure.android.common
 * .activity.protect.ExceptionHandler).
 */

package com.huawei.secure.android.common.activity.protect;

/**
 * Told about exceptions caught while protecting activities.
 */
public abstract class ExceptionHandler {
}
