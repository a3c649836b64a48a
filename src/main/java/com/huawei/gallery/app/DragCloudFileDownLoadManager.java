/*
 * Drives the download of cloud-only media items that a user drags, from a confirmation dialog
 * through task submission to a progress dialog. showWarningDialog stores the pending FileData and
 * HdcFileData lists and asks the user. The positive button runs onPhotoShareDownLoad, which shows
 * a blocking dialog and then checks size and network on the thread pool before queuing downloads.
 * The job reports back through MSG_ADD_DOWNLOAD on a main-looper Handler. Handling that message
 * closes the blocking dialog and then opens a cancellable progress dialog fed by a
 * download-progress listener, shows the login dialog, or toasts a failure. The static isDownloaded
 * and isHdcDownloaded helpers pick out the FileData or HdcFileData of an item that still needs
 * downloading.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadHelp;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.photoshare.homestorage.HdcSdkProxyHelper;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.NetworkUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareStatusBar;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.ui.HwCustomProgressDialog;
import com.huawei.nemo.sdk.vo.HdcFileData;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;

import java.util.List;
import java.util.Optional;

public class DragCloudFileDownLoadManager {
    static final String TAG = LogTags.getAppTag("DragCloudFileDownLoadManager");
    /**
     * Used both as the arg2 marker meaning a task submission was attempted and as the arg1 value
     * meaning it succeeded.
     */
    private static final int HAS_ADD_DOWNLOAD_TASK = 0;
    protected static final int MSG_ADD_DOWNLOAD = 12;
    /**
     * arg2 marker for the case where both lists were empty, so nothing was submitted; the handler
     * then only closes the blocking dialog.
     */
    private static final int NOT_ADD_DOWNLOAD_TASK = -1;
    Activity mContext;
    /**
     * Number of FileData items in the current request; it becomes the progress dialog's maximum
     * and the base from which finished items are derived. HdcFileData items are not counted.
     */
    int mDownladCount = 0;
    /**
     * Set by showWarningDialog and read by the warning dialog listener; these fields hold the
     * caller's own list objects, which dismissDownloadingProgressDialog clears.
     */
    List<FileData> mDownloadList;
    HwCustomProgressDialog mDownloadProgressDialog;
    private GalleryContext mGalleryContext;
    List<HdcFileData> mHdcDownloadList;
    MediaItem mMediaItem;
    /**
     * Blocking dialog shown while the download task is being added.
     */
    private HwCustomProgressDialog mProgressDialog;
    /**
     * The downloading progress dialog and status bar updates are only started when this is true.
     */
    private boolean mIsNeedProgressDialog = false;
    Handler mHandler = null;
    /**
     * Guards against stacking a second warning dialog while one is open.
     */
    boolean mIsDialogShowing = false;
    /**
     * Handles both buttons of the warning dialog. The positive button starts the download with the
     * lists stored by showWarningDialog; any other button only logs. Both report an event and
     * clear the showing flag so a later showWarningDialog can open a new dialog.
     */
    private DialogInterface.OnClickListener mAllowDataAccessListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                ReportToBigDataUtils.report(393);
                onPhotoShareDownLoad(mDownloadList, mHdcDownloadList, mMediaItem);
            } else {
                GalleryLog.debug(TAG, "cancle the download dialog");
                ReportToBigDataUtils.report(392);
            }
            mIsDialogShowing = false;
        }
    };
    private PhotoShareStatusBar.DownLoadingProgressListener mDownLoadingProgressListener =
            new PhotoShareStatusBar.DownLoadingProgressListener() {
        // Invoked when download state changes; the sum of the two counts from DownLoadContext is
        // treated as the items still pending. For example, with mDownladCount 5 and 2 pending,
        // currentSuccess is 3 and the message reads 3/5. Dialog changes are posted through
        // runOnUiThread.
        public void downloadUpdate() {
            GalleryLog.debug(DragCloudFileDownLoadManager.TAG, "downloadUpdate:");
            int downloadsCount = DownLoadContext.getInstance().getDownloadFileCount(1,
                    CloudMediaDownloadHelp.getFileStatusParamType(1)) + DownLoadContext.getInstance()
                    .getDownloadFileCount(2, CloudMediaDownloadHelp.getFileStatusParamType(2, 3));
            final int currentSuccess = DragCloudFileDownLoadManager.this.mDownladCount - downloadsCount;
            // Zero pending closes the dialog and, through dismissDownloadingProgressDialog, clears
            // the lists and unregisters this listener.
            if (downloadsCount == 0) {
                GalleryLog.debug(DragCloudFileDownLoadManager.TAG, "downloadUpdate: processCount 0");
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        DragCloudFileDownLoadManager.this.dismissDownloadingProgressDialog();
                    }
                });
                return;
            }
            GalleryLog.debug(DragCloudFileDownLoadManager.TAG, "downloadUpdate progress:");
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    // The dialog may already have been dismissed by the user or by an earlier zero
                    // count.
                    if (DragCloudFileDownLoadManager.this.mDownloadProgressDialog != null) {
                        DragCloudFileDownLoadManager.this.mDownloadProgressDialog.setProgress(currentSuccess);
                        String progress = currentSuccess + "/" +
                                DragCloudFileDownLoadManager.this.mDownladCount;
                        DragCloudFileDownLoadManager.this.mDownloadProgressDialog.setMessage(
                                mContext.getString(R.string.cloudmediaitem_downloading, progress));
                    }
                }
            });
        }
    };

    /**
     * Runs on the UI thread and shows the non-cancellable add-task dialog, then does the size
     * check, network check and queuing in a thread-pool job. Each return path of the job sends
     * exactly one MSG_ADD_DOWNLOAD, and handling that message is what closes the add-task dialog.
     */
    final void onPhotoShareDownLoad(final List<FileData> downloadLists,
            final List<HdcFileData> hdcDownloadLists, final MediaItem mediaItem) {
        showAddTaskProgressDialog(mContext.getString(R.string.photoshare_add_downloading_task));
        // Only FileData items count toward progress, so a request with only HDC files gets a
        // maximum of 0.
        mDownladCount = downloadLists == null ? 0 : downloadLists.size();
        mGalleryContext.getThreadPool().submit(new BaseJob<Optional<Object>>() {
            public Optional<Object> run(ThreadPool.JobContext jc) {
                // Nothing is submitted only when both lists are null or empty; an empty FileData
                // list that comes with HDC files still proceeds.
                if (downloadLists == null || downloadLists.size() == 0) {
                    if (hdcDownloadLists == null || hdcDownloadLists.size() == 0) {
                        mHandler.sendMessage(mHandler.obtainMessage(DragCloudFileDownLoadManager.MSG_ADD_DOWNLOAD,
                                0, DragCloudFileDownLoadManager.NOT_ADD_DOWNLOAD_TASK));
                        return Optional.empty();
                    }
                }
                long needDownloadFileTotalSize = PhotoShareDataUtils.getTotalFileSize(downloadLists)
                        + PhotoShareDataUtils.getTotalHdcFileSize(hdcDownloadLists);
                // Any result other than 1000 (1001 offline, 1003 zero size, -1 no context) is sent
                // as arg1 with the attempted marker, so the handler decides whether to toast.
                int ret = checkDownloadNetWork(mContext, needDownloadFileTotalSize);
                GalleryLog.d(DragCloudFileDownLoadManager.TAG, "checkDownloadNetWork the ret:" + ret);
                if (ret != 1000) {
                    mHandler.sendMessage(mHandler.obtainMessage(DragCloudFileDownLoadManager.MSG_ADD_DOWNLOAD,
                            ret, DragCloudFileDownLoadManager.HAS_ADD_DOWNLOAD_TASK));
                    return Optional.empty();
                }
                // ret starts at 0, which the handler treats as success, and stays 0 when neither
                // switch below is open.
                ret = 0;
                // PhotoShareMediaItem files go through downloadShareFiles. Other items go to the
                // cloud queue, the HDC batch, or both, depending on the two switches; when both
                // are open the HDC result replaces the cloud one.
                if (mediaItem instanceof PhotoShareMediaItem) {
                    ret = DownLoadContext.getInstance().downloadShareFiles(
                            downloadLists, DragCloudFileDownLoadManager.HAS_ADD_DOWNLOAD_TASK, 1, true, false);
                } else {
                    if (PhotoShareUtils.isCloudPhotoSwitchOpen()) {
                        ret = DownLoadContext.getInstance().addDownLoadTask(downloadLists, 1, true);
                    }
                    if (PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
                        ret = HdcSdkProxyHelper.startHdcBatchDownload(hdcDownloadLists, false, 1);
                    }
                }
                mHandler.sendMessage(mHandler.obtainMessage(DragCloudFileDownLoadManager.MSG_ADD_DOWNLOAD,
                        ret, DragCloudFileDownLoadManager.HAS_ADD_DOWNLOAD_TASK));
                return Optional.empty();
            }

            public String workContent() {
                return "onPhotoShareDownLoad ";
            }
        });
    }

    /**
     * Overrides the value derived from the constructor's isDisAble flag; it is read only when an
     * added task succeeds.
     */
    public void setNeedProgressDialog(boolean needProgressDialog) {
        mIsNeedProgressDialog = needProgressDialog;
    }

    /**
     * isDisAble is inverted into mIsNeedProgressDialog. The Handler is bound to the main looper,
     * so messages sent from the thread-pool job are handled on the UI thread.
     */
    public DragCloudFileDownLoadManager(Activity activity, GalleryContext gc, boolean isDisAble) {
        mContext = activity;
        mGalleryContext = gc;
        this.mIsNeedProgressDialog = !isDisAble;
        this.mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                onHandleMessage(msg);
            }
        };
    }

    // arg1 carries the result code of adding the task, arg2 whether a task was added at all
    protected void onHandleMessage(Message msg) {
        // With no activity set, the message is ignored entirely, including the dialog dismissal at
        // the end.
        if (mContext == null) {
            return;
        }
        if (MSG_ADD_DOWNLOAD == msg.what) {
            if (msg.arg2 == HAS_ADD_DOWNLOAD_TASK) {
                boolean needToast = true;
                // Codes 114 and 110 skip the failure toast. When the token-invalid feature is
                // supported, they lead to the login-invalid dialog instead.
                if (msg.arg1 == 114) {
                    needToast = false;
                } else if (msg.arg1 == 110) {
                    needToast = false;
                }
                boolean isTokenInvalidSupport = PhotoShareUtils.isServiceTokenInvalidSupport();
                boolean isTokenInvalidForOversea = !needToast && isTokenInvalidSupport;
                // Reached for success (arg1 0) or for 114/110 with support on. needToast is false
                // only for 114/110, so the inner test sends success to the progress dialog and the
                // token case to the login dialog.
                if (msg.arg1 == HAS_ADD_DOWNLOAD_TASK || isTokenInvalidForOversea) {
                    if (!isTokenInvalidSupport || needToast) {
                        if (mIsNeedProgressDialog) {
                            // The listener is registered before the dialog is shown so updates
                            // reach it; status bar notifications are enabled and refreshed
                            // alongside.
                            DownloadUtils.setDownloadProgressListner(mDownLoadingProgressListener);
                            showDownloadingProgressDialog();
                            DownloadUtils.enableDownloadStatusBarNotification(true);
                            DownloadUtils.refreshStatusBar(true);
                        }
                    } else {
                        PhotoShareUtils.showLoginInvalidDialog(mContext, R.string.photoshare_download_fail_tips,
                                BrandCustUtils.getStringId(R.string.download_st_error_info), R.string.cancel);
                    }
                } else {
                    // 1001 and 1003 already toasted in checkDownloadNetWork, and 1001, 1002 and 1003
                    // suppress the generic failure toast. Any other nonzero code toasts it.
                    if (msg.arg1 == 1001) {
                        needToast = false;
                    } else if (msg.arg1 == 1002 || msg.arg1 == 1003) {
                        needToast = false;
                    }
                    if (needToast) {
                        ContextedUtils.showToastQuickly(mContext, R.string.photoshare_add_download_task_failed, 0);
                    }
                }
            }
            // Runs for both arg2 values, so the add-task dialog closes on every MSG_ADD_DOWNLOAD.
            dismissAddTaskProgressDialog();
        }
    }

    /**
     * Called from the thread-pool job. It returns -1 without a context, 1001 with a toast when
     * offline, 1003 with a toast when totalSize is 0, and otherwise 1000. Connectivity is checked
     * first, so an offline request with zero size gives 1001.
     */
    final int checkDownloadNetWork(Context context, long totalSize) {
        if (context == null) {
            return -1;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            ContextedUtils.showToastQuickly(context, R.string.photoshare_toast_nonetwork, 0);
            return 1001;
        } else if (totalSize != 0) {
            return 1000;
        } else {
            ContextedUtils.showToastQuickly(context, R.string.file_no_need_download_dialog, 0);
            return 1003;
        }
    }

    private void showAddTaskProgressDialog(String text) {
        // Each call creates a new dialog and replaces the reference. It cannot be cancelled, so
        // only MSG_ADD_DOWNLOAD handling closes it.
        this.mProgressDialog = new HwCustomProgressDialog(this.mContext);
        this.mProgressDialog.setCancelable(false);
        this.mProgressDialog.setMessage(text);
        this.mProgressDialog.show();
    }

    private void dismissAddTaskProgressDialog() {
        // The reference is cleared only if the dialog was still showing.
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
            this.mProgressDialog = null;
        }
    }

    private void showDownloadingProgressDialog() {
        this.mDownloadProgressDialog = new HwCustomProgressDialog(this.mContext);
        // Back may cancel it; both back and the cancel button run dismissDownloadingProgressDialog
        // with its list clearing and listener removal.
        this.mDownloadProgressDialog.setCancelable(true);
        this.mDownloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                DragCloudFileDownLoadManager.this.dismissDownloadingProgressDialog();
            }
        });
        this.mDownloadProgressDialog.setCanceledOnTouchOutside(false);
        this.mDownloadProgressDialog.setIndeterminate(false);
        // The maximum is the FileData count, matching the numerator computed in the progress
        // listener.
        this.mDownloadProgressDialog.setMax(this.mDownladCount);
        this.mDownloadProgressDialog.setProgressStyle(1);
        this.mDownloadProgressDialog.setProgressPercentFormat(GalleryUtils.getPercentFormat(0));
        this.mDownloadProgressDialog.show();
        View negativeBtn = this.mDownloadProgressDialog.getCancelButton();
        // getCancelButton may return null; back still cancels through the listener set above.
        if (negativeBtn != null) {
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DragCloudFileDownLoadManager.this.dismissDownloadingProgressDialog();
                }
            });
        }
    }

    /**
     * Used by the progress listener when nothing is pending, by both cancel paths and by
     * onDestroy. It clears the stored lists, which are the caller's own list objects. It
     * unregisters the progress listener even when no dialog was showing.
     */
    final void dismissDownloadingProgressDialog() {
        if (this.mDownloadProgressDialog != null && this.mDownloadProgressDialog.isShowing()) {
            this.mDownloadProgressDialog.dismiss();
            this.mDownloadProgressDialog = null;
        }
        if (this.mDownloadList != null) {
            this.mDownloadList.clear();
        }
        if (this.mHdcDownloadList != null) {
            this.mHdcDownloadList.clear();
        }
        DownloadUtils.cancelDownloadProgressListner();
    }

    public void onDestroy() {
        GalleryLog.debug(TAG, "onDestroy");
        // Closes the downloading dialog, empties the stored lists and drops the progress listener
        // when the owner goes away.
        dismissDownloadingProgressDialog();
    }

    /**
     * Reports an event on every call. The dialog opens only with a context, at least one non-empty
     * list and no dialog already up. Otherwise nothing more happens and the stored lists keep
     * their previous values.
     */
    public void showWarningDialog(List<FileData> downloadList, List<HdcFileData> hdcDownloadList, MediaItem mediaItem) {
        Context context = this.mContext;
        ReportToBigDataUtils.report(391);
        if (context != null && ((downloadList != null && downloadList.size() != 0) || (hdcDownloadList != null && hdcDownloadList.size() != 0))) {
            // Prevents stacking a second dialog; the flag is cleared by the dialog's button
            // listener or when the dialog is cancelled.
            if (!this.mIsDialogShowing) {
                // The combined size appears only in the mobile-network message.
                long totalFileSize = PhotoShareDataUtils.getTotalFileSize(downloadList) +
                        PhotoShareDataUtils.getTotalHdcFileSize(hdcDownloadList);
                this.mDownloadList = downloadList;
                this.mHdcDownloadList = hdcDownloadList;
                this.mMediaItem = mediaItem;
                CharSequence message = context.getString(R.string.drag_need_download_message);
                // Three-way message choice. A mobile connection shows the formatted total size,
                // another connected network keeps the default text, and offline uses the
                // no-network text. Download is still offered offline, where checkDownloadNetWork
                // later returns 1001 with a toast.
                if (NetworkUtils.isNetworkConnected(context)) {
                    if (NetworkUtils.isMobileNetConnected(context)) {
                        GalleryLog.debug(TAG, "mobile network");
                        message = context.getString(R.string.drag_need_download_message_mobile,
                                Formatter.formatFileSize(context, totalFileSize));
                    } else {
                        GalleryLog.debug(TAG, "wifi network");
                    }
                } else {
                    GalleryLog.debug(TAG, "no network");
                    message = context.getString(R.string.drag_need_download_message_no_network);
                }
                new AlertDialog.Builder(context).setMessage(message)
                        .setPositiveButton(R.string.photoshare_download_short, this.mAllowDataAccessListener)
                        .setNegativeButton(R.string.cancel, this.mAllowDataAccessListener)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                mIsDialogShowing = false;
                            }
                        }).show();
                // Set after show() and cleared by either button or by cancelling the dialog.
                this.mIsDialogShowing = true;
            }
        }
    }

    /**
     * Returns the FileData to download only for an item that hasOriginPicture rejects and that is
     * cloud-only; otherwise it returns null. When mediaItem is null, the item is looked up by
     * path. If that lookup finds no MediaItem or manager is null, hasOriginPicture(null) returns
     * true and the result is null.
     */
    public static FileData isDownloaded(DataManager manager, MediaItem mediaItem, Path path) {
        GalleryLog.debug(TAG, "isDownloaded:" + path);
        if (mediaItem == null && path == null) {
            return null;
        }
        if (mediaItem == null && manager != null) {
            MediaObject object = manager.getMediaObject(path).orElse(null);
            if (object != null && (object instanceof MediaItem)) {
                mediaItem = (MediaItem) object;
            }
        }
        boolean isOnlyCloud = hasOriginPicture(mediaItem);
        GalleryLog.info(TAG, "isOnlyCloud:" + isOnlyCloud);
        if (isOnlyCloud || !mediaItem.isOnlyCloudItem()) {
            return null;
        }
        FileData fileData = mediaItem.getFileInfo();
        // Adjusts the album id on the item's file info before it is returned.
        DownloadUtils.changeDownloadAlbumId(mediaItem, fileData, true);
        if (fileData == null) {
            GalleryLog.debug(TAG, "fileInfo is null");
        }
        return fileData;
    }

    /**
     * Returns the item's HdcFileData only when hasOriginPicture is false, the item has no cloud
     * copy and it has an HDC copy; all other cases return null. An empty Optional from the path
     * lookup returns null at once. A found object that is not a MediaItem leaves mediaItem null,
     * which hasOriginPicture also turns into null.
     */
    public static HdcFileData isHdcDownloaded(DataManager manager, MediaItem mediaItem, Path path) {
        boolean isOnlyCloud = false;
        if (mediaItem == null && path == null) {
            return null;
        }
        if (mediaItem == null && manager != null) {
            Optional<?> optionalObject = manager.getMediaObject(path);
            if (optionalObject.isPresent()) {
                MediaObject object = (MediaObject) optionalObject.get();
                if (object != null && (object instanceof MediaItem)) {
                    mediaItem = (MediaItem) object;
                }
            } else {
                GalleryLog.debug(TAG, "isHdcDownloaded:path " + path + " get none mediaObject");
                return null;
            }
        }
        if (!hasOriginPicture(mediaItem) && !mediaItem.isContainCloud()) {
            if (mediaItem.isContainHdc()) {
                isOnlyCloud = true;
            }
            if (isOnlyCloud) {
                return mediaItem.getHdcFileInfo();
            }
        }
        return null;
    }

    /**
     * True means no download is needed. A null item, or an item without a non-empty file id in
     * either FileData or HdcFileData, gives true. With an id present, a PhotoShareMediaItem gives
     * true unless it is a thumbnail, and any other item gives true unless it is cloud-only.
     * Example: a non-share, cloud-only item with a cloud file id gives false.
     */
    private static boolean hasOriginPicture(MediaItem item) {
        if (item == null) {
            GalleryLog.debug(TAG, "mediaItem is null");
            return true;
        } else if (item.getFileInfo() == null || TextUtils.isEmpty(item.getFileInfo().getFileId())) {
            if (item.getHdcFileInfo() == null || TextUtils.isEmpty(item.getHdcFileInfo().getFileId())) {
                GalleryLog.debug(TAG, "this file info id is null");
                return true;
            } else if (item instanceof PhotoShareMediaItem) {
                return !((PhotoShareMediaItem) item).isThumbNail();
            } else {
                return !item.isOnlyCloudItem();
            }
        } else if (item instanceof PhotoShareMediaItem) {
            return !((PhotoShareMediaItem) item).isThumbNail();
        } else {
            return !item.isOnlyCloudItem();
        }
    }
}
