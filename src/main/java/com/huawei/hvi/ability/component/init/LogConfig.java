package com.huawei.hvi.ability.component.init;

import com.huawei.hvi.ability.util.AppContext;

/**
 * Where and how much a logger writes: level, directory, tag and file sizes. build gives the app's
 * runtime log, buildThird a log for third-party code.
 */
public final class LogConfig {
    /**
     * Levels, most verbose first; a message is written when the level is at or below its own.
     */
    public static final int LOG_DEBUG = 0;

    public static final int LOG_INFO = 1;

    public static final int LOG_WARN = 2;

    public static final int LOG_ERROR = 3;

    public static final int LOG_OFF = 4;

    private int logLevel = LOG_INFO;

    private String logPath;

    private String logTag;

    private LogSizeConfig thirdLogSize = LogSizeConfig.build();

    private LogConfig() {
    }

    /**
     * The runtime log under files/log/run_log, tag "HVI".
     */
    public static LogConfig build() {
        LogConfig config = new LogConfig();
        config.logPath = AppContext.getFileDirPath() + "/log/run_log";
        config.logTag = "HVI";
        return config;
    }

    /**
     * A third-party log under files/log/third_log, tag "THIRD".
     */
    public static LogConfig buildThird() {
        LogConfig config = new LogConfig();
        config.logPath = AppContext.getFileDirPath() + "/log/third_log";
        config.logTag = "THIRD";
        return config;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public LogConfig setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public String getLogPath() {
        return logPath;
    }

    public LogConfig setLogPath(String logPath) {
        this.logPath = logPath;
        return this;
    }

    public String getLogTag() {
        return logTag;
    }

    public LogConfig setLogTag(String logTag) {
        this.logTag = logTag;
        return this;
    }

    public LogSizeConfig getThirdLogSize() {
        return thirdLogSize;
    }

    public LogConfig setThirdLogSize(LogSizeConfig thirdLogSize) {
        this.thirdLogSize = thirdLogSize;
        return this;
    }
}
