package com.huawei.hvi.ability.component.log;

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
