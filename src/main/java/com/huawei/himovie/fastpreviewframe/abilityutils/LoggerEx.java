package com.huawei.himovie.fastpreviewframe.abilityutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.net.SocketTimeoutException;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.jar.JarException;

/**
 * Tool class for logging
 */
public final class LoggerEx {
    /**
     * debug log
     */
    public static final int LOG_DEBUG = 0;

    /**
     * info log
     */
    public static final int LOG_INFO = 1;

    /**
     * warn log
     */
    public static final int LOG_WARN = 2;

    /**
     * error log
     */
    public static final int LOG_ERROR = 3;

    /**
     * log off
     */
    public static final int LOG_OFF = 4;

    /**
     * default log tag
     */
    public static final String TAG = "HVI";

    /**
     * HEALTH log tag prefix
     */
    public static final String HLTH_TAG_PREFIX = "HLTH";

    /**
     * STANDARD log tag prefix
     */
    public static final String STAN_TAG_PREFIX = "STAN";

    /**
     * tag for Third-party lib
     */
    public static final String THIRD_TAG = "THIRD";

    /**
     * The max index of log files(runtime).
     */
    private static final int MAX_INDEX_RUNTIME = 4;

    /**
     * The file size of log files.
     */
    private static final int MAX_FILE_SIZE = 2 * 1024 * 1024;

    /**
     * The file size of log files(debug).
     */
    private static final int MAX_FILE_SIZE_DEBUG = 4 * 1024 * 1024;

    /**
     * The max index of log files(debug).
     */
    private static final int MAX_INDEX_RUNTIME_DEBUG = 10;

    /**
     * The backup log files
     */
    private static final int MAX_INDEX_CRASH = 2;

    /**
     * The current throwable info arrays size
     */
    private static final int MAX_CURRENT_THROWABLE_SIZE = 20;

    /**
     * The file separator
     */
    private static final String FILE_SEPARATOR = "/";

    /**
     * Holds the app files directory path after a successful init. It stays empty otherwise.
     */
    private static String root = "";

    /**
     * init must set this before computing runtime, because getWorkspacePath starts from it.
     */
    private static String workspace = "";

    /**
     * Score runtime log name.
     */
    private static String runtime = "";

    /**
     * Health score log name.
     */
    private static String health;

    /**
     * crash log name.
     */
    private static String crashLogFile;

    /**
     * the default log tag.
     */
    private static String logTag = TAG;

    /**
     * current throwable info queue.
     */
    private static final Queue<Throwable> CURRENT_THROWABLE_INFO = new ConcurrentLinkedQueue<>();

    /**
     * Loggers keyed by log file path.
     */
    private static Map<String, ILog> logs = new HashMap<>();

    /**
     * log collector.
     */
    private static ILogCollect iLogCollect;

    /**
     * other logUtil.
     */
    private static ILog otherLogUtils;

    /**
     * log level
     */
    private static int mLogLevel = LOG_OFF;

    /**
     * third-party log level
     */
    private static int thirdLogLevel = LOG_OFF;

    /**
     * Log utility class constructor.
     */
    private LoggerEx() {
    }

