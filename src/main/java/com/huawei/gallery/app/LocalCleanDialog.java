/*
 * Runs a flow that frees local space by removing a list of local files chosen by LocalFileCleaner,
 * guided by a chain of dialogs. A background check looks at the network, the mobile-data-sync
 * preference, the cloud token and sync state, and the battery, and asks the user whenever one of
 * them blocks. Once the checks pass, a cloud album sync starts; its callbacks then post a prepare
 * step to a worker HandlerThread, which picks the files and hands the result to the main-thread
 * handler. On confirm, the same worker deletes the files while progress callbacks update a
 * progress dialog. searchCleanFiles(Context) must be called first, because it sets mContext, which
 * every later step reads; the outcome reaches the caller through CleanFileListener.onCleanFinish
 * or onCleanCancel.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataAboutVideo;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.media.CloudLocalSyncService;
import com.huawei.gallery.media.CloudLocalSyncService.CloudSyncCallbacks;
import com.huawei.gallery.media.services.PictureColdHotAlgorithmImpl;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudStateUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;
import com.huawei.gallery.photoshare.utils.NetworkUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.ui.HwCustomProgressDialog;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;
import com.huawei.util.DialogUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds all flow state in instance fields shared by the main thread, the search thread and the
 * worker thread, except for the static low-battery agreement flag.
 */
public class LocalCleanDialog {
    private static final String TAG = "LocalCleanDialog";
    static final MyPrinter LOG = new MyPrinter(LogTags.getLocalCleanTag("LocalCleanDialog"));

    /**
     * Only inserted as text into the clean confirmation message built in showLocalCleanDialog; no
     * file selection here reads it.
     */
    private static final int CLEAN_DAYS = 30;
    private static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
    private static final String LOCAL_CLEAN_THREAD_NAME = "local_clean_thread";
    // message code define for android.os.Handler in this class.
    private static final int MSG_TASK_UI_UPDATE_CLEAN_PROGRESS = 100;
    private static final int MSG_TASK_UI_DISMISS_CLEAN_PROGRESS = 101;
    private static final int MSG_TASK_UI_DISMISS_CLOUD_SYNC_DIALOG = 102;
    private static final int MSG_TASK_PREPARE_CLEAN_FILES = 103;
    private static final int MSG_TASK_CLEAN_LOCAL_FILES = 104;
    private static final int MSG_TASK_OPEN_MOBILE_DATA_SYNC_SWITCH = 105;
    /**
     * Milliseconds that the dismissal of the progress dialog is held back after the clean
     * finishes, so the last progress text stays visible briefly.
     */
    private static final long PROGRESS_DIALOG_DISMISS_DELAY = 200;

    /**
     * Milliseconds between the end of the prepare step and the dismissal of the cloud sync dialog,
     * on which the result dialog follows.
     */
    private static final long MSG_DELAY = 1000;

    /**
     * Computed once at class load and inserted into the low-battery message shown when low-battery
     * download sync is not supported.
     */
    private static final String BATTERY_LEVEL_TOO_LOW =
            GalleryUtils.getPercentString(10.0f, 0);
    /**
     * Static, so it outlives one dialog instance; set when the user accepts syncing on low battery
     * and cleared again by both sync callbacks. It makes checkCloudSyncState skip the battery
     * prompt and picks the sync mode in startCloudSync.
     */
    static boolean isAgreeLowBatterySync = false;

    /**
     * When true, the next confirm box built by the five-argument showConfirmBox gets a dismiss
     * listener that cancels the whole clean; prompts that lead on to another step set it false
     * first.
     */
    boolean isLastDialog = true;
    /**
     * True only while the clean confirmation is the active dialog; it makes the back key report
     * onCleanCancel in setDialogListener.
     */
    boolean isCleanDialog = false;

    LocalCleanActivity.CleanFileListener mCleanListener;

    String mFormatCleanFileSize;

