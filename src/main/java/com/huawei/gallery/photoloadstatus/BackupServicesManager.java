/*
 * Pauses background cloud sync, download, hashing, location, search and vision work when the
 * system reports high load, and restarts it when load returns to level 0, the app comes to the
 * foreground, or the device charges with the screen off. A thread-safe set of string keys records
 * what was paused, either by this class or by other callers through addToStoppedServicesSet, and
 * recovery restarts only keys found in that set. Stopping runs synchronously on the calling
 * thread. Recovery is submitted as a RecoverTask job to the application's thread pool, and a later
 * overload cancels that job's future so it quits at its next checkpoint. init must supply a
 * GalleryAppImpl context before recovery can run.
 */
package com.huawei.gallery.photoloadstatus;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.distributeshare.DistributedDataSyncService;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.media.CalcMd5Service;
import com.huawei.gallery.media.GeoService;
import com.huawei.gallery.phonestatus.TuringState;
import com.huawei.gallery.phonestatus.VisionServiceConsumer;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.ThumbDownloadHelper;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadUtils;
import com.huawei.gallery.photoshare.homestorage.HdcSdkProxy;
import com.huawei.util.ProductShape;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BackupServicesManager {
    public static final String CALC_MD5_SERVICE = "CalcMd5Service";
    public static final String CLASSIFY_SYNC_SERVICE = "classifySyncService";
    public static final String DISTRIBUTE_DATA_SYNC_SERVICE = "DistributedDataSyncService";
    public static final String DOWNLOAD_GENERAL_THUMB_SERVICE = "downloadGeneralThumbService";
    public static final String FILE_DOWNLOAD = "file_download";
    public static final String GENERAL_ALBUM_SYNC_SERVICE = "generalAlbumSyncService";
    public static final String GEO_SERVICE = "GeoService";
    public static final String HDC_SYNC_SERVICE = "hdcSyncService";
    public static final String IS_SEARCH_SERVICE_RUNNING = "is_search_Service_running";
    public static final String IS_VISION_SERVICE_RUNNING = "is_vision_service_running";
    public static final String SEARCH_SERVICE = "SearchService";
    public static final String SERVICE_RUNNING_STATE_SP = "services_running_state_sp";
    public static final String SHARE_ALBUM_SYNC_SERVICE = "shareAlbumSyncService";
    public static final String SMART_ALBUM_SYNC_SERVICE = "smartAlbumSyncService";
    public static final String VISION_SERVICE = "VisionService";
    /**
     * Lazily created by getInstance and then shared by every caller.
     */
    private static BackupServicesManager sBackupServicesManager;
    private static final String TAG = LogTags.getAppTag("BackupServicesManager");
    /**
     * Set only by init; stays null until then, and handleLoadRecover needs it to be a
     * GalleryAppImpl to reach the thread pool.
     */
    private Context mContext;
    /**
     * Future of the most recently submitted RecoverTask. handleLoadOverHigh cancels it so a
     * running recovery stops between steps instead of restarting services that are being stopped.
     */
    private Future<?> mRecoverFuture;
    /**
     * Keys of paused services. Both the caller's thread and the pool thread running RecoverTask
     * read and change it, and a copy-on-write set lets contains, add and remove run without extra
     * locking. Adding a key twice keeps one entry, so it is restarted once.
     */
    private Set<String> mStoppedServicesSet = new CopyOnWriteArraySet();

    // Restarts the services that were stopped under high load, checking for cancellation between each step.
    private class RecoverTask extends BaseJob<Boolean> {
        private RecoverTask() {
        }

        public String workContent() {
            return "RecoverTask";
        }

        /**
         * Runs cloud syncs first (via handleSyncRecover), then downloads, then distributed sync,
         * MD5, geo, search and vision. A key is removed only after its start call, so a run that
         * returns false on cancellation leaves the remaining keys in the set for the next
         * recovery. A null jobContext counts as not cancelled.
         */
        public Boolean run(ThreadPool.JobContext jobContext) {
            TraceControllerUtils.beginSection("handleLoadRecover");
            try {
            BackupServicesManager.this.handleSyncRecover(jobContext);
            BackupServicesManager.this.handleDownloadRecover(jobContext);
            // Same checkpoint is repeated before each later service so cancellation takes effect
            // between restarts.
            if (jobContext != null && jobContext.isCancelled()) {
                return Boolean.valueOf(false);
            }
            if (BackupServicesManager.this.mStoppedServicesSet.contains(BackupServicesManager.DISTRIBUTE_DATA_SYNC_SERVICE)) {
                DistributedDataSyncService.startDistributedSyncService(BackupServicesManager.this.mContext);
                BackupServicesManager.this.removeFromStoppedServicesSet(BackupServicesManager.DISTRIBUTE_DATA_SYNC_SERVICE);
                GalleryLog.debug(BackupServicesManager.TAG, "DistributedDataSyncService recover");
            }
            if (jobContext != null && jobContext.isCancelled()) {
                return Boolean.valueOf(false);
            }
            if (BackupServicesManager.this.mStoppedServicesSet.contains(BackupServicesManager.CALC_MD5_SERVICE)) {
                CalcMd5Service.getInstance().startAsyncService(new Intent().setClass(BackupServicesManager.this.mContext, CalcMd5Service.class));
                BackupServicesManager.this.removeFromStoppedServicesSet(BackupServicesManager.CALC_MD5_SERVICE);
                GalleryLog.debug(BackupServicesManager.TAG, "CalcMd5Service recover");
            }
            if (jobContext != null && jobContext.isCancelled()) {
                return Boolean.valueOf(false);
            }
            // Matches the stop path, which never stops geo on a home-vision product shape.
            if (!ProductShape.isHomeVision() && BackupServicesManager.this.mStoppedServicesSet.contains(BackupServicesManager.GEO_SERVICE)) {
                GeoService.startGeoService(BackupServicesManager.this.mContext);
                BackupServicesManager.this.removeFromStoppedServicesSet(BackupServicesManager.GEO_SERVICE);
                GalleryLog.debug(BackupServicesManager.TAG, "GeoService recover");
            }
            if (jobContext != null && jobContext.isCancelled()) {
                return Boolean.valueOf(false);
            }
            // Search is restarted only when the feature is supported, the same condition under
            // which handleLoadOverHigh stopped it.
            if (SearchFeatureWrapper.getInstanceInAppProcess(BackupServicesManager.this.mContext).isSupported() && BackupServicesManager.this.mStoppedServicesSet.contains(BackupServicesManager.SEARCH_SERVICE)) {
                SearchFeatureWrapper.getInstanceInAppProcess(BackupServicesManager.this.mContext).startSearchService(BackupServicesManager.this.mContext);
                BackupServicesManager.this.removeFromStoppedServicesSet(BackupServicesManager.SEARCH_SERVICE);
                GalleryLog.debug(BackupServicesManager.TAG, "SearchService recover");
            }
            if (jobContext != null && jobContext.isCancelled()) {
                return Boolean.valueOf(false);
            }
            if (!ProductShape.isHomeVision() && BackupServicesManager.this.mStoppedServicesSet.contains(BackupServicesManager.VISION_SERVICE)) {
                new VisionServiceConsumer().startService(BackupServicesManager.this.mContext, TuringState.getInstance());
                BackupServicesManager.this.removeFromStoppedServicesSet(BackupServicesManager.VISION_SERVICE);
                GalleryLog.debug(BackupServicesManager.TAG, "VisionService recover");
            }
            GalleryLog.debug(BackupServicesManager.TAG, "handleLoadRecover");
            return Boolean.valueOf(true);
            } finally {
                TraceControllerUtils.endSection();
            }
        }
    }

    /**
     * The synchronized method and the inner block both lock the class object; either way only one
     * instance is ever created.
     */
    public static synchronized BackupServicesManager getInstance() {
        BackupServicesManager backupServicesManager;
        synchronized (BackupServicesManager.class) {
            if (sBackupServicesManager == null) {
                sBackupServicesManager = new BackupServicesManager();
            }
            backupServicesManager = sBackupServicesManager;
        }
        return backupServicesManager;
    }

    /**
     * Called from GalleryLoadControlManager.init with the context later used for every start, stop
     * and preference lookup here.
     */
    public void init(Context context) {
        this.mContext = context;
        GalleryLog.debug(TAG, "init");
    }

    /**
     * Entry point that only triggers recovery; nothing happens if no key is recorded.
     */
    public void onAppForeground() {
        GalleryLog.debug(TAG, "app foreground");
        handleLoadRecover();
    }

    public void onPowerConnectAndScreenOff() {
        GalleryLog.debug(TAG, "power connect screen off");
        handleLoadRecover();
    }

    /**
     * Level 0 means load has recovered; any other value, for example 2, goes to
     * handleLoadOverHigh, which may still do nothing if isNeedToStop returns false.
     */
    public void onLoadChanged(int loadLevel, int loadResType) {
        GalleryLog.debug(TAG, "onLoadChanged");
        if (loadLevel == 0) {
            handleLoadRecover();
        } else {
            handleLoadOverHigh();
        }
    }

    /**
     * Public so other components can record services they paused. A null or empty key is logged
     * and ignored.
     */
    public void addToStoppedServicesSet(String key) {
        if (TextUtils.isEmpty(key)) {
            GalleryLog.error(TAG, "addToStopServicesSet: key is empty");
            return;
        }
        this.mStoppedServicesSet.add(key);
        GalleryLog.debug(TAG, "addToStoppedServicesSet: key = " + key);
    }

    /**
     * Removing a key that is not present leaves the set unchanged.
     */
    private void removeFromStoppedServicesSet(String key) {
        this.mStoppedServicesSet.remove(key);
        GalleryLog.debug(TAG, "removeFromStoppedServicesSet: key = " + key);
    }

    /**
     * Stops only while the load is high, the app is in the background and the device is not
     * charging with the screen off. Each service is stopped only if its key is not already
     * recorded and it is actually running, and the key is added after the stop, so recovery
     * restarts only work that was running.
     */
    private void handleLoadOverHigh() {
        if (!GalleryLoadControlManager.getInstance().isNeedToStop(this.mContext)) {
            GalleryLog.debug(TAG, "do not stop services, condition not ok");
            return;
        }
        // Cancelled before stopping so an in-flight recovery cannot restart a service right after
        // this pass stops it.
        if (this.mRecoverFuture != null) {
            this.mRecoverFuture.cancel();
        }
        TraceControllerUtils.beginSection("handleLoadOverHigh");
        handlerSyncStop();
        if (!this.mStoppedServicesSet.contains(CALC_MD5_SERVICE)) {
            if (CalcMd5Service.getInstance().isJobRunning()) {
                CalcMd5Service.getInstance().stopAsyncService();
                addToStoppedServicesSet(CALC_MD5_SERVICE);
                GalleryLog.debug(TAG, "handleLoadOverHigh: stop CalcMd5Service");
            }
        }
        if (!this.mStoppedServicesSet.contains(DISTRIBUTE_DATA_SYNC_SERVICE)) {
            if (DistributedDataSyncService.getInstance().isJobRunning()) {
                DistributedDataSyncService.getInstance().stopSyncService();
                addToStoppedServicesSet(DISTRIBUTE_DATA_SYNC_SERVICE);
                GalleryLog.debug(TAG, "handleLoadOverHigh: stop DistributedDataSyncService");
            }
        }
        if (!(ProductShape.isHomeVision() || this.mStoppedServicesSet.contains(GEO_SERVICE))) {
            if (GeoService.Companion.getInstance().isJobRunning()) {
                GeoService.Companion.getInstance().stopAsyncService();
                addToStoppedServicesSet(GEO_SERVICE);
                GalleryLog.debug(TAG, "handleLoadOverHigh: stop GeoService");
            }
        }
        // Search and vision running state comes from shared-preference flags that default to
        // false, so a missing flag means the service is treated as not running and is not stopped.
        if (SearchFeatureWrapper.getInstanceInAppProcess(this.mContext).isSupported() && !this.mStoppedServicesSet.contains(SEARCH_SERVICE) && SharePreferenceUtils.getBoolean(this.mContext, IS_SEARCH_SERVICE_RUNNING, false)) {
            SearchFeatureWrapper.getInstanceInAppProcess(this.mContext).stopSearchService(this.mContext);
            addToStoppedServicesSet(SEARCH_SERVICE);
            GalleryLog.debug(TAG, "handleLoadOverHigh: stop SearchService");
        }
        if (!(ProductShape.isHomeVision() || this.mStoppedServicesSet.contains(VISION_SERVICE))) {
            if (SharePreferenceUtils.getBoolean(this.mContext, IS_VISION_SERVICE_RUNNING, false)) {
                VisionServiceConsumer.stopVisionService(this.mContext);
                addToStoppedServicesSet(VISION_SERVICE);
                GalleryLog.debug(TAG, "handleLoadOverHigh: stop VisionService");
            }
        }
        GalleryLog.debug(TAG, "handleLoadOverHigh");
        TraceControllerUtils.endSection();
    }

    /**
     * Pauses the three cloud album syncs and classify sync under the same rules: skip if already
     * recorded, stop only if syncing. This class never adds HDC_SYNC_SERVICE, FILE_DOWNLOAD or
     * DOWNLOAD_GENERAL_THUMB_SERVICE itself; those keys reach the set only through
     * addToStoppedServicesSet.
     */
    private void handlerSyncStop() {
        if (!this.mStoppedServicesSet.contains(GENERAL_ALBUM_SYNC_SERVICE) && CloudAlbumSyncHelper.getsInstance().isGeneralAlbumSyncing()) {
            CloudAlbumSdkHelper.endSyncGeneral();
            addToStoppedServicesSet(GENERAL_ALBUM_SYNC_SERVICE);
            GalleryLog.debug(TAG, "stop GeneralSyncService");
        }
        if (!this.mStoppedServicesSet.contains(SHARE_ALBUM_SYNC_SERVICE) && CloudAlbumSyncHelper.getsInstance().isShareAlbumSyncing()) {
            CloudAlbumSdkHelper.endSyncShare();
            addToStoppedServicesSet(SHARE_ALBUM_SYNC_SERVICE);
            GalleryLog.debug(TAG, "stop shareAlbumSyncService");
        }
        if (!this.mStoppedServicesSet.contains(SMART_ALBUM_SYNC_SERVICE) && CloudAlbumSyncHelper.getsInstance().isSmartAlbumSyncing()) {
            CloudAlbumSdkHelper.endSyncSmart();
            addToStoppedServicesSet(SMART_ALBUM_SYNC_SERVICE);
            GalleryLog.debug(TAG, "stop smartAlbumSyncService");
        }
        if (!this.mStoppedServicesSet.contains(CLASSIFY_SYNC_SERVICE) && CloudSyncSdkSyncHelper.isNewCloudSdkSyncWorking()) {
            CloudSyncSdkSyncHelper.stopClassifySync();
            addToStoppedServicesSet(CLASSIFY_SYNC_SERVICE);
            GalleryLog.debug(TAG, "stop ClassifySyncService");
        }
    }

    /**
     * An empty set submits no job. Only the latest future is kept, and that is the one
     * handleLoadOverHigh cancels.
     */
    private void handleLoadRecover() {
        if (this.mStoppedServicesSet.size() == 0) {
            GalleryLog.debug(TAG, "mStoppedServicesSet is empty");
        } else if (this.mContext instanceof GalleryAppImpl) {
            this.mRecoverFuture = ((GalleryAppImpl) this.mContext).getThreadPool().submit(new RecoverTask(), null, 3);
        } else {
            GalleryLog.debug(TAG, "mContext is not instanceof GalleryAppImpl");
        }
    }

    /**
     * Each nested check re-reads cancellation, so once the job is cancelled every later sync in
     * the order general, share, smart, classify, HDC is skipped and its key stays recorded.
     */
    private void handleSyncRecover(ThreadPool.JobContext jobContext) {
        if (jobContext == null || (jobContext != null && !jobContext.isCancelled())) {
            if (this.mStoppedServicesSet.contains(GENERAL_ALBUM_SYNC_SERVICE)) {
                CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSync(53);
                removeFromStoppedServicesSet(GENERAL_ALBUM_SYNC_SERVICE);
                GalleryLog.debug(TAG, "GeneralAlbumSync recover");
            }
            if (jobContext == null || (jobContext != null && !jobContext.isCancelled())) {
                if (this.mStoppedServicesSet.contains(SHARE_ALBUM_SYNC_SERVICE)) {
                    CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(53);
                    removeFromStoppedServicesSet(SHARE_ALBUM_SYNC_SERVICE);
                    GalleryLog.debug(TAG, "ShareAlbumSync recover");
                }
                if (jobContext == null || (jobContext != null && !jobContext.isCancelled())) {
                    if (this.mStoppedServicesSet.contains(SMART_ALBUM_SYNC_SERVICE)) {
                        CloudAlbumSyncHelper.getsInstance().startSmartAlbumSync(53);
                        removeFromStoppedServicesSet(SMART_ALBUM_SYNC_SERVICE);
                        GalleryLog.debug(TAG, "SmartAlbumSync recover");
                    }
                    if (jobContext == null || (jobContext != null && !jobContext.isCancelled())) {
                        if (this.mStoppedServicesSet.contains(CLASSIFY_SYNC_SERVICE)) {
                            CloudSyncSdkSyncHelper.startClassifySync(1);
                            removeFromStoppedServicesSet(CLASSIFY_SYNC_SERVICE);
                            GalleryLog.debug(TAG, "ClassifyAsync recover");
                        }
                        if (jobContext == null || (jobContext != null && !jobContext.isCancelled())) {
                            if (this.mStoppedServicesSet.contains(HDC_SYNC_SERVICE)) {
                                HdcSdkProxy.getInstance().startSync(53, false);
                                removeFromStoppedServicesSet(HDC_SYNC_SERVICE);
                                GalleryLog.debug(TAG, "SmartAlbumSync recover");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Restarts file download before general thumbnail download, with the same cancellation
     * checkpoint between them.
     */
    private void handleDownloadRecover(ThreadPool.JobContext jobContext) {
        if (jobContext == null || (jobContext != null && !jobContext.isCancelled())) {
            if (this.mStoppedServicesSet.contains(FILE_DOWNLOAD)) {
                CloudMediaDownloadUtils.reDownloadMedia(true);
                removeFromStoppedServicesSet(FILE_DOWNLOAD);
                GalleryLog.debug(TAG, "file download recover");
            }
            if (jobContext == null || (jobContext != null && !jobContext.isCancelled())) {
                if (this.mStoppedServicesSet.contains(DOWNLOAD_GENERAL_THUMB_SERVICE)) {
                    ThumbDownloadHelper.startDownloadGeneral();
                    removeFromStoppedServicesSet(DOWNLOAD_GENERAL_THUMB_SERVICE);
                    GalleryLog.debug(TAG, "thumb download recover");
                }
            }
        }
    }
}
