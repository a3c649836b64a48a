/*
 * Checks that ScreenClipLogic still delivers a screenshot after release() when a video is set
 * again. The first test sets the video while the release still waits behind a busy worker task.
 * The second sets it after release has put a different object in mWorkerThread. Each check
 * registers a frame with Robolectric's retriever shadow, asks for a clip and waits at most five
 * seconds for the screenshot listener.
 */
package com.huawei.wisevideo;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.hvi.foundation.concurrent.WorkerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Screenshots of a video on the clip worker, as the player takes them after a new data source.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenClipLogicTest {
    private static final String FIRST = "/sdcard/DCIM/Camera/VID_20240101_120000.mp4";

    private static final String SECOND = "/sdcard/DCIM/Camera/VID_20240102_120000.mp4";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void videoSetWhileReleaseIsQueuedCanBeClipped() throws Exception {
        ScreenClipLogic logic = new ScreenClipLogic();
        logic.createVideoInfo(FIRST, context);
        // The worker is held busy so that the release is still queued when the next video comes.
        CountDownLatch gate = new CountDownLatch(1);
        // The task blocks the worker until the gate opens or five seconds pass. Any work that
        // release() and createVideoInfo() hand to that worker therefore waits until countDown().
        logic.mWorkerThread.post(() -> awaitQuietly(gate));
        logic.release();
        logic.createVideoInfo(SECOND, context);
        gate.countDown();

        assertTrue(clip(logic, SECOND));
    }

    @Test
    public void sameVideoSetAgainAfterReleaseCanBeClipped() throws Exception {
        ScreenClipLogic logic = new ScreenClipLogic();
        logic.createVideoInfo(FIRST, context);
        WorkerThread worker = logic.mWorkerThread;
        logic.release();
        // Polls every 10 ms, with no time limit of its own, until mWorkerThread no longer refers
        // to the old worker.
        while (logic.mWorkerThread == worker) {
            Thread.sleep(10);
        }
        logic.createVideoInfo(FIRST, context);

        assertTrue(clip(logic, FIRST));
    }

    private static boolean clip(ScreenClipLogic logic, String path) throws InterruptedException {
        // Registers a 4 by 4 frame for the path at time 0, so the shadow retriever has a bitmap to
        // return for this video.
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        CountDownLatch shot = new CountDownLatch(1);
        logic.setScreenShotListener((code, bitmap) -> shot.countDown());
        logic.doScreenClip(0, true, 1, 0, 0);
        // True only if the listener ran within five seconds. The listener ignores the code and the
        // bitmap, so any callback passes.
        return shot.await(5, TimeUnit.SECONDS);
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set on the worker thread after the wait is cut short.
            Thread.currentThread().interrupt();
        }
    }
}
