package com.huawei.hvi.ability.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * System services and running tasks.
 */
public final class SystemUtils {
    private SystemUtils() {
    }

    /**
     * The named system service as the given type, or null without a context or such a service.
     */
    public static <T> T getSysService(String name, Class<T> clazz) {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        return CastUtils.cast(context.getSystemService(name), clazz);
    }

    /**
     * The class name of the top activity of the app's own task, or "" when there is none.
     */
    public static String getTopActivityName(String packageName) {
        ActivityManager am = getSysService(Context.ACTIVITY_SERVICE, ActivityManager.class);
        if (am == null) {
            return "";
        }
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        for (ActivityManager.AppTask task : tasks) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (info != null && info.topActivity != null && info.topActivity.getPackageName().equals(packageName)) {
                return info.topActivity.getClassName();
            }
        }
        return "";
    }
}
