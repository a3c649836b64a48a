/*
 * Holds the size of one log file and the count of files kept, and is handed to the log writer
 * through the ILogConfig.Config interface. Setters return this so calls can be chained.
 */
package com.huawei.hvi.ability.component.init;

import com.huawei.hvi.ability.component.log.ILogConfig;

/**
 * Size of one log file and how many files are kept; 2 MiB and 4 unless set.
 */
public final class LogSizeConfig implements ILogConfig.Config {
    /**
     * 2 * 1024 * 1024 = 2097152 bytes.
     */
    private static final int DEF_MAX_FILE_SIZE = 2 * 1024 * 1024;

    private static final int DEF_MAX_BACKUP_INDEX = 4;

    private int maxFileSize = DEF_MAX_FILE_SIZE;

    private int maxBackupIndex = DEF_MAX_BACKUP_INDEX;

    private LogSizeConfig() {
    }

    public static LogSizeConfig build() {
        return new LogSizeConfig();
    }

    @Override
    public int getMaxFileSize() {
        return maxFileSize;
    }

    /**
     * The value is stored as given, with no range check.
     */
    public LogSizeConfig setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
        return this;
    }

    @Override
    public int getMaxBackupIndex() {
        return maxBackupIndex;
    }

    /**
     * The value is stored as given, with no range check.
     */
    public LogSizeConfig setMaxBackupIndex(int maxBackupIndex) {
        this.maxBackupIndex = maxBackupIndex;
        return this;
    }
}
