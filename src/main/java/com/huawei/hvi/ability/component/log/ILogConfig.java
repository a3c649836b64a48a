package com.huawei.hvi.ability.component.log;

/**
 * Log file configuration.
 */
public interface ILogConfig {
    /**
     * Size of one log file in bytes and how many files are kept.
     */
    interface Config {
        int getMaxFileSize();

        int getMaxBackupIndex();
    }
}
