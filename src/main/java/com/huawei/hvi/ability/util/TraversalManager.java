/*
 * Tracks the app's activities through one Application.ActivityLifecycleCallbacks that init()
 * registers on the application context; nothing is tracked until init() runs. Each callback first
 * notifies the weakly held traversal listeners and then updates shared state. Created and resumed
 * activities go to the end of a static list, so the last element is the top activity, and
 * destroyed activities leave it. Started and stopped callbacks move a started-activity counter
 * whose edges drive foreground and background events to OnTaskListeners. Created and destroyed
 * callbacks compare list sizes to fire task init and destroy events to OnTaskLifeCycleListeners.
 */
package com.huawei.hvi.ability.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.huawei.hvi.ability.component.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 统计Activity数量及当前Activity名称
 */
public final class TraversalManager {
    private static final String TAG = "TraversalManager";

    /**
     * activity进程栈中单个activity时
     */
    private static final int ACTIVITY_COUNT_SINGLE = 1;

    /**
     * Set to true by the first onActivityCreated; nothing in this class sets it back to false.
     */
    public boolean isLukewarmStartLauncher;

    /**
     * 内部类，用于定义TraversalManager单例
     */
    static class SingletonHolder {
        /**
         * The holder class is initialised only when getInstance first reads it, and JVM class
         * initialisation creates this instance exactly once even if several threads race.
         */
        private static TraversalManager instance = new TraversalManager();
    }

    /**
     * 所有Activity所用StacK
     */
    static List<Activity> activities = new ArrayList<>();

    /**
     * 锁trversalList
     */
    private final Object lock = new Object();

    /**
     * OnTraversalListener
     */
    Set<WeakReference<OnTraversalListener>> onTraversalListeners = new HashSet<>();

    /**
     * 活动Activity数量
     */
    int mActivityCount;

    /**
     * A CopyOnWriteArrayList lets each dispatch loop iterate over a snapshot, so a listener that
     * removes itself during switchToForeground or switchToBackground cannot cause a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<OnTaskListener> mTaskListeners = new CopyOnWriteArrayList<>();

    /**
     * Also copy-on-write because onTaskInit and onTaskDestroyed are dispatched without any lock
     * while add and remove may run on other threads.
     */
    private CopyOnWriteArrayList<OnTaskLifeCycleListener> mTaskLifeCycleListeners =
        new CopyOnWriteArrayList<>();

    /**
     * 是否在前台
     */
    private boolean isForeground = true;

    /**
     * Holds the TimeSyncUtils time of the latest switch to background; it stays 0 until the first
     * switch, and setBackgroundTime can overwrite it.
     */
    private long mBackgroundTime = 0;

    /**
     * Starts at 0, so when a process first gets its first activity the pid is only recorded and
     * onTaskInit is not fired; onTaskInit fires on later empty-to-one transitions within the same
     * process.
     */
    private int lastProcessId;

    /**
     * The list size sampled by the in and out helpers; 0 means the task is treated as empty, and
     * this gates both task events.
     */
    private int lastActivityCount;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks =
        new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.i(TAG, "onActivityCreated: " + activity);

                if (ArrayUtils.isNotEmpty(onTraversalListeners)) {
                    // Iterating a copy means a listener may add or remove listeners inside its
                    // callback; references whose listener was collected are skipped but stay in
                    // the set.
                    for (WeakReference<OnTraversalListener> weakRef : copyTraversalListeners()) {
                        OnTraversalListener listener = weakRef.get();
                        if (listener != null) {
                            listener.onActivityIn(activity);
                        }
                    }
                }

                if (!isLukewarmStartLauncher) {
                    isLukewarmStartLauncher = true;
                }

                // Appended only after onActivityIn has run, so a listener calling getTopActivity
                // there still gets the previous activity.
                activities.add(activity);

                // task create
                updateTaskLifeCycleStateWhenActivityIn();
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.i(TAG, "onActivityStarted: " + activity);
                // Passes the new count; updateTaskState compares it with the old count before
                // storing it. Because isForeground starts true, the very first start (0 to 1)
                // fires no foreground event.
                updateTaskState(mActivityCount + 1, activity);

