/*
 * Drives the charging work from outside. Broadcasting ACTION_POWER_CONNECTED and idling the main
 * looper makes the receiver schedule job -200, which is then read back from the JobScheduler.
 * Running PowerConnectedService.onStartJob with nothing to do must reschedule that job every half
 * hour. A face row linked by hash to a photo makes isNeedExecute report work. The last test checks
 * isCharging against a sticky battery broadcast. Database calls go through onWorker.
 */
package com.huawei.gallery.phonestatus;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.media.GalleryMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plugging in the charger schedules the periodic job that does the gallery's background work while
 * charging, which comes back less often while there is nothing to do; a face whose cover frame is
 * not chosen yet is work for it; whether the phone charges is read from the battery state.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerStateReceiverTest {
    /**
     * Upper bound for the polling loop, since the rescheduling happens away from the test thread.
     */
    private static final long WAIT_MS = 20000;
    /**
     * 1800000 ms is 30 minutes, the interval expected once there is nothing to do.
     */
    private static final long HALF_AN_HOUR = 1800000;

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void chargerPluggedInSchedulesTheChargingJob() {
        mContext.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Broadcasts are delivered on the main looper, so idling it lets the receiver run before
        // the job is read.
        shadowOf(Looper.getMainLooper()).idle();

        // -200 is the id under which the charging job is scheduled.
        JobInfo job = mContext.getSystemService(JobScheduler.class).getPendingJob(-200);
        assertNotNull(job);
        assertTrue(job.isRequireCharging());
        assertTrue(job.isPeriodic());
    }

    @Test
    public void chargingJobWithNothingToDoComesBackHalfHourly() throws Exception {
        mContext.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler scheduler = mContext.getSystemService(JobScheduler.class);
        // Right after plugging in, the interval is shorter than half an hour, so the later
        // equality shows a change and not the first schedule.
        assertTrue(scheduler.getPendingJob(-200).getIntervalMillis() < HALF_AN_HOUR);

        // onStartJob gets null parameters; the service is created but no real job is bound to it.
        Robolectric.buildService(PowerConnectedService.class).create().get().onStartJob(null);
        long end = System.currentTimeMillis() + WAIT_MS;
        // Waits until the job is pending again with exactly the half-hour interval; the assertion
        // fails the test if WAIT_MS passes first.
        while (scheduler.getPendingJob(-200) == null
                || scheduler.getPendingJob(-200).getIntervalMillis() != HALF_AN_HOUR) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        // The rescheduled job must still require charging.
        assertTrue(scheduler.getPendingJob(-200).isRequireCharging());
    }

    @Test
    public void aFaceWithoutItsCoverFrameIsWorkForTheChargingJob() throws Exception {
        ContentValues photo = new ContentValues();
        photo.put("_data", "/storage/emulated/0/DCIM/Camera/anna.jpg");
        photo.put("media_type", 1);
        photo.put("local_media_id", 3);
        photo.put("hash", "h1");
        photo.put("category_id", 0);
        ContentValues face = new ContentValues();
        // The face shares hash "h1" with the photo inserted above, which is what ties the face to
        // that picture.
        face.put("hash", "h1");
        face.put("face_id", "1");
        face.put("tag_id", "7");
        face.put("landmarks", new byte[40]);
        onWorker(() -> mContext.getContentResolver().insert(GalleryMedia.URI, photo));
        onWorker(() -> mContext.getContentResolver().insert(GalleryFace.URI, face));
        // isNeedExecute reads the database, so it too runs on the worker.
        assertTrue(onWorker(() -> PowerConnectedService.isNeedExecute(mContext)));
    }

    @Test
    public void chargingIsReadFromTheBatteryState() {
        // No battery broadcast has been sent yet, so isCharging is false.
        assertFalse(PowerStateReceiver.isCharging(mContext));
        // isCharging reads the sticky ACTION_BATTERY_CHANGED intent, and a FULL status counts as
        // charging as well.
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        assertTrue(PowerStateReceiver.isCharging(mContext));
    }
}
