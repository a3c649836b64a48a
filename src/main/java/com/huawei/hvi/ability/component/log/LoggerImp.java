/*
 * Adapts the foundation layer's ILog onto Logger's static methods, so foundation log calls get the
 * same level filtering, forwarding and file output as the framework's own.
 */
package com.huawei.hvi.ability.component.log;

import com.huawei.hvi.foundation.utils.log.ILog;

/**
 * Lets the foundation layer's Log write through Logger.
 */
public class LoggerImp implements ILog {
    @Override
    public void d(String tag, Object message) {
        Logger.d(tag, message);
    }

    @Override
    public void i(String tag, Object message) {
        Logger.i(tag, message);
    }

    @Override
    public void w(String tag, Object message) {
        Logger.w(tag, message);
    }

    @Override
    public void e(String tag, Object message) {
        Logger.e(tag, message);
    }

    /**
     * Goes through Logger's three-argument e, so the throwable is also kept in the recent
     * throwable queue.
     */
    @Override
    public void e(String tag, String message, Throwable throwable) {
        Logger.e(tag, message, throwable);
    }
}
