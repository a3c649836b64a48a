/*
 * Schedules a background refresh of cloud-hosted config files and records retries.
 * startUpdateCloudConfig checks the version, the network setting and connectivity, then queues one
 * task that updates the garbage-album and media-scan configs in turn. updateCloudConfig counts
 * retry requests per config key and, on the tenth, resets the count and refreshes the update time
 * instead of the retry time.
 */
package com.android.gallery3d.util.cloudconfig;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GallerySettingsUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.photoshare.utils.NetworkUtils;
import com.huawei.util.ProductShape;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * To check whether the configuration files in the cloud needs to be downloaded.
 */
public class DownloadCloudConfig {
    /**
     * Need retry cloud config update state.
     */
    public static final int NEED_RETRY = 1;
    private static final int QUEUE_CAPACITY = 10;
    private static final int MAX_RETRY_NUM = 10;
    static final String TAG = "DownloadCloudConfig";

    private static ThreadPoolExecutor sThreadPool;

    private static DownloadCloudConfig sInstance;

    static {
        // One worker thread and at most ten waiting tasks. Under the default rejection policy, a
        // further execute while the thread is busy and the queue is full throws
        // RejectedExecutionException.
        sThreadPool = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(QUEUE_CAPACITY));
    }

    private DownloadCloudConfig() {
    }

    /**
     * Get the instance of the cloud config downloader.
     * @return The instance of the downloader.
     */
    public synchronized static DownloadCloudConfig getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadCloudConfig();
        }
        return sInstance;
    }

    /**
     * Check whether the configuration files in the cloud needs to be downloaded.
     * @param context The application context.
     */
    public static void startUpdateCloudConfig(Context context) {
        if (!GalleryUtils.IS_CHINESE_VERSION) {
            return;
        }
        // Home-vision products skip the user's network-use setting; connectivity is still required
        // below.
        if (!ProductShape.isHomeVision() && !GallerySettingsUtils.getUseNetworkValue(context)) {
            GalleryLog.debug(TAG, " user close network");
            return;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            GalleryLog.debug(TAG, " network is disconnect");
            return;
        }
        sThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                GalleryLog.debug(TAG, " startUpdateCloudConfig enter>>");
                // Both configs run one after the other on the single pool thread, garbage first.
                updateCloudConfig(new GarbageConfig(context));
                updateCloudConfig(new MediaScanConfig(context));
                GalleryLog.debug(TAG, " startUpdateCloudConfig out<<");
            }
        });
    }

    static void updateCloudConfig(GeneralBaseConfig config) {
        // Read before the attempt, so the stored count reflects earlier consecutive retry requests
        // for this key.
        int failCount = GeneralConfigSpUtils.getFailCount(config.getKeyPoint(), 0);
        int state = config.startUpdateCloudConfig();
        // Any state other than NEED_RETRY leaves the stored count as it was.
        if (state != NEED_RETRY) {
            return;
        }
        failCount++;
        GalleryLog.debug(TAG, "failCount:" + failCount);
        // Example: a stored count of 9 plus this failure gives 10, which resets the count to 0 and
        // calls refreshUpdateTime(key, false). A stored 3 becomes 4 and only refreshes the retry
        // time.
        if (failCount >= MAX_RETRY_NUM) {
            failCount = 0;
            config.refreshUpdateTime(config.getKeyPoint(), false);
        } else {
            config.refreshRetryTime(config.getKeyPoint());
        }
        GeneralConfigSpUtils.setFailCount(config.getKeyPoint(), failCount);
    }
}
