/*
 * Declares three offline trigger constants; the trailing semicolon ends the constant list, and no
 * members follow.
 */
package com.huawei.distributed.file;

public enum TriggerType {
    NORMAL_OFFLINE_TRIGGER,
    TIMEOUT_OFFLINE_TRIGGER,
    EXCEPTION_OFFLINE_TRIGGER,
    ;

}
