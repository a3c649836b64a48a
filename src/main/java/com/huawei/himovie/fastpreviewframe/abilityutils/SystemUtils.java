/*
 * Wraps Android system lookups: typed access to system services, the class name of the top
 * activity in the foremost running task, and whether accelerometer screen rotation is on. The
 * overloads without a context or package delegate to the fuller versions, using the application
 * context from AppContext. isTopActivity builds on getTopActivityName with no package filter.
 */
package com.huawei.himovie.fastpreviewframe.abilityutils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

public final class SystemUtils {
    private static final int INVALID_FLAGS = -1;

    private static final String TAG = "SystemUtils";

    private static final int TOP_RUNNING_TASK = 0;

    private static final int TASKS_MAX_NUM = 1;

    private SystemUtils() {
    }

    /**
     * get system service
     */
    public static <T> T getSysService(String name, Class<T> cls) {
        return getSysService(AppContext.getContext(), name, cls);
    }

    /**
     * get system service
     */
    public static <T> T getSysService(Context context, String name, Class<T> cls) {
        if (TextUtils.isEmpty(name) || cls == null || context == null) {
            return null;
        }
        Object service = context.getSystemService(name);
        // isInstance is false for null, so an absent service or one of another type returns null
        // instead of failing on the cast.
        if (cls.isInstance(service)) {
            return cls.cast(service);
        }
        return null;
    }

    /**
     * get top running activity name
     */
    public static String getTopActivityName() {
        return getTopActivityName(null);
    }

    /**
     * get top running activity name
     */
    public static String getTopActivityName(String packageName) {
        // Every failure path returns this empty string rather than null.
        String activityName = "";
        try {
            Object service = AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (service instanceof ActivityManager) {
                ActivityManager activityManager = (ActivityManager) service;
                // Only the single foremost task is requested, so index 0 is that task.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos =
                        activityManager.getRunningTasks(TASKS_MAX_NUM);
                if (!ArrayUtils.isEmpty(runningTaskInfos)) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(TOP_RUNNING_TASK);
                    ComponentName componentName = runningTaskInfo.topActivity;
                    // When a package is given and the top activity belongs to another package, the
                    // result stays empty.
                    if (componentName != null && isCurrentPackageName(packageName, componentName)) {
                        activityName = componentName.getClassName();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the empty name is returned.
            LoggerEx.e(TAG, "getTopActivityName exception ,", e);
        }
        return activityName;
    }

    private static boolean isCurrentPackageName(String packageName, ComponentName componentName) {
        // A null or empty package matches every component; otherwise package names are compared
        // case-insensitively.
        if (StringUtils.isEmpty(packageName)) {
            return true;
        }
        return componentName.getPackageName().equalsIgnoreCase(packageName);
    }

    /**
     * whether the activity is the top running activity
     */
    public static boolean isTopActivity(Activity activity) {
        if (activity != null) {
            // Compares the fully qualified class name case-insensitively with the top activity of
            // the foremost task, whatever its package.
            return StringUtils.isEqualIgnoreCase(activity.getClass().getName(), getTopActivityName());
        }
        return false;
    }

    /**
     * Is enable the system setting of screen rotation
     *
     * @return true enable;false disable
     */
    public static boolean isEnableAccelerometerRotation() {
        // A missing setting defaults to 0 and counts as disabled; only the value 1 counts as
        // enabled.
        return Settings.System.getInt(AppContext.getContext().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
