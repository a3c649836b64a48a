/*
 * Runs as a periodic, persisted JobScheduler job that needs charging and uses the fixed ID
 * IDLE_JOB_ID. addJobService registers the job. Each run does its database checks on an AsyncTask.
 * The task cancels the job while the device is on USB charging without USB debugging. Otherwise it
 * queries for pending gallery work and reschedules the job every 5 minutes when work exists or
 * every 30 minutes when none does, saving the interval in shared preferences. When work exists and
 * the static flag allows it, it also sends a CHARGE_IN broadcast while charging. The flag and the
 * interval are static state shared by every path.
 */
package com.huawei.gallery.phonestatus;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.util.BroadcastUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;
import com.huawei.vision.server.classify.source.VideoDbSource;
import com.huawei.vision.server.common.DbUtils;

public class PowerConnectedService extends JobService {
    private static final String TAG = LogTags.getAppTag(PowerConnectedService.class.getSimpleName());
    private static final String INTERVAL_TIME_KEY = "interval_time_key";
    private static final int DEFAULT_BATTERY_STATUS = -1;

    private static final int IDLE_JOB_ID = -200;
    /**
     * 300000 ms is 5 minutes, the period used while work is pending. 1800000 ms is 30 minutes, the
     * period used when there is nothing to do.
     */
    private static final long MIN_TIME_INTERVAL = 300000;
    private static final long MAX_TIME_INTERVAL = 1800000;
    private static boolean sCanRunJobInCharge = true;
    /**
     * Read once when the class loads and defaults to 5 minutes, so the period stays the same
     * across process restarts along with the persisted job.
     */
    private static long sIntervalTime = SharePreferenceUtils.getLong(
            GalleryUtils.getContext(), INTERVAL_TIME_KEY, MIN_TIME_INTERVAL);

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        GalleryLog.debug(TAG, "onStartJob ");
        // The database queries run off the main thread. Returning false tells JobScheduler the job
        // has already finished, so jobFinished is never called for the background task.
        new PowerConnectedTask().execute(this);
        return false;
    }

    private static class PowerConnectedTask extends AsyncTask<PowerConnectedService, Void, Boolean> {
        @Override
        protected Boolean doInBackground(PowerConnectedService... params) {
            PowerConnectedService jobService = params[0];
            if (jobService == null) {
                GalleryLog.error(TAG, "PowerConnectedService is null.");
                return false;
            }
            Context context = jobService.getApplicationContext();
            // While USB charging applies and debugging is not needed, the periodic job is removed
            // entirely instead of being rescheduled.
            if (isNoNeedSchedule(context)) {
                JobScheduler scheduler = context.getSystemService(JobScheduler.class);
                if (scheduler == null) {
                    GalleryLog.error(TAG, "PowerConnectedTask failed, scheduler is null");
                    return false;
                }
                if (scheduler.getPendingJob(IDLE_JOB_ID) != null) {
                    scheduler.cancel(IDLE_JOB_ID);
                }
                GalleryLog.debug(TAG, "no need job schedule now");
                return false;
            }
            if (!isNeedExecute(context)) {
                GalleryLog.debug(TAG, "have nothing todo.");
                // With no pending work, the period is stretched to 30 minutes before the service
                // stops itself.
                tryConvertFrequency(context, MAX_TIME_INTERVAL);
                jobService.stopSelf();
                return true;
            }
            GalleryLog.debug(TAG, "have todo task.");
            tryConvertFrequency(context, MIN_TIME_INTERVAL);
            // The flag is cleared before the broadcast is sent, so later runs skip the broadcast
            // until someone calls setCanRunJobInCharge(true) again.
            if (sCanRunJobInCharge && PowerStateReceiver.isCharging(context)) {
                setCanRunJobInCharge(false);
                Intent intent = new Intent();
                intent.setAction("com.huawei.gallery.action.CHARGE_IN");
                intent.setPackage(context.getPackageName());
                BroadcastUtils.sendBroadcastSafely(jobService, intent, null);
            }
            return false;
        }
    }

    /**
     * Checks each kind of pending work in turn and returns true at the first query that finds any
     * rows. It returns true only if at least one query has a result, and returns false for a null
     * context.
     */
    public static boolean isNeedExecute(Context context) {
        if (context == null) {
            GalleryLog.debug(TAG, "isNeedExecute context is null");
            return false;
        }
        boolean isNeedImage = DbUtils.queryCloudImageData(context).size() > 0
                || DbUtils.queryImageData(context).size() > 0;
        if (isNeedImage) {
            GalleryLog.debug(TAG, "isNeedImage is true.");
            return true;
        }
        boolean isNeedPortraitCover = DbUtils.queryNoBeautyFace(context).size() > 0;
        if (isNeedPortraitCover) {
            GalleryLog.debug(TAG, "isNeedPortraitCover is true.");
            return true;
        }
        boolean isNeedFeatureExtract = DbUtils.queryNeedExtractFeatureFace(context).size() > 0;
        if (isNeedFeatureExtract) {
            GalleryLog.debug(TAG, "isNeedFeatureExtract is true.");
            return true;
        }
        boolean isNeedClustering = DbUtils.getCountFaceUnCluster(context) > 0;
        if (isNeedClustering) {
            GalleryLog.debug(TAG, "isNeedClustering is true.");
            return true;
        }
        // A limit of 1 row is enough because the code only needs to know whether any matching
        // video exists.
        boolean isNeedVideoDetect = DbUtils.readVideoDataFromDb(context, VideoDbSource.VIDEO_FOR_DETECT_SELECTION,
                null, "duration ASC, showDateToken DESC", 1).size() > 0;
        if (isNeedVideoDetect) {
            return true;
        }
        boolean isNeedVideoSemantic = DbUtils.readVideoDataFromDb(context,
                VideoDbSource.VIDEO_NEED_FOR_SEMANTIC_SELECTION, null,
                "duration ASC, showDateToken DESC", 1).size() > 0;
        return isNeedVideoSemantic;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        GalleryLog.debug(TAG, "onStopJob ");
        // Returning false asks JobScheduler not to retry this run. The periodic schedule itself
        // stays in place.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GalleryLog.debug(TAG, "onStartCommand ");
        // Returning START_NOT_STICKY means a start through startService does not come back after
        // the process is killed.
        return START_NOT_STICKY;
    }

    public static void addJobService(Context context) {
        // Returns before touching the scheduler on products where ProductShape.isHomeVision() is
        // true.
        if (ProductShape.isHomeVision()) {
            return;
        }
        if (context == null) {
            GalleryLog.error(TAG, "in addJobService : context is null");
            return;
        }
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler == null) {
            GalleryLog.error(TAG, "in addJobService : scheduler is null");
            return;
        }
        // The same USB rule as the job run applies here: an existing job is cancelled and nothing
        // is registered.
        if (isNoNeedSchedule(context)) {
            if (scheduler.getPendingJob(IDLE_JOB_ID) != null) {
                scheduler.cancel(IDLE_JOB_ID);
            }
            GalleryLog.debug(TAG, "no need job schedule now");
            return;
        }
        // A job is registered only when none is pending, so an existing job keeps its current
        // period. Changing the period goes through tryConvertFrequency.
        if (scheduler.getPendingJob(IDLE_JOB_ID) == null) {
            JobInfo job = new JobInfo.Builder(IDLE_JOB_ID,
                    new ComponentName(context, PowerConnectedService.class))
                    .setPeriodic(sIntervalTime)
                    .setRequiresCharging(true)
                    .setPersisted(true)
                    .build();
            int result = scheduler.schedule(job);
            GalleryLog.debug(TAG, "register result " + result);
        } else {
            GalleryLog.debug(TAG, "no need register");
        }
    }

    private static boolean isNoNeedSchedule(Context context) {
        // This is true only when the device is plugged into USB and debugging is not needed. AC
        // charging, being unplugged or needing debugging all let scheduling go ahead.
        return isInUsbChargingState(context) && !isNeedUsbDebug();
    }

    private static boolean isNeedUsbDebug() {
        return SystemPropertiesManager.getInstance().isNeedUsbDebug();
    }

    private static boolean isInUsbChargingState(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Calling registerReceiver with a null receiver returns the current sticky battery intent
        // without registering anything.
        Intent batteryIntent = context.registerReceiver(null, filter);
        SafeIntent safeIntent = new SafeIntent(batteryIntent);
        // If the plugged extra is missing, the value is -1, which matches neither USB nor AC.
        int state = safeIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, DEFAULT_BATTERY_STATUS);

        boolean usbCharge = state == BatteryManager.BATTERY_PLUGGED_USB;

        boolean acCharge = state == BatteryManager.BATTERY_PLUGGED_AC;
        GalleryLog.debug(TAG, "charging state is usb: " + usbCharge + ", is ac: " + acCharge);
        return usbCharge;
    }

    private static void tryConvertFrequency(Context context, long newFrequency) {
        // Returning early when the period is unchanged stops the job from being cancelled and
        // re-registered on every run.
        if (sIntervalTime == newFrequency) {
            GalleryLog.debug(TAG, "frequency not need convert. interval is: " + sIntervalTime);
            return;
        }
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        // If there is no scheduler, sIntervalTime is left unchanged, so the next run tries the
        // conversion again.
        if (scheduler == null) {
            GalleryLog.error(TAG, "convert frequency failed because scheduler is null. new frequency: "
                    + newFrequency);
            return;
        }
        // The new period is stored and persisted before rescheduling, so addJobService and later
        // process starts see the same value.
        sIntervalTime = newFrequency;
        SharePreferenceUtils.putLong(GalleryUtils.getContext(), INTERVAL_TIME_KEY, sIntervalTime);
        // The existing job is cancelled first so that the pending check below finds nothing and
        // the job is re-registered with the new period.
        scheduler.cancel(IDLE_JOB_ID);
        if (scheduler.getPendingJob(IDLE_JOB_ID) == null) {
            JobInfo job = new JobInfo.Builder(IDLE_JOB_ID,
                    new ComponentName(context, PowerConnectedService.class))
                    .setPeriodic(sIntervalTime)
                    .setRequiresCharging(true)
                    .setPersisted(true)
                    .build();
            int result = scheduler.schedule(job);
            GalleryLog.debug(TAG, "tryConvertFrequency job register result " + result);
        } else {
            GalleryLog.error(TAG, "already have IDLE_JOB_ID");
        }
    }

    /**
     * Re-enables the CHARGE_IN broadcast that a job run turns off after sending it once.
     */
    public static void setCanRunJobInCharge(boolean canRunJobInCharge) {
        sCanRunJobInCharge = canRunJobInCharge;
    }
}