                if (ArrayUtils.isNotEmpty(onTraversalListeners)) {
                    for (WeakReference<OnTraversalListener> weakRef : copyTraversalListeners()) {
                        OnTraversalListener listener = weakRef.get();
                        if (listener != null) {
                            listener.onActivityStart(activity);
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.i(TAG, "onActivityResumed: " + activity);
                if (ArrayUtils.isNotEmpty(onTraversalListeners)) {
                    for (WeakReference<OnTraversalListener> weakRef : copyTraversalListeners()) {
                        OnTraversalListener listener = weakRef.get();
                        if (listener != null) {
                            listener.onActivityResume(activity);
                        }
                    }
                }

                // Moves the resumed activity to the end so it becomes the top: [A, B] with A
                // resumed becomes [B, A]. An activity missing from the list, such as one created
                // before init, is appended here; nothing changes when the list is empty.
                if (getTopActivity() != null && getTopActivity() != activity) {
                    // 将恢复的activity移到栈顶
                    activities.remove(activity);
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.i(TAG, "onActivityPaused: " + activity);
                if (ArrayUtils.isNotEmpty(onTraversalListeners)) {
                    for (WeakReference<OnTraversalListener> weakRef : copyTraversalListeners()) {
                        OnTraversalListener listener = weakRef.get();
                        if (listener != null) {
                            listener.onActivityPaused(activity);
                        }
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.i(TAG, "onActivityStopped: " + activity);
                // A drop from 1 to 0 here is the edge that fires switchToBackground and records
                // the background time.
                updateTaskState(mActivityCount - 1, activity);

                if (ArrayUtils.isNotEmpty(onTraversalListeners)) {
                    for (WeakReference<OnTraversalListener> weakRef : copyTraversalListeners()) {
                        OnTraversalListener listener = weakRef.get();
                        if (listener != null) {
                            listener.onActivityStop(activity);
                        }
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.i(TAG, "onActivityDestroyed: " + activity);
                if (ArrayUtils.isNotEmpty(onTraversalListeners)) {
                    for (WeakReference<OnTraversalListener> weakRef : copyTraversalListeners()) {
                        OnTraversalListener listener = weakRef.get();
                        if (listener != null) {
                            listener.onActivityOut(activity);
                        }
                    }
                }

                Logger.i(TAG, "onActivityDestroyed, activities remove : " + activity);
                // Removed after onActivityOut, so those listeners still find the activity in the
                // list. The task-destroy check that follows needs the list size after this
                // removal.
                activities.remove(activity);

                // task destroy
                updateTaskLifeCycleStateWhenActivityOut();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        };

    private TraversalManager() {

    }

    /**
     * Return true if application is foreground.
     *
     * @return True if application is foreground
     */
    public boolean isForeground() {
        // Starts true and changes only on count edges in updateTaskState, so it can be true while
        // isBackground is also true before any activity has started.
        return isForeground;
    }

    /**
     * Null is ignored, and a listener already present (same object) is not added twice. Only a
     * WeakReference is stored, so the caller must keep its own strong reference or callbacks stop
     * once the listener is collected.
     */
    public void addOnTraversalListener(OnTraversalListener onTraversalListener) {
        if (onTraversalListener == null) {
            Logger.e(TAG, "onTraversalListener is null, skip add");
            return;
        }
        synchronized (lock) {
            for (WeakReference<OnTraversalListener> weakRef : onTraversalListeners) {
                if (onTraversalListener == weakRef.get()) {
                    return;
                }
            }
            onTraversalListeners.add(new WeakReference<>(onTraversalListener));
        }
    }

    /**
     * Removes the first entry whose referent is this same object; matching is by identity, not
     * equals.
     */
    public void removeOnTraversalListener(OnTraversalListener onTraversalListener) {
        synchronized (lock) {
            for (Iterator<WeakReference<OnTraversalListener>> iterator = onTraversalListeners
                    .iterator();
                 iterator.hasNext(); ) {
                WeakReference<OnTraversalListener> wr = iterator.next();
                OnTraversalListener listener = wr.get();
                if (listener == onTraversalListener) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Copied under the lock so the callbacks can iterate without holding it; the result is always
     * a new set, which is empty when there are no listeners.
     */
    final Set<WeakReference<OnTraversalListener>> copyTraversalListeners() {
        synchronized (lock) {
            return ArrayUtils.isNotEmpty(onTraversalListeners) ? new HashSet<>(onTraversalListeners) :
                new HashSet<>();
        }
    }

    /**
     * Synchronised on this, the monitor the foreground and background dispatch loops hold, so
     * adding waits for a dispatch in progress. Null is ignored; adding the same listener twice
     * makes it notified twice.
     */
    public synchronized void addOnTaskListener(OnTaskListener listen) {
        if (listen != null) {
            mTaskListeners.add(listen);
        }
    }

    public synchronized void removeTaskListener(OnTaskListener listen) {
        mTaskListeners.remove(listen);
    }

    /**
     * Null is ignored and duplicates are kept, as with task listeners.
     */
    public synchronized void addOnTaskLifeCycleListener(OnTaskLifeCycleListener listen) {
        if (listen != null) {
            mTaskLifeCycleListeners.add(listen);
        }
    }

    public synchronized void removeTaskLifeCycleListener(OnTaskLifeCycleListener listen) {
        mTaskLifeCycleListeners.remove(listen);
    }

    /**
     * get TraversalManager instance
     *
     * @return TraversalManager instance
     */
    public static TraversalManager getInstance() {
        return TraversalManager.SingletonHolder.instance;
    }

    /**
     * Registers only if AppContext yields an application context that is an Application; otherwise
     * it only logs, and no list, counter or listener is ever updated.
     */
    public void init() {
        Logger.i(TAG, "init");
        Application application = null;
        Context context = AppContext.getContext() != null ? AppContext.getContext()
            .getApplicationContext() : null;
        if (context instanceof Application) {
            application = (Application) context;
        }
        if (application != null) {
            Logger.i(TAG, "register callbacks");
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } else {
            Logger.e(TAG, "init, but application is null");
        }
    }

    /**
     * Acts only while the task is considered empty. Trace: a new process has lastProcessId 0; the
     * first activity makes the size 1 and the pid is stored without a callback. Once every
     * activity is destroyed and a new one is created in the same process, the size is 1 and the
     * pid matches, so onTaskInit fires. While lastActivityCount is non-zero, further creations do
     * not resample it.
     */
    final void updateTaskLifeCycleStateWhenActivityIn() {
        if (lastActivityCount == 0) {
            lastActivityCount = ArrayUtils.getListSize(activities);
            if (ACTIVITY_COUNT_SINGLE == lastActivityCount) {
                Logger.i(TAG, "updateTaskLifeCycleStateWhenActivityIn,lastProcessId:"
                    + lastProcessId + ",Process-myPid:" + Process.myPid());
                if (lastProcessId == Process.myPid()) {
                    for (OnTaskLifeCycleListener listen : mTaskLifeCycleListeners) {
                        listen.onTaskInit();
                    }
                } else {
                    lastProcessId = Process.myPid();
                }
            }
        }
    }

    /**
     * Fires onTaskDestroyed only on the destroy that empties the list. Example: after A and B are
     * created, destroying B samples 1; destroying A samples 0 and fires. Once the count is 0,
     * later calls do nothing.
     */
    final void updateTaskLifeCycleStateWhenActivityOut() {
        if (lastActivityCount != 0) {
            lastActivityCount = ArrayUtils.getListSize(activities);
            if (0 == lastActivityCount) {
                for (OnTaskLifeCycleListener listen : mTaskLifeCycleListeners) {
                    listen.onTaskDestroyed();
                }
            }
        }
    }

    /**
     * 根据Activity回调更新TaskState
     *
     * @param activityCount activity的个数
     * @param activity      activity对象
     */
    final void updateTaskState(int activityCount, Activity activity) {
        Logger.i(TAG,
                "updateTaskState, Last: " + mActivityCount + "|" + isForeground + " ,N: " + activityCount);
        // Only edges produce events: a rise from 0 while in background gives foreground, and a
        // drop to 0 while in foreground gives background. A change such as 2 to 1 only updates the
        // stored count.
        if (mActivityCount == 0 && activityCount > 0 && !isForeground) {
            Logger.i(TAG, "switch to foreground");
            isForeground = true;
            // Holding this monitor keeps addOnTaskListener and removeTaskListener from running
            // during the dispatch.
            synchronized (this) {
                for (OnTaskListener listen : mTaskListeners) {
                    listen.switchToForeground(activity);
                }
            }
        } else if (mActivityCount > 0 && activityCount == 0 && isForeground) {
            Logger.i(TAG, "switch to background");
            isForeground = false;
            mBackgroundTime = TimeSyncUtils.getInstance().getCurrentTime();
            Logger.i(TAG, "switch to background, backgroundTime:" + mBackgroundTime);
            synchronized (this) {
                for (OnTaskListener listen : mTaskListeners) {
                    listen.switchToBackground(activity);
                }
            }
        }
        // Stored after the edge checks because those checks need the previous value.
        mActivityCount = activityCount;
    }

    /**
     * Works on the static list without an instance. An empty list returns true whatever activity
     * is passed; exactly one entry is compared by identity; two or more entries give false.
     */
    public static boolean isOnlyTargetActivityRun(Activity activity) {
        boolean result = false;
        List<Activity> afters = activities;
        if (!ArrayUtils.isEmpty(afters)) {
            if (afters.size() == 1) {
                result = afters.get(0) == activity;
                Logger.i(TAG, "isOnlyTargetActivityRun : " + result);
            } else {
                Logger.i(TAG, "isOnlyTargetActivityRun, afters.size() is not one");
            }
        } else {
            result = true;
            Logger.i(TAG, "isOnlyTargetActivityRun, getAfters is null");
        }
        return result;
    }

    /**
     * 判断是否还有除指定activity外的其他activity在处于运行状态
     *
     * @param activityNames activity名称
     * @return 除指定activity外的其他activity在处于运行状态结果
     */
    public static boolean isThereOtherActivityRunExcept(List<String> activityNames) {
        // An empty activity list gives false, and an empty name list gives true. Otherwise the
        // result is true as soon as one tracked activity's fully qualified class name is not in
        // the list. Example: tracked [MainActivity, PlayerActivity] with names [PlayerActivity]
        // gives true.
        boolean isRun = false;
        List<Activity> afters = activities;
        if (ArrayUtils.isEmpty(afters)) {
            Logger.i(TAG, "isThereOtherActivityRunExcept, activity running is null");
            return isRun;
        }

        if (ArrayUtils.isEmpty(activityNames)) {
            Logger.i(TAG, "activityNames are empty and return true.");
            return true;
        }

        for (Activity o : afters) {
            String actName = o.getClass().getName();
            if (!activityNames.contains(actName)) {
                isRun = true;
                Logger.i(TAG, "activity: " + actName + " not in " + activityNames);
                break;
            }
        }
        return isRun;
    }

    /**
     * 是否处于后台（没有已启动的Activity）
     *
     * @return true为后台
     */
    public boolean isBackground() {
        // Based on the started counter, not the list, so created but stopped activities count as
        // background.
        return mActivityCount == 0;
    }

    /**
     * 获取栈顶Activity
     *
     * @return getTopActivity
     */
    public Activity getTopActivity() {
        // The last element is the most recently created or resumed activity.
        if (ArrayUtils.isEmpty(activities)) {
            return null;
        }

        return activities.get(activities.size() - 1);
    }

    /**
     * 获取当前栈顶非画中画模式的Activity
     *
     * @return context
     */
    public Context getJumpActivityContext() {
        if (ArrayUtils.isEmpty(activities)) {
            return AppContext.getContext();
        }

        // Walks from the top down. Below API 26 (O) picture-in-picture mode cannot be queried, so
        // the top entry is returned. From API 26 on, activities in picture-in-picture mode are
        // skipped, and if every entry is skipped the application context is returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return activity;
            }

            if (activity != null && activity.isInPictureInPictureMode()) {
                continue;
            }

            return activity;
        }

        return AppContext.getContext();
    }

    /**
     * finish() does not change the list during this loop; entries leave it only in
     * onActivityDestroyed.
     */
    public void finishAllActivities() {
        if (ArrayUtils.isEmpty(activities)) {
            return;
        }
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    /**
     * Finish all activities except the specified one
     *
     * @param activityName filter activity name
     */
    public void finishAllActivities(String activityName) {
        // Every activity whose fully qualified class name differs from activityName is finished;
        // all instances of the named class stay.
        if (ArrayUtils.isEmpty(activities)) {
            Logger.w(TAG, "finishAllActivities, activity name empty.");
            return;
        }
        for (Activity activity : activities) {
            if (!StringUtils.isEqual(activity.getClass().getName(), activityName)) {
                activity.finish();
            }
        }
    }

    /**
     * finish指定activity
     *
     * @param activityName activityName
     */
    public void finishActivity(String activityName) {
        // Finishes every instance of the class whose fully qualified name matches; an empty name
        // does nothing.
        if (StringUtils.isEmpty(activityName)) {
            Logger.w(TAG, "finishActivity, activity name empty.");
            return;
        }
        for (Activity activity : activities) {
            if (StringUtils.isEqual(activity.getClass().getName(), activityName)) {
                activity.finish();
            }
        }
    }

    /**
     * 判断当前activity队列中是否有activity存在,不区分前后台
     *
     * @return true为存在，false为不存在
     */
    public boolean isExistentActivity() {
        // Counts created but not yet destroyed activities, whether started or stopped.
        return activities.size() != 0;
    }

    /**
     * 已知若干activity的类名，判断某一批activity是否还存在
     *
     * @param activityList activityList
     * @return result, true 存在该类名的activity
     */
    public boolean isExistentActivity(List<String> activityList) {
        // Counts tracked instances whose class name is in the list and returns true only when that
        // count equals the list size. Example: tracked [A, B, C] with names [A, B] gives 2 == 2,
        // so true; names [A, D] gives 1, so false. Each instance counts, so two instances of A add
        // 2.
        if (ArrayUtils.isEmpty(activities)) {
            return false;
        }
        if (ArrayUtils.isEmpty(activityList)) {
            return false;
        }
        int sum = 0;
        for (Activity activity : activities) {
            if (activityList.contains(activity.getClass().getName())) {
                sum++;
            }
        }
        return sum == activityList.size();
    }

    public long getBackgroundTime() {
        return mBackgroundTime;
    }

    public void setBackgroundTime(long mBackgroundTime) {
        this.mBackgroundTime = mBackgroundTime;
    }

    /**
     * task state listener
     */
    public interface OnTaskListener {
        /**
         * 切换到前台
         *
         * @param after activity
         */
        void switchToForeground(Activity after);

        /**
         * 切换到后台
         *
         * @param after activity
         */
        void switchToBackground(Activity after);
    }

    /**
     * task lifecycle listener
     */
    public interface OnTaskLifeCycleListener {
        /**
         * Task初始化
         */
        void onTaskInit();

        /**
         * Task销毁
         */
        void onTaskDestroyed();
    }

    /**
     * On Traversal Listener
     */
    public interface OnTraversalListener {
        /**
         * activity start
         *
         * @param activity activity
         */
        default void onActivityStart(Activity activity) {

        }

        /**
         * Called before the resumed activity is moved to the top of the list.
         */
        default void onActivityResume(Activity activity) {

        }

        default void onActivityPaused(Activity activity) {

        }

        /**
         * Called after the counter update, so isBackground already reflects this stop.
         */
        default void onActivityStop(Activity activity) {

        }

        /**
         * activity 进入
         *
         * @param activity activity
         */
        default void onActivityIn(Activity activity) {

        }

        /**
         * activity 离开
         *
         * @param activity activity
         */
        default void onActivityOut(Activity activity) {

        }
    }
}
