/*
 * Shows and drives the progress dialog for HDR video conversion. Either show method builds one
 * cancellable 0–100 dialog. The updateProcess methods post progress, and optionally a file-count
 * message, to the main thread. dismissDialog closes the dialog after a short delay. Cancelling
 * with back or with the dialog's cancel button stops the presenter, if one was set, and then
 * dismisses the dialog.
 */
package com.huawei.gallery.app.cuvahdrtrans;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.gallery.ui.HwCustomProgressDialog;
import com.huawei.gallery.view.actionview.SimpleActionView;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;

import java.util.Optional;

/**
 * cuva 转码view
 *
 */
public class CuvaHdrTransView extends SimpleActionView {
    private static final String TAG = LogTags.getAppTag(CuvaHdrTransView.class.getSimpleName());
    /**
     * Delay in milliseconds before dismissDialog closes the dialog. Progress posts queued earlier
     * on the main looper run first.
     */
    private static final long SLEEP_TIME = 100;
    /**
     * Bound to the main looper, so dialog updates posted from any thread run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private HwCustomProgressDialog mConvertVideoDialog;
    private CuvaHdrTransPresenter mPresenter;

    public CuvaHdrTransView(Activity activity) {
        super(activity);
    }

    @Override
    public void setPresenter(ActionContract.Presenter presenter) {
        super.setPresenter(presenter);
        // Only a CuvaHdrTransPresenter is kept. With any other presenter, cancelling dismisses the
        // dialog but stops nothing.
        if (presenter instanceof CuvaHdrTransPresenter) {
            mPresenter = (CuvaHdrTransPresenter) presenter;
        }
    }

    /**
     * 显示弹窗
     */
    public void showSingleWaitDialog() {
        CharSequence message = mActivity.getString(R.string.converting_video_formats);
        showHdrTransDialog(message);
    }

    /**
     * 显示弹窗
     */
    public void showWaitDialog() {
        // Starts with 0 for both counts. The three-argument updateProcess later rewrites the
        // message with real counts.
        CharSequence message = mActivity.getString(R.string.multifile_converting_video_formats, 0, 0);
        showHdrTransDialog(message);
    }

    private void showHdrTransDialog(CharSequence message) {
        // Keeps only one dialog on screen. A dismissed dialog is replaced by a new one on the next
        // call.
        if (mConvertVideoDialog != null && mConvertVideoDialog.isShowing()) {
            GalleryLog.error(TAG, "dialog already showed");
            return;
        }
        mConvertVideoDialog = new HwCustomProgressDialog(mActivity);
        mConvertVideoDialog.setMessage(message);
        mConvertVideoDialog.setLargerMessageArea();
        mConvertVideoDialog.setCancelable(true);
        mConvertVideoDialog.setCanceledOnTouchOutside(false);
        mConvertVideoDialog.setIndeterminate(false);
        mConvertVideoDialog.setMax(100);
        mConvertVideoDialog.setProgressStyle(1);
        mConvertVideoDialog.setProgressPercentFormat(GalleryUtils.getPercentFormat(0));
        // Back-key cancel is possible because the dialog is cancelable, while touches outside the
        // dialog do not cancel it.
        mConvertVideoDialog.setOnCancelListener(d -> {
            GalleryLog.debug(TAG, "back cancel cuvahdr trans.");
            Optional.ofNullable(mPresenter).ifPresent(CuvaHdrTransPresenter::stop);
            DialogUtils.dismissDialogSafely(mConvertVideoDialog, mActivity);
        });
        mConvertVideoDialog.show();
        View button = mConvertVideoDialog.getCancelButton();
        // Without a cancel button, the back key is the only way to cancel.
        if (button != null) {
            button.setOnClickListener(view -> {
                GalleryLog.debug(TAG, "cancel cuvahdr trans.");
                Optional.ofNullable(mPresenter).ifPresent(CuvaHdrTransPresenter::stop);
                DialogUtils.dismissDialogSafely(mConvertVideoDialog, mActivity);
            });
        }
    }

    /**
     * 更新进度
     *
     * @param process 进度值
     */
    public void updateProcess(int process) {
        // Updates are dropped while no dialog is showing. The check runs on the caller's thread,
        // and the dialog itself is touched later on the main thread.
        if (mActivity == null || mConvertVideoDialog == null || !mConvertVideoDialog.isShowing()) {
            GalleryLog.error(TAG, "invalid mActivity");
            return;
        }
        GalleryLog.debug(TAG, "update process: " + process);
        mHandler.post(() -> mConvertVideoDialog.setProgress(process));
    }

    /**
     * 更新进度
     *
     * @param process   进度值
     * @param current   当前
     * @param otherFile 总数
     */
    public void updateProcess(int process, int current, int otherFile) {
        if (mActivity == null || mConvertVideoDialog == null || !mConvertVideoDialog.isShowing()) {
            GalleryLog.error(TAG, "invalid mActivity");
            return;
        }
        GalleryLog.debug(TAG, "update process: " + process);
        // Formatted on the caller's thread: current fills the first count and otherFile the
        // second.
        String msg = mActivity.getString(R.string.multifile_converting_video_formats, current, otherFile);
        mHandler.post(() -> {
            mConvertVideoDialog.setProgress(process);
            mConvertVideoDialog.setMessage(msg);
        });
    }

    /**
     * 延迟关闭弹窗
     */
    public void dismissDialog() {
        // The lambda reads mConvertVideoDialog when it runs, so it dismisses whichever dialog is
        // current 100 ms later.
        mHandler.postDelayed(() -> DialogUtils.dismissDialogSafely(mConvertVideoDialog, mActivity), SLEEP_TIME);
    }
}