    /**
     * Log module background initialization.
     *
     * @param level the log level
     * @param context context
     */
    public static void init(int level, Context context) {
        // Without a context that has a files directory, no logger is registered and the level
        // stays LOG_OFF. All level-gated methods then do nothing. Calling init again replaces the
        // runtime entry.
        if (context != null && context.getFilesDir() != null) {
            root = context.getFilesDir().getPath();
            Log.i(TAG, "level " + level);
            workspace = root + "/log";
            // For a files directory "/data/app/files" this gives
            // "/data/app/files/log/run_log/runtime_{0}.%g.log", which serves as the map key of the
            // runtime logger.
            runtime = getWorkspacePath(false, "run_log", "runtime_{0}.%g.log");
            // The level is applied only on a successful init. Lower values are more verbose, and a
            // method logs when mLogLevel is at or below its own constant.
            mLogLevel = level;

            // The registered logger overrides logp with an empty body and reports process index 0.
            logs.put(runtime, new BaseLogger() {
                @Override
                protected int getProcessIndex() {
                    return 0;
                }

                @Override
                protected void logp(int level, String tag, String msg) {

                }
            });
            // Crash entries go to the same logger, keyed by their own log name.
            crashLogFile = getWorkspacePath(false, "crash_log", "crash_{0}.%g.log");
            logs.put(crashLogFile, logs.get(runtime));
            // Health and stage reports and error codes likewise, under the health log name.
            health = getWorkspacePath(false, "health_log", "health_{0}.%g.log");
            logs.put(health, logs.get(runtime));
        } else {
            Log.e(TAG, "init appContext null!" + level);
        }
    }

    /**
     * Checks whether the DEBUG level is enabled.
     *
     * @return true if the DEBUG level is enabled, otherwise false
     */
    public static boolean isDebuggable() {
        // For example, LOG_INFO (1) fails this check while i, w and e still pass. LOG_OFF (4)
        // blocks every level.
        return mLogLevel <= LOG_DEBUG;
    }

    /**
     * Prints the debugging information.
     *
     * @param tag Specifies the tag of the debug information, used to classify and filter the log information.
     * @param message Specifies the debugging information to be output.
     */
    public static void d(String tag, Object message) {
        // An installed delegate takes precedence. It skips the level check, the logTag prefix, the
        // sensitive-type filter and the collector.
        if (otherLogUtils != null) {
            otherLogUtils.debug(tag, message);
        } else if (mLogLevel <= LOG_DEBUG && logs.get(runtime) != null) {
            logs.get(runtime).debug(logTag + ":" + tag, message);
        }
    }

    /**
     * Prints the prompt information.
     *
     * @param tag Specifies the prompt information tag, used to classify and filter log information.
     * @param message Specifies the prompt information to be output.
     */
    public static void i(String tag, Object message) {
        if (otherLogUtils != null) {
            otherLogUtils.info(tag, message);
        } else if (mLogLevel <= LOG_INFO && logs.get(runtime) != null) {
            logs.get(runtime).info(logTag + ":" + tag, message);
        }
    }

    /**
     * Prints the warning information.
     *
     * @param tag Specifies the warning information tag, used to classify and filter log information.
     * @param message Specifies the warning information to be output.
     */
    public static void w(String tag, Object message) {
        if (otherLogUtils != null) {
            otherLogUtils.warn(tag, message);
        } else if (mLogLevel <= LOG_WARN && logs.get(runtime) != null) {
            logs.get(runtime).warn(logTag + ":" + tag, message);
        }
    }

    /**
     * Prints the error message.
     *
     * @param tag Specifies the error message tag, used to classify and filter log information.
     * @param message Specifies the error message to be output.
     */
    public static void e(String tag, Object message) {
        if (otherLogUtils != null) {
            otherLogUtils.error(tag, message);
        } else if (mLogLevel <= LOG_ERROR && logs.get(runtime) != null) {
            // Sensitive exception types are written as fixed text instead of their content. The
            // early return also keeps them from the collector.
            String exceptionMessage = checkSensitiveException(message);
            if (exceptionMessage != null) {
                logs.get(runtime).error(logTag + ":" + tag, exceptionMessage);
                return;
            }
            logs.get(runtime).error(logTag + ":" + tag, message);
            if (iLogCollect != null) {
                // The collector receives the bare tag without the logTag prefix.
                iLogCollect.logCollect(tag, String.valueOf(message));
            }
        }
    }

