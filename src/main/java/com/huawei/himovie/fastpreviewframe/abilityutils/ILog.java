package com.huawei.himovie.fastpreviewframe.abilityutils;

/**
 * Logging sink used by LoggerEx. When installed through setOtherLogUtils, it receives the plain d,
 * i, w and e(tag, message) calls without LoggerEx's tag prefix or level check. The registered file
 * loggers also receive calls through it. For those, the boolean parameter carries the isSyn flag
 * of LoggerEx's overloads, and analyzeReport passes false there for its runtime cross-reference
 * entry.
 */
public interface ILog {
    /**
     * info
     *
     * @param tag  tag
     * @param message  message
     */
    void info(String tag, Object message);

    /**
     * info
     *
     * @param tag  tag
     * @param message  message
     * @param throwable  throwable
     */
    void info(String tag, Object message, Throwable throwable);

    /**
     * info
     *
     * @param tag  tag
     * @param message  message
     * @param isKeyEvent  keyEvent
     */
    void info(String tag, Object message, boolean isKeyEvent);

    /**
     * info
     *
     * @param tag  tag
     * @param message  message
     * @param throwable  throwable
     * @param isKeyEvent  keyEvent
     */
    void info(String tag, Object message, Throwable throwable, boolean isKeyEvent);

    /**
     * error
     *
     * @param tag  tag
     * @param message  message
     */
    void error(String tag, Object message);

    /**
     * error
     *
     * @param tag  tag
     * @param message  message
     * @param throwable  throwable
     */
    void error(String tag, Object message, Throwable throwable);

    /**
     * error
     *
     * @param tag  tag
     * @param message  message
     * @param isKeyEvent  keyEvent
     */
    void error(String tag, Object message, boolean isKeyEvent);

    /**
     * error
     *
     * @param tag  tag
     * @param message  message
     * @param throwable  throwable
     * @param isKeyEvent  keyEvent
     */
    void error(String tag, Object message, Throwable throwable, boolean isKeyEvent);

    /**
     * error
     *
     * @param tag  tag
     * @param throwable  throwable
     */
    void error(String tag, Throwable throwable);

    /**
     * error
     *
     * @param tag  tag
     * @param throwable  throwable
     * @param isKeyEvent  keyEvent
     */
    void error(String tag, Throwable throwable, boolean isKeyEvent);

    /**
     * warn
     *
     * @param tag  tag
     * @param message  message
     */
    void warn(String tag, Object message);

    /**
     * warn
     *
     * @param tag  tag
     * @param message  message
     * @param throwable  throwable
     */
    void warn(String tag, Object message, Throwable throwable);

    /**
     * warn
     *
     * @param tag  tag
     * @param message  message
     * @param isKeyEvent  keyEvent
     */
    void warn(String tag, Object message, boolean isKeyEvent);

    /**
     * warn
     *
     * @param tag  tag
     * @param message  message
     * @param throwable  throwable
     * @param isKeyEvent  keyEvent
     */
    void warn(String tag, Object message, Throwable throwable, boolean isKeyEvent);

    /**
     * warn
     *
     * @param tag  tag
     * @param throwable  throwable
     */
    void warn(String tag, Throwable throwable);

    /**
     * warn
     *
     * @param tag  tag
     * @param throwable  throwable
     * @param isKeyEvent  keyEvent
     */
    void warn(String tag, Throwable throwable, boolean isKeyEvent);

    /**
     * debug
     *
     * @param tag  tag
     * @param message  message
     */
    void debug(String tag, Object message);

    /**
     * debug
     *
     * @param tag  tag
     * @param message  message
     * @param isKeyEvent  keyEvent
     */
    void debug(String tag, Object message, boolean isKeyEvent);
}
