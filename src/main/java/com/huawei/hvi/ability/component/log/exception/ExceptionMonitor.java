/*
 * Builds the extra JSON text attached to crash reports. getCrashExtInfoCallback starts Activity
 * lifecycle recording and returns a callback that, for a given Throwable, collects the recent
 * Activity messages plus the output of every registered IExceptionMonitor that can handle it. When
 * none can, it falls back to the logger's recent throwables. The monitor list is static and
 * shared, seeded with the OOM and remote-service monitors and extendable through
 * addExceptionMonitor.
 */
package com.huawei.hvi.ability.component.log.exception;

import android.content.Context;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.component.log.custom.GetCrashExtInfoCallback;
import com.huawei.hvi.ability.util.GsonUtils;
import com.huawei.hvi.ability.util.HwJsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * Exception Monitor.
 */
public class ExceptionMonitor {
    private static final List<IExceptionMonitor> EXCEPTION_MONITORS = new ArrayList<>();

    static {
        EXCEPTION_MONITORS.add(new OOMExceptionMonitor());
        EXCEPTION_MONITORS.add(new RemoteServiceExceptionMonitor());
    }

    static class CrashExtInfoCallbackImpl implements GetCrashExtInfoCallback {
        private CrashExtInfoCallbackImpl() {
        }

        @Override
        public String getCrashExtInfo(Throwable throwable) {
            return ExceptionMonitor.getCrashExtInfo(throwable);
        }
    }

    /**
     * The result always has an ActivityMessage entry; each matching monitor adds an entry keyed by
     * its getName, and several monitors may match the same throwable.
     */
    private static String getCrashExtInfo(Throwable throwable) {
        HwJsonObject hwJsonObject = new HwJsonObject();
        hwJsonObject.put("ActivityMessage", ActivityMonitor.getActivityMessage());
        boolean handled = false;
        for (IExceptionMonitor exceptionMonitor : EXCEPTION_MONITORS) {
            if (exceptionMonitor != null && exceptionMonitor.canHandle(throwable)) {
                hwJsonObject.put(exceptionMonitor.getName(), exceptionMonitor.doHandle(throwable));
                handled = true;
            }
        }
        // Only when no monitor matched are the recent throwables from Logger added as "Last
        // Error", one class-name-and-message string each; if that queue is empty the key is left
        // out.
        if (!handled) {
            List<String> throwableMsg = new ArrayList<>();
            Queue<Throwable> throwables = Logger.getCurrentThrowableInfo();
            if (throwables.size() > 0) {
                for (Throwable t : throwables) {
                    if (t != null) {
                        throwableMsg.add(getThrowableMsg(t));
                    }
                }
                hwJsonObject.put("Last Error", throwableMsg);
            }
        }
        return GsonUtils.toJson(hwJsonObject);
    }

    private static String getThrowableMsg(final Throwable throwable) {
        return throwable.getClass().getName() + "\uff1a" + throwable.getMessage();
    }

    public static GetCrashExtInfoCallback getCrashExtInfoCallback(Context context) {
        // Calling this starts lifecycle recording as a side effect, so it has to run before a
        // crash for ActivityMessage to contain anything.
        ActivityMonitor.init(context);
        return new CrashExtInfoCallbackImpl();
    }

    /**
     * Add custom exception monitor.
     *
     * @param exceptionMonitor IExceptionMonitor
     */
    public static void addExceptionMonitor(IExceptionMonitor exceptionMonitor) {
        // Null and monitors already in the list (by equals) are ignored; new monitors are appended
        // and run after the built-in ones.
        if (exceptionMonitor != null && !EXCEPTION_MONITORS.contains(exceptionMonitor)) {
            EXCEPTION_MONITORS.add(exceptionMonitor);
        }
    }
}
