/*
 * Every call goes through the level checks in d, i, w and e and then through write. write prints
 * to logcat and also hands the line to the runtime logger when that logger is a JDKLogger. While
 * otherLogUtils is set, d, i, w and e forward to it and skip both the level check and write. Two e
 * calls, crash, and e with a throwable message all feed a bounded queue of recent throwables.
 */
package com.huawei.hvi.ability.component.log;

import android.util.Log;

import com.huawei.hvi.ability.component.init.LogConfig;
import com.huawei.hvi.ability.component.log.custom.GetCrashExtInfoCallback;
import com.huawei.hvi.ability.util.AppContext;

import java.io.File;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import unnamed.AsyncJdkLogger;
import unnamed.CrashHandler;

/**
 * The framework's log: every message goes to logcat and, once initialize has run, to the rotating
 * runtime log files. Another ILog set through setOtherLogUtils takes over instead. The last
 * logged throwables are kept for crash reports.
 */
public final class Logger {
    private static final String TAG = "HVI";

    private static final String HEALTH_TAG_PREFIX = "HLTH";

    /**
     * Once the queue holds 20 throwables, each new one first pushes out the oldest.
     */
    private static final int MAX_CURRENT_THROWABLE_SIZE = 20;

    private static final Queue<Throwable> CURRENT_THROWABLE_INFO = new ConcurrentLinkedQueue<>();

    /**
     * Starts at debug, so before initialize every message reaches logcat.
     */
    private static volatile int logLevel = LogConfig.LOG_DEBUG;

    private static volatile ILog runtimeLogger;

    private static volatile ILog otherLogUtils;

    /**
     * Written only by initialize.
     */
    private static volatile String rootLogWorkspace = "";

    private Logger() {
    }

    /**
     * Starts the runtime log files described by the config.
     */
    public static synchronized void initialize(LogConfig config) {
        logLevel = config.getLogLevel();
        File logDir = new File(config.getLogPath());
        // A log path of "/files/log/run_log" gives "/files/log". A path with no parent, such as
        // "run_log", is kept as it is.
        rootLogWorkspace = logDir.getParent() == null ? config.getLogPath() : logDir.getParent();
        runtimeLogger = new AsyncJdkLogger(createConfig(config), null);
    }

    /**
     * A separate logger writing the files that the config describes.
     */
    public static ILog initializeThird(LogConfig config) {
        return new AsyncJdkLogger(createConfig(config), null);
    }

    /**
     * The file sizes come from thirdLogSize for both the runtime and the third log, so they
     * default to 2 MiB per file with 4 files kept unless set.
     */
    private static JDKLogger.Config createConfig(LogConfig logConfig) {
        JDKLogger.Config config = new JDKLogger.Config();
        config.setFullFileNamePattern(logConfig.getLogPath() + File.separator + logConfig.getLogTag()
            + "{0}.%g.log");
        // FINE lets debug records through the JDK level filter, so level filtering rests on the
        // logLevel checks in d, i, w and e.
        config.setLevel(Level.FINE);
        config.setMaxFileSize(logConfig.getThirdLogSize().getMaxFileSize());
        config.setMaxBackupIndex(logConfig.getThirdLogSize().getMaxBackupIndex());
        config.setProcessIndex(0);
        // Writing is off only for LOG_OFF (4) or above; LOG_ERROR (3) still writes.
        config.setEnable(logConfig.getLogLevel() < LogConfig.LOG_OFF);
        return config;
    }

    public static void initializeCrashHandler(CrashLogConfig config, GetCrashExtInfoCallback callback,
        ICrashListener listener) {
        CrashHandler.getInstance().init(AppContext.getContext(), config, callback, listener);
    }

    public static void addCrashListener(ICrashListener listener) {
        CrashHandler.getInstance().addCrashListener(listener);
    }

    public static void removeCrashListener(ICrashListener listener) {
        CrashHandler.getInstance().removeCrashListener(listener);
    }

    /**
     * Hands d, i, w and e to another log; null gives them back.
     */
    public static void setOtherLogUtils(ILog logUtils) {
        otherLogUtils = logUtils;
    }

