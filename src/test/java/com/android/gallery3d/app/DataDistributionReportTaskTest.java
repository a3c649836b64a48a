/*
 * Adds media rows to the gallery provider, then runs the report through a paused executor, so the
 * test counts the tasks that start, and reads the result back from the log.
 */
package com.android.gallery3d.app;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.huawei.gallery.media.GalleryMedia;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The weekly report of how the gallery's photos and videos are spread, local and in the cloud,
 * goes to the big-data reporter once a week at most.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDistributionReportTaskTest {
    /**
     * The paused executor holds the AsyncTask work until runAll, and runAll returns how many tasks
     * ran.
     */
    private final PausedExecutorService mExecutor = new PausedExecutorService();

    @After
    public void tearDown() {
        // Drops any tasks still queued, so they can't run during a later test.
        mExecutor.shutdownNow();
    }

    /**
     * Inserts one row on a worker thread, since the gallery provider takes no calls on the main
     * thread: media type 1 is an image (.jpg) and 3 is a video (.mp4), each 50 KiB in size.
     */
    private void addRow(int mediaType, String hash, String uniqueId) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", "/storage/emulated/0/DCIM/Camera/" + hash + (mediaType == 1 ? ".jpg" : ".mp4"));
        values.put("media_type", mediaType);
        values.put("hash", hash);
        values.put("_size", 50 * 1024L);
        values.put("uniqueId", uniqueId);
        onWorker(() -> RuntimeEnvironment.getApplication().getContentResolver().insert(GalleryMedia.URI, values));
    }

    /**
     * Returns the first "Reporter" log entry that starts with "event 590 ", or an empty string if
     * there is none, so a failed assert shows what was logged.
     */
    private static String countReport() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Reporter")) {
            if (item.msg.startsWith("event 590 ")) {
                return item.msg;
            }
        }
        return "";
    }

    @Test
    public void countsAreReportedOnceAWeek() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addRow(1, "h1", null);
        addRow(1, "h2", null);
        // A row with a uniqueId counts as cloud, so h3 gives cloudVideo 1 and localVideo 0.
        addRow(3, "h3", "cloud-3");
        // Must come before report, so that its task lands in the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(mExecutor);

        DataDistributionReportTask.report(app);
        assertEquals(1, mExecutor.runAll());
        String report = countReport();
        assertTrue(report, report.contains("\"image\":2,\"video\":1,\"localImage\":2,\"localVideo\":0,"
                + "\"cloudImage\":0,\"cloudVideo\":1"));

        DataDistributionReportTask.report(app);
        // The second call in the same week starts no task at all.
        assertEquals(0, mExecutor.runAll());
    }
}
