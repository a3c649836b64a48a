/*
 * Drives the screen shown while a cloned gallery is being restored, reading the restore status
 * from FullCloneRestoreManager and choosing between a progress view, a waiting view and a series
 * of blocking dialogs. The manager calls back through RestoreSchedule, and HicloudAccountManager
 * calls back through AccountChangeListener. Both kinds of callback post messages to a main-looper
 * Handler, so all view and state changes happen on the main thread. mRestoreState records which
 * dialog step the user has passed, so the status can be re-read after every resume without
 * repeating a step. Each path ends in one of two exits, startClearCloudData or
 * startHandleRestoreComplete, or finishes the activity directly when the status needs no page.
 */
package com.huawei.gallery.fullclone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.settings.HicloudAccountManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GallerySettingsUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.fullclone.FullCloneConstant;
import com.huawei.gallery.fullclone.FullCloneReportToBigData;
import com.huawei.gallery.fullclone.FullCloneRestoreManager;
import com.huawei.gallery.fullclone.FullCloneRestoreService;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.fullclone.restore.utils.FullCloneReadConfigXml;
import com.huawei.gallery.photoshare.cloudsdk.CloudStateUtils;
import com.huawei.gallery.photoshare.utils.LoginAccountUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;

import java.util.Locale;
import java.util.Map;

