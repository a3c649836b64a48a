/*
 * Stand-in for the hvi foundation SDK's log sink interface (com.huawei.hvi.foundation.utils.log
 * .ILog).
 */

package com.huawei.hvi.foundation.utils.log;

/**
 * A log sink with debug, info, warning and error levels.
 */
public interface ILog {
    void d(String tag, Object message);

    void i(String tag, Object message);

    void w(String tag, Object message);

    void e(String tag, Object message);

    void e(String tag, String message, Throwable throwable);
}
