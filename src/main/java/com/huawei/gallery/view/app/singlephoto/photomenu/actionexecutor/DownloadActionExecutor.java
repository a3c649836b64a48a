/*
 * Downloads the full (origin) file of the photo shown on a single-photo page, for cloud,
 * shared-album and HDC items, and keeps a cancelable progress dialog and the action bar's
 * download/downloading buttons in step with that download. A HandlerThread created in onCreate
 * runs state refreshes and cancels sent as messages, as well as the delayed download request
 * scheduled from doAction; dialog and action bar changes are posted to the context's main handler.
 * Once a task is queued, the executor registers itself as a DownloadUtils listener, and it removes
 * itself on finish, on cancel or on destroy. Every path reads mCurrentActionContext, which
 * doAction and onPhotoChange replace, so callbacks act on whichever photo is current. mIsActive,
 * set by onResume and onPause, gates refreshes, toasts and progress updates.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Toast;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.android.gallery3d.data.utils.DataSourceTypeUtils;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ReportToBigDataAboutVideo;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadProgress;
import com.huawei.android.hicloud.album.service.vo.FileDownloadStatus;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.media.GalleryDownloadMedia;
import com.huawei.gallery.media.services.StorageService;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudStateUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.photoshare.download.DownloadProgress;
import com.huawei.gallery.photoshare.homestorage.HdcSdkProxyHelper;
import com.huawei.gallery.photoshare.kvdb.KvUtils;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.NetworkUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.ui.HwCustomProgressDialog;
import com.huawei.gallery.view.app.singlephoto.photomenu.ActionType;
import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.ActionContext;
import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.DownloadActionContext;
import com.huawei.nemo.sdk.vo.HdcFileData;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;
import com.huawei.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadActionExecutor implements DownloadUtils.DownLoadProgressListener, ActionExecutor {
    /**
     * Milliseconds to wait on the background thread before a download request runs.
     */
    private static final int DOWNLOAD_DELAY_TIME = 50;
    private static final String DOWNLOAD_STATE_UPDATE_THREAD = "download-state-update-thread";
    /**
     * Message codes that only the background handler built in onCreate understands.
     */
    private static final int MSG_CANCEL_DOWNLOAD = 1001;
    private static final int MSG_UPDATE_DOWNLOAD_STATE = 1000;
    /**
     * Sent to the context's main handler after each successful finish, for the cloud path and the
     * HDC path alike.
     */
    public static final int MSG_HIDE_DOWNLOAD_BTN = 256;
    /**
     * Percentage scale for the dialog. It is also passed as both total and current size to force
     * the dialog to 100.
     */
    public static final long PROGRESS_COMPLETE = 100;

    private static final String TAG = "DownloadActionExecutor";

    /**
     * Identity, from getFileIdentity, of the file whose LCD download was last queued. It is
     * compared before queuing so that repeated refreshes of one photo do not add the same task
     * again. It is cleared on pause, on a failed add, and once the thumb type reaches 2 or more.
     */
    private String mLcdDownloadingId = "";

    private boolean mIsActive;
    /**
     * Set from the last add-task result and from finishes with thumbType 1, and read right after
     * photoShareDownloadLcdThumb to decide whether an LCD task is pending.
     */
    private boolean mIsDownloadFailed;

    /**
     * Null before onCreate and after onDestroy. Every sender checks the handler first, so messages
     * sent outside that window are dropped.
     */
    private HandlerThread mDownloadStateUpdateThread;
    Handler mDownloadStateUpdateHandler;
    /**
     * Replaced on every doAction and onPhotoChange. Posted runnables copy it into a local first,
     * so they keep the context that was current when they were posted.
     */
    private DownloadActionContext mCurrentActionContext;

    /**
     * Null while no dialog is shown. setPhotoShareDownLoadVisibility creates it on first use, and
     * dismissProgressDialog or onDestroy resets it to null.
     */
    HwCustomProgressDialog mDownloadProgressDialog;

    /**
     * Set when an origin or general download is queued; onResultSuccess stores the elapsed
     * milliseconds.
     */
    private long startDownloadTime;

    @Override
    public ActionType getProcessAction() {
        return ActionType.DOWNLOAD;
    }

    @Override
    public boolean doAction(ActionContext context) {
        // Arguments are checked before the cast below, which throws ClassCastException for any
        // other ActionContext type.
        context.checkArguments();
        mCurrentActionContext = (DownloadActionContext) context;
        // photoShareDownLoadOrigin returns false on every path because the download runs later on
        // the background thread, so doAction returns false too; the outcome reaches the caller
        // through OnDownloadOriginListener.
        if (photoShareDownLoadOrigin(mCurrentActionContext)) {
            return true;
        }
        return false;
    }

    @Override
    public void onPhotoChange(ActionContext context) {
        // Refreshes happen only while the page is resumed and data sync is open; otherwise the new
        // context is not even stored.
        if (!mIsActive || !PhotoShareUtils.isDataSyncOpen()) {
            return;
        }
        mCurrentActionContext = (DownloadActionContext) context;
        // Before onCreate or after onDestroy the handler is null and the refresh is skipped.
        if (mDownloadStateUpdateHandler != null) {
            mDownloadStateUpdateHandler.sendEmptyMessage(MSG_UPDATE_DOWNLOAD_STATE);
        }
    }

    @Override
    public void onCreate() {
        // A second onCreate keeps the running thread instead of leaking another one.
        if (mDownloadStateUpdateThread != null) {
            return;
        }
        mDownloadStateUpdateThread = new HandlerThread(DOWNLOAD_STATE_UPDATE_THREAD);
        mDownloadStateUpdateThread.start();
        // The handler is bound to the thread's looper, so updateDownloadState and
        // cancelDownloading run off the main thread, one at a time, in send order.
        mDownloadStateUpdateHandler = new Handler(mDownloadStateUpdateThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message == null) {
                    GalleryLog.warning(TAG, "empty msg in photo change handler");
                    return;
                }
                switch (message.what) {
                    case MSG_UPDATE_DOWNLOAD_STATE:
                        updateDownloadState();
                        break;
                    case MSG_CANCEL_DOWNLOAD:
                        cancelDownloading();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        mIsActive = true;
    }

    @Override
    public void onPause() {
        mIsActive = false;
        // Clearing the LCD id lets the next refresh after resume queue the LCD download again.
        mLcdDownloadingId = "";
    }

    @Override
    public void onDestroy() {
        if (mDownloadProgressDialog != null) {
            // The dialog is made dismissable before it is dismissed; no activity is passed here,
            // unlike dismissProgressDialog.
            DialogUtils.setDialogDismissable(mDownloadProgressDialog, true);
            DialogUtils.dismissDialogSafely(mDownloadProgressDialog, null);
            mDownloadProgressDialog = null;
        }
        // Unregistering first stops progress and finish callbacks from reaching this executor
        // after its thread is gone.
        DownloadUtils.removeListener(this);
        stopDownloadStateUpdateThread();
    }

    /**
     * Checks context, item and network, then schedules addDownloadOriginTask on the background
     * thread after DOWNLOAD_DELAY_TIME. On mobile data it asks the user first and passes
     * isAllowMobileDown as true only after the positive button. Only the non-mobile path reports
     * its result to OnDownloadOriginListener.
     */
    private boolean photoShareDownLoadOrigin(DownloadActionContext actionContext) {
        final Context mActivity = actionContext.getContext();
        final MediaItem mSelectedItem = actionContext.getActionItem();
        if (mActivity == null || mSelectedItem == null) {
            GalleryLog.debug(TAG, "context or mediaItem is null");
            return false;
        }

        // With no connection the user gets a toast and nothing is scheduled.
        if (!NetworkUtils.isNetworkConnected(mActivity)) {
            ContextedUtils.showToastQuickly(mActivity, R.string.photoshare_toast_nonetwork, Toast.LENGTH_SHORT);
            return false;
        }
        if (NetworkUtils.isMobileNetConnected(mActivity)) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The negative button shares this listener but falls through without doing
                    // anything.
                    if (which == Dialog.BUTTON_POSITIVE) {
                        PhotoShareUtils.startOpenNetService(mActivity);
                        // The thread may have been stopped while the dialog was open; in that case
                        // the click starts the net service but queues nothing.
                        if (mDownloadStateUpdateHandler != null && mDownloadStateUpdateThread != null
                                && mDownloadStateUpdateThread.isAlive()) {
                            mDownloadStateUpdateHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addDownloadOriginTask(mActivity, mSelectedItem, true);
                                }
                            }, DOWNLOAD_DELAY_TIME);
                        }
                    }
                }
            };
            GalleryLog.printDfxLog("DFX photoShareDownLoadOrigin isMobileNetConnected called");
            // The dialog message includes the file size, formatted for display, so the user sees
            // how much mobile data the download will use.
            new AlertDialog.Builder(mActivity).setTitle(R.string.mobile_data_download_title)
                    .setMessage(mActivity.getString(R.string.mobile_data_download_content,
                            Formatter.formatFileSize(mActivity, mSelectedItem.getFileInfo().getSize())))
                    .setPositiveButton(R.string.photoshare_download_short, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .show();
        } else if (mDownloadStateUpdateHandler != null && mDownloadStateUpdateThread != null
                && mDownloadStateUpdateThread.isAlive()) {
            mDownloadStateUpdateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runs on the background thread, so the listener's onResult is called
                    // there, not on the main thread.
                    boolean isOrigin = addDownloadOriginTask(mActivity, mSelectedItem, false);
                    OnDownloadOriginListener listener = actionContext.getOnDownloadOriginListener();
                    if (listener != null) {
                        listener.onResult(isOrigin);
                    }
                }
            }, DOWNLOAD_DELAY_TIME);
        }
        return false;
    }

    private void stopDownloadStateUpdateThread() {
        if (mDownloadStateUpdateThread == null) {
            return;
        }

        // Quitting this way still runs messages that are already due but drops delayed ones, so a
        // download request still inside its delay is discarded.
        mDownloadStateUpdateThread.quitSafely();
        // Nulling both fields lets a later onCreate build a fresh thread and makes message senders
        // skip sending.
        mDownloadStateUpdateThread = null;
        mDownloadStateUpdateHandler = null;
    }

    /**
     * Runs on the background thread for MSG_UPDATE_DOWNLOAD_STATE. It picks the refresh by item
     * type, and the boolean results of the refresh methods are not used here.
     */
    protected void updateDownloadState() {
        if (mCurrentActionContext == null) {
            return;
        }

        MediaItem mediaItem = mCurrentActionContext.getActionItem();
        if (mediaItem instanceof GalleryMediaItem) {
            updatePhotoDownloadState(mediaItem);
        } else if (mediaItem instanceof PhotoShareMediaItem) {
            updatePhotoShareDownloadState(mediaItem, mCurrentActionContext.getGalleryActionBar());
        } else {
            GalleryLog.warning(TAG, "updateDownloadState with wrong media item type" + mediaItem);
        }
    }

    /**
     * Runs on the background thread for MSG_CANCEL_DOWNLOAD. It wraps the item's cloud or HDC file
     * in a single GalleryDownloadMedia with file status 1, asks DownLoadContext to cancel it, then
     * posts the action bar back from downloading to download.
     */
    final void cancelDownloading() {
        if (mCurrentActionContext == null) {
            return;
        }
        int result;
        MediaItem mediaItem = mCurrentActionContext.getActionItem();
        if (!(mediaItem instanceof GalleryMediaItem) && !(mediaItem instanceof PhotoShareMediaItem)) {
            return;
        }
        if (mediaItem.isContainCloud()) {
            FileData fileInfo = mediaItem.getFileInfo();
            // An empty unique id is only logged; the cancel is still sent.
            if (TextUtils.isEmpty(fileInfo.getUniqueId())) {
                GalleryLog.debug(TAG, "cancel download item : " + mediaItem.getClass().getName()
                        + " uniqueID isEmpty");
            }

            GalleryLog.verbose(TAG, "cancelDownloading albumId " + fileInfo.getAlbumId() + " hash " + fileInfo.getHash());
            List<GalleryDownloadMedia> files = new ArrayList<GalleryDownloadMedia>();
            GalleryDownloadMedia galleryDownloadMedia = new GalleryDownloadMedia(fileInfo);
            galleryDownloadMedia.setFileStatus(1);
            files.add(galleryDownloadMedia);
            result = DownLoadContext.getInstance().cancelDownload(files);
        } else if (mediaItem.isContainHdc()) {
            HdcFileData hdcfileData = mediaItem.getHdcFileInfo();
            List<GalleryDownloadMedia> files = new ArrayList<GalleryDownloadMedia>();
            GalleryDownloadMedia galleryDownloadMedia = new GalleryDownloadMedia(hdcfileData);
            galleryDownloadMedia.setFileStatus(1);
            files.add(galleryDownloadMedia);
            result = DownLoadContext.getInstance().cancelDownload(files);
        } else {
            GalleryLog.d(TAG, "cancel download item : " + mediaItem.getClass().getName()
                    + " uniqueID isEmpty and hdcUniqueId isEmpty");
            result = -1;
        }
        // The photo-page flag is reset whatever the cancel result was.
        DownloadProgress.getInstance().setIsPhotoPage(false);
        GalleryLog.verbose(TAG, "cancel DownloadTask result" + result);
        // The context is copied so the posted runnable updates the action bar of the photo that
        // was current at cancel time.
        final DownloadActionContext actionContext = mCurrentActionContext;
        actionContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                actionContext.getGalleryActionBar().getCurrentMode().changeAction(
                        Action.PHOTOSHARE_DOWNLOADING.ordinal(), Action.PHOTOSHARE_DOWNLOAD.ordinal());
            }
        });
    }

    /**
     * Queues the origin download and returns true only when a task was accepted. Shared-album
     * items and cloud-backed gallery items take the cloud path, and HDC is tried only when neither
     * applies. Example: a cloud GalleryMediaItem whose downloadFiles returns 0 gives isOrigin
     * true, so the listener is added and the progress dialog opens at the photo page's current
     * progress.
     */
    final boolean addDownloadOriginTask(Context context, MediaItem mediaItem, boolean isAllowMobileDown) {
        if (!(mediaItem instanceof PhotoShareMediaItem) && !(mediaItem instanceof GalleryMediaItem)) {
            return false;
        }
        boolean isOrigin = false;
        if (mediaItem instanceof PhotoShareMediaItem || mediaItem.isContainCloud()) {
            // When the cloud photo switch is off, the method returns false before flag 256 is set.
            if (!PhotoShareUtils.isCloudPhotoSwitchOpen()) {
                return false;
            }
            FileData fileInfo = mediaItem.getFileInfo();
            List<FileData> files = new ArrayList<FileData>();
            files.add(fileInfo);
            // Flag 256 is cleared again on origin finish, on cancel, or below when nothing is queued.
            CloudSyncState.setCloudSyncFlag(256);
            if (mediaItem instanceof PhotoShareMediaItem) {
                isOrigin = ((PhotoShareMediaItem) mediaItem).photoShareDownLoadOperation(context, isAllowMobileDown);
            } else {
                // if the mediaItem is GalleryMediaItem, we need reset downloadAlbumId
                DownloadUtils.changeDownloadAlbumId(mediaItem, fileInfo, true);
                int result = DownLoadContext.getInstance().downloadFiles(files,
                        0, 0,
                        isAllowMobileDown, true);
                // Only result 0 counts as queued; any other code leaves isOrigin false.
                if (result == 0) {
                    isOrigin = true;
                }
                // The login dialog appears only for the codes that isServiceTokenInvalidState
                // accepts.
                showServiceTokenInvalidDialog(result);
            }
            if (!isOrigin) {
                CloudSyncState.clearCloudSyncFlag(256);
            }
        } else if (mediaItem.isContainHdc()) {
            // HDC items need the smart-store sync switch to be open.
            if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
                return false;
            }
            HdcFileData hdcFileData = mediaItem.getHdcFileInfo();
            List<HdcFileData> files = new ArrayList<HdcFileData>();
            files.add(hdcFileData);
            // add to download queue
            int result = HdcSdkProxyHelper.downloadOriginalFiles(files,
                    0, 0,
                    isAllowMobileDown, true);
            if (result == 0) {
                isOrigin = true;
            }
            showServiceTokenInvalidDialog(result);
        }

        if (isOrigin) {
            // Timing and listening start only when a task was queued, so a failed add leaves no
            // listener behind.
            startDownloadTime = System.currentTimeMillis();
            DownloadUtils.addListener(this);
            // The total is 100, so the computed percentage equals the photo page progress itself,
            // for example 40 * 100 / 100 = 40.
            setPhotoShareDownLoadVisibility(PROGRESS_COMPLETE,
                    DownloadProgress.getInstance().getPhotoPageProgress(), 0);
        }
        return isOrigin;
    }

    /**
     * Posts to the main handler. It ignores any thumbType other than 0 (the value
     * addDownloadOriginTask passes), converts the sizes to a percentage, shows the dialog if there
     * is none or moves its progress forward, then swaps the download action to downloading and
     * enables it.
     */
    private void setPhotoShareDownLoadVisibility(final long totalSize, final long currentSize, final int thumbType) {
        if (mCurrentActionContext == null) {
            GalleryLog.debug(TAG, "setPhotoShareDownLoadVisibility actionContext is null");
            return;
        }
        final DownloadActionContext actionContext = mCurrentActionContext;
        mCurrentActionContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Progress for other thumb types, such as LCD downloads, never touches the dialog
                // or the action bar.
                if (thumbType != 0) {
                    return;
                }
                // A zero total gives 0 instead of dividing by zero. The long multiplication
                // happens before the division, so 500000 of 2000000 gives 500000 * 100 / 2000000 =
                // 25.
                int progress = (totalSize == 0) ? 0 : (int) (currentSize * PROGRESS_COMPLETE / totalSize);
                GalleryActionBar galleryActionBar = actionContext.getGalleryActionBar();
                // The call that creates the dialog does not set its progress; the next report
                // does.
                if (mDownloadProgressDialog == null) {
                    showProgressDialog(actionContext.getContext(),
                            actionContext.getContext().getString(R.string.photoshare_downloading),
                            actionContext.getKeyListener());
                } else if (mDownloadProgressDialog.isShowing()
                        && progress > mDownloadProgressDialog.getProgress()) {
                    mDownloadProgressDialog.setProgress(progress);
                } else {
                    GalleryLog.warning("DownloadActionExecutor", "download dialog not showing");
                }
                // The action swap happens even when the dialog was not updated.
                galleryActionBar.getCurrentMode().changeAction(Action.PHOTOSHARE_DOWNLOAD.ordinal(),
                        Action.PHOTOSHARE_DOWNLOADING.ordinal());
                galleryActionBar.getCurrentMode().setActionEnable(true,
                        Action.PHOTOSHARE_DOWNLOADING.ordinal());
            }
        });
    }

    /**
     * Creates and shows the cancelable dialog and wires its cancel button. The listener is removed
     * before the dialog field is cleared; otherwise a late progress callback would find the field
     * null and open a new dialog.
     */
    final void showProgressDialog(final Context context, String title, DialogInterface.OnKeyListener onKeyListener) {
        mDownloadProgressDialog = MenuExecutorFactoryUtils.createCancelAbleCustomProgressDialog(context, title,
                onKeyListener);
        mDownloadProgressDialog.show();
        mDownloadProgressDialog.getCancelButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadUtils.removeListener(DownloadActionExecutor.this);
                        dismissProgressDialog(context);
                        if (mDownloadStateUpdateHandler != null) {
                            // The cancel itself runs on the background thread through
                            // MSG_CANCEL_DOWNLOAD.
                            mDownloadStateUpdateHandler.sendEmptyMessage(MSG_CANCEL_DOWNLOAD);
                        } else {
                            GalleryLog.debug(TAG, "mDownloadStateUpdateHandler is null");
                        }
                        // Clears the flag that addDownloadOriginTask set when the download was
                        // queued.
                        CloudSyncState.clearCloudSyncFlag(256);
                    }
                });
    }

    final void dismissProgressDialog(Context context) {
        GalleryLog.printDfxLog("dismissProgressDialog log for DFX");
        // With a non-Activity context the dialog is neither dismissed nor cleared.
        if (!(context instanceof Activity)) {
            return;
        }
        DialogUtils.dismissDialogSafely(mDownloadProgressDialog, (Activity) context);
        mDownloadProgressDialog = null;
    }

    @Override
    public void downloadProgress(FileDownloadProgress fileDownloadProgress, boolean isHdc) {
        if (fileDownloadProgress == null || mCurrentActionContext == null) {
            GalleryLog.debug("DownloadActionExecutor", "downloadProgress actionContext or progress is null");
            return;
        }
        String fileId;
        String progressFileId = fileDownloadProgress.getFileId();
        if (isHdc) {
            fileId = mCurrentActionContext.getActionItem().getHdcFileInfo().getFileId();
        } else {
            fileId = mCurrentActionContext.getActionItem().getFileInfo().getFileId();
        }
        // An empty id on the current item never matches, so its progress is ignored.
        if (!TextUtils.isEmpty(fileId) && mIsActive && fileId.equals(progressFileId)) {
            setPhotoShareDownLoadVisibility(fileDownloadProgress.getFileSizeByte(),
                    fileDownloadProgress.getFileLoadSizeByte(), fileDownloadProgress.getResolutionType());
        }
    }

    @Override
    public void downloadFinish(FileData downloadFileInfo, int thumbType, int result) {
        DownloadActionContext actionContext = mCurrentActionContext;
        if (actionContext == null || downloadFileInfo == null) {
            GalleryLog.debug("DownloadActionExecutor", "downloadFinish actionContext or downloadFileInfo is null");
            return;
        }
        // A thumbType 1 finish on an item whose file type is 4 only marks failure and returns,
        // whatever the result.
        if (thumbType == 1
                && actionContext.getActionItem().getFileInfo().getFileType()
                        == 4) {
            mIsDownloadFailed = true;
            GalleryLog.debug("DownloadActionExecutor", "downloadFinish video download failed");
            return;
        }
        FileData originFileData = actionContext.getActionItem().getFileInfo();
        // Finishes for files other than the current item stop here, so they neither close the
        // dialog nor unregister the listener.
        if (!checkDownloadedFile(actionContext, originFileData, downloadFileInfo)) {
            return;
        }
        if (result == 0 && mIsActive) {
            // Passing 100 as both total and current forces the dialog to 100.
            setPhotoShareDownLoadVisibility(PROGRESS_COMPLETE, PROGRESS_COMPLETE, thumbType);
        }
        // A thumbType 0 finish ends the origin session: the flag is cleared, the dialog is
        // dismissed after 500 ms while active or at once otherwise, and the listener is removed.
        if (thumbType == 0) {
            CloudSyncState.clearCloudSyncFlag(256);
            long delayMillis = mIsActive ? 500 : 0;
            actionContext.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog(actionContext.getContext());
                }
            }, delayMillis);
            DownloadUtils.removeListener(this);
        }
        if (result != 0) {
            onResultFail(actionContext.getContext(), thumbType, result);
        } else {
            onResultSuccess(actionContext.getActionItem(), originFileData);
        }
    }

    @Override
    public void downloadFinish(HdcFileData hdcFileData, int thumbType, int result) {
        DownloadActionContext actionContext = mCurrentActionContext;
        if (actionContext == null || hdcFileData == null) {
            GalleryLog.d("DownloadActionExecutor", "hdc downloadFinish actionContext "
                    + "or hdc downloadFileInfo is null");
            return;
        }
        if (thumbType == 1
                && actionContext.getActionItem().getFileInfo().getFileType()
                        == 4) {
            mIsDownloadFailed = true;
            GalleryLog.d("DownloadActionExecutor", "downloadFinish video download failed");
            return;
        }
        HdcFileData currentHdcFileInfo = actionContext.getActionItem().getHdcFileInfo();
        // A missing HDC record or a different fileId means the finish belongs to another file;
        // TextUtils.equals also counts two null ids as equal.
        if (currentHdcFileInfo == null
                || !TextUtils.equals(currentHdcFileInfo.getFileId(), hdcFileData.getFileId())) {
            return;
        }
        if (result == 0 && mIsActive) {
            setPhotoShareDownLoadVisibility(PROGRESS_COMPLETE, PROGRESS_COMPLETE, thumbType);
        }
        if (thumbType == 0) {
            long delayMillis = mIsActive ? 500 : 0;
            actionContext.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog(actionContext.getContext());
                }
            }, delayMillis);
            DownloadUtils.removeListener(this);
        }
        // HDC finishes for other files were dropped above by fileId; result selects the branch.
        HdcFileData originHdcFileInfo = actionContext.getActionItem().getHdcFileInfo();
        if (result != 0) {
            onResultFail(actionContext.getContext(), thumbType, result);
        } else {
            onHdcResultSuccess(actionContext.getActionItem(), originHdcFileInfo);
        }
    }

    /**
     * Returns true only when the finished file is the current item's file. For a gallery item the
     * unique id must be non-empty, albumId and hash must be present, the albums must match or the
     * item must have recycle flag -3 with album "default-album-3", and the hash must match
     * exactly. For a shared item the fileId and hash must be present and the hash must match
     * ignoring case. Both item types also require checkUniqueId to pass.
     */
    private boolean checkDownloadedFile(DownloadActionContext actionContext,
            FileData originFileData, FileData downloadFileInfo) {
        if (actionContext == null) {
            GalleryLog.debug(TAG, "checkDownloadedFile actionContext is null");
            return false;
        }
        MediaItem mediaItem = actionContext.getActionItem();
        if (mediaItem instanceof GalleryMediaItem) {
            if (TextUtils.isEmpty(originFileData.getUniqueId())) {
                return false;
            }
            if (TextUtils.isEmpty(downloadFileInfo.getAlbumId())
                    || TextUtils.isEmpty(downloadFileInfo.getHash())) {
                GalleryLog.error(TAG, "downloadFinish with error downloadFileInfo albumId:"
                        + downloadFileInfo.getAlbumId() + ", hash:" + downloadFileInfo.getHash());
                return false;
            }
            GalleryMediaItem current = (GalleryMediaItem) mediaItem;
            if (!downloadFileInfo.getAlbumId().equals(originFileData.getAlbumId())
                    && (current.getRecycleFlag() != -3
                    || !"default-album-3"
                            .equals(downloadFileInfo.getAlbumId()))) {
                return false;
            }
            if (!downloadFileInfo.getHash().equals(originFileData.getHash())
                    || !PhotoShareDataUtils.checkUniqueId(downloadFileInfo.getUniqueId(),
                            originFileData)) {
                return false;
            }
        } else if (actionContext.getActionItem() instanceof PhotoShareMediaItem) {
            if (TextUtils.isEmpty(originFileData.getFileId())
                    || TextUtils.isEmpty(downloadFileInfo.getHash())) {
                return false;
            }
            if (!downloadFileInfo.getHash().equalsIgnoreCase(originFileData.getHash())
                    || !PhotoShareDataUtils.checkUniqueId(downloadFileInfo.getUniqueId(),
                            originFileData)) {
                return false;
            }
        } else {
            GalleryLog.warning(TAG, "mCurrentPhoto not GalleryMediaItem or PhotoShareMediaItem");
            return false;
        }
        return true;
    }

    /**
     * Codes 114 and 110 count only when PhotoShareUtils reports support; otherwise every code
     * returns false.
     */
    private boolean isServiceTokenInvalidState(int result) {
        if (!PhotoShareUtils.isServiceTokenInvalidSupport()) {
            return false;
        }
        return (result == 114
                || result == 110);
    }

    /**
     * Nothing is shown when no context is current.
     */
    private void showServiceTokenInvalidDialog(int result) {
        DownloadActionContext actionContext = mCurrentActionContext;
        if (isServiceTokenInvalidState(result) && actionContext != null) {
            PhotoShareUtils.showLoginInvalidDialog(actionContext.getContext(),
                    R.string.photoshare_download_fail_tips,
                    BrandCustUtils.getStringId(R.string.download_st_error_info), R.string.cancel);
        }
    }

    /**
     * For a cloud gallery item with valid KV data and thumb type 2 it returns true and queues
     * nothing; other cloud items go to updateCloudDownloadState and HDC items to
     * updateHdcDownloadState. Items of any other type, or with neither source, return false.
     */
    private boolean updatePhotoDownloadState(MediaItem selectedItem) {
        if (!(selectedItem instanceof GalleryMediaItem)) {
            return false;
        }
        GalleryMediaItem selectedGalleryItem = (GalleryMediaItem) selectedItem;
        if (selectedItem.isContainCloud()) {
            boolean hasValidData = KvUtils.hasValidData(selectedItem);
            if (hasValidData && selectedItem.getThumbType() == 2) {
                return true;
            }
            return updateCloudDownloadState(selectedGalleryItem);
        } else if (selectedItem.isContainHdc()) {
            return updateHdcDownloadState(selectedGalleryItem);
        }
        return false;
    }

    /**
     * Acts only for items with local media id -1 and a non-empty unique id; it returns true only
     * when startDownload queues a task.
     */
    private boolean updateCloudDownloadState(GalleryMediaItem selectedGalleryItem) {
        boolean checkAddResult = false;
        FileData selectedItemFileInfo = selectedGalleryItem.getFileInfo();

        List<FileData> files = new ArrayList<FileData>(1);
        files.add(selectedItemFileInfo);
        int id = selectedGalleryItem.getLocalMediaId();
        if (id == -1 && !TextUtils.isEmpty(selectedItemFileInfo.getUniqueId())) {
            if (selectedGalleryItem.getThumbType() >= 2) {
                mLcdDownloadingId = "";
            }
            // When the local file is missing, the gallery database row for the item is refreshed
            // first.
            if (!PhotoShareDataUtils.isFileExists(selectedGalleryItem.getFilePath())) {
                PhotoShareDataUtils.updateGalleryDataBase(mCurrentActionContext
                        .getContext().getContentResolver(), selectedGalleryItem);
            }
            // Only the first status entry is read; an empty or null list leaves fileStatus at 0.
            List<FileDownloadStatus> fileStatusList = CloudAlbumSdkHelper.getDownloadFileStatus(files);
            int fileStatus = 0;
            if (fileStatusList != null && fileStatusList.size() > 0) {
                FileDownloadStatus info = fileStatusList.get(0);
                fileStatus = info.getFileStatus();
            }
            boolean addedOriginTask = false;
            // Status 1 queues the origin download again and counts as an origin task even when the
            // result is not 0, which blocks the LCD download below.
            if (fileStatus == 1) {
                DownloadUtils.changeDownloadAlbumId(selectedGalleryItem, selectedItemFileInfo,
                        true);
                int result = DownLoadContext.getInstance().downloadFiles(files,
                        0, 1, false, false);
                showServiceTokenInvalidDialog(result);
                addedOriginTask = true;
                GalleryLog.verbose(TAG, "download origin file:"
                        + selectedItemFileInfo.getAlbumId() + "/"
                        + selectedItemFileInfo.getUniqueId());
            } else if (fileStatus == 4
                    || fileStatus == 8) {
                selectedGalleryItem.setDownloadState(0);
            } else {
                GalleryLog.info(TAG, "non downloading or paused state");
            }
            // the item may have been updated from the database above, so read it again
            int thumbType = selectedGalleryItem.getThumbType();
            // Example: id -1, thumbType 1, no origin task and a different mLcdDownloadingId leads
            // to startDownload; thumbType 2 or more skips it.
            boolean hasOrigin = (selectedGalleryItem.getLocalMediaId() != -1 || thumbType >= 2);
            if (!addedOriginTask && !hasOrigin
                    && !TextUtils.equals(mLcdDownloadingId,
                            getFileIdentity(selectedItemFileInfo))) {
                checkAddResult = startDownload(files, selectedItemFileInfo, thumbType);
            }
        }
        return checkAddResult;
    }

    /**
     * Queues the HDC download only below thumb type 2, and returns true in every case.
     */
    private boolean updateHdcDownloadState(GalleryMediaItem selectedGalleryItem) {
        int thumbType = selectedGalleryItem.getThumbType();
        if (thumbType < 2) {
            HdcFileData hdcFileInfo = selectedGalleryItem.getHdcFileInfo();
            List<HdcFileData> files = new ArrayList<HdcFileData>(1);
            files.add(hdcFileInfo);
            HdcSdkProxyHelper.downloadFiles(files, 1,
                    CloudStateUtils.isSupportMobileDataSync(), false);
        }
        return true;
    }

    /**
     * Queues an LCD (thumbType 1) shared download. mIsDownloadFailed records whether the add
     * failed, and the caller reads it right after.
     */
    private int photoShareDownloadLcdThumb(FileData selectedItemFileInfo, List<FileData> files) {
        int result = downloadShareFiles(files, 1);
        GalleryLog.verbose(TAG, "download share lcd file:"
                + selectedItemFileInfo.getAlbumId() + "/"
                + selectedItemFileInfo.getFileId() + " result:" + result);
        showServiceTokenInvalidDialog(result);
        mIsDownloadFailed = result != 0;
        return result;
    }

    private boolean updatePhotoShareDownloadState(MediaItem selectedPhoto,
            GalleryActionBar actionBar) {
        FileData selectedItemFileInfo = selectedPhoto.getFileInfo();

        List<FileData> files = new ArrayList<FileData>(1);
        files.add(selectedItemFileInfo);
        List<FileDownloadStatus> fileStatusList = CloudAlbumSdkHelper.getDownloadFileStatus(files);
        int fileStatus = 0;
        if (fileStatusList != null && fileStatusList.size() > 0) {
            FileDownloadStatus info = fileStatusList.get(0);
            fileStatus = info.getFileStatus();
        }
        // if downloaded until large, set the flag to false
        int thumbType = selectedPhoto.getThumbType();
        if (thumbType >= 2) {
            mLcdDownloadingId = "";
        }
        boolean hasOriginTask = false;
        int resultCode = -1;
        if (fileStatus == 1) {
            resultCode = downloadShareFiles(files, 0);
            hasOriginTask = true;
            GalleryLog.info(TAG, "download share origin file:" + selectedItemFileInfo.getAlbumId()
                    + "/" + selectedItemFileInfo.getFileId());
        } else if (fileStatus == 4
                || fileStatus == 8) {
            // The action bar is captured for the posted runnable, which turns downloading back
            // into download.
            final GalleryActionBar statusActionBar = actionBar;
            mCurrentActionContext.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    statusActionBar.getCurrentMode().changeAction(Action.PHOTOSHARE_DOWNLOADING.ordinal(),
                            Action.PHOTOSHARE_DOWNLOAD.ordinal());
                }
            });
        } else {
            GalleryLog.debug(TAG, "else other download state, no handle");
        }

        boolean hasLcdTask = false;
        boolean allowTvDownloadOrigin = false;
        if (!hasOriginTask) {
            allowTvDownloadOrigin = SharePreferenceUtils.getBoolean(null,
                    "key_share_download_origin", false);
            if (allowTvDownloadOrigin && selectedPhoto.isOnlyCloudItem()) {
                resultCode = downloadShareFiles(files, 0);
                GalleryLog.info(TAG, "tv download share origin file:"
                        + selectedItemFileInfo.getAlbumId() + "/"
                        + selectedItemFileInfo.getFileId());
            } else {
                boolean forceLoadLcd = selectedPhoto.isOnlyCloudItem()
                        && !PhotoShareDataUtils.isFileExists(
                                selectedItemFileInfo.getLocalBigThumbPath());
                if (forceLoadLcd
                        && !TextUtils.equals(mLcdDownloadingId,
                                getFileIdentity(selectedItemFileInfo))) {
                    resultCode = photoShareDownloadLcdThumb(selectedItemFileInfo, files);
                    hasLcdTask = !mIsDownloadFailed;
                    // The identity is kept on success and cleared on failure, so the next refresh
                    // retries the LCD download.
                    mLcdDownloadingId = hasLcdTask ? getFileIdentity(selectedItemFileInfo) : "";
                }
            }
        }
        // resultCode stays -1 when nothing was queued, so onAddDownloadResult resets the action to
        // download.
        onAddDownloadResult(resultCode, hasOriginTask, allowTvDownloadOrigin);
        return hasLcdTask;
    }

    /**
     * Toasts unless the result is 114 or 115 or the page is inactive. thumbType 1 marks failure,
     * and thumbType 0 puts the download action back.
     */
    private void onResultFail(Context context, int thumbType, int result) {
        if (result != 114
                && result != 115 && mIsActive) {
            ContextedUtils.showToastQuickly(context, R.string.photoshare_download_fail_tips,
                    Toast.LENGTH_SHORT);
        }
        if (thumbType == 1) {
            mIsDownloadFailed = true;
        }
        if (thumbType == 0) {
            changePhotoShareDownloadAction(false);
        }
    }

    /**
     * Stores the download time, reports the video success and sets local state 0. For source types
     * 17 and 18 it notifies a content change using the parent and own path suffixes. It resets the
     * action when the origin is now present or the fileId is empty, then sends
     * MSG_HIDE_DOWNLOAD_BTN.
     */
    private void onResultSuccess(MediaItem selectedItem, FileData originFileData) {
        if (mCurrentActionContext == null) {
            GalleryLog.debug("DownloadActionExecutor", "onResultSuccess actionContext is null");
            return;
        }
        // Elapsed milliseconds since the last addDownloadOriginTask or startDownload that set
        // startDownloadTime.
        SharePreferenceUtils.putLong(mCurrentActionContext.getContext(), "key_download_use_time",
                System.currentTimeMillis() - startDownloadTime);
        ReportToBigDataAboutVideo.reportDownloadCloudVideoSuccess(selectedItem);
        selectedItem.setLocalState(0);
        MediaSet actionMediaSet = mCurrentActionContext.getActionMediaSet();
        int sourceType = DataSourceTypeUtils.identifySourceType(actionMediaSet);
        if (sourceType == 18
                || sourceType == 17) {
            PhotoShareUtils.notifyPhotoShareTagContentChanged(
                    actionMediaSet.getPath().getParent().getSuffix(),
                    actionMediaSet.getPath().getSuffix());
        }
        boolean hasDownOrigin = false;
        if (selectedItem instanceof PhotoShareMediaItem) {
            hasDownOrigin = !((PhotoShareMediaItem) selectedItem).isThumbNail();
        } else if (selectedItem instanceof GalleryMediaItem) {
            int id = ((GalleryMediaItem) selectedItem).getLocalMediaId();
            hasDownOrigin = (id != -1);
        } else {
            GalleryLog.doNothing();
        }
        if (hasDownOrigin || TextUtils.isEmpty(originFileData.getFileId())) {
            changePhotoShareDownloadAction(false);
        }
        mCurrentActionContext.getMainHandler().sendEmptyMessage(MSG_HIDE_DOWNLOAD_BTN);
    }

    /**
     * Same flow as onResultSuccess without the timing and report. An HDC record with id 0 replaces
     * the empty fileId test.
     */
    private void onHdcResultSuccess(MediaItem selectedItem, HdcFileData originHdcFileData) {
        if (mCurrentActionContext == null) {
            GalleryLog.d("DownloadActionExecutor", "onResultSuccess actionContext is null");
            return;
        }
        selectedItem.setLocalState(0);
        MediaSet actionMediaSet = mCurrentActionContext.getActionMediaSet();
        int sourceType = DataSourceTypeUtils.identifySourceType(actionMediaSet);
        if (sourceType == 18
                || sourceType == 17) {
            PhotoShareUtils.notifyPhotoShareTagContentChanged(
                    actionMediaSet.getPath().getParent().getSuffix(),
                    actionMediaSet.getPath().getSuffix());
        }
        boolean hasDownOrigin = false;
        if (selectedItem instanceof PhotoShareMediaItem) {
            hasDownOrigin = !((PhotoShareMediaItem) selectedItem).isThumbNail();
        } else if (selectedItem instanceof GalleryMediaItem) {
            int id = ((GalleryMediaItem) selectedItem).getLocalMediaId();
            hasDownOrigin = (id != -1);
        } else {
            GalleryLog.doNothing();
        }
        if (hasDownOrigin || originHdcFileData.getId() == 0) {
            changePhotoShareDownloadAction(false);
        }
        mCurrentActionContext.getMainHandler().sendEmptyMessage(MSG_HIDE_DOWNLOAD_BTN);
    }

    /**
     * Queues a type 1 download and, below thumb type 2, a type 2 download as well. Only the first
     * call's result decides mIsDownloadFailed, the return value and mLcdDownloadingId.
     */
    private boolean startDownload(List<FileData> files, FileData selectedItemFileInfo,
            int thumbType) {
        startDownloadTime = System.currentTimeMillis();
        boolean allowMobileDataSync = CloudStateUtils.isSupportMobileDataSync();
        int result = CloudAlbumSdkHelper.downloadFiles(files,
                1, 1,
                allowMobileDataSync, false);
        if (thumbType < 2) {
            CloudAlbumSdkHelper.downloadFiles(files, 2,
                    1, allowMobileDataSync, false);
        }
        showServiceTokenInvalidDialog(result);

        mIsDownloadFailed = result != 0;
        boolean checkAddResult = !mIsDownloadFailed;
        mLcdDownloadingId = (checkAddResult ? getFileIdentity(selectedItemFileInfo) : "");
        GalleryLog.verbose(TAG, "download general lcd file:"
                + selectedItemFileInfo.getAlbumId() + "/"
                + selectedItemFileInfo.getUniqueId() + ", add download task result:"
                + result + " mIsActive:" + mIsActive
                + " mIsDownloadFailed:" + mIsDownloadFailed);
        // Storage space is checked after each add, whether it succeeded or not.
        StorageService.checkStorageSpace(3);
        return checkAddResult;
    }

    /**
     * Mobile data is allowed only for thumbType 1, and then only when CloudStateUtils supports it;
     * origin requests (0) never use mobile data.
     */
    private int downloadShareFiles(List<FileData> files, int thumbType) {
        return CloudAlbumSdkHelper.downloadShareFiles(files, thumbType,
                1, thumbType == 1
                        ? CloudStateUtils.isSupportMobileDataSync() : false, false);
    }

    /**
     * On result 0 with a false third flag, posts a zero-size update: progress becomes 0 and the
     * dialog opens when the thumb type is 0, the value used when an origin task exists; type 1 is
     * ignored. The action shows downloading only when an origin task was queued with result 0.
     */
    private void onAddDownloadResult(int resultCode, boolean hasOriginTask, boolean hasLcdTask) {
        if (resultCode == 0 && !hasLcdTask) {
            setPhotoShareDownLoadVisibility(0, 0,
                    hasOriginTask ? 0 : 1);
        }
        if (hasOriginTask && resultCode == 0) {
            changePhotoShareDownloadAction(true);
        } else {
            changePhotoShareDownloadAction(false);
        }
    }

    /**
     * Posts the change to the main thread. Start swaps download for downloading; stop swaps back
     * and enables download only when the item's supported operations include bit 0x10000000.
     */
    private void changePhotoShareDownloadAction(boolean isStart) {
        if (mCurrentActionContext == null) {
            return;
        }
        final DownloadActionContext actionContext = mCurrentActionContext;
        final boolean start = isStart;
        actionContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ActionBarStateBase currentMode = actionContext.getGalleryActionBar()
                        .getCurrentMode();
                if (start) {
                    currentMode.changeAction(Action.ACTION_ID_PHOTOSHARE_DOWNLOAD,
                            Action.ACTION_ID_PHOTOSHARE_DOWNLOADING);
                } else {
                    currentMode.changeAction(Action.ACTION_ID_PHOTOSHARE_DOWNLOADING,
                            Action.ACTION_ID_PHOTOSHARE_DOWNLOAD);
                    boolean enable = (actionContext.getActionItem().getSupportedOperations()
                            & 0x10000000L)
                            != 0;
                    currentMode.setActionEnable(enable, Action.ACTION_ID_PHOTOSHARE_DOWNLOAD);
                }
            }
        });
    }

    /**
     * Prefers the unique id; for example an empty unique id with fileId "f1" gives "f1".
     */
    private String getFileIdentity(FileData fileData) {
        return TextUtils.isEmpty(fileData.getUniqueId()) ? fileData.getFileId()
                : fileData.getUniqueId();
    }

    /**
     * No state here depends on the configuration, so there is nothing to update.
     */
    @Override
    public void onConfigurationChanged() {
        // do nothing
    }
}
