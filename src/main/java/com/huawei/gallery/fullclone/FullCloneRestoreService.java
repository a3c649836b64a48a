/*
 * Runs full-clone restore work on an AsyncService worker thread driven by intents. The static
 * start methods build an intent with one of three actions and hand it to the singleton service.
 * decorateMsg then maps the action to a message code, and handleMessage performs the work. Each
 * handler first initialises FullCloneRestoreManager and then runs its restore, SD path refresh or
 * post-restore step. A static flag blocks a second restore start until stopRestoreFullCloneData
 * clears it.
 */
package com.huawei.gallery.fullclone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.service.AsyncService;
import com.huawei.gallery.util.SafeIntent;

/**
 * This class is Restore Gallery Data by background thread
 */
public class FullCloneRestoreService extends AsyncService {
    private static final String TAG =
            LogTags.getGalleryFullCloneTag(FullCloneRestoreService.class.getSimpleName());
    private static final String ACTION_START_RESTORE = "start_restore";
    private static final String ACTION_REFRESH_SD_PATH = "refresh_sd_path";
    private static final String ACTION_PROCESS_AFTER_RESTORED = "process_after_restored";
    private static final int MSG_START_RESTORE_SERVICE = 101;
    private static final int MSG_REFRESH_SD_PATH_SERVICE = 102;
    private static final int MSG_PROCESS_AFTER_RESTORED_SERVICE = 103;
    private static final String KEY_NEED_CLEAR_CLOUD_DATA = "need_clear_cloud_data";

    /**
     * Lazily created by getInstance; all static start and stop calls go through this one object.
     */
    private static FullCloneRestoreService sInstance;

    /**
     * Set by startRestoreFullCloneData and cleared only by stopRestoreFullCloneData, so a second
     * start request is ignored in between.
     */
    private static boolean isRestoring = false;

    /**
     * get FullCloneRestoreService instance
     *
     * @return FullCloneRestoreService instance
     */
    public synchronized static FullCloneRestoreService getInstance() {
        if (sInstance == null) {
            sInstance = new FullCloneRestoreService();
        }
        return sInstance;
    }

    private static void startRestoreFullCloneDataService(Context context, String action) {
        startRestoreFullCloneDataService(context, action, null);
    }

    private static void startRestoreFullCloneDataService(
            Context context, String action, Bundle extra) {
        // With a null context nothing is started and no error is raised.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        // The explicit class makes the intent target this service whatever the action is.
        intent.setClass(context, FullCloneRestoreService.class);
        if (extra != null) {
            intent.putExtras(extra);
        }
        getInstance().startAsyncService(context, intent);
    }

    /**
     * The restoring flag is set before the service starts, so a repeat call returns early, even if
     * this call's context was null and nothing started.
     */
    public static void startRestoreFullCloneData(Context context) {
        if (isRestoring) {
            GalleryLog.debug(TAG, "full clone is restoring, so no need start!");
            return;
        }
        GalleryLog.debug(TAG, "startRestoreFullCloneData from clone finish");
        isRestoring = true;
        startRestoreFullCloneDataService(context, ACTION_START_RESTORE);
    }

    /**
     * start refresh path
     *
     * @param context context
     */
    public static void startRefreshSdPath(Context context) {
        startRestoreFullCloneDataService(context, ACTION_REFRESH_SD_PATH);
    }

    /**
     * The flag goes in the extras and is read back in handleMessage, defaulting to false if it is
     * absent.
     */
    public static void startProcessAfterRestored(
            Context context, boolean needClearCloudData) {
        Bundle extra = new Bundle();
        extra.putBoolean(KEY_NEED_CLEAR_CLOUD_DATA, needClearCloudData);
        startRestoreFullCloneDataService(context, ACTION_PROCESS_AFTER_RESTORED, extra);
    }

    /**
     * Clears the restoring flag first so a new restore can be requested, then stops the async
     * service.
     */
    public static void stopRestoreFullCloneData() {
        GalleryLog.debug(TAG, "stopRestoreFullCloneData");
        isRestoring = false;
        getInstance().stopAsyncService();
    }

