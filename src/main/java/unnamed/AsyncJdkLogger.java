package unnamed;

import android.util.Log;

import com.huawei.hvi.ability.component.log.FileHandlerCallback;
import com.huawei.hvi.ability.component.log.JDKLogger;
import com.huawei.hvi.ability.component.log.LoggerMsgInfo;
import com.huawei.hvi.ability.util.concurrent.ThreadPoolUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public final class AsyncJdkLogger extends JDKLogger {

    /**
     * Bounded at 20000 messages; once it is full, a gets dropped messages instead of blocking.
     */
    private final BlockingQueue<LoggerMsgInfo> messageQueue = new LinkedBlockingQueue<>(
        20000);

    /**
     * Each instance starts its own drain task, which runs until its thread is interrupted.
     */
    public AsyncJdkLogger(final Config config, final FileHandlerCallback fileHandlerCallback) {
        super(config, fileHandlerCallback);

        // open the thread to loop output log.
        ThreadPoolUtil.submit(new LogDrainTask());
    }

    @Override
    public void log(int level, String tag, String msg) {
        if (!isLoggable()) {
            return;
        }

        Level loggerLevel = levelMap.get(level);
        if (loggerLevel == null) {
            return;
        }

        // combine the tag|msg to a message
        LoggerMsgInfo tmpMessage = new LoggerMsgInfo(loggerLevel, "[" + tag + "] " + msg);

        try {
            // if the queue is full, ignore log.
            if (!messageQueue.offer(tmpMessage, 0, TimeUnit.MILLISECONDS)) {
                android.util.Log.w("SDKLogger", "logp, The msgQueue is full, "
                    + "ignore log:" + tmpMessage.getMessage());
                return;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            android.util.Log.w("SDKLogger", "logp(), put msg to logMsgQueue has exception: \n"
                   + android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * Log task, in order to consume MsgInfo
     */
    final class LogDrainTask implements Runnable {
        private LogDrainTask() {
        }

        /**
         * Takes messages from the queue and logs them until the thread is interrupted.
         */
        private void drainQueue() throws InterruptedException {
            while (!Thread.currentThread().isInterrupted()) {
                // take blocks while the queue is empty; an interrupt during the wait ends the loop
                // through InterruptedException.
                LoggerMsgInfo logMsgInfo = messageQueue.take();
                logger.log(logMsgInfo.getLevel(), logMsgInfo.getMessage());
            }
        }

        @Override
        public void run() {
            try {
                // Any exit, including a RuntimeException from logger.log, stops draining for good;
                // later messages only fill the queue.
                drainQueue();
            } catch (InterruptedException e) {
                android.util.Log.e("SDKLogger", Thread.currentThread().toString()
                        + " InterruptedException:\n" + android.util.Log.getStackTraceString(e));
            } catch (RuntimeException e) {
                // catch RuntimeException and not forward
                android.util.Log.e("SDKLogger", Thread.currentThread().toString()
                        + " RuntimeException:\n" + android.util.Log.getStackTraceString(e));
            } finally {
                android.util.Log.v("SDKLogger", "Log Task Thread is terminated.");
            }
        }
    }
}
