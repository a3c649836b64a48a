/*
 * Creates a task group with its own executor and a limit of two live tasks, then holds two tasks
 * on a latch to fill it. It checks that a third task is refused, that each end callback is handed
 * the task that ended, and that the live count drops back to zero so a new task is accepted.
 * Finally it checks that a closed group refuses every submission.
 */
package com.huawei.hvi.ability.component.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A task group of the framework's async task manager: its tasks run and report their end, the
 * group takes no more than its limit of live tasks, and a closed group takes none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncTaskMgrTest {
    @Test
    public void groupRunsTasksWithinItsLimitUntilClosed() throws InterruptedException {
        IAsyncTaskGroup group = AsyncTaskMgr.getInstance().createAsyncTaskGroupWithNewExecutor("frames");
        group.setMaxAsyncTaskNum(2);
        // gate keeps both tasks running so the group is full when the third task is submitted;
        // ended counts down once for each end callback.
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch ended = new CountDownLatch(2);
        // A one-element array lets the lambda record the task it was handed, since a lambda can
        // capture only effectively final locals.
        IAsyncTask[] endedTask = new IAsyncTask[1];

        IAsyncTask first = group.submit(() -> await(gate), "first", task -> ended.countDown());
        IAsyncTask second = group.submit(() -> await(gate), "second", task -> {
            endedTask[0] = task;
            ended.countDown();
        });
        assertNotNull(first);
        assertNotNull(second);
        assertEquals(2, group.getAsyncTaskNum());
        // A third live task is over the limit.
        assertNull(group.submit(() -> { }, "third"));

        gate.countDown();
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        // The end callback is handed the same object that submit returned.
        assertSame(second, endedTask[0]);
        // The live count can drop a little after the end callbacks run, so it is polled for up to
        // about a second.
        for (int i = 0; i < 50 && group.getAsyncTaskNum() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, group.getAsyncTaskNum());
        assertNotNull(group.submit(() -> { }, "after"));

        group.close(true);
        assertTrue(group.isClosed());
        // close(true) marks the group closed, and any later submit returns null.
        assertNull(group.submit(() -> { }, "closed"));
    }

    /**
     * Waits at most 5 s so that a held task cannot block its thread forever; on interrupt it sets
     * the thread's interrupt flag again instead of dropping it.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
