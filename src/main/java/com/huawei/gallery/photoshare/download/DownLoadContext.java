/*
 * Holds the download strategy in use and forwards every download call to it. The strategy is
 * chosen lazily. The first getDownloadStrategy call with none set runs
 * CloudMediaDownloadHelp.isSupportDownloadFileInfoVersion, which calls back into
 * setDownloadStrategy, so a cloud or local strategy is in place before the call is forwarded.
 * Before forwarding, the two file download calls reject null or empty lists with 0 and flag
 * single-file requests as a photo page download.
 */
package com.huawei.gallery.photoshare.download;

import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.media.GalleryDownloadMedia;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.List;

public class DownLoadContext {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudDownloadListTag("DownLoadContext"));
    /**
     * Null until setDownloadStrategy first runs; each later call to it replaces the value.
     */
    private DownloadStrategy mDownloadStrategy = null;

    private DownLoadContext() {
    }

    private static class Holder {
        private static final DownLoadContext INSTANCE = new DownLoadContext();
    }

    public static DownLoadContext getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * When no strategy is set, the version check sets the field as a side effect, so the value
     * returned is the newly chosen strategy.
     */
    public DownloadStrategy getDownloadStrategy() {
        if (mDownloadStrategy == null) {
            LOG.i("getDownloadStrategy init.");
            CloudMediaDownloadHelp.getInstance().isSupportDownloadFileInfoVersion();
        }
        return mDownloadStrategy;
    }

    /**
     * Creates a new strategy object on each call and replaces the previous one.
     */
    public void setDownloadStrategy(boolean isLocal) {
        LOG.i("set DownloadStrategy:" + isLocal);
        if (isLocal) {
            this.mDownloadStrategy = new LocalDataStrategy();
        } else {
            this.mDownloadStrategy = new CloudDataStrategy();
        }
    }

    /**
     * Reads the field directly, so it reports false before a strategy is chosen instead of
     * triggering the choice.
     */
    public boolean isLocalHandle() {
        if (mDownloadStrategy == null) {
            return false;
        }
        return mDownloadStrategy instanceof LocalDataStrategy;
    }

    public List<GalleryDownloadMedia> getDownloadFileStatusLimit(int status, String selection, int start, int size) {
        return getDownloadStrategy().getDownloadFileStatusLimit(status, selection, start, size);
    }

    public int getMediaCount(int status, String selection) {
        return getDownloadStrategy().getMediaCount(status, selection);
    }

    /**
     * Arguments pass by position, so in CloudDataStrategy sync_state becomes the download type and
     * operation becomes the insert flag.
     */
    public int addDownLoadTask(List<FileData> files, int sync_state, boolean operation) {
        return getDownloadStrategy().addDownLoadTask(files, sync_state, operation);
    }

    public int downloadShareFiles(List<FileData> fileData, int archType, int mediaType, boolean isDhBucket,
            boolean shareTag) {
        if (!checkInputParams(fileData)) {
            return 0;
        }
        return getDownloadStrategy().downloadShareFiles(fileData, archType, mediaType, isDhBucket, shareTag);
    }

    public int downloadFiles(List<FileData> fileData, int archType, int mediaType, boolean exception, boolean oldTag) {
        if (!checkInputParams(fileData)) {
            return 0;
        }
        return getDownloadStrategy().downloadFiles(fileData, archType, mediaType, exception, oldTag);
    }

    /**
     * Returns false for a null or empty list, so callers return 0 without reaching the strategy. A
     * list of exactly one file also sets the photo-page flag on DownloadProgress.
     */
    private boolean checkInputParams(List<FileData> fileData) {
        if (fileData == null || fileData.isEmpty()) {
            return false;
        }
        if (fileData.size() == 1) {
            // a single file is treated as a photo page download
            DownloadProgress.getInstance().setIsPhotoPage(true);
        }
        return true;
    }

    public int deleteDownloadHistory(List<GalleryDownloadMedia> files) {
        return getDownloadStrategy().deleteDownloadHistory(files);
    }

    public int startDownload(List<GalleryDownloadMedia> files, boolean exception) {
        return getDownloadStrategy().startDownload(files, exception);
    }

    public int cancelDownload(List<GalleryDownloadMedia> files) {
        return getDownloadStrategy().cancelDownload(files);
    }

    public int startDownloadShareOriginMedia(boolean exception) {
        return getDownloadStrategy().startDownloadShareOriginMedia(exception);
    }

    public int startDownloadOriginMedia(boolean exception) {
        return getDownloadStrategy().startDownloadOriginMedia(exception);
    }

    /**
     * Arguments pass by position, so in CloudDataStrategy hasRecovery arrives as isHdc and
     * thumbType as the download state.
     */
    public void updateDownloadMedia(FileData fileData, boolean hasRecovery, int thumbType) {
        getDownloadStrategy().updateDownloadMedia(fileData, hasRecovery, thumbType);
    }

    public void dealCloudStateChange(int state, int resultCode, boolean isHdc) {
        getDownloadStrategy().dealCloudStateChange(state, resultCode, isHdc);
    }

    public void updateDownloadFailMedia(FileData fileData, int failReason, boolean hasRecovery) {
        getDownloadStrategy().updateDownloadFailMedia(fileData, failReason, hasRecovery);
    }

    public void updateRealPath(FileData fileData, String realPath, String shotTime) {
        getDownloadStrategy().updateRealPath(fileData, realPath, shotTime);
    }

    public int getDownloadFileCount(int downloadType, String selection) {
        return getDownloadStrategy().getDownloadFileCount(downloadType, selection);
    }

    /**
     * With the cloud strategy, this sets the transfer flag to -1 and returns false.
     */
    public boolean transferData() {
        return getDownloadStrategy().transferData();

    }

    public void setRealPath(String mediaPath, FileData fileInfo) {
        getDownloadStrategy().setRealPath(mediaPath, fileInfo);
    }

    public void deleteAndMoveHandle(ArrayList<Path> waitHandlePath) {
        getDownloadStrategy().deleteAndMoveHandle(waitHandlePath);
    }
}
