/*
 * Sends tagged messages, given as Android-style numeric priorities, to a java.util.logging Logger
 * that writes to a rotating file. The constructor names the Logger after the config's file
 * pattern, detaches it from parent handlers and installs a file handler. setupHandler first closes
 * any handler already registered for the same pattern in a static map shared by every instance.
 * When the shared worker exists, file writes run on it, and write errors also reach an optional
 * callback. Nothing is written unless the Config is enabled and holds a process index of 0 or
 * more.
 */
package com.huawei.hvi.ability.component.log;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.huawei.hvi.ability.util.StringUtils;
import com.huawei.hvi.ability.util.TimeUtils;
import com.huawei.hvi.ability.util.concurrent.WorkerThread;
import com.huawei.hvi.ability.util.concurrent.WorkerThreadFactory;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import unnamed.BaseLogger;

public class JDKLogger extends BaseLogger {
    /**
     * Keys 3 to 6 are the android.util.Log DEBUG, INFO, WARN and ERROR values; log drops any other
     * priority.
     */
    protected static final SparseArray<Level> levelMap = new SparseArray<>(4);
    /**
     * Shared by all handlers; if allocation yields null, AsyncFileHandler writes on the caller's
     * thread instead.
     */
    protected static WorkerThread worker = WorkerThreadFactory.allocWorker("async-logger");
    /**
     * Static and keyed by file pattern, so a new logger for the same pattern closes the handler of
     * the one before it.
     */
    private static final Map<String, FileHandler> fileHandlers = new HashMap();
    private final Config config;
    private FileHandlerCallback callback;
    public java.util.logging.Logger logger;

    static {
        levelMap.put(3, Level.FINE);
        levelMap.put(4, Level.INFO);
        levelMap.put(5, Level.WARNING);
        levelMap.put(6, Level.SEVERE);
    }

    protected JDKLogger(Config config, FileHandlerCallback callback) {
        this.config = config;
        this.callback = callback;
        // JUL returns the same Logger for the same name, so instances with equal patterns share
        // one Logger.
        this.logger = java.util.logging.Logger.getLogger(config.getFullFileNamePattern());
        // Keeps records away from the root logger's handlers, so they reach only this logger's
        // file.
        this.logger.setUseParentHandlers(false);
        this.logger.setLevel(config.getLevel());
        // Must run after the logger is assigned, because removeFileHandler and addHandler both use
        // it.
        setupHandler();
    }

    @Override // unnamed.BaseLogger
    public void log(int priority, String tag, String logStr) {
        if (!isLoggable()) {
            return;
        }
        // For example, priority 2 (Log.VERBOSE) has no entry, so that message is silently dropped.
        Level level = levelMap.get(priority);
        if (level == null) {
            return;
        }
        // The Logger level filters again, so with level INFO a priority-3 (FINE) message is
        // discarded here.
        this.logger.log(level, "[" + tag + "] " + logStr);
    }

    public void setupHandler() {
        // Done before the loggable check, so calling this on a disabled config still closes and
        // unregisters the old file.
        removeFileHandler(this.config.getFullFileNamePattern());
        if (!isLoggable()) {
            return;
        }
        FileHandler fileHandler = createFileHandler();
        // Null only after an IOException, in which case createFileHandler has already disabled the
        // config.
        if (fileHandler == null) {
            return;
        }
        this.logger.addHandler(fileHandler);
        fileHandlers.put(this.config.getFullFileNamePattern(), fileHandler);
    }

    public Config getConfig() {
        return this.config;
    }

    @Override // unnamed.BaseLogger
    public int getProcessIndex() {
        return this.config.getProcessIndex();
    }

    protected boolean isLoggable() {
        Config config = this.config;
        // A fresh Config starts disabled with index -1, so both setEnable(true) and a non-negative
        // index are needed.
        return config != null && config.isEnable() && this.config.isAffectiveProcessIndex();
    }

    private void removeFileHandler(String pattern) {
        FileHandler fileHandler = fileHandlers.remove(pattern);
        if (fileHandler != null) {
            this.logger.removeHandler(fileHandler);
            // Flushing pushes out buffered records before close releases the file.
            fileHandler.flush();
            fileHandler.close();
        }
    }

    private FileHandler createFileHandler() {
        FileHandler fileHandler = null;
        try {
            String fileName = this.config.getFormatedFullFileName();
            prepareLogDir(fileName);
            // Append mode keeps the existing file content; the size limit and backup count set the
            // rotation.
            fileHandler = new AsyncFileHandler(fileName, this.config.getMaxFileSize(), this.config.getMaxBackupIndex(), true, this.callback);
            fileHandler.setFormatter(new RecordFormatter());
        } catch (IOException e) {
            // Disabling makes isLoggable false, so later log calls return early instead of failing
            // again.
            this.config.enable = false;
            Log.println(6, "JDKLogger", "Error in initializing jdk logger and disabled logger.\n" + Log.getStackTraceString(e));
        }
        return fileHandler;
    }

