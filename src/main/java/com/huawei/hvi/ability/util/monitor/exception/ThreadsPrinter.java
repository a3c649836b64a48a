/*
 * Logs the JVM's live threads, optionally with stack traces, to the MonitorLog folder under the
 * tag Threads-log, either once through printThreads or repeatedly after startPeriodMonitor. The
 * periodic path uses a single-thread executor only to create a daemon Timer, which then calls
 * printThreads at a fixed rate. Both public methods synchronize on the class, so a print never
 * overlaps a start or another print.
 */
package com.huawei.hvi.ability.util.monitor.exception;

import com.huawei.hvi.ability.util.monitor.MonitorLogFactory;
import com.huawei.hvi.ability.component.log.ILog;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 线程打印工具类<br>
 * 打印当前所有线程名
 */
@Deprecated
public class ThreadsPrinter {

    private static final String TAG = "ThreadsPrinter";

    /**
     * Set by the first startPeriodMonitor call and never cleared, so its being non-null doubles as
     * the flag that monitoring has already started.
     */
    private static ExecutorService periodPrintService;

    private static ILog log = MonitorLogFactory.get("Threads-log");

    /**
     * 开启定期监控
     *
     * @param stackInfo     显示堆栈信息
     * @param periodSeconds 间隔时间 millis
     */
    public static synchronized void startPeriodMonitor(final boolean stackInfo,
                                                       final long periodSeconds) {
        // A second call returns here, so only one Timer is ever created even if a different period
        // or stack flag is passed.
        if (periodPrintService != null) {
            return;
        }
        periodPrintService = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "periodPrintService#" + count++);
                return thread;
            }
        });
        Future<?> future = periodPrintService.submit(new Runnable() {
            @Override
            public void run() {
                // A daemon Timer does not keep the JVM alive; it outlives the executor and keeps
                // printing on its own thread.
                Timer timer = new Timer(true);
                // The period goes to Timer as milliseconds with zero initial delay, so
                // periodSeconds = 5000 prints at once and then every five seconds.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        printThreads(stackInfo);
                    }
                }, 0, periodSeconds);
            }
        });
        // shutdown lets the already submitted task run to completion and then ends the executor
        // thread; it does not cancel the Timer that task created.
        periodPrintService.shutdown();
        log.i(TAG, "startPeriodMonitor: " + future);
    }

    static int count = 0;

    /**
     * 打印线程列表
     *
     * @param stackInfo 显示堆栈信息
     */
    public static synchronized void printThreads(boolean stackInfo) {
        // The key set is a snapshot of threads alive at this moment; threads started later appear
        // on the next print.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        log.i(TAG, "---- print thread start " + threads.size() + "---- " + "\n");
        // print thread
        for (Thread thread : threads) {
            if (thread == null) {
                continue;
            }
            // getThreadGroup returns null once a thread has terminated, which can happen between
            // the snapshot and this line, hence the null check in the log message.
            ThreadGroup group = thread.getThreadGroup();
            StringBuilder stackBuilder = null;
            if (stackInfo) {
                stackBuilder = new StringBuilder("Stack: \n");
                // print stack
                StackTraceElement[] elements = thread.getStackTrace();
                if (elements != null) {
                    for (StackTraceElement ele : elements) {
                        if (ele != null) {
                            stackBuilder.append(ele).append("\n");
                        }
                    }
                }
            }
            // One entry per thread: id, name, group name (the text null when there is no group)
            // and, only when stackInfo is set, each stack frame on its own line.
            log.i(TAG,
                    "\t" + thread.getId() + " ThreadName: " + thread.getName() + " ," +
                            "Group: " +
                            (group == null ? null : group.getName())
                            + (stackBuilder == null ? "" : ", " + stackBuilder) + "\n");
        }
        log.i(TAG, "---- print thread end ---- \n");
    }
}
