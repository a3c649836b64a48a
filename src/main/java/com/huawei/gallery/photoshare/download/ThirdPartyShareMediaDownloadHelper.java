/*
 * Downloads a chosen set of gallery, home-storage (HDC) and shared-album media items, shows a tip
 * or progress dialog, and then hands the resulting local paths to a subclass. The outer helper
 * owns the queue, the downloaded count, the id-to-path map and a cancel flag, and turns the queue
 * into batched calls on the cloud album SDK and the HDC proxy. The nested task drives it: start
 * submits a pool job that checks the network, resets the helper through prepareDownload, then
 * either asks for confirmation on mobile data or goes straight to showDownloadProgress. Each
 * downloadFinish callback records a path and advances the count and progress bar. Once every
 * queued item has reported, or one has failed, the task posts doDownLoadFinishTask to the main
 * looper a second later.
 */
package com.huawei.gallery.photoshare.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.image.PhotoShareImage;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.android.gallery3d.data.video.PhotoShareVideo;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadProgress;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;
import com.huawei.gallery.photoshare.homestorage.HdcSdkProxyHelper;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.NetworkUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.ui.HwCustomProgressDialog;
import com.huawei.nemo.sdk.vo.HdcFileData;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThirdPartyShareMediaDownloadHelper {
    /**
     * Operation codes for batchOperateFiles and hdcBatchOperateFiles; 3 only cancels, and it is
     * the one code that still runs after mIsCancelDownload is set.
     */
    private static final int CANCEL_DOWNLOAD_FILES = 3;
    private static final long HANDLE_DELAY_CANCEL = 500;
    private static final long HANDLE_DELAY_DOWNLOAD_FINISH = 1000;
    private static final long HANDLE_DELAY_DOWNLOAD_FINISH_TIMEOUT = 5000;
    /**
     * Used as the batch size: each batch method hands at most 100 files to a single SDK call.
     */
    private static final int HANDLE_DELAY_DOWNLOAD_PROCESS = 100;
    private static final int DOWNLOAD_NORMAL_FILES = 1;
    /**
     * Normal files go through downloadFiles or the HDC proxy, while share files use
     * downloadShareFiles; the HDC batch method has no share branch and stops on this code.
     */
    private static final int DOWNLOAD_SHARE_FILES = 2;
    private static final String TAG = LogTags.getAppTag("DownloadHelper");

    private Context mContext;
    /**
     * Maps an item's unique id (or its file id when no unique id is known) to the local path of
     * the downloaded original or big thumbnail.
     */
    private HashMap<String, String> mDownloadedFileMap;
    /**
     * Copy-on-write, so an iterator over it works on a snapshot and a clear from cancelDownload
     * does not disturb a scan that is already running.
     */
    private List<MediaItem> mDownLoadItems = new CopyOnWriteArrayList<>();

    /**
     * Passed as isOri for image batches and used as the highest thumb type a callback may report;
     * 0 also selects the origin-specific no-network toast.
     */
    private int mPictureDownLoadType;
    /**
     * Threshold for cancel lists: a gallery or share image whose current thumb type is below it
     * has any pending download canceled before the new run.
     */
    private int mThumbType;
    private int mDownloadedCount;

    /**
     * Package-private so the task's cancel button can set it; once true the batch loops stop
     * issuing download calls, and prepareDownload clears it for the next run.
     */
    boolean mIsCancelDownload = false;

    public ThirdPartyShareMediaDownloadHelper(Context context, int pictureDownLoadType, int thumbType) {
        mPictureDownLoadType = pictureDownLoadType;
        mThumbType = thumbType;
        mContext = context;
        mDownloadedCount = 0;
        mDownloadedFileMap = new HashMap<>(16);
    }

    /**
     * Builds the cloud-side cancel list: gallery items with a cloud copy go through
     * addCancelFileInfos, share videos above thumb type 1 and share images below mThumbType are
     * added directly, and anything else is only logged.
     */
    private List<FileData> getCancelFileInfo(List<MediaItem> downloadList) {
        List<FileData> cancelFileInfos = new ArrayList<>(10);
        for (MediaItem item : downloadList) {
            if (item instanceof GalleryMediaItem && item.isContainCloud()) {
                addCancelFileInfos(item, cancelFileInfos);
            } else if (item instanceof PhotoShareVideo && item.getThumbType() > 1) {
                cancelFileInfos.add(item.getFileInfo());
            } else if (item instanceof PhotoShareImage
                    && convertPhotoShareMediaItemThumbType(item.getThumbType()) < mThumbType) {
                cancelFileInfos.add(item.getFileInfo());
            } else {
                GalleryLog.info(TAG, "unable to add cancelFile " + item);
            }
        }
        return cancelFileInfos;
    }

    /**
     * Builds the HDC cancel list from gallery items that have a home-storage copy; every other
     * item is only logged with its HDC unique id.
     */
    private List<HdcFileData> getCancelHdcFileInfo(List<MediaItem> downloadItems) {
        List<HdcFileData> cancelFileInfos = new ArrayList<>(10);
        for (MediaItem item : downloadItems) {
            if (item instanceof GalleryMediaItem && item.isContainHdc()) {
                cancelFileInfos.add(item.getHdcFileInfo());
            } else {
                GalleryLog.info(TAG, "unable to add cancelFile" + item.getHdcFileInfo().getUniqueId());
            }
        }
        return cancelFileInfos;
    }

    /**
     * Caller guarantees the item is a GalleryMediaItem; videos are canceled only when they exist
     * solely in the cloud, images only when their thumb type is below mThumbType.
     */
    private void addCancelFileInfos(MediaItem item, List<FileData> cancelFileInfos) {
        if (((GalleryMediaItem) item).isVideo()) {
            if (item.isOnlyCloudItem()) {
                cancelFileInfos.add(item.getFileInfo());
            }
        } else {
            if (item.getThumbType() < mThumbType) {
                cancelFileInfos.add(item.getFileInfo());
            }
        }
    }

    /**
     * Cancels whatever is still pending for these items before resetting the counters, so stale
     * callbacks from an earlier request are less likely to land in the new run.
     */
    private void prepareDownload(List<MediaItem> downloadList) {
        List<FileData> cancelFileInfos = getCancelFileInfo(downloadList);
        List<HdcFileData> cancelHdcFileInfos = getCancelHdcFileInfo(downloadList);
        batchOperateFiles(cancelFileInfos, CANCEL_DOWNLOAD_FILES, 0);
        hdcBatchOperateFiles(cancelHdcFileInfos, CANCEL_DOWNLOAD_FILES, 0);
        // Must be cleared here, otherwise a cancel from a previous run would make
        // batchOperateFiles skip every download batch of this one.
        mIsCancelDownload = false;
        mDownloadedCount = 0;
        mDownloadedFileMap.clear();
        mDownLoadItems.clear();
        // The queue is replaced, not merged: progress percentages and the finish check both use
        // its size as the total.
        mDownLoadItems.addAll(downloadList);
    }

    // Photo share items number their thumb types in the reverse order of gallery items.
    private int convertPhotoShareMediaItemThumbType(int thumbType) {
        // Example: a share image with thumb type 3 converts to 1, so with mThumbType 2 it goes on
        // the cancel list. Unknown types give 0, which is below any positive mThumbType.
        switch (thumbType) {
        case 1:
            return 3;
        case 2:
            return 2;
        case 3:
            return 1;
        default:
            GalleryLog.error(TAG, "invalid PhotoShareMediaItem ThumbType " + thumbType);
            return 0;
        }
    }

    private int getDownloadTaskSize() {
        return mDownLoadItems.size();
    }

    private int getDownloadedSize() {
        return mDownloadedCount;
    }

    /**
     * Called only for successful callbacks, with the same id that keyed the path map, so the
     * matched item is marked as present locally.
     */
    private void setDownloadedLocalState(String fileId) {
        MediaItem curItem = null;
        boolean isInList = false;
        for (MediaItem item : mDownLoadItems) {
            curItem = item;
            // Gallery items match on unique id or HDC unique id ignoring case, and photo share
            // items on the exact file id. The scan stops at the first item of any other type. The
            // local state is set to 0 only on a match.
            if ((curItem instanceof GalleryMediaItem)
                    && !TextUtils.isEmpty(fileId)) {
                isInList = fileId.equalsIgnoreCase(((GalleryMediaItem)curItem)
                        .getUniqueId())
                        || fileId.equalsIgnoreCase(
                        Long.toString(((GalleryMediaItem) curItem).getHdcUniqueId()));
                if (isInList) {
                    break;
                }
            } else if (curItem instanceof PhotoShareMediaItem
                    && !TextUtils.isEmpty(fileId)) {
                isInList = fileId.equals(curItem.getFileInfo().getFileId());
                if (isInList) {
                    break;
                }
            } else {
                break;
            }
        }
        if (isInList) {
            curItem.setLocalState(0);
        }
    }

    /**
     * Gallery items match the unique id against their own unique id or their HDC unique id,
     * ignoring case; photo share items match the file id exactly. The first match ends the scan,
     * and false means the callback belongs to another request.
     */
    private boolean isInDownloadQuene(String uniqueId, String fileId) {
        boolean isInList = false;
        for (MediaItem item : mDownLoadItems) {
            if ((item instanceof GalleryMediaItem)
                    && !TextUtils.isEmpty(uniqueId)) {
                isInList = uniqueId.equalsIgnoreCase(((GalleryMediaItem) item)
                        .getUniqueId());
                if (isInList) {
                    return isInList;
                }
            }
            if ((item instanceof GalleryMediaItem) && !TextUtils.isEmpty(uniqueId)) {
                isInList = uniqueId.equalsIgnoreCase(
                        Long.toString(((GalleryMediaItem)item).getHdcUniqueId()));
                if (isInList) {
                    return isInList;
                }
            }
            if ((item instanceof PhotoShareMediaItem)
                    && !TextUtils.isEmpty(fileId)) {
                isInList = fileId.equals(item.getFileInfo().getFileId());
                if (isInList) {
                    break;
                }
            }
        }
        return isInList;
    }

    final void setDownloadedSize(int downloadedCount) {
        mDownloadedCount = downloadedCount;
    }

    private void addDownloadedFileMap(String uniqueId, String localPath) {
        mDownloadedFileMap.put(uniqueId, localPath);
    }

    final HashMap<String, String> getDownloadedFileMap() {
        return mDownloadedFileMap;
    }

    /**
     * Runs the four groups in a fixed order (gallery videos, gallery images, share videos, share
     * images); the first nonzero code is returned at once and the later groups are not started.
     */
    private int startDownload() {
        // This flag stays set for the whole run and is cleared in postDoDownloadFinishTask or
        // CancelDownloadJob.
        CloudSyncState.setCloudSyncFlag(4096);
        int ret = downloadVideo();
        if (ret != 0) {
            return ret;
        }

        ret = downloadImage();
        if (ret != 0) {
            return ret;
        }

        ret = downloadShareVideo();
        if (ret != 0) {
            return ret;
        }

        ret = downloadShareImage();
        if (ret != 0) {
            return ret;
        }
        // Its list of every queued item's file info is built and then dropped, so the returned
        // code is still the last group's result, 0 here.
        downloadDistributedMedia();
        return ret;
    }

    /**
     * A gallery video with a cloud copy is downloaded from the cloud even if it also has an HDC
     * copy; HDC is used only for videos without a cloud copy. Videos always pass isOri 0.
     */
    private int downloadVideo() {
        List<FileData> videoFileList = new ArrayList<>(10);
        List<HdcFileData> videoHdcFileList = new ArrayList<>(10);
        for (MediaItem item : mDownLoadItems) {
            if ((item instanceof GalleryMediaItem)
                    && ((GalleryMediaItem) item).isVideo()
                    && item.isContainCloud()) {
                FileData videofile = item.getFileInfo();
                // changeDownloadAlbumId adjusts the FileData before it is sent, so the adjusted
                // record is what reaches the SDK and later comes back in callbacks.
                DownloadUtils.changeDownloadAlbumId(item, videofile, true);
                videoFileList.add(videofile);
            } else if ((item instanceof GalleryMediaItem)
                    && ((GalleryMediaItem) item).isVideo()
                    && item.isContainHdc()) {
                HdcFileData videofile = item.getHdcFileInfo();
                videoHdcFileList.add(videofile);
            } else {
                GalleryLog.info(TAG, "vedio file data error, neither cloud nor hdc");
            }
        }
        int ret = 0;
        if (videoFileList.size() > 0) {
            GalleryLog.info(TAG, "video file download size: " + videoFileList.size());
            ret = batchOperateFiles(videoFileList, DOWNLOAD_NORMAL_FILES, 0);
        }
        if (videoHdcFileList.size() > 0) {
            GalleryLog.info(TAG, "video file download size: " + videoHdcFileList.size());
            int hdcRet = hdcBatchOperateFiles(videoHdcFileList, DOWNLOAD_NORMAL_FILES, 0);
            // The cloud code wins when nonzero; otherwise the HDC code is reported, so a failure
            // on either side stops startDownload.
            ret = (ret != 0) ? ret : hdcRet;
        }
        return ret;
    }

    /**
     * Same cloud-before-HDC split as downloadVideo, for non-video gallery items, but both sides
     * pass mPictureDownLoadType so images come back at the requested quality.
     */
    private int downloadImage() {
        List<FileData> imageFileList = new ArrayList<>(10);
        List<HdcFileData> imageHdcFileList = new ArrayList<>(10);
        for (MediaItem item : mDownLoadItems) {
            if ((item instanceof GalleryMediaItem)
                    && !((GalleryMediaItem) item).isVideo()
                    && item.isContainCloud()) {
                FileData imagefile = item.getFileInfo();
                DownloadUtils.changeDownloadAlbumId(item, imagefile, true);
                imageFileList.add(imagefile);
            } else if ((item instanceof GalleryMediaItem)
                    && !((GalleryMediaItem) item).isVideo()
                    && item.isContainHdc()) {
                HdcFileData imagefile = item.getHdcFileInfo();
                imageHdcFileList.add(imagefile);
            } else {
                GalleryLog.info(TAG, "picture file data error, neither cloud nor hdc");
            }
        }
        int ret = 0;
        if (imageFileList.size() > 0) {
            GalleryLog.info(TAG, "picture file download size: " + imageFileList.size());
            ret = batchOperateFiles(imageFileList, DOWNLOAD_NORMAL_FILES, mPictureDownLoadType);
        }
        if (imageHdcFileList.size() > 0) {
            GalleryLog.info(TAG, "picture file download size: " + imageHdcFileList.size());
            int hdcRet = hdcBatchOperateFiles(
                    imageHdcFileList, DOWNLOAD_NORMAL_FILES, mPictureDownLoadType);
            ret = (ret != 0) ? ret : hdcRet;
        }
        return ret;
    }

    /**
     * Every PhotoShareVideo in the queue is requested through the share path with isOri 0,
     * whatever its current thumb type.
     */
    private int downloadShareVideo() {
        List<FileData> videoFileList = new ArrayList<>(10);
        for (MediaItem item : mDownLoadItems) {
            if (item instanceof PhotoShareVideo) {
                videoFileList.add(item.getFileInfo());
            }
        }
        int ret = 0;
        if (videoFileList.size() > 0) {
            GalleryLog.info(TAG, "video share file download size: " + videoFileList.size());
            ret = batchOperateFiles(videoFileList, DOWNLOAD_SHARE_FILES, 0);
        }
        return ret;
    }

    /**
     * Share images use the share path with mPictureDownLoadType as isOri.
     */
    private int downloadShareImage() {
        List<FileData> imageFileList = new ArrayList<>(10);
        for (MediaItem item : mDownLoadItems) {
            if (item instanceof PhotoShareImage) {
                imageFileList.add(item.getFileInfo());
            }
        }
        int ret = 0;
        if (imageFileList.size() > 0) {
            GalleryLog.info(TAG, "picture share file download size: " + imageFileList.size());
            ret = batchOperateFiles(imageFileList, DOWNLOAD_SHARE_FILES, mPictureDownLoadType);
        }
        return ret;
    }

    private List<FileData> downloadDistributedMedia() {
        List<FileData> mis = new ArrayList<>(10);
        for (MediaItem mi : mDownLoadItems) {
            mis.add(mi.getFileInfo());
        }
        return mis;
    }

    /**
     * Splits the list into slices of 100 and sends each slice with the operation chosen by type.
     * An empty or null list returns 0 without any SDK call.
     */
    private int batchOperateFiles(List<FileData> fileList, int type, int isOri) {
        int ret = 0;
        if (fileList == null || fileList.size() == 0) {
            return ret;
        }
        int totalSize = fileList.size();
        int downloadCount = 0;
        // Example with 250 files: slices are [0,100), [100,200) and [200,250), the last end
        // clamped by the check below.
        for (int sublistSize = 0; sublistSize < totalSize; sublistSize += HANDLE_DELAY_DOWNLOAD_PROCESS) {
            downloadCount = sublistSize + HANDLE_DELAY_DOWNLOAD_PROCESS;
            if (downloadCount > totalSize) {
                downloadCount = totalSize;
            }
            List<FileData> splitSubList = fileList.subList(sublistSize, downloadCount);
            if (type == DOWNLOAD_NORMAL_FILES && !mIsCancelDownload) {
                // Each slice overwrites ret, so the value returned is the code of the last slice
                // that was sent.
                ret = CloudAlbumSdkHelper.downloadFiles(splitSubList, isOri, 0, true, true);
            } else if (type == DOWNLOAD_SHARE_FILES && !mIsCancelDownload) {
                ret = CloudAlbumSdkHelper.downloadShareFiles(splitSubList, isOri, 0, true, true);
            } else if (type == CANCEL_DOWNLOAD_FILES) {
                ret = CloudAlbumSdkHelper.cancelDownload(splitSubList);
            } else {
                // Reached when a download is requested after the cancel flag was set, or for an
                // unsupported type; no further slices are sent.
                break;
            }
        }
        return ret;
    }

    /**
     * HDC twin of batchOperateFiles with the same 100-file slicing; it supports normal download
     * and cancel only.
     */
    private int hdcBatchOperateFiles(List<HdcFileData> fileList, int type, int isOri) {
        int ret = 0;
        if (fileList == null || fileList.size() == 0) {
            return ret;
        }
        int totalSize = fileList.size();
        int downloadCount = 0;
        for (int sublistSize = 0; sublistSize < totalSize; sublistSize += HANDLE_DELAY_DOWNLOAD_PROCESS) {
            downloadCount = sublistSize + HANDLE_DELAY_DOWNLOAD_PROCESS;
            if (downloadCount > totalSize) {
                downloadCount = totalSize;
            }
            List<HdcFileData> splitSubList = fileList.subList(sublistSize, downloadCount);
            if (type == DOWNLOAD_NORMAL_FILES && !mIsCancelDownload) {
                ret = HdcSdkProxyHelper.startHdcDownload(splitSubList, true);
            } else if (type == CANCEL_DOWNLOAD_FILES) {
                ret = HdcSdkProxyHelper.cancelHdcDownload(splitSubList);
            } else {
                break;
            }
        }
        return ret;
    }

    /**
     * Cancels the pending cloud and HDC requests for the queued items, then empties the queue,
     * count and map; the cancel flag is left as the cancel button set it.
     */
    private void cancelDownload() {
        List<FileData> cancelFileInfos = getCancelFileInfo(mDownLoadItems);
        List<HdcFileData> cancelHdcFileInfos = getCancelHdcFileInfo(mDownLoadItems);
        batchOperateFiles(cancelFileInfos, CANCEL_DOWNLOAD_FILES, 0);
        hdcBatchOperateFiles(cancelHdcFileInfos, CANCEL_DOWNLOAD_FILES, 0);
        mDownloadedCount = 0;
        mDownloadedFileMap.clear();
        // With the queue empty, later callbacks fail isInDownloadQuene and are only logged.
        mDownLoadItems.clear();
    }

    /**
     * Sums the size reported in each queued item's FileData, HDC-only items included, and formats
     * the total with the platform Formatter for display.
     */
    private String getMediaSize() {
        long mediaSize = 0;
        for (MediaItem item : mDownLoadItems) {
            mediaSize += item.getFileInfo().getSize();
        }
        return Formatter.formatFileSize(mContext, mediaSize);
    }

    /**
     * The content string takes the formatted total size as its format argument; the dialog may be
     * absent, in which case startTask shows nothing.
     */
    private Optional<AlertDialog> getDownloadTipDialog(
            int titleResId, int contentResId, DialogInterface.OnClickListener listener) {
        return PhotoShareUtils.getPhotoShareDialog(mContext, mContext.getString(titleResId),
                mContext.getString(contentResId, getMediaSize()), listener);
    }

    /**
     * The progress text also embeds the formatted total size, computed once when the dialog is
     * built.
     */
    private HwCustomProgressDialog getProgressDialog(DialogInterface.OnKeyListener listener) {
        return MenuExecutorFactoryUtils.createCancelAbleCustomProgressDialog(mContext,
                mContext.getString(R.string.cloudmediaitem_downloading, getMediaSize()), listener);
    }

    /**
     * Drives one download request on behalf of a caller. Subclasses receive the results in
     * doDownLoadFinishTask and may override notifyDownloadCallBack and startScannerOrPostTask.
     */
    public abstract static class ThirdPartyDownTask implements DownloadUtils.DownLoadProgressListener {

        /**
         * All dialog work is posted here because startTask runs inside a thread-pool job and SDK
         * callbacks may arrive off the main thread.
         */
        private Handler mainHandle = new Handler(Looper.getMainLooper());
        protected Context context = null;
        HwCustomProgressDialog hwDownloadProgress = null;
        private List<MediaItem> downloadItemList = null;
        ThirdPartyShareMediaDownloadHelper downloadHelper = null;
        private AlertDialog downloadDialog = null;
        /**
         * Returns false so no key is consumed and the dialog's default key handling, such as back,
         * still applies.
         */
        private static DialogInterface.OnKeyListener sOnDownloadProgressKeyListener =
                new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        };

        /**
         * Confirm on the mobile-data tip starts the download through showDownloadProgress; the
         * negative button only notifies the caller, after prepareDownload has already reset the
         * helper.
         */
        private DialogInterface.OnClickListener mDownloadTipButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    showDownloadProgress();
                }
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    notifyDownloadCallBack();
                }
            }
        };

        public ThirdPartyDownTask(Context ctx, List<MediaItem> itemList, ThirdPartyShareMediaDownloadHelper helper) {
            context = ctx;
            downloadItemList = itemList;
            downloadHelper = helper;
        }

        public void setDownloadItemList(List<MediaItem> imgList) {
            downloadItemList = imgList;
        }

        public List<MediaItem> getDownloadItemList() {
            return downloadItemList;
        }

        /**
         * Left empty: the progress bar moves per finished file in downloadFinish, not per byte.
         */
        @Override
        public void downloadProgress(FileDownloadProgress progress, boolean complete) {
            // not implemented
        }

        /**
         * Download file finish, notification release.
         * @param data file Information
         * @param thumbType download type of the file
         * @param statusCode error code
         */
        @Override
        public void downloadFinish(FileData data, int thumbType, int statusCode) {
            // Drops results with no helper or file info, a thumb type above the requested one, or
            // a missing album id or hash.
            if (checkEarlyReturn(data, thumbType)) {
                return;
            }

            if (downloadHelper.isInDownloadQuene(data.getUniqueId(), data.getFileId())) {
                boolean isDownFailed = false;
                if (statusCode != 0) {
                    isDownFailed = true;
                }
                // Keys the map by unique id when present and falls back to the file id, the same
                // fallback setDownloadedLocalState then searches with.
                String fileId = TextUtils.isEmpty(data.getUniqueId())
                        ? data.getFileId() : data.getUniqueId();
                String realPath;
                // Thumb type 0 records the original file and 1 the big thumbnail; any other type
                // returns before the count is touched. The path is recorded even when the status
                // code reports a failure.
                if (thumbType == 0) {
                    realPath = data.getLocalRealPath();
                    downloadHelper.addDownloadedFileMap(fileId, realPath);
                } else if (thumbType == 1) {
                    realPath = data.getLocalBigThumbPath();
                    downloadHelper.addDownloadedFileMap(fileId, realPath);
                } else {
                    return;
                }
                // Read-modify-write on the helper's count; the new value is captured so the posted
                // progress update and the finish check see the same number.
                int downloadedCount = downloadHelper.getDownloadedSize() + 1;
                downloadHelper.setDownloadedSize(downloadedCount);
                int downloadTaskSize = downloadHelper.getDownloadTaskSize();
                // The queue is empty after cancelDownload or before prepareDownload; returning
                // here avoids a division by zero in the percentage.
                if (downloadTaskSize == 0) {
                    GalleryLog.debug(TAG, "downloadTaskSize is zero");
                    return;
                }

                Optional.ofNullable(hwDownloadProgress)
                        .ifPresent(dialog -> mainHandle.post(() -> {
                            // Integer percentage: 3 of 8 files gives 3 * 100 / 8 = 37.
                            dialog.setProgress(downloadedCount * 100 / downloadTaskSize);
                        }));

                if (!isDownFailed) {
                    downloadHelper.setDownloadedLocalState(fileId);
                }

                // A failed result still counts toward the total and may end the whole run through
                // postDoDownloadFinishTask.
                startScannerOrPostTask(isDownFailed, downloadedCount, realPath);

            } else {
                GalleryLog.debug(TAG, "not in download queue " + data.getHash());
            }
        }

        @Override
        public void downloadFinish(HdcFileData data, int thumbType, int statusCode) {
            if (data == null) {
                return;
            }
            long uniqueId = data.getUniqueId();
            if (downloadHelper.isInDownloadQuene(String.valueOf(uniqueId), data.getFileId())) {
                boolean isDownFailed = false;
                if (statusCode != 0) {
                    isDownFailed = true;
                }
                // HDC unique ids are numeric; a value of 0 or below falls back to the file id,
                // matching how isInDownloadQuene compares the decimal string.
                String fileId = (uniqueId <= 0)
                        ? data.getFileId() : String.valueOf(uniqueId);
                String realPath;
                if (thumbType == 0) {
                    // For HDC items the original comes from the local original path rather than
                    // the local real path.
                    realPath = data.getLocalOriginalPath();
                    downloadHelper.addDownloadedFileMap(fileId, realPath);
                } else if (thumbType == 1) {
                    realPath = data.getLocalBigThumbPath();
                    downloadHelper.addDownloadedFileMap(fileId, realPath);
                } else {
                    return;
                }
                int downloadedCount = downloadHelper.getDownloadedSize() + 1;
                downloadHelper.setDownloadedSize(downloadedCount);
                int downloadTaskSize = downloadHelper.getDownloadTaskSize();
                if (downloadTaskSize == 0) {
                    GalleryLog.debug(TAG, "downloadTaskSize is zero");
                    return;
                }

                Optional.ofNullable(hwDownloadProgress)
                        .ifPresent(dialog -> mainHandle.post(() -> {
                            dialog.setProgress(downloadedCount * 100 / downloadTaskSize);
                        }));

                if (!isDownFailed) {
                    downloadHelper.setDownloadedLocalState(fileId);
                }

                startScannerOrPostTask(isDownFailed, downloadedCount, realPath);

            } else {
                GalleryLog.debug(TAG, "not in download queue " + data.getFileId());
            }
        }

        private boolean checkEarlyReturn(FileData fileInfo, int thumbType) {
            // A result that comes before the progress dialog exists still counts: the dialog is
            // created later on the main looper. The HDC callback does not run these checks.
            if (downloadHelper == null) {
                GalleryLog.debug(TAG, "downloadHelper " + downloadHelper +
                        "downloadProgress " + hwDownloadProgress);
                return true;
            }

            if (fileInfo == null) {
                GalleryLog.debug(TAG, "fileInfo is null");
                return true;
            }

            // Example: when originals were requested (mPictureDownLoadType 0), a big-thumbnail
            // result (thumb type 1) is ignored; when big thumbnails were requested, both 0 and 1
            // pass.
            if (thumbType > downloadHelper.mPictureDownLoadType) {
                GalleryLog.debug(TAG, "wrong thumbType " + thumbType + "fileInfo hash " +
                        fileInfo.getHash());
                return true;
            }

            if (TextUtils.isEmpty(fileInfo.getAlbumId())
                    || TextUtils.isEmpty(fileInfo.getHash())) {
                GalleryLog.debug(TAG, "wrong fileInfo, albumId " + fileInfo.getAlbumId() +
                        "hash " + fileInfo.getHash());
                return true;
            }

            return false;
        }

        /**
         * Hook for subclasses that need the downloaded path; the default only forwards to
         * postDoDownloadFinishTask with a one-second delay.
         */
        protected void startScannerOrPostTask(boolean isDownFailed, int downloadedCount,
                String realPath) {
            postDoDownloadFinishTask(isDownFailed, downloadedCount, HANDLE_DELAY_DOWNLOAD_FINISH);
        }

        protected void postDoDownloadFinishTask(boolean isDownFailed, int downloadedCount,
                long delayMs) {
            // Proceeds only when the count equals the queue size or this result failed;
            // intermediate successes return here.
            if (downloadedCount == downloadHelper.getDownloadTaskSize() || isDownFailed) {
                GalleryLog.info(TAG, "downloadFinish count: " + downloadedCount
                        + " isDownFailed: " + isDownFailed);
            } else {
                return;
            }
            CloudSyncState.clearCloudSyncFlag(4096);

            mainHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only a dialog that is still showing is closed, and only then are the count
                    // reset and the listener removed.
                    if (hwDownloadProgress != null && hwDownloadProgress.isShowing()) {
                        hwDownloadProgress.setProgress(100);
                        DialogUtils.dismissDialogSafely(hwDownloadProgress,
                                (Activity) context);
                        hwDownloadProgress = null;
                        downloadHelper.setDownloadedSize(0);
                        DownloadUtils.removeListener(ThirdPartyDownTask.this);
                    }
                    // Runs on the main looper with the helper's own map object; the delay gives
                    // the progress bar time to show 100 first.
                    doDownLoadFinishTask(
                            downloadHelper.getDownloadedFileMap(), isDownFailed);
                }
            }, delayMs);
        }

        /**
         * Runs startTask off the main thread so the network checks, prepareDownload and any direct
         * startDownload call do not block the UI.
         */
        private class StartDownloadJob extends BaseJob<Optional<Void>> {
            @Override
            public Optional<Void> run(ThreadPool.JobContext jc) {
                startTask(R.string.cloudmediaitem_download_short,
                        R.string.dialog_cloudmediaitem_download_count_content);
                return Optional.empty();
            }
            @Override
            public String workContent() {
                return "start download job";
            }
        }

        /**
         * Needs an AbstractGalleryActivity for its thread pool; any other context only logs and
         * returns, without calling notifyDownloadCallBack.
         */
        public void start() {
            if (!(context instanceof AbstractGalleryActivity)) {
                GalleryLog.debug(TAG, "context is invalid");
                return;
            }
            ThreadPool threadPool = ((AbstractGalleryActivity) context).getThreadPool();
            threadPool.submitLowFrequencyJob(new StartDownloadJob());
        }

        public void startTask(int titleResId, int contentResId) {
            if (!NetworkUtils.isNetworkConnected(context)) {
                // Without a network the caller gets a toast and notifyDownloadCallBack; the
                // origin-specific text is used when originals (type 0) were requested.
                int toastId = downloadHelper.mPictureDownLoadType == 0
                        ? R.string.photoshare_toast_nonetwork_download_origin
                        : R.string.photoshare_toast_nonetwork;
                ContextedUtils.showToastQuickly(context, toastId, Toast.LENGTH_SHORT);
                notifyDownloadCallBack();
                return;
            }
            // prepareDownload also resets the count, so the queue, map, cancel flag and count all
            // start fresh before any callback can be counted.
            downloadHelper.setDownloadedSize(0);
            downloadHelper.prepareDownload(downloadItemList);
            GalleryLog.debug(TAG, "startTask downloadList is" + downloadItemList);

            // On mobile data the user confirms first, with the total size in the message; on other
            // connections the download starts right away on this pool thread.
            if (NetworkUtils.isMobileNetConnected(context)) {
                mainHandle.post(() -> {
                    if (downloadDialog == null) {
                        Optional<AlertDialog> optionalAlertDialog = downloadHelper.getDownloadTipDialog(
                                    titleResId, contentResId, mDownloadTipButtonListener);
                        if (optionalAlertDialog.isPresent()) {
                            downloadDialog = optionalAlertDialog.get();
                            downloadDialog.show();
                        }

                    } else {
                        // A dialog kept from an earlier call is reused, with the message rebuilt
                        // from the new queue's size.
                        downloadDialog.setMessage(context
                                    .getString(contentResId, downloadHelper.getMediaSize()));
                        downloadDialog.show();
                    }
                });

            } else {
                showDownloadProgress();
            }
        }

        /**
         * Dialog creation is posted to the main looper, while the listener registration and
         * startDownload run on the calling thread, so callbacks can arrive before the dialog
         * exists.
         */
        final void showDownloadProgress() {
            mainHandle.post(() -> {
                if (hwDownloadProgress == null) {
                    if (downloadHelper == null) {
                        return;
                    }
                    hwDownloadProgress =
                            downloadHelper.getProgressDialog(sOnDownloadProgressKeyListener);
                    if (hwDownloadProgress == null) {
                        return;
                    }
                    hwDownloadProgress.setProgress(0);
                    hwDownloadProgress.show();
                    // Setting the flag first stops any batch loop still sending slices; cancel
                    // then removes the listener and cancels what was already queued.
                    hwDownloadProgress.getCancelButton().setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            downloadHelper.mIsCancelDownload = true;
                            cancel();
                        }
                    });
                } else {
                    hwDownloadProgress.setProgress(0);
                    hwDownloadProgress.show();
                }
            });
            // Registered before startDownload so no callback for the first batch is missed.
            DownloadUtils.addListener(ThirdPartyDownTask.this);
            int ret = downloadHelper.startDownload();

            // When downloading, if ret is not 0, download has failed
            // Cancel current task and show failed message.
            if (ret != 0) {
                // A nonzero code from any group cancels the whole run, including groups already
                // sent, and shows a failure toast.
                cancel();
                ContextedUtils.showToastQuickly(context, R.string.photoshare_download_fail_tips,
                        Toast.LENGTH_SHORT);
            }
        }

        /**
         * Cancels the SDK requests off the main thread, clears the sync flag, then closes the
         * progress dialog half a second later on the main looper.
         */
        private class CancelDownloadJob extends BaseJob<Optional<Void>> {
            @Override
            public Optional<Void> run(ThreadPool.JobContext jc) {
                downloadHelper.cancelDownload();
                CloudSyncState.clearCloudSyncFlag(4096);
                mainHandle.postDelayed(new Runnable() {
                    public void run() {
                        if (hwDownloadProgress != null && hwDownloadProgress.isShowing()) {
                            // The dialog is dismissed only when the context is an Activity, but
                            // the reference is dropped in either case so the next
                            // showDownloadProgress builds a new one.
                            if (context instanceof Activity) {
                                DialogUtils.dismissDialogSafely(hwDownloadProgress, (Activity) context);
                            }
                            hwDownloadProgress = null;
                        }
                    }
                }, HANDLE_DELAY_CANCEL);
                return Optional.empty();
            }

            @Override
            public String workContent() {
                return "cancel download job";
            }
        }

        /**
         * The listener is removed before the cancel job runs, so results that arrive meanwhile are
         * no longer counted. The context is cast to AbstractGalleryActivity with no check here.
         */
        public void cancel() {
            DownloadUtils.removeListener(ThirdPartyDownTask.this);
            ThreadPool threadPool = ((AbstractGalleryActivity) context).getThreadPool();
            threadPool.submitLowFrequencyJob(new CancelDownloadJob());
        }

        /**
         * Receives unique id or file id to local path for each reported file, including paths
         * recorded for failed results, along with whether any result failed.
         */
        public abstract void doDownLoadFinishTask(Map<String, String> downloadedFileMap,
                boolean isDownFailed);

        /**
         * Called when the user declines the mobile-data tip or there is no network; it does
         * nothing unless a subclass overrides it.
         */
        public void notifyDownloadCallBack() {};
    }
}
