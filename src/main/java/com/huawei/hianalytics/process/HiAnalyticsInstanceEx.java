/*
 * Marker interface that extends HiAnalyticsInstance and declares no members.
 */
package com.huawei.hianalytics.process;

public interface HiAnalyticsInstanceEx extends HiAnalyticsInstance {
}
