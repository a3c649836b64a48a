/*
 * Ties an activity's lifetime to one remote device and keeps that activity open only while the
 * device can be reached. Each instance registers with one shared static DeviceWatcher, which stays
 * subscribed to the SDK listener holder while at least one instance is registered. On a device
 * change, each instance finishes its activity if the device is gone or was disconnected by hand,
 * does nothing if the device is still connected, and otherwise starts a background reconnect job
 * that finishes the activity only if every attempt fails. RETRY_DEVICE_MAP is shared by all
 * instances and lets only one reconnect job run per device. destroy() cancels the job and
 * unregisters the instance.
 */
package com.huawei.gallery.distributeshare.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DeviceModel;
import com.android.gallery3d.data.DistributeDeviceWindow;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.JobLimiter;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.alldevices.DeviceConnectHelper;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.device.DistributedDeviceInfo;
import com.huawei.gallery.distributeshare.device.DistributedDeviceInterface;
import com.huawei.gallery.feature.distributeshare.Destroyable;
import com.huawei.gallery.feature.distributeshare.OnDeviceChangeListener;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityDeviceWatcher implements Destroyable {
    private static final String TAG = "ActivityDeviceWatcher";

    /**
     * One listener shared by every instance, so the SDK sees a single subscriber however many
     * activities are watching.
     */
    private static final DeviceWatcher S_WATCHER = new DeviceWatcher();

    /**
     * Limits the open attempts per job: the count goes 0→1→2→3 over three attempts, and at 3 the
     * loop breaks.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Pause in milliseconds after each failed attempt, so three failures wait about three seconds
     * in all.
     */
    private static final long SLEEP_TIME = 1000L;

    /**
     * Maps device id to the number of attempts made so far. If an entry is present, some job has
     * claimed the device, and putIfAbsent in startReconnectJob keeps other instances from starting
     * a second job.
     */
    private static final Map<String, Integer> RETRY_DEVICE_MAP =
            new ConcurrentHashMap<>();

    Activity mActivity;

    private String mDeviceId;

    /**
     * Non-null while this instance's job is pending; the completion listener clears it.
     */
    private Future<Boolean> mReconnectJob;

    private JobLimiter mJobLimiter;

    /**
     * Registers at once, so the caller must call destroy() to stop receiving device changes.
     */
    public ActivityDeviceWatcher(Activity activity, String deviceId) {
        mActivity = activity;
        mDeviceId = deviceId;
        S_WATCHER.register(this);
    }

    /**
     * Returns true when this watcher showed a toast or started a reconnect, which makes later
     * watchers skip their toast. When no device is left at all it returns false, because the
     * shared watcher has already shown the general toast.
     */
    private boolean onDeviceChanged(boolean hasDevice, boolean showToast) {
        String deviceName = DeviceModel.getInstance().getDeviceName(mDeviceId);
        if (!hasDevice) {
            GalleryLog.debug(TAG, "lost device " + deviceName + ", exit "
                    + mActivity.getClass());
            Utils.safeFinishActivity(mActivity);
            return false;
        }
        // The window is closed by try-with-resources on every return path.
        try (DistributeDeviceWindow reader = new DistributeDeviceWindow()) {
            DistributedDeviceInfo item = reader.getItem(mDeviceId).orElse(null);
            if (item == null) {
                GalleryLog.debug(TAG, "lost device " + deviceName + ", exit " + mActivity.getClass());
                showToast = showToast(deviceName, showToast);
                Utils.safeFinishActivity(mActivity);
                return showToast;
            }
            return dealWithP2pDevice(deviceName, showToast);
        }
    }

    /**
     * Returns true after handing off to a reconnect, even when no job is actually started because
     * one is already running or no limiter is available.
     */
    private boolean dealWithP2pDevice(String deviceName, boolean showToast) {
        DistributedDeviceInterface deviceFactory = DistributedDeviceFactory.getInstance();
        if (deviceFactory.isDeviceConnected(mDeviceId)) {
            return false;
        }

        if (deviceFactory.isManualDisConnect(mDeviceId)) {
            GalleryLog.info(TAG, "manual disconnect, finish activity : " + mDeviceId);
            showToast = showToast(deviceName, showToast);
            Utils.safeFinishActivity(mActivity);
            return showToast;
        }
        startReconnectJob(deviceName, showToast);
        return true;
    }

    /**
     * Posts through runOnUiThread so the toast is shown on the UI thread whatever thread the
     * change arrives on. Returns whether a toast was posted.
     */
    private boolean showToast(String deviceName, boolean showToast) {
        if (!showToast) {
            return false;
        }

        String tip = String.format(Locale.ROOT,
                mActivity.getString(R.string.distribute_remote_device_disconnected), deviceName);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
            }
        });
        return true;
    }

    /**
     * Needs a JobLimiter, which only an AbstractGalleryActivity can supply. Without one, no
     * reconnect is tried and the activity stays open.
     */
    private void startReconnectJob(String deviceName, boolean showToast) {
        JobLimiter jobLimiter = getJobLimiter();
        if (jobLimiter == null) {
            GalleryLog.error(TAG, "fail to get jobLimiter");
            return;
        }

        // The mReconnectJob check comes first, so an instance that already owns a job never
        // evaluates putIfAbsent. The entry starts at 0, which the job reads as its starting count.
        if (mReconnectJob == null && RETRY_DEVICE_MAP.putIfAbsent(mDeviceId, 0) == null) {
            GalleryLog.info(TAG, "start reconnect job : " + mDeviceId);
            // Finishes the activity only when the job returned false, meaning every attempt
            // failed. A successful or cancelled job leaves the activity open.
            mReconnectJob = jobLimiter.submit(new ReconnectJob(), future -> {
                // Also reached by a job cancelled before it ran, so the device's entry never stays.
                RETRY_DEVICE_MAP.remove(mDeviceId);
                if (future != null && !future.isCancelled() && future.get() != null
                        && !future.get()) {
                    mReconnectJob = null;
                    showToast(deviceName, showToast);
                    Utils.safeFinishActivity(mActivity);
                    return;
                }
                mReconnectJob = null;
            });
            return;
        }
        GalleryLog.info(TAG, "reconnect Job running : " + mDeviceId + ", cancel " + mActivity);
    }

    /**
     * Created lazily with one slot, so this instance runs at most one job at a time. Returns null
     * for any other activity type.
     */
    private JobLimiter getJobLimiter() {
        if (mJobLimiter == null && mActivity instanceof AbstractGalleryActivity) {
            mJobLimiter = new JobLimiter(((AbstractGalleryActivity) mActivity).getThreadPool(), 1);
        }
        return mJobLimiter;
    }

    @Override
    public void destroy() {
        // Reads the field once into a local because the completion listener may set it to null at
        // the same time.
        Future<Boolean> reconnectJob = mReconnectJob;
        if (reconnectJob != null) {
            reconnectJob.cancel();
        }
        S_WATCHER.unregister(this);
    }

    private Context getContext() {
        return mActivity;
    }

    @Override
    public String toString() {
        return mActivity.getClass().toString();
    }

    /**
     * All three public operations are synchronized on this object. The WeakHashMap is used as a
     * weak set, with null values.
     */
    private static class DeviceWatcher implements OnDeviceChangeListener {
        private WeakHashMap<ActivityDeviceWatcher, Object> mHandlers = new WeakHashMap<>();

        /**
         * Ensures the listener is added to the SDK holder once and removed only after the last
         * watcher leaves.
         */
        private boolean mIsWatching = false;

        synchronized void register(ActivityDeviceWatcher watcher) {
            GalleryLog.debug(TAG, "add device watcher for " + watcher);
            mHandlers.put(watcher, null);
            if (mIsWatching) {
                return;
            }

            GalleryLog.debug(TAG, "add listener to SDK ");
            mIsWatching = true;
            DistributedDataSdkHelper.getsInstance().getSdkListenerHolder()
                    .addListener(this);
        }

        synchronized void unregister(ActivityDeviceWatcher watcher) {
            GalleryLog.debug(TAG, "remove device watcher for " + watcher);
            mHandlers.remove(watcher);
            if (!mIsWatching) {
                return;
            }

            if (mHandlers.isEmpty()) {
                GalleryLog.debug(TAG, "remove listener from SDK ");
                mIsWatching = false;
                DistributedDataSdkHelper.getsInstance().getSdkListenerHolder()
                        .removeListener(this);
            }
        }

        @Override
        public synchronized void onDeviceChanged() {
            // Copies the keys first so the loop is not affected if the map changes while watchers
            // run.
            List<ActivityDeviceWatcher> watchers = new ArrayList<>(mHandlers.keySet());

            if (watchers.isEmpty()) {
                return;
            }

            // With no device left, one general toast is shown using the first watcher's context.
            // Each watcher then finishes its activity without a toast of its own.
            boolean hasDevice = hasDevice();
            if (!hasDevice) {
                Toast.makeText(watchers.get(0).getContext(), R.string.distribute_device_disconnected,
                        Toast.LENGTH_SHORT).show();
            }

            // Once a watcher has handled the change, the following ones no longer show a toast.
            boolean showToast = true;
            for (ActivityDeviceWatcher watcher : watchers) {
                if (watcher.onDeviceChanged(hasDevice, showToast)) {
                    showToast = false;
                }
            }
        }

        private boolean hasDevice() {
            try (DistributeDeviceWindow deviceWindow = new DistributeDeviceWindow()) {
                return deviceWindow.getCount() > 0;
            }
        }
    }

    /**
     * Resumes from the count stored in RETRY_DEVICE_MAP. With the entry at 0 it tries at counts 1,
     * 2 and 3, sleeping after each failure, then breaks at 3 and returns false.
     */
    class ReconnectJob extends BaseJob<Boolean> {
        @Override
        public Boolean run(ThreadPool.JobContext jc) {
            DeviceConnectHelper deviceConnectHelper =
                    DeviceConnectHelper.getInstance();
            int retryCount = 0;
            if (RETRY_DEVICE_MAP.containsKey(mDeviceId)) {
                retryCount = RETRY_DEVICE_MAP.get(mDeviceId);
            }
            deviceConnectHelper.cancelRemoveConnection(mDeviceId);
            while (retryCount <= MAX_RETRY_COUNT) {
                // Returning true on cancellation keeps the completion listener from finishing the
                // activity.
                if (jc != null && jc.isCancelled()) {
                    GalleryLog.info(TAG, "job device : " + mDeviceId + " has been cancelled");
                    return true;
                }
                if (retryCount < MAX_RETRY_COUNT) {
                    // The incremented count is stored before the attempt, so the map always shows
                    // the attempts made so far.
                    RETRY_DEVICE_MAP.put(mDeviceId, ++retryCount);
                    DistributedDeviceInterface deviceFactory =
                            DistributedDeviceFactory.getInstance();
                    int ret = deviceFactory.openP2pConnection(mDeviceId);
                    if (deviceConnectHelper.isSuccess(ret)) {
                        RETRY_DEVICE_MAP.remove(mDeviceId);
                        return true;
                    }
                    // An interrupt is only logged, and the loop goes on to the next attempt.
                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        GalleryLog.warning(TAG, "sleep 1000L exception:" + e.getMessage());
                    }
                } else {
                    GalleryLog.info(TAG, "reconnect fail , disconnect : " + mDeviceId);
                    break;
                }
            }
            // Removes the device's entry before returning false, so a later device change can
            // start a new job for it.
            RETRY_DEVICE_MAP.remove(mDeviceId);
            return false;
        }

        @Override
        public String workContent() {
            return "ReconnectJob for " + mDeviceId;
        }
    }
}
