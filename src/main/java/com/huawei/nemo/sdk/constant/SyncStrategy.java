/*
 * Two sync-strategy states: 0 allows a sync and 1 blocks it.
 */
package com.huawei.nemo.sdk.constant;

public class SyncStrategy {
    //可以启动同步
    public static final int CAN_SYNC = 0;
    //不可以启动同步
    public static final int CAN_NOT_SYNC = 1;
}