    /**
     * error code report
     *
     * @param tag  TAG
     * @param error error
     * @param message message
     */
    public static void errorCode(String tag, int error, Object message) {
        // For example, tag "Net" with error 5 becomes "ErrorCode[5]Net". The entry goes through
        // e() first and is then written to the health logger.
        String errorTag = "ErrorCode[" + error + "]" + tag;
        e(errorTag, message);
        // The health entry is written only if a logger is registered under the current value of
        // health.
        if (mLogLevel <= LOG_ERROR && logs.get(health) != null) {
            String exceptionMessage = checkSensitiveException(message);
            if (exceptionMessage != null) {
                logs.get(health).error(logTag + ":" + errorTag, exceptionMessage);
                return;
            }
            logs.get(health).error(logTag + ":" + errorTag, message);

            if (iLogCollect != null) {
                iLogCollect.logCollect(errorTag, String.valueOf(message));
            }
        }
    }

    /**
     * Prints the error message with a throwable.
     *
     * @param tag Specifies the error message tag, used to classify and filter log information.
     * @param message Specifies the error message to be output.
     * @param throwable Specifies the error information to be output.
     */
    public static void e(String tag, String message, Throwable throwable) {
        // Unlike e(tag, message), this overload never uses the delegate set by setOtherLogUtils.
        if (mLogLevel <= LOG_ERROR && logs.get(runtime) != null) {
            // The throwable is queued before filtering, so sensitive throwables are still retained
            // in memory.
            addCurrentThrowableInfo(throwable);
            String exceptionMessage = checkSensitiveException(throwable);
            if (exceptionMessage != null) {
                // For a sensitive type, the caller's message is kept and the throwable is replaced
                // by fixed text.
                logs.get(runtime).error(logTag + ":" + tag, message + " : " + exceptionMessage);
                return;
            }
            logs.get(runtime).error(logTag + ":" + tag, message, throwable);
            if (iLogCollect != null) {
                iLogCollect.logCollect(tag, message);
            }
        }
    }

    /**
     * Specifies the crash information file.
     *
     * @param tag Specifies the crash information tag, in this case, the caller class name.
     * @param throwable Specifies the crash information to be output.
     */
    public static void crash(String tag, Throwable throwable) {
        // Crash entries go only to the logger registered under crashLogFile. The collector gets
        // the full stack trace as text.
        if (mLogLevel <= LOG_ERROR && logs.get(crashLogFile) != null) {
            String exceptionMessage = checkSensitiveException(throwable);
            if (exceptionMessage != null) {
                logs.get(crashLogFile).error(logTag + ":" + tag, exceptionMessage);
                return;
            }
            logs.get(crashLogFile).error(logTag + ":" + tag, throwable);
            if (iLogCollect != null) {
                iLogCollect.logCollect(tag, Log.getStackTraceString(throwable));
            }
        }
    }

    /**
     * Adds the record information.
     *
     * @param tag Specifies the tag of record information. In this case, the tag is the caller class name.
     * @param message Specifies the record information to be output.
     */
    public static void analyzeHealthReport(String tag, Object message) {
        analyzeReport(HLTH_TAG_PREFIX, tag, message);
    }

    /**
     * Adds the record information.
     *
     * @param tag Specifies the tag of record information. In this case, the tag is the caller class name.
     * @param message Specifies the record information to be output.
     */
    public static void analyzeStageReport(String tag, Object message) {
        analyzeReport(STAN_TAG_PREFIX, tag, message);
    }

    /**
     * Related log level: to record basic operation process and connection information, such as the curTime in the log.
     * Print process: HA log > INFO log > "See" + curTime
     *
     * @param logTagPrefix The tag prefix: [HLTH|STAN]:+tag.
     * @param tag The tag of record information. In this case, the tag is the caller class name.
     * @param message Specifies the record information to be output.
     */
    private static void analyzeReport(String logTagPrefix, String tag, Object message) {
        if (mLogLevel <= LOG_INFO && logs.get(health) != null) {
            @SuppressLint("DefaultLocale") String curTime =
                    String.format(Locale.ENGLISH, "[%d]", System.currentTimeMillis());
            logs.get(health).info(logTagPrefix + ":" + tag, curTime + message);
            logs.get(runtime).info(logTagPrefix + ":" + tag, "See" + curTime, false);
        }
    }

