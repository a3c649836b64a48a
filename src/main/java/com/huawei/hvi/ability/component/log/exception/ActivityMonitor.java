/*
 * Records a short rolling history of Activity lifecycle events and tracks destroyed Activities so
 * crash reports can include them. init registers lifecycle callbacks on the Application. Create,
 * start, resume, pause and stop events go through addMessage into a bounded queue of
 * ActivityRecord entries, while destroy events only put the Activity into a weak map.
 * getActivityMessage and getDestroyedActivity read that shared static state and turn it into
 * strings. Nothing is recorded until init has been called with a context whose application context
 * is an Application.
 */
package com.huawei.hvi.ability.component.log.exception;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.ArrayUtils;
import com.huawei.hvi.ability.util.TimeUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Monitor Activity`s lifecycle.
 */
public class ActivityMonitor {

    private static final String TAG = "ActivityMonitor";

    /**
     * The queue is trimmed as soon as its size reaches this value, so after each add it holds at
     * most 9 records.
     */
    private static final int MAX_MESSAGE_SIZE = 10;

    /**
     * Used only inside addMessage and getActivityMessage, which are synchronized static methods
     * and so share the class lock.
     */
    private static final Queue<ActivityRecord> ACTIVITY_MESSAGES = new ArrayDeque<>();

    /**
     * Keys are held weakly, so an entry disappears once its Activity is garbage collected; entries
     * still present are Activities that were destroyed but not yet collected. Values are always
     * null; only the keys matter.
     */
    static final WeakHashMap<Activity, Object> DESTROYED_ACTIVITY = new WeakHashMap<>();

    private ActivityMonitor() {
    }

    static class ActivityRecord {
        private final String activityInfo;

        private final String message;

        private final String time;

        ActivityRecord(Activity activity, String message) {
            activityInfo = describeActivity(activity);
            this.message = message;
            // The time is taken when the record is built, as text in the HH:mm:ss pattern, so
            // records carry no date.
            this.time = TimeUtils.getCurrentTime("HH:mm:ss");
        }

        @Override
        public String toString() {
            // Produces text such as "MainActivity@1b2c3d|Resume|10:15:42", joining the Activity
            // description, event name and capture time.
            return activityInfo + "|" + message + "|" + time;
        }

        private String describeActivity(Activity activity) {
            // Activities that implement IMonitor append their own getMonitorString text after the
            // default class-and-hash description.
            if (activity instanceof IMonitor) {
                return getDefaultString(activity) + "@" + ((IMonitor) activity).getMonitorString();
            }
            return getDefaultString(activity);
        }
    }

    /**
     * Monitor interface.
     */
    public interface IMonitor {
        /**
         * Get the description of the activity.
         *
         * @return activity description
         */
        String getMonitorString();
    }

    /**
     * Initialize the Application.ActivityLifecycleCallbacks.
     *
     * @param context context
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        // If the application context is not an Application, no callbacks are registered and the
        // method returns silently. Each successful call registers a further callback object, so
        // repeated calls record every event once per registration.
        if (applicationContext instanceof Application) {
            ((Application) applicationContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    addMessage(activity, "Create");
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    addMessage(activity, "Start");
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    addMessage(activity, "Resume");
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    addMessage(activity, "Pause");
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    addMessage(activity, "Stop");
                }

                // Saving instance state is not recorded.
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Destroyed Activities are not added to the message queue; they go only into
                    // the weak map read by getDestroyedActivity.
                    DESTROYED_ACTIVITY.put(activity, null);
                }
            });
        }
    }

    private static String getDefaultString(Activity activity) {
        // Simple class name plus hexadecimal hashCode, so two instances of the same Activity class
        // can be told apart.
        return activity.getClass().getSimpleName() + "@" + Integer.toHexString(activity.hashCode());
    }

    static synchronized void addMessage(Activity activity, String message) {
        // The record is added before trimming: with 9 records queued, the 10th add makes the size
        // 10, so the oldest record is polled and logged at debug level, leaving 9.
        ACTIVITY_MESSAGES.add(new ActivityRecord(activity, message));
        if (ACTIVITY_MESSAGES.size() >= MAX_MESSAGE_SIZE) {
            Logger.d(TAG, "old message: " + ACTIVITY_MESSAGES.poll());
        }
    }

    /**
     * Get Activity Lifecycle Information.
     *
     * @return activity Lifecycle information
     */
    public static synchronized String getActivityMessage() {
        // Copies the queue into a list under the class lock, giving a bracketed, comma-separated
        // list of record strings.
        return new ArrayList<>(ACTIVITY_MESSAGES).toString();
    }

    /**
     * Get the destroyed activities that has been weakly referenced but has not been recycled.
     *
     * @return destroyed activities
     */
    public static String getDestroyedActivity() {
        Set<Activity> activities = DESTROYED_ACTIVITY.keySet();
        // The key set is copied into a list first, so the loop works on a snapshot rather than the
        // live weak map view.
        List<Activity> activityList = new ArrayList<>(activities);
        List<String> activityStrings = new ArrayList<>(ArrayUtils.getListSize(activityList));
        for (Activity activity : activityList) {
            if (activity != null) {
                activityStrings.add(getDefaultString(activity));
            }
        }
        return activityStrings.toString();
    }
}
