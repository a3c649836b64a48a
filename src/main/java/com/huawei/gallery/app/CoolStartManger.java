/*
 * Keeps named startup tasks in fixed lists keyed by integer ids and runs a chosen list on a new
 * background thread, optionally followed after a wait by a second list. addTask appends to a list
 * and startTask reads it, so tasks registered for an id run only if they are added before that
 * thread iterates the list. Any id without a list maps to a fresh empty list, so tasks added under
 * it are dropped and starting it runs nothing. The class also posts runnables to the main thread
 * and reports uptime elapsed since the class was initialized.
 */
package com.huawei.gallery.app;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class CoolStartManger {
    /**
     * Read once at class initialization; uptimeMillis stops during deep sleep, so the reported
     * cost excludes time spent asleep.
     */
    private static final long COOL_START_TIME = SystemClock.uptimeMillis();

    private static final String TAG = LogTags.getAppTag(CoolStartManger.class.getSimpleName());

    // do task frist previous
    public static final int FIRST_PREVIOUS_TASKS = 10;

    // do task first later
    public static final int FIRST_LATER_TASKS = 11;

    // do task second previous
    public static final int SECOND_PREVIOUS_TASKS = 12;

    // do task second later
    public static final int SECOND_LATER_TASKS = 13;

    // do task in third
    public static final int THIRD_TASKS = 14;

    // first task delay time is 1000ms
    public static final long FIRST_TASK_DELAY = 1000;

    // second task delay time is 1000ms
    public static final long SECOND_TASK_DELAY = 1000;

    // invalid task id
    private static final int INVALID_TASK_ID = -1000;

    // user customize preload task
    public static final int CUSTOM_TASK_0 = -1;

    // user customize preload task
    public static final int CUSTOM_TASK_1 = -2;

    // preload task
    public static final int PRELOAD_TASK_0 = 0;

    public static final int PRELOAD_TASK_1 = 1;

    public static final int PRELOAD_TASK_2 = 2;

    // user customize preload task
    public static final int CUSTOM_TASK_2 = -3;

    public static final int CUSTOM_TASK_3 = -4;

    // frist previous task list
    private List<CoolStartTask> mFirstPreviousTaskList = new ArrayList<>();

    // frist later task list
    private List<CoolStartTask> mFirstLaterTaskList = new ArrayList<>();

    // second task list
    private List<CoolStartTask> mSecondPreviousTaskList = new ArrayList<>();

    // second task list
    private List<CoolStartTask> mSecondLaterTaskList = new ArrayList<>();

    // third task
    private List<CoolStartTask> mThirdTaskList = new ArrayList<>();

    // preload task0
    private List<CoolStartTask> mPreloadTaskList0 = new ArrayList<>();

    // preload task1
    private List<CoolStartTask> mPreloadTaskList1 = new ArrayList<>();

    // preload task2
    private List<CoolStartTask> mPreloadTaskList2 = new ArrayList<>();

    // custom task0
    private List<CoolStartTask> mCustomTaskList0 = new ArrayList<>();

    // custom task1
    private List<CoolStartTask> mCustomTaskList1 = new ArrayList<>();

    // custom task2
    private List<CoolStartTask> mCustomTaskList2 = new ArrayList<>();

    // custom task3
    private List<CoolStartTask> mCustomTaskList3 = new ArrayList<>();

    /**
     * Bound to the main looper, so runnables posted through startTaskDelayInMain run on the UI
     * thread whatever thread calls it.
     */
    private Handler mHandler;

    public CoolStartManger() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void startTaskDelayInMain(Runnable runnable, long delay) {
        mHandler.postDelayed(runnable, delay);
    }

    /**
     * Wraps the runnable in a CoolStartTask so its name labels a trace section; tasks run in the
     * order they were added, and an empty name or null runnable is logged and ignored.
     */
    public void addTask(int taskId, final String taskName, final Runnable runnable) {
        if (TextUtils.isEmpty(taskName) || runnable == null) {
            GalleryLog.debug(TAG, "runnable is null or task name is empty");
            return;
        }
        CoolStartTask task = new CoolStartTask() {
            @Override
            public String getName() {
                return taskName;
            }

            @Override
            public void run() {
                runnable.run();
            }
        };
        getTaskListById(taskId).add(task);
    }

    /**
     * Runs only the list for taskId; INVALID_TASK_ID resolves to an empty list, so runTask also
     * logs the empty-list error for the absent next list.
     */
    public void startTask(int taskId) {
        startTask(taskId, 0, INVALID_TASK_ID);
    }

    /**
     * Example: startTask(FIRST_PREVIOUS_TASKS, FIRST_TASK_DELAY, FIRST_LATER_TASKS) runs the
     * first-previous list, waits about 1000 ms, then runs the first-later list, all on one thread
     * named "taskId:10". Both lists are looked up on the caller's thread before the new thread
     * starts.
     */
    public void startTask(int taskId, long millis, int nextTaskId) {
        final List<CoolStartTask> taskList = getTaskListById(taskId);
        final List<CoolStartTask> nextTaskList = getTaskListById(nextTaskId);
        Thread thread = new Thread("taskId:" + taskId) {
            @Override
            public void run() {
                runTask(taskList);
                // The wait happens only when a real next id is given and millis is non-zero;
                // otherwise the next list runs at once.
                if (nextTaskId != INVALID_TASK_ID && millis != 0L) {
                    // Waiting requires holding the monitor of the object waited on, which here is
                    // the thread object itself.
                    synchronized (this) {
                        Utils.waitWithoutInterrupt(this, millis);
                    }
                }
                runTask(nextTaskList);
            }
        };
        // A task that throws ends the thread, so the rest of its list and the whole next list are
        // skipped; the handler only logs.
        thread.setUncaughtExceptionHandler((t, e) -> {
            GalleryLog.error(TAG, "uncaughtException in " + t.getName()
                + ", remaining tasks skipped: " + Log.getStackTraceString(e));
            GalleryLog.debug(TAG, "CoolStartManger ClassLoader:"
                + CoolStartManger.class.getClassLoader());
        });
        thread.start();
    }

    private List<CoolStartTask> getTaskListById(int id) {
        List<CoolStartTask> taskList;
        switch (id) {
        case FIRST_PREVIOUS_TASKS:
            taskList = mFirstPreviousTaskList;
            break;
        case FIRST_LATER_TASKS:
            taskList = mFirstLaterTaskList;
            break;
        case SECOND_PREVIOUS_TASKS:
            taskList = mSecondPreviousTaskList;
            break;
        case SECOND_LATER_TASKS:
            taskList = mSecondLaterTaskList;
            break;
        case THIRD_TASKS:
            taskList = mThirdTaskList;
            break;
        case PRELOAD_TASK_0:
            taskList = mPreloadTaskList0;
            break;
        case PRELOAD_TASK_1:
            taskList = mPreloadTaskList1;
            break;
        case PRELOAD_TASK_2:
            taskList = mPreloadTaskList2;
            break;
        case CUSTOM_TASK_0:
            taskList = mCustomTaskList0;
            break;
        case CUSTOM_TASK_1:
            taskList = mCustomTaskList1;
            break;
        case CUSTOM_TASK_2:
            taskList = mCustomTaskList2;
            break;
        case CUSTOM_TASK_3:
            taskList = mCustomTaskList3;
            break;
        // Unknown ids, including INVALID_TASK_ID, get a new list on each call, and that list is
        // never stored.
        default:
            taskList = new ArrayList<>();
            break;
        }
        return taskList;
    }

    /**
     * Runs each task synchronously on the calling thread, each inside a trace section named after
     * the task.
     */
    final void runTask(final List<CoolStartManger.CoolStartTask> taskList) {
        if (ListUtil.isEmpty(taskList)) {
            GalleryLog.error(TAG, "startTask: list is empty");
            return;
        }
        for (CoolStartTask task : taskList) {
            TraceControllerUtils.beginSection(task.getName());
            task.run();
            TraceControllerUtils.endSection();
        }
    }

    public static void reportCoolStartCost() {
        TraceControllerUtils.beginSection("reportCoolStartCost");
        JsonObject json = new JsonObject();
        // Example: class initialized at uptime 5000 ms and this called at 7300 ms gives a cost of
        // 2300.
        long cost = SystemClock.uptimeMillis() - COOL_START_TIME;
        json.addProperty("cost", cost);
        // time elapsed since this class was loaded
        ReportToBigDataUtils.report(723, json.toString());
        TraceControllerUtils.endSection();
    }

    /**
     * getName supplies the trace section label used by runTask.
     */
    public interface CoolStartTask extends Runnable {
        String getName();
    }
}
