/*
 * Starts a download task through the menu executor and shows a progress dialog only if the task
 * has not finished within 500 ms. doAction posts the dialog runnable on the handler and then
 * starts the action. When the task completes, the progress listener cancels the pending runnable.
 * On success it also enables the status bar download notification, and it dismisses the dialog if
 * one is showing. The runnable and the listener share mHandler and mProgressDialog.
 */
package com.huawei.gallery.app.action.photodownload.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.presenter.SimpleActionPresenter;
import com.huawei.photos.R;

public class PhotoDownloadPresenter extends SimpleActionPresenter {
    static final String TAG = LogTags.getAppTag(PhotoDownloadPresenter.class.getSimpleName());
    private MenuExecutor mMenuExecutor;
    Handler mHandler;
    Activity mActivity;
    ProgressDialog mProgressDialog;

    public PhotoDownloadPresenter(GalleryApp galleryApp, ActionManager actionMgr,
            Activity activity, MenuExecutor menuExecutor, Handler handler) {
        super(galleryApp, actionMgr);
        mMenuExecutor = menuExecutor;
        mHandler = handler;
        mActivity = activity;
    }

    @Override
    public boolean doAction(ActionManager.Params params) {
        GalleryLog.debug(TAG, "doAction: PhotoDownload");
        // Posted before the action starts, so a quick completion removes it before any dialog
        // appears; for example, finishing at 300 ms shows no dialog.
        mHandler.postDelayed(mShowDownloadDialogRunnable, 500L);
        Bundle extras = new Bundle();
        extras.putBoolean("key_need_expand_album", true);
        mMenuExecutor.startAction(mDownLoadProgressListener, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, null,
                new MenuActionParams(R.id.action_photoshare_download,
                        R.string.photoshare_add_downloading_task, false, false), extras);
        return true;
    }

    /**
     * Creates a new dialog each time it runs and stores it in mProgressDialog, so the listener can
     * dismiss it.
     */
    final Runnable mShowDownloadDialogRunnable = new Runnable() {
        @Override
        public void run() {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(mActivity.getResources().getString(
                    R.string.photoshare_add_downloading_task));
            mProgressDialog.setCancelable(true);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }
    };

    private MenuExecutor.ProgressListener mDownLoadProgressListener = new MenuExecutor.SimpleProgressListener() {
        @Override
        public void onProgressComplete(int result) {
            GalleryLog.verbose(TAG, "DownLoad Complete");
            // Cancels a dialog that has not appeared yet; if 500 ms have already passed, the
            // dialog already on screen is handled below.
            mHandler.removeCallbacks(mShowDownloadDialogRunnable);
            // 1 means the download task finished successfully
            if (result == 1) {
                DownloadUtils.enableDownloadStatusBarNotification(true);
                DownloadUtils.refreshStatusBar(true);
            }
            // The field is cleared only after a dismiss, so a dialog that exists but is not
            // showing stays referenced.
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        }
    };
}