public class FullCloneRestorePage extends Activity implements HicloudAccountManager.AccountChangeListener,
        FullCloneRestoreManager.RestoreSchedule {

    private static final String TAG = LogTags.getGalleryFullCloneTag("FullCloneRestorePage");

    /**
     * Handler message codes. The receivers post these so the work below runs on the main looper.
     */
    private static final int MSG_QUERY_ACCOUNT_GET_RESULT = 1;
    private static final int MSG_REFRESH_RESTORE_PAGE = 2;
    private static final int MSG_UPDATE_RESTORING_PROGRESS = 3;

    /**
     * Local dialog-flow states. They are changed only by the dialog listeners, refreshRestorePage
     * and handleQueryAccountGetResult, and are checked to decide whether an account query or
     * SD-card dialog may start.
     */
    private static final int RESTORE_STATE_INIT = 1;
    private static final int RESTORE_STATE_WAIT_LOGIN = 2;
    private static final int RESTORE_STATE_LOGIN_AND_NOT_OPEN = 3;
    private static final int RESTORE_STATE_WAIT_OPEN_ALBUM = 4;
    private static final int RESTORE_STATE_WAIT_REFRESH_SD_PATH = 5;

    /**
     * A result delivered to onActivityResult with this request code finishes the page.
     */
    public static final int FULL_CLONE_RESTORE_PAGE_PAGE_REQUEST = 20191;

    /**
     * Remaining-time display threshold in minutes: only a computed value above this uses the
     * plural minutes text.
     */
    private static final int LESS_THAN_1_MIN_VALUE = 1;
    private static final int SECOND_TO_MINUTE_RATIO = 60;

    /**
     * Starts at RESTORE_STATE_INIT in initView and is never reset by a resume, so progress through
     * the dialogs survives leaving and returning to the page.
     */
    private int mRestoreState;
    private View mRestoringView;
    private View mWaitingView;
    /**
     * Holds the login or open-sync dialog. queryAccount also checks it, to avoid starting a new
     * query while it is visible.
     */
    private AlertDialog mDialog;
    private AlertDialog mShowUseNetworkDialog;
    private AlertDialog mShowInsertSdCardDialog;

    private ProgressBar mProgressBar;
    private TextView mRestoringLeftTime;
    private TextView mRestoringProgressText;
    /**
     * Last percent and remaining value from notifyRestoreSchedule. They are kept in fields so the
     * handler message, which carries no arguments, can read them later.
     */
    private int mPercent;
    private int mTotalTime;

    /**
     * Bound to the main looper, so callbacks that arrive on other threads still update views on
     * the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUERY_ACCOUNT_GET_RESULT:
                    handleQueryAccountGetResult();
                    break;
                case MSG_REFRESH_RESTORE_PAGE:
                    refreshRestorePage();
                    break;
                case MSG_UPDATE_RESTORING_PROGRESS:
                    updateRestoringProgressInfo();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listener for the login or open-sync dialog. On accept, the current state is moved to the
     * matching wait state before login starts, so the account query that follows the next resume
     * knows this step was offered. On cancel, the restore of cloud data is abandoned.
     */
    private DialogInterface.OnClickListener mDialogListener = (dialog, which) -> {
        GalleryLog.debug(TAG, "dialog listener on which: " + which);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The two ifs are independent, but at most one can match because the first changes the
            // state to WAIT_LOGIN, which the second does not test.
            if (mRestoreState == RESTORE_STATE_INIT) {
                mRestoreState = RESTORE_STATE_WAIT_LOGIN;
                FullCloneReportToBigData.reportFullClone(506, 1);
            }
            if (mRestoreState == RESTORE_STATE_LOGIN_AND_NOT_OPEN) {
                mRestoreState = RESTORE_STATE_WAIT_OPEN_ALBUM;
                FullCloneReportToBigData.reportFullClone(508, 1);
            }
            // Login runs outside this page. When it returns, onResume calls refreshRestorePage,
            // which queries the account again.
            PhotoShareUtils.login(FullCloneRestorePage.this);
        } else {
            if (mRestoreState == RESTORE_STATE_INIT) {
                FullCloneReportToBigData.reportFullClone(506, 0);
            }
            if (mRestoreState == RESTORE_STATE_LOGIN_AND_NOT_OPEN) {
                FullCloneReportToBigData.reportFullClone(508, 0);
            }
            startClearCloudData();
        }
    };

    /**
     * Accepting stores the network permission and re-runs refreshRestorePage through the handler,
     * so queryAccount now passes its network check. Declining abandons the cloud restore.
     */
    private DialogInterface.OnClickListener mUseNetworkDialogListener = (dialog, which) -> {
        GalleryLog.debug(TAG, "use network dialog listener on which: " + which);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            GallerySettingsUtils.setUseNetworkValue(GalleryUtils.getContext(), true);
            mHandler.obtainMessage(MSG_REFRESH_RESTORE_PAGE).sendToTarget();
            FullCloneReportToBigData.reportFullClone(504, 1);
        } else {
            startClearCloudData();
            FullCloneReportToBigData.reportFullClone(504, 0);
        }
    };

    /**
     * Listener for the SD-card dialog. Either button triggers an SD path refresh, with the
     * detected card path or with an empty path, and moves to WAIT_REFRESH_SD_PATH. That state
     * stops the dialog reappearing until a later status-4 refresh resets it.
     */
    private DialogInterface.OnClickListener mInsertSdCardDialogListener = (dialog, which) -> {
        GalleryLog.debug(TAG, "insert sd card dialog listener on which: " + which);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String[] path = FullCloneUtils.getCloneStoragePaths(FullCloneRestorePage.this);
            // Index 1 of the storage path array is read as the SD card path here. A null value
            // means no card was found.
            String sdCardPath = path[1];
            if (sdCardPath != null) {
                FullCloneConstant.setNewSdPath(FullCloneRestorePage.this, sdCardPath);
                FullCloneRestoreService.getInstance().startRefreshSdPath(FullCloneRestorePage.this);
                showWaitingView();
                mRestoreState = RESTORE_STATE_WAIT_REFRESH_SD_PATH;
            } else {
                // No card detected, so the dialog is rebuilt with the check message. Passing false
                // skips the "already showing" guard.
                showInsertSdCardDialog(false);
            }
        } else {
            FullCloneConstant.setNewSdPath(FullCloneRestorePage.this, "");
            FullCloneRestoreService.getInstance().startRefreshSdPath(FullCloneRestorePage.this);
            showWaitingView();
            mRestoreState = RESTORE_STATE_WAIT_REFRESH_SD_PATH;
        }
    };

    /**
     * Back is swallowed, so the page leaves only through one of the finishing paths.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate.
        ProductFeature.setDisplaySideMode(this);
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        GalleryLog.debug(TAG, "start init view");
        setContentView(R.layout.full_clone_restore_page);

        mRestoreState = RESTORE_STATE_INIT;

        mRestoringView = findViewById(R.id.full_clone_restoring);
        mWaitingView = findViewById(R.id.full_clone_waiting);

        mProgressBar = findViewById(R.id.full_clone_restoring_progressbar);
        mRestoringLeftTime = findViewById(R.id.full_clone_restoring_time);
        mRestoringProgressText = findViewById(R.id.full_clone_restoring_progress_text);
    }

    /**
     * Reads the manager's status and acts on it. Status 3 shows the SD-card dialog, 4 starts the
     * account check, 2 shows progress, and any other value finishes the page. It runs on every
     * resume and on each status notification.
     */
    void refreshRestorePage() {
        int fullCloneStatus = FullCloneRestoreManager.getInstance().getRestoreStatus();
        GalleryLog.debug(TAG, "refresh restore page, status: " + fullCloneStatus);
        // When status 3 has no stored old SD path, the SD step is skipped and the status is
        // rewritten. It becomes 4 if the login step still has to be shown, or 0 after post-restore
        // processing starts. The new value is saved to the manager, so the switch below and later
        // reads both see it. For example, with an empty old path and no login needed, the status
        // becomes 0 and the default case finishes the page.
        if (fullCloneStatus == 3) {
            String oldSdPath = FullCloneConstant.getOldSdPath(this);
            if (TextUtils.isEmpty(oldSdPath)) {
                if (FullCloneRestoreManager.getInstance().isNeedShowLoginState()) {
                    fullCloneStatus = 4;
                } else {
                    fullCloneStatus = 0;
                    FullCloneRestoreService.getInstance().startProcessAfterRestored(this, true);
                }
                FullCloneRestoreManager.getInstance().setRestoreStatus(fullCloneStatus);
            }
        }
        switch (fullCloneStatus) {
            case 3:
                showInsertSdCardDialog(true);
                break;
            case 4:
                // Coming back from an SD path refresh puts the flow back at its first step, so
                // queryAccount accepts the state and the login dialog can be offered.
                if (mRestoreState == RESTORE_STATE_WAIT_REFRESH_SD_PATH) {
                    //refresh sd path and change to init state
                    mRestoreState = RESTORE_STATE_INIT;
                }
                queryAccount();
                break;
            case 2:
                updateRestoringProgressInfo();
                break;
            default:
                Utils.safeFinishActivity(this);
                break;
        }
    }

    /**
     * Starts an asynchronous login-state check, whose answer arrives through onAccountChange or
     * onError. The guards run in this order: feature support, allowed state, visible dialog, then
     * network permission. A declined or unsupported feature ends the cloud restore.
     */
    private void queryAccount() {
        GalleryLog.debug(TAG, "start query account");
        if (!PhotoShareUtils.isSupportPhotoShareFeature(this)) {
            GalleryLog.debug(TAG, "not support photo share feature and start clear cloud data");
            startClearCloudData();
            return;
        }
        // LOGIN_AND_NOT_OPEN and WAIT_REFRESH_SD_PATH are excluded. In those states a dialog or a
        // refresh is already in progress, and a second query would duplicate it.
        if (mRestoreState != RESTORE_STATE_INIT && mRestoreState != RESTORE_STATE_WAIT_LOGIN
                && mRestoreState != RESTORE_STATE_WAIT_OPEN_ALBUM) {
            GalleryLog.debug(TAG, "not need query account, mRestoreState: " + mRestoreState);
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            GalleryLog.debug(TAG, "mDialog is showing and not need query account");
            return;
        }

        if (!GallerySettingsUtils.getUseNetworkValue(this)){
            showUseNetworkDialog();
            return;
        }

        showWaitingView();
        // The listener is added before the check so the result cannot be missed. Both exit paths
        // and onDestroy remove it.
        HicloudAccountManager.getInstance().addAccountListener(this);
        HicloudAccountManager.getInstance().checkLoginState(this);
    }

    /**
     * Returns true when the current account matches the one recorded on the old phone. The display
     * names are compared first, and the user ids are used only when the names differ. An empty
     * current name or id always fails. Example: old name "A" with id "7" against current "B" with
     * id "7" gives true, and the same case with an empty old id gives false.
     */
    private boolean checkAccountName(String accountName,String userId) {
        final String newAccountName = HicloudAccountManager.getInstance().getDisplayName();
        final String newUserId = LoginAccountUtils.getUserId();
        if (TextUtils.isEmpty(newAccountName) || TextUtils.isEmpty(newUserId)) {
            return false;
        }
        // Only lengths are logged, not the names themselves.
        GalleryLog.debug(TAG, "new name length:" + newAccountName.length()
                + " old name length:" + (accountName == null ? "null" : accountName.length()));
        if (!newAccountName.equals(accountName)) {
            // names differ, so fall back to comparing user ids
           if (TextUtils.isEmpty(userId)) {
                GalleryLog.debug(TAG," old id is null:");
                return false;
           }
           return newUserId.equals(userId);
        }
        return true;
    }

    /**
     * Runs on the main thread after an account callback and decides the next step. With no
     * signed-in account, the login dialog is shown only on the first pass (INIT), and after a
     * login attempt the cloud data is dropped. A mismatched account drops the cloud data. A
     * matching account whose cloud album check returns anything other than 1 is offered the sync
     * dialog once, and dropped on a second pass. Otherwise the restore completes.
     */
    void handleQueryAccountGetResult() {
        GalleryLog.debug(TAG, "start handle get account");
        if (TextUtils.isEmpty(HicloudAccountManager.getInstance().getDisplayName())) {
            if (mRestoreState == RESTORE_STATE_INIT) {
                GalleryLog.debug(TAG, "has no cloud account and need login");
                showLoginDialog(false);
            } else {
                GalleryLog.debug(TAG, "has no cloud account and need clear data");
                startClearCloudData();
            }
            return;
        }
        // The old phone's account name and user id come from the clone preferences file. Missing
        // keys reach checkAccountName as null and compare as different.
        Map<String, String> map = FullCloneReadConfigXml.getFullCloneConfig(
                FullCloneConstant.getCloneDefaultPreferencesFilePath(getApplicationContext()));
        if (!checkAccountName(map.get("key-account-name"),map.get("key-user-id"))) {
            GalleryLog.debug(TAG, "new phone account not match with old phone and need clear data");
            startClearCloudData();
            return;
        }
        if (CloudStateUtils.isCloudAlbumOpen(true) != 1) {
            if (mRestoreState != RESTORE_STATE_WAIT_OPEN_ALBUM) {
                GalleryLog.debug(TAG, "new phone not open album and need open");
                mRestoreState = RESTORE_STATE_LOGIN_AND_NOT_OPEN;
                showLoginDialog(true);
            } else {
                GalleryLog.debug(TAG, "new phone not open album and need clear data");
                startClearCloudData();
            }
        } else {
            startHandleRestoreComplete();
        }
    }

    /**
     * Hides both views so only the dialog is visible. Any earlier instance is dismissed and
     * replaced rather than stacked.
     */
    private void showUseNetworkDialog() {
        GalleryLog.debug(TAG, "show use network dialog");
        mRestoringView.setVisibility(View.GONE);
        mWaitingView.setVisibility(View.GONE);
        if (mShowUseNetworkDialog != null) {
            mShowUseNetworkDialog.dismiss();
            mShowUseNetworkDialog = null;
        }
        // Skips building a dialog on an activity that is no longer living.
        if (!GalleryUtils.isActivityLiving(FullCloneRestorePage.this)) {
            GalleryLog.debug(TAG, "showUseNetworkDialog activity not living");
            return;
        }
        mShowUseNetworkDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.network_dialog_title)
                .setCancelable(false)
                .setMessage(R.string.full_clone_enable_use_network_msg)
                .setPositiveButton(R.string.allow, mUseNetworkDialogListener)
                .setNegativeButton(R.string.cancel, mUseNetworkDialogListener).show();
        FullCloneReportToBigData.reportFullClone(503);
    }

    /**
     * fromOnResumed is true when the call comes from refreshRestorePage, which may repeat on every
     * resume or status notice. An already visible dialog is then kept as is. The text also differs
     * by caller: the insert message on first display, and the check message after a failed
     * detection.
     */
    private void showInsertSdCardDialog(boolean fromOnResumed) {
        GalleryLog.debug(TAG, "show insert sd card dialog, isFirst: " + fromOnResumed);
        if (fromOnResumed) {
            if (mShowInsertSdCardDialog != null && mShowInsertSdCardDialog.isShowing()) {
                GalleryLog.debug(TAG, "mShowInsertSdCardDialog is showing and not need refresh at the first time");
                return;
            }
        }

        // While a path refresh runs, the dialog stays hidden even though the status may still read
        // 3.
        if (mRestoreState == RESTORE_STATE_WAIT_REFRESH_SD_PATH) {
            GalleryLog.debug(TAG, "is refresh sd path state");
            return;
        }

        mRestoringView.setVisibility(View.GONE);
        mWaitingView.setVisibility(View.GONE);
        if (mShowInsertSdCardDialog != null) {
            mShowInsertSdCardDialog.dismiss();
            mShowInsertSdCardDialog = null;
        }
        String message = fromOnResumed ? FullCloneRestorePage.this.getString(
                R.string.full_clone_insert_sd_card_msg) :
                FullCloneRestorePage.this.getString(
                R.string.full_clone_insert_sd_card_check_msg);
        if (!GalleryUtils.isActivityLiving(FullCloneRestorePage.this)) {
            GalleryLog.debug(TAG, "showInsertSdCardDialog activity not living");
            return;
        }
        mShowInsertSdCardDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.full_clone_insert_sd_card)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(R.string.full_clone_insert_sd_btn,
                        mInsertSdCardDialogListener)
                .setNegativeButton(R.string.cancel, mInsertSdCardDialogListener).show();
    }

    /**
     * isCloudClose chooses the texts and report code. true asks the user to enable data sync for
     * an account that is signed in but has the album closed, and false asks the user to sign in.
     * Both share mDialog and mDialogListener, which tells the cases apart by mRestoreState.
     */
    private void showLoginDialog(boolean isCloudClose) {
        GalleryLog.debug(TAG, "start show login dialog, isLogin: " + isCloudClose);
        String title;
        String message;
        String positiveButton;
        if (isCloudClose) {
            title = FullCloneRestorePage.this.getString(
                    R.string.full_clone_enable_data_sync);
            message = FullCloneRestorePage.this.getString(
                    R.string.full_clone_enable_data_sync_msg);
            positiveButton = FullCloneRestorePage.this.getString(
                    R.string.full_clone_enable_data_sync_btn);
            FullCloneReportToBigData.reportFullClone(507);
        } else {
            // Title and message ids pass through BrandCustUtils.getStringId, while the button text
            // uses its id directly.
            title = FullCloneRestorePage.this.getString(
                    BrandCustUtils.getStringId(R.string.full_clone_login_to_huawei_id));
            message = FullCloneRestorePage.this.getString(
                    BrandCustUtils.getStringId(R.string.full_clone_login_to_huawei_id_msg));
            positiveButton = FullCloneRestorePage.this.getString(
                    R.string.full_clone_login_to_huawei_id_btn);
            FullCloneReportToBigData.reportFullClone(505);
        }
        mRestoringView.setVisibility(View.GONE);
        mWaitingView.setVisibility(View.GONE);
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (!GalleryUtils.isActivityLiving(FullCloneRestorePage.this)) {
            GalleryLog.debug(TAG, "showLoginDialog activity not living");
            return;
        }
        mDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(positiveButton, mDialogListener)
                .setNegativeButton(FullCloneRestorePage.this.getString(
                        R.string.full_clone_cancel_btn), mDialogListener).show();
    }

    private void showWaitingView() {
        GalleryLog.debug(TAG, "show waiting view");
        mRestoringView.setVisibility(View.GONE);
        mWaitingView.setVisibility(View.VISIBLE);
    }

    private void showRestoringView() {
        GalleryLog.debug(TAG, "show restoring view");
        mRestoringView.setVisibility(View.VISIBLE);
        mWaitingView.setVisibility(View.GONE);
    }

    /**
     * Ignores calls unless the status is 2, so a late progress message after the status has
     * changed does not bring back the progress view.
     */
    void updateRestoringProgressInfo() {
        GalleryLog.debug(TAG, "start update restoring progress info");
        int fullCloneStatus = FullCloneRestoreManager.getInstance().getRestoreStatus();
        if (fullCloneStatus != 2) {
            GalleryLog.debug(TAG, "fullCloneStatus is not restoring and not need show progress");
            return;
        }

        showRestoringView();

        // Update ProgressBar
        if (mProgressBar != null) {
            mProgressBar.setProgress(mPercent);
        }

        // Update Percentage
        if (mRestoringProgressText != null) {
            String countStr
                    = getResources().getString(R.string.photomore_video_progress_percent, mPercent);
            mRestoringProgressText.setText(countStr);
        }

        if (mRestoringLeftTime != null) {
            String timeStr = "";
            // The remaining value is converted to minutes for the part not yet done: total * (100
            // - percent) / 100 / 60. Example: 600 at 40% gives 6.0, shown with the plural text as
            // 6. 90 at 50% gives 0.75, shown as the less-than-one-minute text. A value of 0 or
            // below leaves the label empty.
            if (mTotalTime > 0) {
                float leftTime = (float) mTotalTime * (100 - mPercent) / 100.0f / (float) SECOND_TO_MINUTE_RATIO;
                if (leftTime > LESS_THAN_1_MIN_VALUE) {
                    // The float is truncated, so 6.9 is shown as 6.
                    timeStr = getResources().getQuantityString(
                            R.plurals.full_clone_remaining_time, (int) leftTime, (int) leftTime);
                } else {
                    String text = getResources().getString(
                            R.string.full_clone_remaining_time_less_1_min);
                    timeStr = String.format(Locale.ROOT, text, LESS_THAN_1_MIN_VALUE);
                }
            }
            mRestoringLeftTime.setText(timeStr);
        }
    }

    /**
     * Exit path that gives up restoring cloud data. It removes the account listener, clears the
     * restore flag, stops the cloud thumbnail restore, runs post-restore processing with true and
     * finishes. It is reached from every cancel, mismatch or unsupported case.
     */
    private void startClearCloudData() {
        GalleryLog.debug(TAG, "start clear cloud data");
        HicloudAccountManager.getInstance().removeAccountListener(this);
        FullCloneRestoreManager.getInstance().setNeedRestoreCloudData(false);
        FullCloneRestoreManager.getInstance().stopCloudThumbRestore(this);
        FullCloneRestoreService.startProcessAfterRestored(this, true);
        Utils.safeFinishActivity(this);
    }

    /**
     * Exit path for a matching account with the cloud album open. It does not stop the cloud
     * thumbnail restore, and it runs post-restore processing with false.
     */
    private void startHandleRestoreComplete() {
        GalleryLog.debug(TAG, "new phone account check ok and complete");
        HicloudAccountManager.getInstance().removeAccountListener(this);
        FullCloneRestoreManager.getInstance().setNeedRestoreCloudData(false);
        FullCloneRestoreService.startProcessAfterRestored(this, false);
        Utils.safeFinishActivity(this);
    }

    /**
     * Shared by both account callbacks, so the result is handled on the main looper.
     */
    private void onQueryAccountGetResult() {
        mHandler.obtainMessage(MSG_QUERY_ACCOUNT_GET_RESULT).sendToTarget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GalleryLog.debug(TAG, "register restore schedule notify");
        // Registered only while in the foreground. Status changes that happen while paused are
        // picked up by the refreshRestorePage call that follows.
        FullCloneRestoreManager.getInstance().registerRestoreScheduleNotify(this);
        refreshRestorePage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FULL_CLONE_RESTORE_PAGE_PAGE_REQUEST) {
            Utils.safeFinishActivity(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GalleryLog.debug(TAG, "unregister restore schedule notify");
        // Paired with the registration in onResume, so the manager does not call a paused page.
        FullCloneRestoreManager.getInstance().unregisterRestoreScheduleNotify();
    }

    @Override
    protected void onDestroy() {
        // Also removes the account listener when the page is destroyed before an exit path has
        // removed it.
        HicloudAccountManager.getInstance().removeAccountListener(this);
        super.onDestroy();
    }

    /**
     * Static check for callers deciding whether to open this page. It is true for any status of 2
     * or above.
     */
    public static boolean isNeedShow() {
        int fullCloneStatus = FullCloneRestoreManager.getInstance().getRestoreStatus();
        boolean isNeedShow = fullCloneStatus >= 2;
        GalleryLog.debug(TAG, "check is need show restore page, status: "
                + fullCloneStatus + " need show: " + isNeedShow);
        return  isNeedShow;
    }

    @Override
    public void notifyRestoreSchedule(int process, int remaining) {
        GalleryLog.debug(TAG, "notify restore schedule, percent:" + process + " totalTime:" + remaining);
        mPercent = process;
        mTotalTime = remaining;
        mHandler.obtainMessage(MSG_UPDATE_RESTORING_PROGRESS).sendToTarget();
    }

    @Override
    public void notifyRestoreStatus() {
        GalleryLog.debug(TAG, "notify restore status");
        mHandler.obtainMessage(MSG_REFRESH_RESTORE_PAGE).sendToTarget();
    }

    @Override
    public void onAccountChange(int state) {
        onQueryAccountGetResult();
    }

    @Override
    public void onAccountUpdate() {
    }

    @Override
    public void onError(int state) {
        onQueryAccountGetResult();
    }
}
