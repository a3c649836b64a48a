package com.huawei.hvi.ability.component.log;

/**
 * Told when a log file handler fails to write.
 */
public interface FileHandlerCallback {
    void reportError(String msg, Exception ex, int code);
}
