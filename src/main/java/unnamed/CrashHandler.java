/*
 * Collects device and application facts once in init, then turns each Throwable passed to
 * handleCrash into a plain-text report written to its own UTF-8 file. uncaughtException calls
 * handleCrash with no tag. handleCrash builds the [DEVICE], [APPLICATION] and [EXCEPTION] sections
 * from the fields init filled. It then prunes old files and writes the new one. Only after that
 * does it pass the crash to the handler that was the JVM default when init ran. Before init runs,
 * those fields are still null and no other handler is called.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.hvi.ability.component.log.CrashLogConfig;
import com.huawei.hvi.ability.component.log.ICrashListener;
import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.component.log.custom.GetCrashExtInfoCallback;
import com.huawei.hvi.ability.component.log.exception.ExceptionMonitor;
import com.huawei.hvi.ability.util.ArrayUtils;
import com.huawei.hvi.ability.util.BuildUtils;
import com.huawei.hvi.ability.util.CloseUtils;
import com.huawei.hvi.ability.util.DeviceInfoUtils;
import com.huawei.hvi.ability.util.FileUtils;
import com.huawei.hvi.ability.util.PackageUtils;
import com.huawei.hvi.ability.util.StringUtils;
import com.huawei.hvi.ability.util.SystemPropertiesInvoke;
import com.huawei.hvi.ability.util.SystemUtils;
import com.huawei.hvi.ability.util.TimeUtils;
import com.huawei.secure.android.common.activity.protect.ActivityProtect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * CrashHandle, This is just uncaught exception handler.
 * <p>
 * {@code init} when app be created
 * 
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Platform line separator; it ends every line of the report.
     */
    private static final String NEWLINE = System.getProperty("line.separator");

    /**
     *  singleton instance
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    /**
     * [DEVICE]
     */
    private String brand;

    /**
     * Printed under the "Model:" label in the [DEVICE] section.
     */
    private String buildMode;

    private String board;

    private String revision;

    private String androidVersion;

    // [END]

    /**
     * [APPLICATION]
     */
    private String cmdLine;

    private String appName;

    private String appVersion;

    /**
     * log file save path
     */
    private String savePath;

    /**
     * Nulls are never stored. add and remove both lock this instance, and init also holds the
     * class lock while adding its listener.
     */
    private ArrayList<ICrashListener> crashListeners;

    /**
     * previous exception handler
     */
    private Thread.UncaughtExceptionHandler nextHandler;

    /**
     * top stack frame
     */
    private String topStackFrame;

    /**
     * callbacks that supply extension info for the crash log
     */
    private List<GetCrashExtInfoCallback> extInfoCallbacks;

    /**
     * Limit on entries kept in savePath: deleteOldLogs prunes until fewer than this remain, so the
     * new report brings the count back up to it.
     */
    private int maxBackupIndex;

    /**
     * Stays 0 until init finishes, so a report made earlier shows the whole boot uptime as
     * "Running Seconds".
     */
    private long startUptime = 0;

    /**
     * constructor
     */
    CrashHandler() {
        crashListeners = new ArrayList<ICrashListener>(2);
    }

    /**
     * get CrashHandler instance
     * 
     * @return CrashHandler object
     */
    public static CrashHandler getInstance() {
        // The constructor is package-private; this returns the single instance created when the
        // class loads.
        return INSTANCE;
    }

    /**
     * init CrashHandler
     * 
     * @param context Context
     * @param config CrashLog config
     * @param customCallback GetCrashExtInfoCallback config custom
     * @param listener ICrashListener custom
     */
    public void init(Context context, CrashLogConfig config,
                     GetCrashExtInfoCallback customCallback, ICrashListener listener) {
        // [DEVICE]
        brand = BuildUtils.getBrand();
        buildMode = DeviceInfoUtils.getBuildMode();
        board = Build.BOARD;
        // Tries the vendor incremental build property first and falls back to the generic one; see
        // getRomVersion.
        revision = getRomVersion();
        androidVersion = Build.VERSION.RELEASE;

        // [APPLICATION]
        cmdLine = getProcessName(context);
        // Joined to file names by plain string concatenation in writeCrashLog and deleteOldLogs,
        // so it needs a trailing path separator for files to land inside the directory.
        savePath = config.getSavePath();
        maxBackupIndex = config.getMaxBackupIndex();
        // Fixed list of two entries, the caller's callback and the ExceptionMonitor one; either
        // may be null, and getExtInfo skips nulls.
        extInfoCallbacks = Arrays.asList(customCallback, ExceptionMonitor.getCrashExtInfoCallback(context));

        // other app info
        PackageInfo packageInfo;
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        // If the lookup fails or throws, appName and appVersion keep their earlier values (null on
        // a first init), and reports print them as "null".
        try {
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
                appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                appVersion = packageInfo.versionName;
            } else {
                // Sends a missing PackageManager into the same catch branch as an unknown package.
                throw new PackageManager.NameNotFoundException("PackageManager is null.");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("CrashException", "NameNotFoundException: " + e.getMessage());
        } catch (RuntimeException e) {
            Logger.e("CrashException", "RuntimeException: " + e.getMessage());
        }

        // add the ICrashListener
        synchronized (CrashHandler.class) {
            // addCrashListener also locks this instance, so this path takes the class lock first
            // and then the instance lock.
            addCrashListener(listener);

            // do ActivityProtect registration
            initActivityProtect(context);
        }

        // The handler in place before, called after each crash is written.
        nextHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Captured last, so "Running Seconds" counts from the end of init.
        startUptime = getUptimeMillis();
    }

    // do ActivityProtect registration
    private void initActivityProtect(Context context){
        // ActivityProtect gets a handler that keeps a reference back to this CrashHandler.
        ActivityProtect.init(context, new ProtectExceptionHandler(this));
    }

    /**
     * add crash listener
     * 
     * @param crashListener ICrashListener custom
     */
    public synchronized void addCrashListener(ICrashListener crashListener) {
        if (crashListener != null) {
            crashListeners.add(crashListener);
        }
    }

    /**
     * remove crash listener
     * 
     * @param crashListener ICrashListener custom
     */
    public synchronized void removeCrashListener(ICrashListener crashListener) {
        crashListeners.remove(crashListener);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.e("ActivityProtect","uncaughtException: debug version only write crash log");
        // A null tag means the report has no "Crash Type" line.
        handleCrash(thread, ex, null);
    }

    /**
     * handle crash log
     * 
     * @param crashThread thread the exception throw from
     * @param throwable execption
     * @param tag tag
     */
    public void handleCrash(Thread crashThread, Throwable throwable, String tag) {
        // NULL do nothing
        if (throwable == null) {
            // A null throwable gives no log, no file and no hand-off to nextHandler.
            return;
        }

        Logger.crash("CrashException",throwable);

        // to write the crash info into file
        long uptime = getUptimeMillis();
        StringBuffer buffer = new StringBuffer();
        // Both sections use one uptime reading, so "Boot Up Seconds" and "Running Seconds"
        // describe the same instant.
        buffer.append(buildDeviceInfo(uptime));
        buffer.append(buildAppInfo(uptime));
        buffer.append("[EXCEPTION]").append(NEWLINE);

        // [Exception section]
        if(null != crashThread){
            // The thread lines are left out when no thread is given.
            buffer.append("Thread ID:").append(crashThread.getId()).append(NEWLINE);
            buffer.append("Thread Name:").append(crashThread.getName()).append(NEWLINE);
        }

        if (!TextUtils.isEmpty(tag)) {
            buffer.append("Crash Type:").append(tag).append(NEWLINE);
        }

        // getMessage may be null, and then the Name line is left out; the Reason line below always
        // appears, since toString includes the class name.
        String exceptionName = throwable.getMessage();
        if (exceptionName != null) {
            buffer.append("Name:").append(exceptionName).append(NEWLINE);
        }

        // Skipped when the joined text is empty, for example when both callbacks are null.
        String extInfo = getExtInfo(throwable);
        if (StringUtils.isNotEmpty(extInfo)) {
            buffer.append("Extension Info:").append(extInfo).append(NEWLINE);
        }

        buffer.append("Reason:").append(throwable.toString()).append(NEWLINE);

        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        if (stackTraceElements.length > 0) {
            // Each frame is numbered from 0, e.g. "Stack 0:com.example.A.run(A.java:10)". Frame 0
            // is also kept in topStackFrame, which each new crash overwrites.
            for (int i = 0; i < stackTraceElements.length; i++) {
                if (0 == i) {
                    topStackFrame = stackTraceElements[0].toString();
                }
                buffer.append("Stack ").append(i).append(":").append(stackTraceElements[i].toString()).append(NEWLINE);
            }
        }
        // Adds the deepest cause's frames after the top-level frames.
        appendCauseStack(throwable, buffer);
        // The file is written before nextHandler runs, because a default handler may end the
        // process.
        writeCrashLog(buffer.toString());

        // call the previous exceptionhandler
        if(null != nextHandler){
            // Passes the crashing thread on unchanged, even when it is null.
            nextHandler.uncaughtException(crashThread, throwable);
        }
        Logger.d("ActivityProtect","uncaughtException end");
    }

    /**
     * Joins the non-null callbacks' results with ';': results "a" and "b" give "a;b", and a null
     * first callback gives just "b". A callback that returns null adds the text "null", as
     * StringBuilder does. Returns null only when extInfoCallbacks has not been set by init.
     */
    private String getExtInfo(Throwable throwable) {
        if (extInfoCallbacks == null) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (GetCrashExtInfoCallback callback : extInfoCallbacks) {
            if (callback == null) {
                continue;
            }

            // The separator goes before every piece except the first, so there is no leading or
            // trailing ';'.
            if (stringBuilder.length() > 0) {
                stringBuilder.append(';');
            }

            stringBuilder.append(callback.getCrashExtInfo(throwable));
        }
        return stringBuilder.toString();
    }


    /**
     * Follows getCause to the end of the chain and prints only that last cause, under a "Caused
     * by:" header, with its own frame numbers starting at 0; causes in between are not written.
     */
    private void appendCauseStack(Throwable currException, StringBuffer buffer) {
        // To find the original throwable that throws the very origin exception.
        Throwable throwable = currException;
        while (null != throwable.getCause()) {
            throwable = throwable.getCause();
        }

        // The same object means the throwable had no cause.
        if (throwable == currException) {
            // no cause stack
            return;
        }

        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        // A root cause with no frames adds nothing, not even the header.
        if (stackTraceElements.length > 0) {
            buffer.append("Caused by:").append(throwable.toString()).append(NEWLINE);
            for (int i = 0; i < stackTraceElements.length; i++) {
                buffer.append("Stack ").append(i).append(":").append(stackTraceElements[i].toString()).append(NEWLINE);
            }
        }
    }

    private String buildDeviceInfo(long uptime) {
     // [DEVICE]
        StringBuilder deviceInfo = new StringBuilder();
        deviceInfo.append("[DEVICE]").append(NEWLINE);
        deviceInfo.append("Brand:").append(brand).append(NEWLINE);
        deviceInfo.append("Model:").append(buildMode).append(NEWLINE);
        deviceInfo.append("Board:").append(board).append(NEWLINE);
        deviceInfo.append("Revision:").append(revision).append(NEWLINE);
        deviceInfo.append("Android Version:").append(androidVersion).append(NEWLINE);

        // A new formatter on each call; Locale.US keeps the digits ASCII whatever the device
        // locale is.
        String systemTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Calendar.getInstance().getTime());
        deviceInfo.append("System Time:").append(systemTime).append(NEWLINE);
        // Seconds with a zero-padded millisecond part: an uptime of 123045 ms gives "123.045", and
        // 7 ms gives "0.007".
        deviceInfo.append("Boot Up Seconds:").append(uptime / 1000).append('.').append(String.format(Locale.US, "%03d", uptime % 1000)).append(NEWLINE);
        deviceInfo.append(NEWLINE);

        return deviceInfo.toString();
    }

    private String buildAppInfo(long uptime) {
        // [APPLICATION]
        StringBuilder appInfo = new StringBuilder();
        appInfo.append("[APPLICATION]").append(NEWLINE);
        appInfo.append("Cmd Line:").append(cmdLine).append(NEWLINE);
        appInfo.append("App Name:").append(appName).append(NEWLINE);
        appInfo.append("App Version:").append(appVersion).append(NEWLINE);
        // Looked up at crash time, unlike the fields filled in init.
        appInfo.append("Top Activity:").append(SystemUtils.getTopActivityName(PackageUtils.getPackageName())).append(NEWLINE);

        // running seconds
        long timeDiff = uptime - getStartUptime();
        // Same format as Boot Up Seconds: startUptime 10000 and uptime 12500 give "2.500".
        appInfo.append("Running Seconds:").append(timeDiff / 1000L).append(".").append(String.format(Locale.US, "%03d", timeDiff % 1000L)).append(NEWLINE);

        appInfo.append(NEWLINE);

        return appInfo.toString();
    }

    private String getRomVersion() {
        // The empty default means the revision is an empty string when neither property is set.
        String version = SystemPropertiesInvoke.getString("ro.huawei.build.version.incremental", "");
        if (TextUtils.isEmpty(version)) {
            version = SystemPropertiesInvoke.getString("ro.build.version.incremental", "");
        }
        return version;
    }

    private long getUptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    private long getStartUptime() {
        return startUptime;
    }

    /*
     * get process name use ActivityManager
     */
    private String getProcessName(Context context) {
        // Looks for this pid among the running processes. Returns "" if the service is not an
        // ActivityManager, the list is null, or no entry matches.
        int pid = android.os.Process.myPid();
        String processName = "";
        Object manager = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager instanceof ActivityManager) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) manager).getRunningAppProcesses();
            if (runningAppProcesses == null) {
                Logger.e("CrashException", "runningAppProcesses is null");
            } else {
                // Walks the list as Object and checks the type again before each cast.
                for (Object process : runningAppProcesses) {
                    if (process instanceof ActivityManager.RunningAppProcessInfo && ((ActivityManager.RunningAppProcessInfo) process).pid == pid) {
                        processName = ((ActivityManager.RunningAppProcessInfo) process).processName;
                        break;
                    }
                }
            }
        }

        return processName;
    }

    /**
     * Writes one report per call to savePath + "crash_yyyyMMdd_HHmmss.log", encoded as UTF-8.
     */
    private void writeCrashLog(String info) {
        // check file path
        if (StringUtils.isEmpty(savePath)) {
            Logger.e("CrashException", "writeCrashLog savePath is empty");
            return;
        }

        File file = new File(savePath);
        // A failed mkdirs only logs a warning; the file open below then fails with
        // FileNotFoundException, which is caught and logged.
        if (!file.exists() && !file.mkdirs()) {
            Logger.w("CrashException", "file dir missing, and cant not creat!");
        }

        // Delete old log files
        deleteOldLogs(file);

        // The date part comes before the time part, so crash file names sort in time order;
        // deleteOldLogs relies on that.
        String logTime = TimeUtils.getCurrentTime("yyyyMMdd");
        String logDate = TimeUtils.getCurrentTime("HHmmss");
        // file name
        String logFileName = savePath + "crash_" + logTime + "_" + logDate + ".log";
        File logFile = new File(logFileName);

        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outStreamWriter = null;
        PrintWriter printWriter = null;
        try {
            fileOutputStream = new FileOutputStream(logFile);
            outStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            printWriter = new PrintWriter(outStreamWriter);
            // PrintWriter records write errors instead of throwing them, so a failed write here is
            // not logged.
            printWriter.print(info);
            printWriter.flush();
        } catch (FileNotFoundException e) {
            Logger.e("CrashException", "save file error,file invalid!");
        } catch (UnsupportedEncodingException e) {
            Logger.e("CrashException", "save file error，UnsupportedEncodingException.");
        } finally {
            // closing PrintWriter or OutputStreamWriter can close the underlying
            // FileOutputStream, but depends on the "Impl" everything is safe.
            CloseUtils.close(printWriter);
            CloseUtils.close(outStreamWriter);
            CloseUtils.close(fileOutputStream);
        }
    }

    // Use system sort, sorted by file name
    private void deleteOldLogs(File logPath) {
        // Every entry in the directory counts, not only crash files. Names are sorted as strings,
        // which puts crash_yyyyMMdd_HHmmss.log files oldest first. Entries at the front are
        // deleted until fewer than maxBackupIndex remain: with a limit of 3 and 4 files, 2 are
        // deleted, leaving 2 plus the report about to be written.
        String[] fileNames;
        if (logPath.exists() && logPath.isDirectory()) {
            fileNames = logPath.list();
        } else {
            fileNames = null;
        }

        // check empty
        if (ArrayUtils.isEmpty(fileNames)) {
            return;
        }

        List<String> files = new ArrayList<String>();
        for (String fileName : fileNames) {
            files.add(savePath + fileName);
        }

        // sort
        Collections.sort(files);
        // delete old log
        while (files.size() >= maxBackupIndex) {
            FileUtils.deleteFile(files.get(0));
            files.remove(0);
        }
    }

}