    /**
     * Prints the debugging information in a synchronized manner.
     *
     * @param tag Debugging information tag, which is used to classify and filter log information.
     * @param message Indicates the debugging information that is output.
     * @param isSyn Whether to write log files in synchronization mode
     */
    public static void d(String tag, Object message, boolean isSyn) {
        // The isSyn overloads always write to the runtime logger and ignore the delegate.
        if (mLogLevel <= LOG_DEBUG && logs.get(runtime) != null) {
            logs.get(runtime).debug(logTag + ":" + tag, message, isSyn);
        }
    }

    /**
     * Prints the prompt information in a synchronized manner.
     *
     * @param tag Prompt information tag, which is used to classify and filter log information.
     * @param message Indicates the prompt information that is output.
     * @param isSyn Whether to write log files in synchronization mode
     */
    public static void i(String tag, Object message, boolean isSyn) {
        if (mLogLevel <= LOG_INFO && logs.get(runtime) != null) {
            logs.get(runtime).info(logTag + ":" + tag, message, isSyn);
        }
    }

    /**
     * Prints the warning information in a synchronized manner.
     *
     * @param tag Warning information tag, which is used to classify and filter log information.
     * @param message Warning information tag to be output.
     * @param isSyn Whether to write log files in synchronization mode
     */
    public static void w(String tag, Object message, boolean isSyn) {
        if (mLogLevel <= LOG_WARN && logs.get(runtime) != null) {
            logs.get(runtime).warn(logTag + ":" + tag, message, isSyn);
        }
    }

    /**
     * Prints some error information in a synchronized manner.
     *
     * @param tag Error message tag, which is used to classify and filter log information.
     * @param message Error message that is output.
     * @param isSyn Whether to write log files in synchronization mode
     */
    public static void e(String tag, Object message, boolean isSyn) {
        if (mLogLevel <= LOG_ERROR && logs.get(runtime) != null) {
            String exceptionMessage = checkSensitiveException(message);
            if (exceptionMessage != null) {
                logs.get(runtime).error(logTag + ":" + tag, exceptionMessage, isSyn);
                return;
            }

            logs.get(runtime).error(logTag + ":" + tag, message, isSyn);
            if (iLogCollect != null) {
                iLogCollect.logCollect(tag, String.valueOf(message));
            }
        }
    }

    /**
     * Prints some error information in a synchronized manner.
     *
     * @param tag Error message tag, which is used to classify and filter log information.
     * @param message Error message that is output.
     * @param throwable error message
     * @param isSyn Whether to write log files in synchronization mode
     */
    public static void e(String tag, String message, Throwable throwable, boolean isSyn) {
        if (mLogLevel <= LOG_ERROR && logs.get(runtime) != null) {
            addCurrentThrowableInfo(throwable);
            String exceptionMessage = checkSensitiveException(throwable);
            if (exceptionMessage != null) {
                logs.get(runtime).error(logTag + ":" + tag, exceptionMessage, isSyn);
                return;
            }
            logs.get(runtime).error(logTag + ":" + tag, message, throwable, isSyn);
            if (iLogCollect != null) {
                iLogCollect.logCollect(tag, message);
            }
        }
    }

    /**
     * add current throwable info in the queue.
     *
     * @param throwable current throwable info.
     */
    private static void addCurrentThrowableInfo(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        // At most MAX_CURRENT_THROWABLE_SIZE (20) throwables are kept. Once 20 are present, the
        // oldest is dropped before the new one is added.
        int currentThrowableSize = CURRENT_THROWABLE_INFO.size();
        if (currentThrowableSize >= MAX_CURRENT_THROWABLE_SIZE) {
            CURRENT_THROWABLE_INFO.remove();
        }
        CURRENT_THROWABLE_INFO.add(throwable);
    }

