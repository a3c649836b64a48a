/*
 * Runs a best-moment task on a file that does not exist and checks that the failed video decoding
 * still releases anything waiting on the decode latch and clears the running flag, so the task can
 * be started again.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.hiai.aiengine.mib.aiproducer.AIProducerParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The video decoding of the live photo tasks, as a best-moment task starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class AIPVideoTaskTest {
    @Test
    public void unreadableVideoReleasesWaitersAndLetsTheTaskRunAgain() throws Exception {
        BestMomentTask task = new BestMomentTask(null, new AIProducerParameter());

        task.run(new File("missing-live-photo.jpg").getAbsolutePath(), 0);

        // The one-second bound keeps the test from hanging if the latch is never counted down;
        // await then returns false and the assertion fails.
        assertTrue(task.decodeDownLatch.await(1, TimeUnit.SECONDS));
        assertFalse(task.isRunning.get());
    }
}
