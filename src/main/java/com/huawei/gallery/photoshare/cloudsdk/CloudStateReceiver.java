/*
 * Turns cloud-service broadcasts into local work. Account and album-switch changes first update
 * cached state. State 0 then tears down cloud data and tasks, while state 1 resets sync state and
 * starts syncs. The sync-allowed action starts one kind of sync, chosen by a module code. Missing
 * int extras read as -1, which matches no branch, so such events run only the steps shared by all
 * values. The album-switch-on work runs on a private single-thread executor instead of inside
 * onReceive.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.settings.HicloudAccountManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.fullclone.FullCloneRestoreManager;
import com.huawei.gallery.media.GalleryMediaFilter;
import com.huawei.gallery.media.GalleryTvShareUtils;
import com.huawei.gallery.media.classifymerge.ClassifyDataMergeService;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadUtils;
import com.huawei.gallery.photoshare.powercontroll.GallerySyncLoadPolicy;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.LoginAccountUtils;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CloudStateReceiver extends BroadcastReceiver {
    public static final String PERMISSION_CG_BROADCAST = "com.huawei.cg.permission.BROADCAST";
    private static final String TAG = LogTags.getCloudTag("CloudStateReceiver");
    private static final MyPrinter LOG = new MyPrinter(TAG);

    /**
     * Returned when an int extra is absent. It is also the value written back by
     * setLocalTagTransferStatus and setTransferDataFlag on logout.
     */
    private static final int DEFAULT_VALUE = -1;
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAX_POOL_SIZE = 1;
    private static final int KEEP_ALIVE_TIME = 10;

    public static final String ACTION_CLOUD_ALBUM_SWITCH_CHANGED = "com.huawei.cg.action.CLOUD_ALBUM_SWITCH_CHANGED";
    public static final String ACTION_ACCOUNT_STATE_CHANGED = "com.huawei.cg.action.ACCOUNT_STATE_CHANGED";
    public static final String ACTION_SNS_GROUP_STATE_CHANGED = "com.huawei.cg.action.SNS_GROUP_CHANGED";
    public static final String ACTION_CAN_START_SYNC = "com.huawei.cg.action.CAN_START_SYNC";
    public static final String ACTION_CAN_START_RE_DOWNLOAD = "com.huawei.cg.action.POWER_START_RE_DOWNLOAD";
    public static final String ACTION_SYNC_STOPPED = "com.huawei.cg.action.SYNC_STOPPED";

    /**
     * With one core thread, one maximum thread and an unbounded queue, tasks run one at a time in
     * arrival order. The keep-alive time never applies, because it only affects threads beyond the
     * core size.
     */
    private Executor mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
            TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            LOG.e("parameter err");
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            LOG.e("action is null");
            return;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        LOG.i("onReceive action: " + action + "  " + safeIntent.getExtras());
        // Unknown actions fall through to default and are ignored.
        switch (action) {
            case ACTION_CLOUD_ALBUM_SWITCH_CHANGED:
                dealActionCloudAlbumSwitchChanged(context, intent,
                        safeIntent.getIntExtra("SwitchState", DEFAULT_VALUE));
                break;
            case ACTION_ACCOUNT_STATE_CHANGED:
                dealActionAccountStateChanged(context,
                        safeIntent.getIntExtra("AccountState", DEFAULT_VALUE));
                break;
            case ACTION_SNS_GROUP_STATE_CHANGED:
                CloudAlbumSyncHelper.getsInstance().startShareAlbumForceSync(28);
                break;
            case ACTION_CAN_START_RE_DOWNLOAD:
                CloudMediaDownloadUtils.reDownloadMedia(true);
                break;
            case ACTION_CAN_START_SYNC:
                dealActionStartSync(safeIntent.getIntExtra("Module", DEFAULT_VALUE));
                break;
            case ACTION_SYNC_STOPPED:
                // A stop event is only logged, with its stop code.
                LOG.i("intExtra " + safeIntent.getIntExtra("StopCode", DEFAULT_VALUE));
                break;
            default:
                break;
        }
    }

    /**
     * Every value first updates the cached login state, and after the branch every value refreshes
     * the login status and notifies account listeners. State 0 clears prompts, retry records,
     * transfer flags, failed lists, downloads and the status-bar icon, and it queues a logout
     * clean-up. State 1 resets sync state and requests device info.
     */
    private void dealActionAccountStateChanged(Context context, int intExtra) {
        LOG.i("intExtra " + intExtra);
        CloudStateUtils.updateHiCloudLoginState(intExtra);
        if (intExtra == 0) {
            CloudSyncState.clearSyncPromptStatus();
            CloudSyncState.resetSyncPromptState();
            // On logout the cloud album state is also set to 0, the same value the switch-off path
            // stores.
            CloudStateUtils.updateCloudAlbumState(intExtra);
            ClassifyDataMergeService.clearClassifyMergingStatus(context);
            CloudAlbumSdkHelper.clearRetryAfterRecord();
            Intent loginIntent = new Intent("com.huawei.gallery.photoshare.action.ACCOUNT_LOGOUT");
            loginIntent.setClass(context, ClearCloudDataService.class);
            ClearCloudDataService.getInstance().startAsyncService(loginIntent);
            FullCloneRestoreManager.getInstance().stopCloudThumbRestore(context);
            ThumbDownloadHelper.destroyAllTask();
            // Both transfer markers are reset to -1, the same value used for a missing extra.
            CloudAlbumSdkHelper.setLocalTagTransferStatus(DEFAULT_VALUE);
            CloudMediaDownloadUtils.setTransferDataFlag(DEFAULT_VALUE);
            CloudSyncErrorManager.getInstance().clearFailedList();

            //当前账号退出，去掉状态栏上传图标
            DownloadUtils.cancelStatusBar(true);
            GalleryTvShareUtils.clearAccountHasTv();
            SharePreferenceUtils.remove(context, "has_cleared_old_face_bounder");
        } else if (intExtra == 1) {
            //account login,then reset sync state
            CloudAlbumSyncHelper.getsInstance().resetSyncState();
            CloudAlbumSdkHelper.getDeviceInfo(true);
        } else {
            GalleryLog.doNothing();
        }
        // Runs for every state, including -1, after the branch-specific work.
        LoginAccountUtils.setLoginStatus();
        HicloudAccountManager.getInstance().notifyAccountChange(intExtra);
    }

    /**
     * Module codes 0, 1 and 2 start share, smart and general-plus-face sync, each with argument 7.
     * Any other code, including a missing one (-1), does nothing.
     */
    private void dealActionStartSync(int intExtra) {
        LOG.i("intExtra " + intExtra);
        switch (intExtra) {
            case 0:
                CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(7);
                break;
            case 1:
                CloudAlbumSyncHelper.getsInstance().startSmartAlbumSync(7);
                break;
            case 2:
                CloudAlbumSyncHelper.getsInstance().startGeneralAlbumAndFaceSync(7);
                break;
            default:
                //do nothing
                break;
        }
    }

    /**
     * For every value, the album state is stored and the classify-merge status is cleared before
     * branching. State 0 clears prompt and retry records, queues a cloud-close clean-up, stops
     * thumbnail tasks and changes the media filter size. State 1 queues the sync restart on the
     * executor.
     */
    private void dealActionCloudAlbumSwitchChanged(
            final Context context, final Intent intent, int intExtra) {
        LOG.i("intExtra " + intExtra);
        CloudStateUtils.updateCloudAlbumState(intExtra);
        ClassifyDataMergeService.clearClassifyMergingStatus(context);
        if (intExtra == 0) {
            CloudSyncState.clearSyncPromptStatus();
            CloudSyncState.resetSyncPromptState();
            CloudAlbumSdkHelper.clearRetryAfterRecord();
            Intent closeIntent = new Intent("com.huawei.gallery.photoshare.action.CLOUD_ALBUM_CLOSE");
            closeIntent.setClass(context, ClearCloudDataService.class);
            ClearCloudDataService.getInstance().startAsyncService(closeIntent);
            ThumbDownloadHelper.destroyAllTask();
            GalleryMediaFilter.executeChangeFilterSize(context, true);
        } else if (intExtra == 1) {
            // The lambda keeps context and intent for later use on the executor thread. Queued
            // tasks run one at a time, so two switch-on events never overlap.
            mExecutor.execute(() -> {
                //cloud album open by user, then clean sync data and sync
                GallerySyncLoadPolicy.getInstance().updateCloudSyncFlag();
                // The threshold is read from the raw intent, not from SafeIntent.
                CloudSyncPowerSavingUtils.updateSyncLimitThreshold(intent);
                // Sync state is reset before the three syncs are started, each with argument 8.
                CloudAlbumSyncHelper.getsInstance().resetSyncState();
                CloudAlbumSdkHelper.resetTagTransferState();
                CloudAlbumSyncHelper.getsInstance().startGeneralAlbumAndFaceSync(8);
                CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(8);
                CloudAlbumSyncHelper.getsInstance().startSmartAlbumSync(8);

                // when cloud album open, restore filtered local data
                SharePreferenceUtils.putInt(context,
                        "restore_filtered_local_data",
                        1);
            });
        } else {
            GalleryLog.doNothing();
        }
    }
}
