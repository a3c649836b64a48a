/*
 * Exports the current item as a video or a GIF in the background and shows a cancelable progress
 * dialog. executeSaveVideoOrGif resets the cancel flag, builds a progress listener and submits a
 * SaveVideoOrGifJob to the activity's thread pool. The job's callbacks freeze the data loader when
 * inserting starts, post progress updates to the main handler, and on completion wait for the data
 * load and then post saveCompleted. mIsGifSaveCanceled and mSaveProgressDialog are shared by these
 * callbacks and by the cancel button.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.gif.SaveVideoOrGifJob;
import com.huawei.gallery.ui.HwCustomProgressDialog;
import com.huawei.gallery.util.SaveVideoAndGifUtils;
import com.huawei.gallery.view.app.singlephoto.photomenu.ActionType;
import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.ActionContext;
import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.SaveVideoOrGifActionContext;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;

import java.util.Optional;

public class SaveVideoOrGifActionExecutor implements ActionExecutor {
    /**
     * Progress is scaled to the range 0 to 100.
     */
    private static final int MAX_PROGRESS = 100;
    /**
     * Set true by the cancel button or by saveCompleted. While true, posted progress updates are
     * ignored until the next executeSaveVideoOrGif resets it.
     */
    boolean mIsGifSaveCanceled;
    /**
     * Created on the first progress update and set back to null when the save is canceled or
     * completed.
     */
    HwCustomProgressDialog mSaveProgressDialog;

    @Override
    public void onCreate() {
        // ignore
    }

    @Override
    public ActionType getProcessAction() {
        return ActionType.SAVE_VIDEO_OR_GIF;
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        // ignore
    }

    @Override
    public void onResume() {
        // ignore
    }

    @Override
    public void onConfigurationChanged() {
        // ignore
    }

    @Override
    public boolean doAction(ActionContext actionContext) {
        actionContext.checkArguments();
        executeSaveVideoOrGif((SaveVideoOrGifActionContext) actionContext);
        return true;
    }

    @Override
    public void onPhotoChange(ActionContext actionContext) {
        // do nothing
    }

    private void executeSaveVideoOrGif(SaveVideoOrGifActionContext actionContext) {
        // Cleared so that a new save can show progress after an earlier one was canceled or
        // completed.
        mIsGifSaveCanceled = false;
        final SaveVideoOrGifActionContext.DataController dataController = actionContext.getDataController();
        final Handler mainHandler = actionContext.getMainHandler();
        final AbstractGalleryActivity activity = (AbstractGalleryActivity) actionContext.getContext();
        SaveVideoAndGifUtils.SaveVideoOrGifProgressListener listener =
                new SaveVideoAndGifUtils.SaveVideoOrGifProgressListener() {
            @Override
            public void startInsert() {
                dataController.freezeDataLoader();
            }

            // The update is posted to the main handler so that all dialog work runs on that
            // handler's thread.
            @Override
            public void progress(final int isInserted, final int total, final boolean isVideo) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleMsgUpdateSaveProgress(activity, isInserted, total, isVideo, actionContext.isGif());
                    }
                });
            }

            @Override
            public void insertCompleted(Uri uri, Optional<Uri> galleryUri, boolean isGif) {
                // waitForDataLoad runs on the callback's own thread before saveCompleted is
                // posted.
                dataController.waitForDataLoad(uri, galleryUri, isGif);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveCompleted(activity);
                    }
                });
            }
        };
        SaveVideoOrGifJob saveVideoOrGifJob = new SaveVideoOrGifJob(activity, actionContext.getActionItem(), listener,
                actionContext.isGif());
        activity.getThreadPool().submit(saveVideoOrGifJob);
    }

    final void handleMsgUpdateSaveProgress(AbstractGalleryActivity activity, int isInserted, int total, boolean isVideo,
            boolean isGif) {
        // Returning here after a cancel or completion keeps late updates from recreating the
        // dialog. It also skips all dialog work once the activity is destroyed.
        if (mIsGifSaveCanceled || activity.isDestroyed()) {
            return;
        }

        String messageShow;
        // The dialog is built only once per save; its message is chosen by isVideo.
        if (mSaveProgressDialog == null) {
            if (isVideo) {
                messageShow = activity.getResources().getString(R.string.aiproducer_dialog_exporting_to_video);
            } else {
                messageShow = activity.getResources().getString(R.string.aiproducer_dialog_exporting_to_gif);
            }
            mSaveProgressDialog = MenuExecutorFactoryUtils.createCancelAbleCustomProgressDialog(
                    activity, messageShow, null);
            mSaveProgressDialog.show();
            // Cancel reports the progress reached, cancels the job, and sets the flag so
            // already-posted updates return early. It then dismisses and forgets the dialog.
            mSaveProgressDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int progress = mSaveProgressDialog.getProgress();
                    if (isGif) {
                        ReportToBigDataUtils.reportAipCancelSaveToGif(progress);
                    } else {
                        ReportToBigDataUtils.reportAipCancelSaveToVideo(progress);
                    }
                    SaveVideoAndGifUtils.cancelJob();
                    mIsGifSaveCanceled = true;
                    DialogUtils.dismissDialogSafely(mSaveProgressDialog, activity);
                    mSaveProgressDialog = null;
                }
            });
        }

        // A total of zero would divide by zero below, so it is logged and the dialog keeps its
        // current progress.
        if (total == 0) {
            GalleryLog.error("handleMsgUpdateSaveProgress:", "total is 0");
            return;
        } else {
            // Integer percentage, for example 3 inserted of 12 gives 3 * 100 / 12 = 25.
            int progress = isInserted * MAX_PROGRESS / total;
            mSaveProgressDialog.setProgress(progress);
        }
    }

    /**
     * Closes any open dialog and sets the cancel flag so that progress updates still queued cannot
     * reopen it.
     */
    final void saveCompleted(Activity activity) {
        if (mSaveProgressDialog != null) {
            DialogUtils.dismissDialogSafely(mSaveProgressDialog, activity);
            mSaveProgressDialog = null;
        }
        mIsGifSaveCanceled = true;
    }
}
