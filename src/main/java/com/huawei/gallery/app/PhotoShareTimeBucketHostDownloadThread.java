/*
 * Background thread that turns the current time-axis selection into a download. It gathers file
 * info for each selected photo-share item that is neither waiting to upload nor already stored
 * locally for this album, and it keeps that info in the host's mFileDataList. The allow-data
 * listener later queues that same list. If the network check returns anything but 1000, that code
 * is reported and the thread stops. Otherwise the list is queued here. Either way, the outcome
 * reaches the host's handler as message 12 with the code in arg1.
 */
package com.huawei.gallery.app;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.PhotoShareAlbum;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;

import java.util.List;

class PhotoShareTimeBucketHostDownloadThread extends Thread {
    final PhotoShareTimeBucketHost host;

    PhotoShareTimeBucketHostDownloadThread(PhotoShareTimeBucketHost host, String name) {
        super(name);
        this.host = host;
    }

    @Override
    public void run() {
        GalleryContext galleryContext = this.host.getGalleryContext();
        // Without a gallery context there is no data manager, so the thread ends and the handler
        // gets no message.
        if (galleryContext == null) {
            GalleryLog.debug(PhotoShareTimeBucketHost.TAG, "galleryContext is null !");
            return;
        }
        List<Path> selectedPaths = (List<Path>) this.host.mTimeAxisSelectionManager.getSelected(true);
        // The list is shared with the allow-data listener, so each run rebuilds it from empty
        // instead of adding to old entries.
        this.host.mFileDataList.clear();
        DataManager dataManager = galleryContext.getDataManager();
        for (Path itemPath : selectedPaths) {
            // A path that no longer resolves becomes null and falls into the logging branch, as
            // does any object that is not a photo-share item.
            MediaObject mediaObject = dataManager.getMediaObject(itemPath).orElse(null);
            if (mediaObject instanceof PhotoShareMediaItem) {
                PhotoShareMediaItem item = (PhotoShareMediaItem) mediaObject;
                // Items still waiting to upload are skipped.
                if (!item.getUploadSyncStatus().isWaitToUpload()) {
                    FileData fileData = item.getFileInfo();
                    // A null local path means the file is not on the device, so only those files
                    // are added. For example, if three items are selected, one waiting to upload
                    // and one already local, only the third is added.
                    if (PhotoShareAlbum.getLocalRealPath(this.host.mMediaSet.getName(), fileData) == null) {
                        this.host.mFileDataList.add(fileData);
                    }
                }
            } else {
                GalleryLog.verbose(PhotoShareTimeBucketHost.TAG, "PhotoShareTimeBucketPage onPhotoShareDownLoad object not exists. Path " + itemPath);
            }
        }
        // The check receives the summed size of the collected files. An empty list is still
        // checked.
        int netWorkResult = DownloadUtils.checkDownloadNetWork(this.host.getActivity(), this.host.mAllowDataAccessListener, PhotoShareDataUtils.getTotalFileSize(this.host.mFileDataList));
        // Any code other than 1000 is reported unchanged, and no task is added by this thread.
        if (netWorkResult != 1000) {
            this.host.mHandler.sendMessage(this.host.mHandler.obtainMessage(12, netWorkResult, 0));
            return;
        }
        // The last argument is false here, whereas the allow-data listener passes true.
        int downloadResult = DownLoadContext.getInstance().addDownLoadTask(this.host.mFileDataList, this.host.mMediaSet.getAlbumType(), false);
        if (PhotoShareUtils.isServiceTokenInvalidSupport() && (downloadResult == 114 || downloadResult == 110)) {
            PhotoShareUtils.showLoginInvalidDialog(this.host.getActivity(), R.string.photoshare_download_fail_tips, BrandCustUtils.getStringId(R.string.download_st_error_info), R.string.cancel);
        }
        // Sent even when the login-invalid dialog was shown above.
        this.host.mHandler.sendMessage(this.host.mHandler.obtainMessage(12, downloadResult, 0));
    }
}