    /**
     * Synchronously outputs crash information to recorded files.
     *
     * @param tag Crash information tag, which is the caller class name.
     * @param throwable Crash information
     * @param isSyn Whether to write log files in synchronization mode
     */
    public static void crash(String tag, Throwable throwable, boolean isSyn) {
        if (mLogLevel <= LOG_ERROR && logs.get(crashLogFile) != null) {
            String exceptionMessage = checkSensitiveException(throwable);
            if (exceptionMessage != null) {
                logs.get(crashLogFile).error(logTag + ":" + tag, exceptionMessage, isSyn);
                return;
            }
            logs.get(crashLogFile).error(logTag + ":" + tag, throwable, isSyn);
            if (iLogCollect != null) {
                iLogCollect.logCollect(tag, Log.getStackTraceString(throwable));
            }
        }
    }

    // Get file path according to the directory, file name and extensions.
    private static String getWorkspacePath(boolean hasSuffix, String... branchs) {
        // Null or empty parts are skipped, and a "/" is inserted only where a part lacks one. For
        // example, workspace "w" with "a" and "/b" gives "w/a/b".
        StringBuilder fullPath = new StringBuilder(workspace);
        final int len = branchs == null ? 0 : branchs.length;
        for (int i = 0; i < len; i++) {
            // filter null strings
            if (TextUtils.isEmpty(branchs[i])) {
                continue;
            }
            // make sure it is the right path split
            if (!branchs[i].startsWith(FILE_SEPARATOR)) {
                fullPath.append(FILE_SEPARATOR);
            }
            fullPath.append(branchs[i]);
        }
        return fullPath.toString();
    }

    /**
     * Check whether the exception type is sensitive. if yes，return exception type to client.
     *
     * @param throwable exception need check.
     * @return exception type to client.
     */
    private static String checkSensitiveException(Object throwable) {
        // instanceof also matches subclasses. A message that is not a Throwable, such as a String,
        // never matches and is logged unchanged.
        if (throwable instanceof FileNotFoundException) {
            return "File is not legal ";
        } else if (throwable instanceof ConcurrentModificationException) {
            return "Illegal operation";
        } else if (throwable instanceof SQLException) {
            return "Sql exception";
        } else if (throwable instanceof MissingResourceException) {
            return "Resource is missing.";
        } else if (throwable instanceof JarException) {
            return "Error occurred while reading or writing a JAR file.";
        } else if (throwable instanceof OutOfMemoryError) {
            return "No more memory could be made available.";
        } else if (throwable instanceof StackOverflowError) {
            return "Stack overflow occurs because an application recurses too deeply.";
        } else if (throwable != null && "java.security.acl.NotOwnerException".equals(throwable.getClass().getName())) {
            return "Modification principal is not the owner of the object.";
        } else if (throwable instanceof BindException) {
            return "Exception occurred while binding a socket to a local address and port.";
        } else if (throwable instanceof SocketTimeoutException) {
            return "Socket timeout exception";
        }
        // Every non-sensitive check emits this debug entry, so at debug level each such error call
        // adds an extra line.
        d(TAG, "for code checkstyle!");
        return null;
    }

    /**
     * The collector is notified only for error and crash entries that were not replaced by
     * sensitive-type text.
     */
    public static void setiLogCollect(ILogCollect iLogCollector) {
        iLogCollect = iLogCollector;
    }

    /**
     * Sets another log utility that takes over d, i, w and e(tag, message).
     *
     * @param logUtil the log utility to delegate to
     */
    public static void setOtherLogUtils(ILog logUtil) {
        // Passing null returns d, i, w and e(tag, message) to the runtime logger. All other
        // methods never use this delegate.
        otherLogUtils = logUtil;
    }

    /**
     * getRootLogWorkspace
     *
     * @return getRootLogWorkspace
     */
    public static String getRootLogWorkspace() {
        // Stays an empty string until init succeeds.
        return workspace;
    }
}
