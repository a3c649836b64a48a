/*
 * Stand-in for the hvi SDK's crash extension callback (com.huawei.hvi.ability.component.log.custom
 * .GetCrashExtInfoCallback).
 */

package com.huawei.hvi.ability.component.log.custom;

/**
 * Adds app-specific text to a crash report.
 */
public interface GetCrashExtInfoCallback {
    String getCrashExtInfo(Throwable throwable);
}
