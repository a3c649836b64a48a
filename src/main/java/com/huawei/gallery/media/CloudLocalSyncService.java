package com.huawei.gallery.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the cloud album sync of the gallery: whether a sync runs, whether its download of the
 * general album data is under way or done, and tells registered listeners when the download and
 * the whole sync end. While a sync runs this service is started, which keeps the process alive;
 * full clone stops and restarts it with the other background work (stopChildService,
 * startChildService).
 */
public class CloudLocalSyncService extends Service {
    private static final String TAG = LogTags.getSyncTag("CloudLocalSyncService");
    private static final List<CloudSyncCallbacks> CALLBACKS = new CopyOnWriteArrayList<CloudSyncCallbacks>();
    private static volatile boolean sIsCloudSyncWorking;
    private static volatile boolean sIsGeneralAlbumSyncDownloading;
    private static volatile boolean sIsCloudDownloadSyncDone;

    /**
     * Told when the general album data has been downloaded, and when the sync ends.
     */
    public interface CloudSyncCallbacks {
        void onDownloadSyncDataSuccess();

        void onSyncDone();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GalleryLog.debug(TAG, "started, cloud sync working: " + sIsCloudSyncWorking);
        if (!sIsCloudSyncWorking) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void registerCloudSyncCallback(CloudSyncCallbacks callback) {
        if (callback != null && !CALLBACKS.contains(callback)) {
            CALLBACKS.add(callback);
        }
    }

    public static void unRegisterCloudSyncCallback(CloudSyncCallbacks callback) {
        CALLBACKS.remove(callback);
    }

    /**
     * A cloud sync starts: its download is not done yet.
     */
    public static void startCloudSync(Context context) {
        sIsCloudSyncWorking = true;
        sIsCloudDownloadSyncDone = false;
        startChildService(context);
    }

    /**
     * The cloud sync ended; isNothingToSync tells that the cloud had no change for it. Listeners
     * are told either way.
     */
    public static void stopCloudSync(Context context, boolean isNothingToSync) {
        GalleryLog.info(TAG, "cloud sync stop, nothing to sync: " + isNothingToSync);
        sIsCloudSyncWorking = false;
        sIsGeneralAlbumSyncDownloading = false;
        for (CloudSyncCallbacks callback : CALLBACKS) {
            callback.onSyncDone();
        }
        stopChildService(context);
    }

    public static void onDownloadSyncGeneralDataStart() {
        sIsGeneralAlbumSyncDownloading = true;
        sIsCloudDownloadSyncDone = false;
    }

    public static void onDownloadSyncGeneralDataEnd() {
        sIsGeneralAlbumSyncDownloading = false;
        sIsCloudDownloadSyncDone = true;
        for (CloudSyncCallbacks callback : CALLBACKS) {
            callback.onDownloadSyncDataSuccess();
        }
    }

    public static boolean isCloudSyncWorking() {
        return sIsCloudSyncWorking;
    }

    public static boolean isCloudDownloadSyncDone() {
        return sIsCloudDownloadSyncDone;
    }

    public static boolean isGeneralAlbumSyncDownloading() {
        return sIsGeneralAlbumSyncDownloading;
    }

    /**
     * True while the cloud sync or the local media sync runs; isLog logs the answer.
     */
    public static boolean isSyncWorking(boolean isLog) {
        boolean isWorking = sIsCloudSyncWorking || MediaSyncerService.getInstance().isJobRunning();
        if (isLog) {
            GalleryLog.debug(TAG, "isSyncWorking: " + isWorking);
        }
        return isWorking;
    }

    public static void startChildService(Context context) {
        if (context == null || !sIsCloudSyncWorking) {
            return;
        }
        try {
            context.startService(new Intent(context, CloudLocalSyncService.class));
        } catch (IllegalStateException | SecurityException e) {
            GalleryLog.warning(TAG, "cannot start: " + e.getMessage());
        }
    }

    public static void stopChildService(Context context) {
        if (context != null) {
            context.stopService(new Intent(context, CloudLocalSyncService.class));
        }
    }
}