    @Override
    protected void decorateMsg(Message msg, Intent intent, int startId) {
        // An action that matches none of the three cases leaves msg.what unchanged but still
        // attaches the intent.
        if ((intent != null) && (!TextUtils.isEmpty(intent.getAction()))) {
            String action = intent.getAction();
            GalleryLog.debug(TAG, " decorateMsg enter>>" + action);
            switch (action) {
                case ACTION_START_RESTORE:
                    msg.what = MSG_START_RESTORE_SERVICE;
                    break;
                case ACTION_REFRESH_SD_PATH:
                    msg.what = MSG_REFRESH_SD_PATH_SERVICE;
                    break;
                case ACTION_PROCESS_AFTER_RESTORED:
                    msg.what = MSG_PROCESS_AFTER_RESTORED_SERVICE;
                    break;
                default:
                    break;
            }
            msg.obj = intent;
        } else {
            // With no intent or an empty action, the start id becomes the message code, and
            // handleMessage acts on it only if it equals one of the three codes.
            msg.what = startId;
            msg.obj = intent;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A null message returns false; every non-null message returns true, even an unhandled
        // code.
        if (msg == null) {
            return false;
        }
        int msgWhat = msg.what;
        switch (msgWhat) {
            case MSG_START_RESTORE_SERVICE:
                GalleryLog.debug(TAG, " handleMessage MSG_START_RESTORE_SERVICE enter>>");
                // first init manage.
                FullCloneRestoreManager.getInstance().initRestoreManage(
                        getApplicationContext(), false, true);
                try {
                    FullCloneRestoreManager.getInstance().startRestoreData();
                } catch (Exception e) {
                    GalleryLog.debug(TAG, "full clone restore err! stop restore! "
                            + e.getClass().getName());
                    FullCloneReportToBigData.reportFullClone(FullCloneReportToBigData.
                            FULL_CLONE_RESULT_ID, 0, FullCloneReportToBigData.
                            FULL_CLONE_FAILURE_BY_EXCEPTION);
                    FullCloneRestoreManager.getInstance().processAfterRestoreData(false);
                }
                break;
            case MSG_REFRESH_SD_PATH_SERVICE:
                GalleryLog.debug(TAG, " handleMessage MSG_REFRESH_SD_PATH_SERVICE enter>>");
                // Initialised with true, true before the SD path is refreshed and post-restore
                // processing runs.
                FullCloneRestoreManager.getInstance().initRestoreManage(
                        getApplicationContext(), true, true);
                // first refresh sd path.
                FullCloneSdCardProcess.getInstance()
                        .newPhoneSdPathProcess(getApplicationContext());
                FullCloneRestoreManager.getInstance().processAfterRestoreData(false);
                break;
            case MSG_PROCESS_AFTER_RESTORED_SERVICE:
                GalleryLog.debug(TAG, " handleMessage MSG_PROCESS_AFTER_RESTORED_SERVICE "
                        + "enter>>");
                // Stays false unless the message carries an intent whose extra says otherwise.
                boolean needClearCloudData = false;
                if (msg.obj instanceof Intent) {
                    Intent intent = (Intent) msg.obj;
                    // The boolean extra is read through SafeIntent rather than directly from the
                    // intent.
                    SafeIntent safeIntent = new SafeIntent(intent);
                    needClearCloudData = safeIntent.getBooleanExtra(
                            KEY_NEED_CLEAR_CLOUD_DATA, false);
                    GalleryLog.debug(TAG, " handleMessage MSG_PROCESS_AFTER_RESTORED_SERVICE " +
                            needClearCloudData);
                }
                // Initialised with true, false before post-restore processing, which receives the
                // flag read above.
                FullCloneRestoreManager.getInstance().initRestoreManage(
                        getApplicationContext(), true, false);
                FullCloneRestoreManager.getInstance().processAfterRestoreData(
                        needClearCloudData);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        GalleryLog.debug(TAG, " onDestroy enter>>");
        super.onDestroy();
    }

    @Override
    protected String getServiceTag() {
        // Name of the worker thread that runs this service's messages.
        return "restore Gallery database service thread";
    }
}
