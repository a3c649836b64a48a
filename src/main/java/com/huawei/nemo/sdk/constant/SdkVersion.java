/*
 * Holds the implementation version from which sync-strategy change notifications are supported.
 */
package com.huawei.nemo.sdk.constant;

public class SdkVersion {
    /**
     * 支持同步策略变化通知的实现版本
     */
    public static final int IMPL_STRATEGY_NOTIFY = 1;
}
