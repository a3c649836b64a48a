package com.huawei.hvi.ability.component.log;

import java.util.logging.Level;

/**
 * One queued log record: its level and formatted text.
 */
public class LoggerMsgInfo {
    private final Level level;

    private final String message;

    public LoggerMsgInfo(Level level, String message) {
        this.level = level;
        this.message = message;
    }

    public Level getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }
}