    // Creates the two directory levels above the log file.
    public static boolean prepareLogDir(String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            return false;
        }
        // For "a/b/c/x.log", pos1 is the last slash and pos2 the slash before it; a slash at index
        // 0 or no slash fails, as in "/x.log".
        int pos1 = pattern.lastIndexOf("/");
        if (pos1 <= 0) {
            return false;
        }
        int pos2 = pattern.lastIndexOf("/", pos1 - 1);
        if (pos2 <= 0) {
            return false;
        }
        // The outer prefix is ensured before the inner one.
        if (!ensureDirectory(StringUtils.cutString(pattern, 0, pos2))) {
            return false;
        }
        return ensureDirectory(StringUtils.cutString(pattern, 0, pos1));
    }

    // A plain file in the way is deleted before the directory is created.
    public static boolean ensureDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // A path that is a regular file and cannot be deleted makes the whole call return false.
        if (dir.isFile() && dir.exists() && !dir.delete()) {
            return false;
        }
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories.
            return dir.mkdirs();
        }
        return true;
    }

    static class AsyncFileHandler extends FileHandler {
        private FileHandlerCallback callback;

        public AsyncFileHandler(String pattern, int limit, int count, boolean append, FileHandlerCallback callback) throws IOException {
            super(pattern, limit, count, append);
            this.callback = callback;
        }

        @Override // java.util.logging.StreamHandler, java.util.logging.Handler
        public void publish(final LogRecord record) {
            if (JDKLogger.worker == null) {
                super.publish(record);
            } else {
                // The record is captured by the Runnable and written later in the worker's posting
                // order.
                JDKLogger.worker.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        // Goes through superPublish because super inside the anonymous Runnable
                        // would refer to Object, not FileHandler.
                        AsyncFileHandler.this.superPublish(record);
                    }
                });
            }
        }

        @Override // java.util.logging.StreamHandler, java.util.logging.Handler
        protected void reportError(String msg, Exception ex, int code) {
            // The inherited ErrorManager handles it first, then the optional callback is told.
            super.reportError(msg, ex, code);
            FileHandlerCallback fileHandlerCallback = this.callback;
            if (fileHandlerCallback != null) {
                fileHandlerCallback.reportError(msg, ex, code);
            }
        }

        private void superPublish(LogRecord record) {
            super.publish(record);
        }
    }

    static class RecordFormatter extends Formatter {
        private static final String lineSeparator = System.getProperty("line.separator");
        private static final Map<Level, String> levelNames = new HashMap();

        static {
            levelNames.put(Level.FINE, "DEBUG");
            levelNames.put(Level.INFO, "INFO");
            levelNames.put(Level.WARNING, "WARN");
            levelNames.put(Level.SEVERE, "ERROR");
        }

        private RecordFormatter() {
        }

        @Override // java.util.logging.Formatter
        public String format(LogRecord record) {
            StringBuilder sb = new StringBuilder();
            sb.append(TimeUtils.formatTimeByUS(record.getMillis(), "yyyy-MM-dd HH:mm:ss.SSS")).append(' ');
            // Any level outside the four mapped ones prints as "null", since the map has no entry
            // for it.
            sb.append(levelNames.get(record.getLevel())).append(": ");
            // Records from log carry no parameters, so the message text passes through unchanged.
            sb.append(formatMessage(record)).append(lineSeparator);
            return sb.toString();
        }
    }

    public static class Config {
        public static final int UNKNOWN_PROCESS = -1;
        private String fullFileNamePattern;
        private Level level;
        private int maxBackupIndex;
        private int maxFileSize;
        /**
         * -1 (UNKNOWN_PROCESS) makes isAffectiveProcessIndex false until a real index is set.
         */
        private int processIndex = -1;
        private boolean enable = false;

        /**
         * Package-private, so instances are only made inside this package.
         */
        Config() {
        }

        public void setFullFileNamePattern(String fullFileNamePattern) {
            this.fullFileNamePattern = fullFileNamePattern;
        }

        public void setLevel(Level level) {
            this.level = level;
        }

        public void setMaxFileSize(int maxFileSize) {
            this.maxFileSize = maxFileSize;
        }

        public void setMaxBackupIndex(int maxBackupIndex) {
            this.maxBackupIndex = maxBackupIndex;
        }

        public String getFullFileNamePattern() {
            return this.fullFileNamePattern;
        }

        public Level getLevel() {
            return this.level;
        }

        public int getMaxFileSize() {
            return this.maxFileSize;
        }

        public int getMaxBackupIndex() {
            return this.maxBackupIndex;
        }

        public boolean isEnable() {
            return this.enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public int getProcessIndex() {
            return this.processIndex;
        }

        public void setProcessIndex(int processIndex) {
            this.processIndex = processIndex;
        }

        public boolean isAffectiveProcessIndex() {
            return this.processIndex > -1;
        }

        public String getFormatedFullFileName() {
            // Substitutes 0 for {0}, e.g. "log/app{0}.log" becomes "log/app0.log"; a malformed
            // brace pattern throws IllegalArgumentException.
            return MessageFormat.format(this.fullFileNamePattern, 0);
        }
    }
}
