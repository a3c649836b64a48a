/*
 * Checks the named workers handed out by the factory. allocWorker gives a handle under a name,
 * post queues a task on it and returns a Cancelable, and releaseWorker ends that handle. Each test
 * releases every name it allocated, so the factory is left free for later tests.
 */
package com.huawei.hvi.foundation.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Named worker threads as the player's screen-clip logic uses them: tasks run on the worker, a
 * cancelled task never runs, and a handle of a released worker does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkerThreadFactoryTest {
    @Test
    public void tasksRunOnTheWorkerAndCancelledOnesDoNot() throws InterruptedException {
        WorkerThread worker = WorkerThreadFactory.allocWorker("clip-worker");
        AtomicLong threadId = new AtomicLong();
        AtomicBoolean cancelledRan = new AtomicBoolean();
        CountDownLatch done = new CountDownLatch(1);

        // The first task blocks the worker on this gate, so the next task is still queued when it
        // is cancelled. Without the gate, the cancel could race the worker and the task might
        // already have run.
        CountDownLatch gate = new CountDownLatch(1);
        worker.post(() -> awaitQuietly(gate));
        Cancelable cancelled = worker.post(() -> cancelledRan.set(true));
        cancelled.cancel();
        worker.post(() -> {
            threadId.set(Thread.currentThread().getId());
            done.countDown();
        });
        // Opening the gate lets the worker move past the blocking task, skip the cancelled one and
        // reach the last one, which counts down done.
        gate.countDown();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(cancelled.isCanceled());
        assertFalse(cancelledRan.get());
        // The thread id seen inside the task must equal the handle's id and differ from the test
        // thread's id, which shows the task ran on the worker.
        assertEquals(worker.getThreadId(), threadId.get());
        assertNotEquals(Thread.currentThread().getId(), threadId.get());
        WorkerThreadFactory.releaseWorker("clip-worker");
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Catching the interrupt clears the thread's flag, so it is set again before
            // returning.
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void releasedHandleIsInertWhenTheWorkerIsReused() throws InterruptedException {
        // The first name is released at once and a second name is allocated, so the first handle
        // is stale while the second is live.
        WorkerThread first = WorkerThreadFactory.allocWorker("first-owner");
        WorkerThreadFactory.releaseWorker("first-owner");
        WorkerThread second = WorkerThreadFactory.allocWorker("second-owner");
        AtomicBoolean staleRan = new AtomicBoolean();
        CountDownLatch done = new CountDownLatch(1);

        Cancelable stale = first.post(() -> staleRan.set(true));
        second.post(done::countDown);

        // Waiting for the second owner's task gives the stale post time to run if it were going
        // to. It must not run, and the released handle reports -1 as its thread id.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse(staleRan.get());
        assertEquals(-1, first.getThreadId());
        // Cancelling what a released handle returned is expected to pass without an exception.
        stale.cancel();
        WorkerThreadFactory.releaseWorker("second-owner");
    }
}
