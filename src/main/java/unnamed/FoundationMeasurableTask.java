/*
 * Times a runnable's wait in a queue and its run, and logs a warning when either passes one
 * second. A submitter calls recordSubmitTime and, optionally, recordQueueNum. runWithScissors then
 * calls measureQueueWaitingTime, run and measureExecutingTime in that order, because the first
 * stores the start stamp that the last subtracts. makeMeasurable brings plain runnables into this
 * scheme by wrapping them.
 */
package unnamed;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.atomic.AtomicLong;

/**
 * <pre>
 *     Measure inspection task
 *     1. Record the queuing time, which can be called based on the submission time;
 *     2. Record the executing time, which can only record the time consumption before and after the official logic. You can add the measurement logic at its internal start position;
 *     3. Records the queue length after submission, which has a certain reference value for positioning jams;
 * </pre>
 */
public abstract class FoundationMeasurableTask implements FoundationMeasurableRunnable {
    private static final String TAG = "ThreadMeasure";

    /**
     * Both thresholds are in milliseconds and are compared with strict greater-than, so a time of
     * exactly 1000 ms is not reported.
     */
    private static long WARNING_WAIT_THRESHOLD = 1000L;
    private static long EXECUTING_THRESHOLD = 1000L;

    private static final AtomicLong RUNNABLE_ID_COUNTER = new AtomicLong(0);

    /**
     * The value -1 marks a value not yet recorded, and the measuring methods test for it before
     * use.
     */
    private long submitTime = -1;
    private long beforeExecTime = -1;
    private int queueWaitNum = -1;
    private boolean measureDisabled = false;

    /**
     * The id is drawn from a counter shared by all instances: the first task gets 0, the next gets
     * 1, and so on.
     */
    private final long runnableId = RUNNABLE_ID_COUNTER.getAndIncrement();

    protected FoundationMeasurableTask() {
    }

    @Override
    public long getId() {
        return runnableId;
    }

    @Override
    public void recordSubmitTime() {
        this.submitTime = System.currentTimeMillis();
    }

    @Override
    public void recordQueueNum(int num) {
        this.queueWaitNum = num;
    }

    /**
     * Stamps the start of execution even when there is no submit time, so measureExecutingTime can
     * still report; only the wait check is skipped then. Example: submitted at 5000 and started at
     * 6200 gives a wait of 1200, which exceeds 1000 and is warned.
     */
    void measureQueueWaitingTime() {
        long nowTime = System.currentTimeMillis();
        beforeExecTime = nowTime;
        if (submitTime == -1) {
            return;
        }

        long wait = nowTime - submitTime;
        if (wait > WARNING_WAIT_THRESHOLD) {
            Thread t = Thread.currentThread();
            Log.w(TAG, "wait too long in queue, id:" + runnableId + ", wait:" + wait + "(ms)" + getQueueWaitLog()
                    + ", tName:" + t.getName() + ", tPry:" + t.getPriority());
        }
    }

    private String getQueueWaitLog() {
        if (queueWaitNum == -1) {
            return "";
        }

        return ", queue:" + queueWaitNum;
    }

    /**
     * Warns when the task ran too long since measureQueueWaitingTime
     */
    void measureExecutingTime() {
        // Without a start stamp no duration exists, so only an info line is written. Runs within
        // the threshold produce no log at all.
        if (beforeExecTime == -1) {
            Log.i(TAG, "not set before exec time, id:" + runnableId);
            return;
        }

        long last = System.currentTimeMillis() - beforeExecTime;
        if (last > EXECUTING_THRESHOLD) {
            Thread t = Thread.currentThread();
            Log.w(TAG, "exec too long time, id:" + runnableId + ", last:" + last + "(ms)" + ", tName:" + t.getName() + ", tPry:" + t.getPriority());
        }
    }

    void disableMeasure() {
        this.measureDisabled = true;
    }

    public void runWithScissors() {
        if (measureDisabled) {
            run();
            return;
        }

        measureQueueWaitingTime();
        run();
        measureExecutingTime();
    }

    public static FoundationMeasurableRunnable makeMeasurable(Runnable task) {
        // An object that already implements the interface is returned as is, keeping its own id
        // and timing.
        if (task instanceof FoundationMeasurableRunnable) {
            return (FoundationMeasurableRunnable) task;
        }

        return FoundationRunnableWrapper.wrap(task);
    }

    static class FoundationRunnableWrapper extends FoundationMeasurableTask {
        private final Runnable inner;

        static FoundationRunnableWrapper wrap(Runnable inner) {
            return new FoundationRunnableWrapper(inner);
        }

        private FoundationRunnableWrapper(Runnable inner) {
            this.inner = inner;
        }

        /**
         * run and runWithScissors share one path, so the wrapper is timed however it is invoked.
         */
        @Override
        public void runWithScissors() {
            executeWrapped();
        }

        @Override
        public void run() {
            executeWrapped();
        }

        private void executeWrapped() {
            // A null inner runnable is logged and skipped, not run.
            if (inner == null) {
                Log.w(TAG, "no inner runnable, id:" + getId());
                return;
            }

            measureQueueWaitingTime();
            inner.run();
            measureExecutingTime();
        }
    }
}
