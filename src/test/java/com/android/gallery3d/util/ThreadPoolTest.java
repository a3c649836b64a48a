/*
 * Exercises ThreadPool and JobLimiter with small lambda jobs, using latches to fix the order of
 * events between the test thread and the workers. Some jobs block on a release latch to keep a
 * worker busy. While a worker is held, the tests cancel queued work, count how many jobs run at
 * once, check that a high-priority job is taken before an earlier queued one, and check that a
 * distribute job still runs. awaitQuietly and sleepQuietly bound the jobs' own waits.
 */
package com.android.gallery3d.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The job pool: results, listeners, cancellation and the job limiter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThreadPoolTest {
    /**
     * A (2, 2) pool shared by the tests that do not build their own (1, 1) pool.
     */
    private final ThreadPool mPool = new ThreadPool(2, 2);

    @Test
    public void submittedJobRunsAndTellsItsListener() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // get blocks until the job returns 42. The listener may fire separately from that, so a
        // latch waits for it on its own.
        Future<Integer> future = mPool.submit(jc -> 6 * 7, f -> done.countDown());
        assertEquals(Integer.valueOf(42), future.get());
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(future.isDone());
        assertFalse(future.isCancelled());
    }

    @Test
    public void cancelWakesAWaitingJobThroughItsCancelListener() throws InterruptedException {
        // The job waits on lock until it is cancelled. The cancel listener notifies on the same
        // lock, so the wait ends and the loop sees isCancelled.
        Object lock = new Object();
        CountDownLatch started = new CountDownLatch(1);
        Future<String> future = mPool.submit(jc -> {
            jc.setCancelListener(() -> {
                synchronized (lock) {
                    lock.notifyAll();
                }
            });
            synchronized (lock) {
                // started is counted down while the job holds lock. The cancel listener's
                // synchronized block therefore cannot notify before the job is inside its wait
                // loop, so the notify is never missed.
                started.countDown();
                while (!jc.isCancelled()) {
                    com.android.gallery3d.common.Utils.waitWithoutInterrupt(lock);
                }
            }
            return "stopped";
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        future.cancel();
        // A job that returns after cancel still hands back its value through get, and the future
        // reports itself cancelled.
        assertEquals("stopped", future.get());
        assertTrue(future.isCancelled());
    }

    @Test
    public void jobCancelledBeforeItRunsGivesNoResult() {
        // With a limit of 1, the second job stays in the limiter's queue while the first waits on
        // release.
        JobLimiter limiter = new JobLimiter(mPool, 1);
        CountDownLatch release = new CountDownLatch(1);
        Future<Void> first = limiter.submit(jc -> {
            awaitQuietly(release);
            return null;
        }, null);
        AtomicInteger runs = new AtomicInteger();
        Future<Integer> second = limiter.submit(jc -> runs.incrementAndGet(), null);
        // A job cancelled before it starts is done at once with a null result and never runs. runs
        // is still 0 after the first job finishes.
        second.cancel();
        assertTrue(second.isDone());
        assertNull(second.get());
        release.countDown();
        first.waitDone();
        assertEquals(0, runs.get());
    }

    @Test
    public void jobLimiterRunsNoMoreThanItsLimitAtOnce() {
        JobLimiter limiter = new JobLimiter(mPool, 1);
        AtomicInteger running = new AtomicInteger();
        AtomicInteger maxRunning = new AtomicInteger();
        ThreadPool.Job<Void> job = jc -> {
            // Records the peak number of jobs inside the body at the same time. The 50 ms sleep
            // keeps each job running long enough for any overlap to show.
            maxRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
            sleepQuietly(50);
            running.decrementAndGet();
            return null;
        };
        Future<Void> first = limiter.submit(job, null);
        Future<Void> second = limiter.submit(job, null);
        first.waitDone();
        second.waitDone();
        assertEquals(1, maxRunning.get());
    }

    @Test
    public void failingJobEndsWithoutResult() {
        // A job that throws gives a done future whose get returns null instead of rethrowing the
        // exception.
        Future<Object> future = mPool.submit(jc -> {
            throw new IllegalStateException("broken job");
        });
        assertNull(future.get());
        assertTrue(future.isDone());
    }

    @Test
    public void highPriorityJobOvertakesQueuedJobs() {
        // With the only worker held by blocker, the next two jobs wait in the queue behind it.
        ThreadPool pool = new ThreadPool(1, 1);
        CountDownLatch release = new CountDownLatch(1);
        Future<Void> blocker = pool.submit(jc -> {
            awaitQuietly(release);
            return null;
        });
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        Future<Boolean> normal = pool.submit(jc -> order.add("normal"));
        // needHighPriority returning true lets this job, though submitted after normal, run first
        // once the worker is free.
        Future<Boolean> high = pool.submit(new BaseJob<Boolean>() {
            @Override
            public Boolean run(ThreadPool.JobContext jc) {
                return order.add("high");
            }

            @Override
            public boolean needHighPriority() {
                return true;
            }

            @Override
            public String workContent() {
                return "high";
            }
        });
        release.countDown();
        blocker.waitDone();
        normal.waitDone();
        high.waitDone();
        // The synchronized list records run order across the worker thread and the test thread.
        assertEquals(Arrays.asList("high", "normal"), order);
    }

    @Test
    public void distributeJobRunsWhileThePoolIsBusy() {
        ThreadPool pool = new ThreadPool(1, 1);
        CountDownLatch release = new CountDownLatch(1);
        Future<Void> blocker = pool.submit(jc -> {
            jc.setMode(ThreadPool.MODE_NONE);
            awaitQuietly(release);
            return null;
        });
        // isDistributeJob returning true lets this job finish while blocker still holds the pool's
        // worker, so it is not queued behind blocker.
        Future<String> remote = pool.submit(new BaseJob<String>() {
            @Override
            public String run(ThreadPool.JobContext jc) {
                return "fetched";
            }

            @Override
            public boolean isDistributeJob() {
                return true;
            }

            @Override
            public String workContent() {
                return "remote";
            }
        });
        assertEquals("fetched", remote.get());
        assertFalse(blocker.isDone());
        release.countDown();
        blocker.waitDone();
    }

    /**
     * Waits at most five seconds and restores the interrupt flag, so a job never hangs on a latch
     * that nobody releases.
     */
    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
