/*
 * Holds the per-file size limit, backup file count and directory used for crash log files, with
 * defaults of 2097152 (2 × 1024 × 1024), 50 and a crash_report folder under the app file
 * directory. The nested Builder changes a single instance in place and returns that instance.
 */
package com.huawei.hvi.ability.component.log;

import com.huawei.hvi.ability.util.AppContext;

public class CrashLogConfig implements ILogConfig.Config {
    private static final int DEF_MAX_BACKUP_INDEX = 50;
    private static final int DEF_MAX_FILE_SIZE = 2097152;
    /**
     * Evaluated once when the class is initialized, so every later instance reuses this string
     * even if the app file directory changes afterwards.
     */
    private static final String DEFAULT_SAVE_PATH = AppContext.getFileDirPath() + "/log/app_log/crash_report/";
    private int maxBackupIndex;
    private int maxFileSize = 2097152;
    private String savePath;

    public CrashLogConfig() {
        this.maxBackupIndex = 50;
        this.savePath = DEFAULT_SAVE_PATH;
    }

    @Override // com.huawei.hvi.ability.component.log.ILogConfig.Config
    public int getMaxFileSize() {
        return this.maxFileSize;
    }

    @Override // com.huawei.hvi.ability.component.log.ILogConfig.Config
    public int getMaxBackupIndex() {
        return this.maxBackupIndex;
    }

    public String getSavePath() {
        return this.savePath;
    }

    public static class Builder {
        /**
         * One config per Builder, created up front with the defaults, so any setter left uncalled
         * keeps its default value.
         */
        private final CrashLogConfig config = new CrashLogConfig();

        /**
         * Returns the same object on every call, so a setter called after this still changes the
         * config already handed out.
         */
        public CrashLogConfig builder() {
            return this.config;
        }

        public Builder setMaxFileSize(int maxFileSize) {
            this.config.maxFileSize = maxFileSize;
            return this;
        }

        public Builder setMaxBackupIndex(int maxBackupIndex) {
            this.config.maxBackupIndex = maxBackupIndex;
            return this;
        }

        public Builder setSavePath(String savePath) {
            this.config.savePath = savePath;
            return this;
        }
    }
}