    /**
     * Positive restarts the search on a new thread; with the agreement flag now set,
     * checkCloudSyncState lets the low-battery state pass. The variant without a continue button
     * has only a negative button, so it can only reach the cancel branch.
     */
    private final OnClickListener mBatteryLevelLowButtonListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    isLastDialog = true;
                    isAgreeLowBatterySync = true;
                    reportToBigForLocalCleanDialog(1, 1);
                    searchCleanFiles(mContext);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    cancelLocalClean();
                    isAgreeLowBatterySync = false;
                    reportToBigForLocalCleanDialog(1, 0);
                    break;
                default:
                    break;
            }
            // Drops the reference to the answered dialog so that later checks in showConfirmBox do
            // not see it.
            mConfirmDialog = null;
        }
    };

    /**
     * Both answers end the flow through cancelLocalClean; a positive answer first stores the
     * mobile-data-sync preference and updates the cloud state, but it does not resume the search.
     */
    private final OnClickListener mOpenMobileDataSyncSwitchListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    isLastDialog = true;
                    reportToBigForLocalCleanDialog(3, 1);
                    SharePreferenceUtils.putBoolean(mContext,
                            "key-mobile-data-sync", true);
                    CloudStateUtils.updateCloudState(mContext, true);
                    cancelLocalClean();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    reportToBigForLocalCleanDialog(3, 0);
                    cancelLocalClean();
                    break;
                default:
                    break;
            }
            mConfirmDialog = null;
        }
    };

    /**
     * Listener of the one-button notice shown when nothing can be freed; its only button ends the
     * flow.
     */
    final OnClickListener mSyncFileButtonListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    cancelLocalClean();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Positive runs the clean on the worker thread that the prepare step already started; negative
     * quits that thread before reporting the cancel.
     */
    private final OnClickListener mCleanButtonListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mContext == null) {
                LOG.e("empty mContext when click yes on clean confirm dialog");
                return;
            }
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    isLastDialog = true;
                    isCleanDialog = false;
                    cleanLocalFiles();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    stopLocalCleanThread();
                    cancelLocalClean();
                    break;
                default:
                    break;
            }
            mConfirmDialog = null;
        }
    };

    /**
     * Both callbacks may fire for one sync. mIsDownloadSyncDataSuccess makes startLocalClean run
     * only once: a download success sets it and starts the clean, then onSyncDone sees it, skips
     * the start and resets it for the next sync.
     */
    private final CloudSyncCallbacks mCloudSyncCallback = new CloudSyncCallbacks() {
        @Override
        public void onDownloadSyncDataSuccess() {
            LOG.d("cloud files download syn done ...");
            mIsDownloadSyncDataSuccess = true;
            startLocalClean();
            isAgreeLowBatterySync = false;
        }

        @Override
        public void onSyncDone() {
            LOG.d("cloud files syn done ...");
            if (!mIsDownloadSyncDataSuccess) {
                startLocalClean();
            }
            mIsDownloadSyncDataSuccess = false;
            isAgreeLowBatterySync = false;
        }
    };

    /**
     * Resumes the search when an earlier check had to wait for the SDK service to bind or for a
     * sync-state update. It unregisters itself, so each wait resumes the search once.
     */
    final CloudAlbumSdkHelper.CloudSdkHelperCallback mCloudSdkHelperCallback =
            new CloudAlbumSdkHelper.CloudSdkHelperCallback() {

                @Override
                public void onReceiveServiceBindResult(boolean result) {
                    if (mIsWaitSdkServiceBind && result) {
                        mIsWaitSdkServiceBind = false;
                        CloudAlbumSdkHelper.unRegisterCloudSdkHelperCallback(mCloudSdkHelperCallback);
                        searchCleanFiles(mContext);
                    }
                }

                @Override
                public void onUpdateSyncStrategyState() {
                    if (mIsWaitUpdateSyncState) {
                        mIsWaitUpdateSyncState = false;
                        CloudAlbumSdkHelper.unRegisterCloudSdkHelperCallback(mCloudSdkHelperCallback);
                        searchCleanFiles(mContext);
                    }
                }
            };

    /**
     * Positive opens the system Wi-Fi settings screen, limited to the settings package. The flow
     * is not ended here; that is left to the dismiss listener added when isLastDialog is set.
     */
    final private DialogInterface.OnClickListener mWifiSettingButtonListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mContext == null) {
                        LOG.e("empty mContext when click yes on no wifi dialog");
                        return;
                    }
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Intent intent = new Intent(
                                Settings.ACTION_WIFI_SETTINGS);
                        intent.setPackage(SETTINGS_PACKAGE_NAME);
                        GalleryUtils.startActivityCatchSecurityEx(mContext, intent);
                    }
                    mConfirmDialog = null;
                }
            };

    /**
     * Positive either lets a GallerySettings context switch mobile data sync on itself, or posts a
     * message so the main handler shows the switch dialog.
     */
    final private OnClickListener mOpenMobileDataSyncSwitchOnListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mContext == null) {
                LOG.e("empty mContext when click yes on no wifi dialog");
                return;
            }
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    reportToBigForLocalCleanDialog(2, 1);
                    if (mContext instanceof GallerySettings) {
                        ((GallerySettings) mContext).openMobileDataSyncSwitch();
                    } else {
                        mMainThreadHandler.sendEmptyMessage(MSG_TASK_OPEN_MOBILE_DATA_SYNC_SWITCH);
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    reportToBigForLocalCleanDialog(2, 0);
                    cancelLocalClean();
                    break;
                default:
                    break;
            }
            mConfirmDialog = null;
        }
    };

    /**
     * Set only by searchCleanFiles(Context); the dialog code and the Activity casts throughout
     * expect it to be an Activity.
     */
    Context mContext = null;
    private HwCustomProgressDialog mCloudSyncDialog = null;
    HwCustomProgressDialog mCleanProgressDialog = null;
    AlertDialog mConfirmDialog = null;
    /**
     * Written by the prepare step on the worker thread and read on the main thread; null when
     * LocalFileCleaner found nothing.
     */
    ArrayList<String> mCleanFilesList = null;
    /**
     * Total bytes to free, used to turn the progress fraction into bytes.
     */
    long mCleanSize = 0;

    /**
     * Created by startLocalCleanThread. stopLocalCleanThread quits the thread and clears this
     * field but leaves mLocalCleanHandler set.
     */
    private HandlerThread mLocalCleanThread = null;
    private Handler mLocalCleanHandler = null;

    /**
     * Shared between the two cloud sync callbacks so that only one of them starts the clean.
     */
    boolean mIsDownloadSyncDataSuccess = false;
    /**
     * Set while waiting for the SDK service to bind, and cleared by the bind callback.
     */
    boolean mIsWaitSdkServiceBind = false;
    /**
     * Set while waiting for the sync strategy state to become known, and cleared by its callback.
     */
    boolean mIsWaitUpdateSyncState = false;

    /**
     * Called by LocalFileCleaner on the worker thread. For example, mCleanSize 200 MB and progress
     * 0.25 give 50 MB cleaned, which is formatted and posted to the main thread.
     */
    ProgressUpdateCallbacks mProgressUpdateCallback = new ProgressUpdateCallbacks() {
        @Override
        public void onProgressUpdate(double progress) {
            long cleanedSize = (long) (mCleanSize * progress);
            String cleanedSizeText = Formatter.formatShortFileSize(mContext,
                    cleanedSize);
            sendUpdateProgressMessage(MSG_TASK_UI_UPDATE_CLEAN_PROGRESS,
                    cleanedSizeText, 0);
        }

        @Override
        public void onProgressDone() {
            // Dismissal is delayed so the last queued progress update shows first; the notice then
            // goes through the two-argument showConfirmBox, whose dismiss reports onCleanFinish.
            sendUpdateProgressMessage(MSG_TASK_UI_DISMISS_CLEAN_PROGRESS, null,
                    PROGRESS_DIALOG_DISMISS_DELAY);
            stopLocalCleanThread();
            String string = mContext.getResources().getString(
                    R.string.free_local_spcae_finish_notice);
            String text = String.format(Locale.ROOT, string,
                    mFormatCleanFileSize);
            showConfirmBox(text, R.string.button_got_it);
            ReportToBigDataAboutVideo.reportClearLocalVideoSuccess();
        }
    };

    Handler mMainThreadHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                LOG.e("empty msg");
                return;
            }
            switch (msg.what) {
                case MSG_TASK_UI_UPDATE_CLEAN_PROGRESS:
                    // The progress dialog may already have been dismissed and cleared when a late
                    // update arrives.
                    if (mCleanProgressDialog == null) {
                        return;
                    }
                    if (!(msg.obj instanceof String)) {
                        return;
                    }
                    String cleanedSize = (String) msg.obj;
                    String string = mContext.getResources().getString(
                            R.string.freeing_local_space_message);
                    String text = String.format(Locale.ROOT, string,
                            cleanedSize, mFormatCleanFileSize);
                    mCleanProgressDialog.setMessage(text);
                    break;
                case MSG_TASK_UI_DISMISS_CLEAN_PROGRESS:
                    if (mCleanProgressDialog != null && mCleanProgressDialog.isShowing()) {
                        DialogUtils.dismissDialogSafely(mCleanProgressDialog, (Activity) mContext);
                        mCleanProgressDialog = null;
                    }
                    break;
                // Arrives after the prepare step: the sync dialog and callbacks are removed first,
                // then a null or empty list gives the nothing-to-free notice and stops the worker,
                // while any other list asks for confirmation.
                case MSG_TASK_UI_DISMISS_CLOUD_SYNC_DIALOG:
                    stopCloudSync();
                    if (mCleanFilesList == null || mCleanFilesList.size() == 0) {
                        showConfirmBox(0,
                                mContext.getString(R.string.free_local_space_nothing),
                                0, R.string.button_got_it, mSyncFileButtonListener);
                        stopLocalCleanThread();
                    } else {
                        showLocalCleanDialog();
                    }
                    break;
                case MSG_TASK_OPEN_MOBILE_DATA_SYNC_SWITCH:
                    showOpenMobileDataSyncSwitchDialog();
                    break;
                default:
                    break;
            }
        }
    };

    public LocalCleanDialog(LocalCleanActivity.CleanFileListener listener) {
        mCleanListener = listener;
    }

    /**
     * Needs the worker handler from startLocalClean and the list from the prepare step; both
     * messages go to the same looper, so the clean runs after the prepare step.
     */
    public void cleanLocalFiles() {
        if (mLocalCleanHandler == null) {
            LOG.e("no local clean handler to send clean msg");
            return;
        }

        // The progress dialog is created before the clean message is posted, so the first progress
        // update finds it.
        showCleanProgress(mContext);
        mLocalCleanHandler.sendEmptyMessage(MSG_TASK_CLEAN_LOCAL_FILES);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("CleanLocalFiles_number", mCleanFilesList.size());
        jsonObject.addProperty("size", mFormatCleanFileSize);
        ReportToBigDataUtils.report(205, jsonObject.toString());
    }

    public void showLocalCleanDialog() {
        if (mContext == null) {
            LOG.e("empty context in show local clean dialog");
            return;
        }
        String deviceName = PhotoShareUtils.getDeviceNameByCloudAndHdcIsOpen();
        String text = mContext.getResources()
                .getString(R.string.free_local_space_to_cloud_hdc_result,
                        String.valueOf(CLEAN_DAYS), mFormatCleanFileSize,
                        deviceName);

        // The flags are set before the box is built on the UI thread, since setDialogListener
        // reads them there: dismissing this box does not cancel, but the back key does.
        isLastDialog = false;
        isCleanDialog = true;
        showConfirmBox(0, text, R.string.free_local_space_button, R.string.cancel,
                mCleanButtonListener);
    }

    /**
     * Each call, including the retries from listeners and SDK callbacks, runs the checks on a new
     * plain thread, because they query network and cloud state.
     */
    public void searchCleanFiles(final Context mainActivity) {
        if (mainActivity == null) {
            LOG.e("empty context in search clean files");
            return;
        }
        mContext = mainActivity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                searchCleanFiles();
            }
        }).start();
    }

    /**
     * Checks the network condition and the cloud sync state, then starts the cloud sync
     * that is followed by the search for files to clean.
     * 1. if only a mobile network is usable and mobile data sync is off, ask to turn it on;
     * 2. if no usable network is connected, show the no wifi dialog;
     * 3. if the cloud photo switch is on, check the cloud sync state;
     * 4. otherwise show the cloud sync progress dialog and start the cloud sync.
     */
    final void searchCleanFiles() {
        if (!isActivityLiving((Activity) mContext)) {
            return;
        }
        // Sync over mobile data counts as on only when the platform supports it and the preference
        // is set.
        final boolean isMobileDataSyncOn = CloudStateUtils.isSupportMobileDataSync()
                && GallerySettings.getBoolean(mContext,
                "key-mobile-data-sync",
                false);
        final boolean isNoNetConnected = !NetworkUtils.isNetworkConnected(mContext);
        final boolean isNoWifiAndMobileConnected = NetworkUtils.isMobileNetConnected(mContext)
                && !NetworkUtils.isWifiOnly(mContext)
                && CloudStateUtils.isSupportMobileDataSync();
        // Example: mobile only, not Wi-Fi-only, support on and preference off asks to enable
        // mobile sync; the same with the Wi-Fi-only setting, or no network at all, shows the
        // no-Wi-Fi box; with the preference on, mobile alone passes.
        final boolean needConfirmSearchMobileClean = !isMobileDataSyncOn
                && !NetworkUtils.isWifiConnected(mContext);
        if (needConfirmSearchMobileClean && isNoWifiAndMobileConnected) {
            isLastDialog = false;
            showConfirmBox(R.string.tips_title,
                    mContext.getString(R.string.free_space_open_mobile_connected),
                    R.string.button_continue, R.string.cancel,
                    mOpenMobileDataSyncSwitchOnListener);
            return;
        }
        if (isNoNetConnected || needConfirmSearchMobileClean) {
            showConfirmBox(0,
                    mContext.getString(R.string.free_space_no_wifi_new),
                    R.string.free_spcae_network_setting, R.string.cancel,
                    mWifiSettingButtonListener);
            return;
        }

        // With the cloud photo switch closed, the token and sync-state checks are skipped.
        if (PhotoShareUtils.isCloudPhotoSwitchOpen() && !checkCloudSyncState()) {
            return;
        }

        LOG.i("searchCleanFiles ok");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCloudSyncDialog(mContext);
                startCloudSync();
            }
        });
    }

    /**
     * Returns true only when the sync may start; each false path either shows a dialog or
     * registers a callback that retries the search later. The checks run in order: token, SDK
     * failure, pending state, battery, then the general sync condition.
     */
    private boolean checkCloudSyncState() {
        int serviceTokenCheckResult = PhotoShareUtils.queryServiceTokenState();
        boolean isServiceTokenExpire = (serviceTokenCheckResult & 0x200)
                != 0;
        boolean isServiceTokenInvalid =
                (serviceTokenCheckResult & 0x40) != 0;
        int syncStrategyState = CloudSyncState.getSyncStrategyState();
        LOG.i("searchCleanFiles syncStrategyState:" + syncStrategyState);
        // bit 4: the sync is held back by a low battery level
        boolean isAgreeLowPower = (syncStrategyState & 4) != 0
                && isAgreeLowBatterySync;

        if (PhotoShareUtils.isServiceTokenInvalidSupport()
                && (isServiceTokenExpire || isServiceTokenInvalid)) {
            PhotoShareUtils.showLoginInvalidDialog(mContext,
                    0, BrandCustUtils.getStringId(
                            R.string.release_local_space_fail_info), R.string.cancel);
            return false;
        }

        // A state of -1 means the SDK returned no state; the search is retried or waits for the
        // service bind.
        if (syncStrategyState == -1) {
            handleSdkResultFail();
            return false;
        }

        // bit 0x20: the sync state is not known yet, wait for its update
        if ((syncStrategyState & 0x20) != 0) {
            mIsWaitUpdateSyncState = true;
            CloudAlbumSdkHelper.registerCloudSdkHelperCallback(mCloudSdkHelperCallback);
            return false;
        }

        if ((syncStrategyState & 4) != 0
                && !isAgreeLowBatterySync) {
            showBatteryLevelTooLowTips();
            return false;
        }

        // Apart from the sync states CloudSyncState accepts, a state equal to 16 or an accepted
        // low-battery state also passes; anything else is shown as a network problem.
        if (!CloudSyncState.isSyncState(syncStrategyState)
                && syncStrategyState != 16 && !isAgreeLowPower) {
            showConfirmBox(0, mContext.getString(R.string.free_space_no_wifi_new),
                    R.string.free_spcae_network_setting, R.string.cancel, mWifiSettingButtonListener);
            return false;
        }
        GalleryLog.doNothing();
        return true;
    }


    /**
     * If the service is bound, the search restarts at once on a new thread; if not, it resumes
     * from onReceiveServiceBindResult.
     */
    private void handleSdkResultFail() {
        if (CloudAlbumSdkHelper.isServiceBind()) {
            searchCleanFiles(mContext);
        } else {
            mIsWaitSdkServiceBind = true;
            CloudAlbumSdkHelper.registerCloudSdkHelperCallback(mCloudSdkHelperCallback);
        }
    }

    /**
     * With low-battery download sync supported, the user may continue; otherwise only a dismiss
     * button is offered, beside the percentage text.
     */
    private void showBatteryLevelTooLowTips() {
        String string = mContext.getResources().getString(
                R.string.free_spcae_battery_level_too_low_continue);
        if (CloudAlbumSdkHelper.isSupportLowBatteryDownloadSync()) {
            isLastDialog = false;
            showConfirmBox(R.string.tips_title, string,
                    R.string.button_continue, R.string.cancel,
                    mBatteryLevelLowButtonListener);
        } else {
            String tooLowMsg = mContext.getResources().getString(
                    R.string.free_spcae_battery_level_too_low);
            showConfirmBox(R.string.tips_title,
                    String.format(Locale.ROOT, tooLowMsg, BATTERY_LEVEL_TOO_LOW), 0,
                    R.string.button_got_it, mBatteryLevelLowButtonListener);
        }

        ReportToBigDataUtils.report(646);
    }

    /**
     * isLastDialog is cleared because the listener handles both answers itself.
     */
    final void showOpenMobileDataSyncSwitchDialog() {
        if (mContext == null) {
            LOG.e("empty context in show local clean dialog");
            return;
        }
        isLastDialog = false;
        showConfirmBox(R.string.mobile_data_sync_dialog_title,
                mContext.getResources().getString(R.string.mobile_data_sync_continue_dialog_msg),
                R.string.button_continue, R.string.cancel, mOpenMobileDataSyncSwitchListener);
    }

    /**
     * Reuses a running worker thread when there is one, then posts the prepare step; it is reached
     * from the sync callbacks or straight from startCloudSync.
     */
    final void startLocalClean() {
        mLocalCleanThread = startLocalCleanThread();
        if (mLocalCleanThread == null || mLocalCleanHandler == null) {
            LOG.e("fail to get local clean thread or handler " + mLocalCleanThread + " / "
                    + mLocalCleanHandler);
            return;
        }
        mLocalCleanHandler.sendEmptyMessage(MSG_TASK_PREPARE_CLEAN_FILES);
    }

    final void startCloudSync() {
        LOG.d("begin sync cloud files ... ");
        mIsDownloadSyncDataSuccess = false;
        // When a sync is already running and its download part is done, no new sync is requested
        // and the clean starts right away.
        if (CloudLocalSyncService.isCloudSyncWorking()
                && CloudLocalSyncService.isCloudDownloadSyncDone()) {
            startLocalClean();
        } else {
            CloudLocalSyncService.registerCloudSyncCallback(mCloudSyncCallback);
            boolean isSupportLowBatteryDownloadSync =
                    CloudAlbumSdkHelper.isSupportLowBatteryDownloadSync();
            // The sync mode argument depends on whether the user agreed to low-battery sync and
            // whether the SDK supports it.
            if (isAgreeLowBatterySync && isSupportLowBatteryDownloadSync) {
                CloudAlbumSyncHelper.getsInstance()
                        .startGeneralAlbumSync(45);
            } else {
                CloudAlbumSyncHelper.getsInstance()
                        .startGeneralAlbumSync(16);
            }
        }
    }

    final void stopCloudSync() {
        LOG.d("stop sync cloud files ... ");
        // Unregistering first keeps a late sync callback from starting the clean after the dialog
        // is gone.
        CloudLocalSyncService.unRegisterCloudSyncCallback(mCloudSyncCallback);
        if (mCloudSyncDialog != null && mCloudSyncDialog.isShowing()) {
            DialogUtils.dismissDialogSafely(mCloudSyncDialog, (Activity) mContext);
            mCloudSyncDialog = null;
        }
    }

    /**
     * Returns an existing thread unchanged; otherwise starts a new thread and replaces
     * mLocalCleanHandler with one bound to its looper. HandlerThread.getLooper waits until that
     * looper is ready.
     */
    private HandlerThread startLocalCleanThread() {
        if (mLocalCleanThread != null) {
            return mLocalCleanThread;
        }

        HandlerThread newThread = new HandlerThread(
                LOCAL_CLEAN_THREAD_NAME);
        newThread.start();
        mLocalCleanHandler = new Handler(newThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    LOG.e("empty msg in local clean handler");
                    return;
                }
                switch (msg.what) {
                    case MSG_TASK_PREPARE_CLEAN_FILES:
                        // Hot values are refreshed before the evaluation, which returns an
                        // Optional that is empty when nothing qualifies.
                        PictureColdHotAlgorithmImpl.updatePictureHotValue(mContext);
                        LocalFileCleaner.CleanFileInfo cleanFileInfo =
                                LocalFileCleaner.evaluateNeedCleanPictures(mContext)
                                .orElse(null);
                        if (cleanFileInfo != null) {
                            mCleanSize = cleanFileInfo.getCleanFileSize();
                            mFormatCleanFileSize = Formatter
                                    .formatShortFileSize(mContext, mCleanSize);
                            mCleanFilesList = cleanFileInfo.getCleanFilesList();
                            // Both branches post the same delayed message; the main handler
                            // chooses the dialog by checking the list.
                            mMainThreadHandler.sendEmptyMessageDelayed(
                                    MSG_TASK_UI_DISMISS_CLOUD_SYNC_DIALOG, MSG_DELAY);
                        } else {
                            mCleanFilesList = null;
                            mMainThreadHandler.sendEmptyMessageDelayed(
                                    MSG_TASK_UI_DISMISS_CLOUD_SYNC_DIALOG, MSG_DELAY);
                        }
                        break;

                    case MSG_TASK_CLEAN_LOCAL_FILES:
                        // Runs on the worker thread; progress comes back through
                        // mProgressUpdateCallback.
                        LocalFileCleaner.cleanLocalFiles(mProgressUpdateCallback, mCleanFilesList);
                        break;
                    default:
                        break;
                }
            }
        };
        return newThread;
    }

    final void stopLocalCleanThread() {
        if (mLocalCleanThread != null) {
            // quit drops any messages still queued on this looper.
            mLocalCleanThread.quit();
            mLocalCleanThread = null;
        }
    }

    /**
     * Null-safe; an Activity counts as living until it starts finishing.
     */
    static boolean isActivityLiving(Activity activity) {
        if (activity == null) {
            return false;
        }
        return !activity.isFinishing();
    }

    /**
     * Reuses an existing sync dialog. Cancelling it by a touch outside or the back key drops the
     * sync callbacks, stops the worker and finishes a LocalCleanActivity host.
     */
    final void showCloudSyncDialog(Context context) {
        if (mCloudSyncDialog == null) {
            mCloudSyncDialog = MenuExecutorFactoryUtils.create(
                    context, R.string.free_local_space_check_message, 1);
        }
        mCloudSyncDialog.setCanceledOnTouchOutside(true);
        mCloudSyncDialog.setOnCancelListener(dialog -> {
            GalleryLog.debug("LocalCleanDialog", "cancel release cache space operation!");
            CloudLocalSyncService.unRegisterCloudSyncCallback(mCloudSyncCallback);
            mCloudSyncDialog = null;
            stopLocalCleanThread();
            Context finishActivity = mContext;
            if (finishActivity instanceof LocalCleanActivity) {
                Activity cleanActivity = (Activity) finishActivity;
                if (isActivityLiving(cleanActivity)) {
                    Utils.safeFinishActivity(cleanActivity);
                }
            }
        });
        mCloudSyncDialog.show();
    }

    private void showCleanProgress(Context context) {
        mCleanProgressDialog = MenuExecutorFactoryUtils
                .create(context, R.string.freeing_local_space_message, 1);
        mCleanProgressDialog.show();
        String string = mContext.getResources().getString(
                R.string.freeing_local_space_message);
        // The first text shows '0' as the cleaned amount next to the total size.
        String text = String.format(Locale.ROOT, string, '0',
                mFormatCleanFileSize);
        mCleanProgressDialog.setMessage(text);
    }

    /**
     * One-button box with a negative button and no click listener; its dismiss always reports
     * onCleanFinish. Nothing is shown when the context is not an Activity, is finishing, or
     * another confirm box is still showing.
     */
    final void showConfirmBox(final CharSequence message, final int rightBtnStringId) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContext instanceof Activity
                            && !isActivityLiving((Activity) mContext)) {
                        return;
                    }
                    if ((mConfirmDialog != null) && mConfirmDialog.isShowing()) {
                        return;
                    }
                    Builder builder = new Builder(mContext);
                    if (!TextUtils.isEmpty(message)) {
                        builder.setMessage(message);
                    }

                    if (rightBtnStringId != 0) {
                        builder.setNegativeButton(rightBtnStringId, null);
                    }
                    // safeShowDialog returns an Optional, and the box is treated as not shown when
                    // it is empty.
                    mConfirmDialog = Utils.safeShowDialog(builder).orElse(null);
                    if (mConfirmDialog == null) {
                        return;
                    }
                    mConfirmDialog
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (mCleanListener != null) {
                                        mCleanListener.onCleanFinish();
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Both buttons share one listener, and a zero resource id leaves that button out. Liveness is
     * checked again right before showing; setDialogListener then adds the back-key and dismiss
     * handling according to the current flags.
     */
    final void showConfirmBox(final int titleStringId, final String message, final int leftBtnStringId,
        final int rightBtnStringId, final DialogInterface.OnClickListener listener) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContext instanceof Activity
                            && !isActivityLiving((Activity) mContext)) {
                        return;
                    }
                    if ((mConfirmDialog != null) && mConfirmDialog.isShowing()) {
                        return;
                    }
                    Builder builder = new Builder(mContext);
                    if (titleStringId != 0) {
                        builder.setTitle(titleStringId);
                    }

                    if (message != null) {
                        builder.setMessage(message);
                    }

                    if (leftBtnStringId != 0) {
                        builder.setPositiveButton(leftBtnStringId, listener);
                    }

                    if (rightBtnStringId != 0) {
                        builder.setNegativeButton(rightBtnStringId, listener);
                    }

                    if (mContext instanceof Activity
                            && !isActivityLiving((Activity) mContext)) {
                        return;
                    }
                    mConfirmDialog = Utils.safeShowDialog(builder).orElse(null);
                    setDialogListener();
                }
            });
        }
    }

    /**
     * obj stays unset when msg is null; the update case of the main handler ignores messages whose
     * obj is not a String.
     */
    final void sendUpdateProgressMessage(int what, String msg,
            long delay) {
        if (mMainThreadHandler == null) {
            LOG.e("invalid mMainThreadHandler");
            return;
        }
        Message newMsg = mMainThreadHandler.obtainMessage();
        newMsg.what = what;
        if (msg != null) {
            newMsg.obj = msg;
        }
        mMainThreadHandler.sendMessageDelayed(newMsg, delay);
    }

    /**
     * The back key is consumed and reported as a cancel only while the clean confirmation is
     * active and a listener is set. Any other key returns false and keeps the default handling.
     */
    final void setDialogListener() {
        if (mConfirmDialog == null) {
            return;
        }

        mConfirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && isCleanDialog && mCleanListener != null) {
                    mCleanListener.onCleanCancel();
                    return true;
                }
                return false;
            }
        });
        // Only the last dialog in a chain cancels the flow on dismiss; intermediate prompts leave
        // that to their button listeners.
        if (isLastDialog) {
            mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelLocalClean();
                }
            });
        }
    }

    /**
     * Does nothing when no listener was given to the constructor.
     */
    final void cancelLocalClean() {
        if (mCleanListener != null) {
            mCleanListener.onCleanCancel();
        }
    }

    /**
     * Exposes the static low-battery agreement flag outside this class.
     */
    public static boolean isAgreeLowBatterySyncForClean() {
        return isAgreeLowBatterySync;
    }

    /**
     * progress is treated as a fraction of mCleanSize; onProgressDone follows the last update.
     */
    public interface ProgressUpdateCallbacks {
        void onProgressUpdate(double progress);

        void onProgressDone();
    }

    /**
     * Reports the choice made in a dialog of the given scene to Big Data.
     * type: confirm -> 1, cancel -> 0
     */
    public static void reportToBigForLocalCleanDialog(int scene, int type) {
        // scene values used here: 1 for the low-battery prompt, 2 for the mobile-network prompt
        // and 3 for the mobile data sync switch dialog.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("scene", scene);
        jsonObject.addProperty("type", type);
        ReportToBigDataUtils.report(399, jsonObject.toString());
    }
}