    /**
     * True only while the level is LOG_DEBUG (0).
     */
    public static boolean isDebuggable() {
        return logLevel <= LogConfig.LOG_DEBUG;
    }

    /**
     * The directory that holds the log directories; "" before initialize.
     */
    public static String getRootLogWorkspace() {
        return rootLogWorkspace;
    }

    /**
     * The last throwables logged, oldest first.
     */
    public static Queue<Throwable> getCurrentThrowableInfo() {
        return CURRENT_THROWABLE_INFO;
    }

    public static void d(String tag, Object message) {
        // The volatile field is read once, so a concurrent setOtherLogUtils(null) cannot land
        // between the null check and the call.
        ILog other = otherLogUtils;
        if (other != null) {
            other.d(tag, message);
        } else if (logLevel <= LogConfig.LOG_DEBUG) {
            write(Log.DEBUG, tag, String.valueOf(message));
        }
    }

    public static void i(String tag, Object message) {
        ILog other = otherLogUtils;
        if (other != null) {
            other.i(tag, message);
        } else if (logLevel <= LogConfig.LOG_INFO) {
            write(Log.INFO, tag, String.valueOf(message));
        }
    }

    public static void w(String tag, Object message) {
        ILog other = otherLogUtils;
        if (other != null) {
            other.w(tag, message);
        } else if (logLevel <= LogConfig.LOG_WARN) {
            write(Log.WARN, tag, String.valueOf(message));
        }
    }

    /**
     * A throwable given as the message is logged with its stack and kept for crash reports.
     */
    public static void e(String tag, Object message) {
        // The throwable is sent to the three-argument form with an empty message, so it is
        // recorded and its stack trace printed.
        if (message instanceof Throwable) {
            e(tag, "", (Throwable) message);
            return;
        }
        ILog other = otherLogUtils;
        if (other != null) {
            other.e(tag, message);
        } else if (logLevel <= LogConfig.LOG_ERROR) {
            write(Log.ERROR, tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        // Recorded before the forward and the level check, so it is kept even when the line itself
        // is dropped.
        addCurrentThrowableInfo(throwable);
        ILog other = otherLogUtils;
        if (other != null) {
            other.e(tag, message, throwable);
        } else if (logLevel <= LogConfig.LOG_ERROR) {
            write(Log.ERROR, tag, message + "\n" + Log.getStackTraceString(throwable));
        }
    }

    /**
     * A crash, always written.
     */
    public static void crash(String tag, Throwable throwable) {
        // Skips both the level check and otherLogUtils.
        addCurrentThrowableInfo(throwable);
        write(Log.ERROR, tag, "crash: " + Log.getStackTraceString(throwable));
    }

    /**
     * A health record: an info line with the time, tagged HLTH.
     */
    public static void analyzeHealthReport(String tag, Object message) {
        // Gated only by the level; otherLogUtils is not consulted. Tag "Play" is written as
        // "HVI:HLTH:Play" with the message prefixed by "[<current millis>]".
        if (logLevel <= LogConfig.LOG_INFO) {
            write(Log.INFO, HEALTH_TAG_PREFIX + ":" + tag,
                String.format(Locale.ENGLISH, "[%d]", System.currentTimeMillis()) + message);
        }
    }

    private static void write(int priority, String tag, String message) {
        // Every line is prefixed, so tag "Player" appears as "HVI:Player".
        String fullTag = TAG + ":" + tag;
        Log.println(priority, fullTag, message);
        ILog logger = runtimeLogger;
        if (logger instanceof JDKLogger) {
            ((JDKLogger) logger).log(priority, fullTag, message);
        }
    }

    /**
     * A null throwable is ignored.
     */
    private static void addCurrentThrowableInfo(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        // Polls until the queue has room for one more, keeping at most 20 entries.
        while (CURRENT_THROWABLE_INFO.size() >= MAX_CURRENT_THROWABLE_SIZE) {
            CURRENT_THROWABLE_INFO.poll();
        }
        CURRENT_THROWABLE_INFO.add(throwable);
    }
}
