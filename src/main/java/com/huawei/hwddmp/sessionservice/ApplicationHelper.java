/*
 * Detects when this app's process moves between foreground and background and reports each switch
 * to SessionManager. A single static lifecycle callback is registered once per package name
 * through registerForeBackSwitchCallback. On every activity start or stop, it counts the
 * activities that are not stopped. That count comes from reflection over ActivityThread's activity
 * records and each Activity's mStopped flag. A count of exactly one is reported as foreground on a
 * start and as background on a stop; a reflection failure yields zero, so nothing is reported.
 */
package com.huawei.hwddmp.sessionservice;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ApplicationHelper {
    private static final String TAG = "ApplicationHelper";

    /**
     * Shared by every registration; only the start and stop callbacks act, and the rest are empty.
     */
    private static Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Because the next activity can start before the previous one stops (see the note
            // further down), switching between two activities can see a count of two here and
            // report nothing.
            if (getActiveActivityNum() == 1) {
                String pkg = activity.getPackageName();
                Log.i(TAG, "onActivityStarted: switch to foreground " + pkg);
                SessionManager.getInstance().onGroundSwitch(true, pkg);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (getActiveActivityNum() == 1) {
                String pkg = activity.getPackageName();
                Log.i(TAG, "onActivityStopped: switch to background " + pkg);
                SessionManager.getInstance().onGroundSwitch(false, pkg);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Calls the hidden ActivityThread.currentActivityThread() statically, then getApplication() on
     * its result. Any reflection failure or non-Application result gives null, which callers must
     * check.
     */
    public static Application getCurrentApplication() {
        Application app = null;
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Object atObj = atClass.getMethod("currentActivityThread").invoke(null);
            Object appObj = atClass.getMethod("getApplication").invoke(atObj);
            if (appObj instanceof Application) {
                app = (Application) appObj;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "get current application error: " + e.getMessage());
        }

        return app;
    }

    /**
     * Package names whose Application already holds the callbacks; only touched inside the
     * synchronized register method.
     */
    private static Set<String> registerSet = new HashSet<>();
    public static synchronized void registerForeBackSwitchCallback() {
        Application app = getCurrentApplication();
        if (app == null) {
            Log.e(TAG, "registerActivityLifecycleCallback: getCurrentApplication failed");
            return;
        }

        String pkg = app.getPackageName();
        // Repeated calls for the same package stop here, so the callback is never added twice to
        // one Application.
        if (registerSet.contains(pkg)) {
            // already registered
            return;
        }
        app.registerActivityLifecycleCallbacks(callbacks);
        // Recorded only after a successful registration, so an earlier getCurrentApplication
        // failure leaves nothing behind and a later call can retry.
        registerSet.add(pkg);
    }

    /**
     * Reads ActivityThread's private mActivities map. A non-Map value or any reflection failure
     * returns 0, which suppresses both reports.
     */
    static int getActiveActivityNum() {
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Object atObj = atClass.getMethod("currentActivityThread").invoke(null);
            Field f = atClass.getDeclaredField("mActivities");
            f.setAccessible(true);
            Object obj = f.get(atObj);
            if (obj instanceof Map) {
                return getActiveActivityNum((Map<Object, Object>)obj);
            } else {
                Log.e(TAG, "get current thread error: not Map");
                return 0;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException | NoSuchFieldException e) {
            Log.e(TAG, "get current application error: " + e.getMessage());
        }
        return 0;
    }

    /**
     * Counts records whose activity field holds an Activity with mStopped false; for example,
     * three records with one stopped give 2. A record of unexpected shape returns 0 at once, but
     * an exception thrown mid-loop returns the partial count reached so far.
     */
    private static int getActiveActivityNum(final Map<Object, Object> activities) {
        Iterator<Map.Entry<Object, Object>> itor = activities.entrySet().iterator();
        /*
         * Activity Manager calls onStart() of next activity before onStop() of
         * current activity when switch between two activities. So we don't
         * accurately get active activity number.
         */
        int active = 0;
        try {
            for (; itor.hasNext();) {
                Map.Entry<Object, Object> entry = itor.next();
                Object record = entry.getValue();
                // Looked up on the record's runtime class, since getDeclaredField does not search
                // superclasses.
                Field f = record.getClass().getDeclaredField("activity");
                f.setAccessible(true);
                Object activityObj = f.get(record);
                if (activityObj instanceof Activity) {
                    // Looked up on Activity.class rather than the subclass, because mStopped is
                    // declared there and getDeclaredField would not find it on a subclass.
                    Field f2 = Activity.class.getDeclaredField("mStopped");
                    Activity activity = (Activity) activityObj;
                    f2.setAccessible(true);
                    Object obj = f2.get(activity);
                    if (obj instanceof Boolean) {
                        if (!((boolean) obj)) {
                            active++;
                        }
                    } else {
                        Log.e(TAG, "get boolean error: not Boolean");
                        return 0;
                    }
                } else {
                    Log.e(TAG, "get activity error: not Activity");
                    return 0;
                }
            }
        } catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            Log.e(TAG, "get current application error: " + e.getMessage());
        }
        return active;
    }
}
