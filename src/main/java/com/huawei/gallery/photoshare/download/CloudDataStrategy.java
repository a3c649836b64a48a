/*
 * Serves the download list and the download actions from the cloud album service by forwarding
 * each call to CloudAlbumSdkHelper or DownloadUtils. The only local work is converting between
 * lists of FileDownloadStatus, GalleryDownloadMedia and FileData. Reads are paged in chunks of
 * 200, and each action that takes GalleryDownloadMedia first unwraps every item to its FileData.
 * The callbacks for state changes, failures and path updates do nothing here.
 */
package com.huawei.gallery.photoshare.download;

import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadStatus;
import com.huawei.gallery.media.GalleryDownloadMedia;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.List;

public class CloudDataStrategy implements DownloadStrategy {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudDownloadListTag("CloudDataStrategy"));

    /**
     * Reads up to limit rows in pages of at most 200, starting at offset. For limit 450, two pages
     * of 200 are fetched at offset and offset+200, then one page of 50 at offset+400. A null page
     * adds nothing, but the offset still moves on. Any exception stops the loop and returns the
     * rows collected so far. The selection argument is not used. A negative limit makes the
     * ArrayList constructor throw before the try block is reached.
     */
    public List<GalleryDownloadMedia> getDownloadFileStatusLimit(int _id, String selection, int offset, int limit) {
        List<GalleryDownloadMedia> prepareList = new ArrayList<GalleryDownloadMedia>(limit);
        try {
            int circle = limit / 200;
            for (int i = 0; i < circle; i++) {
                List<FileDownloadStatus> fileStatus = CloudAlbumSdkHelper.getDownloadFileStatusLimit(_id, offset, 200);
                if (fileStatus != null) {
                    prepareList.addAll(exchange(fileStatus));
                }
                offset = offset + 200;
            }
            int surplus = limit % 200;
            if (surplus > 0) {
                List<FileDownloadStatus> fileStatus = CloudAlbumSdkHelper.getDownloadFileStatusLimit(_id, offset, surplus);
                if (fileStatus != null) {
                    prepareList.addAll(exchange(fileStatus));
                }
            }
        } catch (Exception e) {
            LOG.e("An exception has occurred in getDownloadFileStatusLimit.");
        }
        return prepareList;
    }

    /**
     * Counts through the SDK by type alone and ignores selection, so it gives the same result as
     * getDownloadFileCount.
     */
    public int getMediaCount(int selectType, String selection) {
        return CloudAlbumSdkHelper.getDownloadFileCount(selectType);
    }

    public int addDownLoadTask(List<FileData> fileDataList, int downloadType, boolean needInsert) {
        return DownloadUtils.addDownLoadTask(fileDataList, downloadType, needInsert);
    }

    public int downloadShareFiles(List<FileData> fileDataList, int priority, int downloadType, boolean exception,
            boolean error) {
        return CloudAlbumSdkHelper.downloadShareFiles(fileDataList, priority, downloadType, exception, error);
    }

    public int downloadFiles(List<FileData> fileDataList, int priority, int downloadType, boolean exception,
            boolean error) {
        return CloudAlbumSdkHelper.downloadFiles(fileDataList, priority, downloadType, exception, error);
    }

    public int getDownloadFileCount(int downloadType, String selection) {
        return CloudAlbumSdkHelper.getDownloadFileCount(downloadType);
    }

    /**
     * Sets the transfer flag to -1 and reports false; this strategy moves no data.
     */
    public boolean transferData() {
        CloudMediaDownloadUtils.setTransferDataFlag(-1);
        return false;
    }

    /**
     * A null or empty list returns -1 without calling the SDK. Otherwise the FileData of each item
     * is handed to the SDK in list order, and the SDK's result is returned.
     */
    public int deleteDownloadHistory(List<GalleryDownloadMedia> files) {
        if (files == null || files.size() == 0) {
            LOG.e("deleteDownloadHistory files is empty.");
            return -1;
        }
        List<FileData> fileDataList = new ArrayList<FileData>(files.size());
        for (GalleryDownloadMedia media : files) {
            fileDataList.add(media.getFileData());
        }
        return CloudAlbumSdkHelper.deleteDownloadHistory(fileDataList);
    }

    private List<GalleryDownloadMedia> exchange(List<FileDownloadStatus> list) {
        List<GalleryDownloadMedia> prepareList = new ArrayList<GalleryDownloadMedia>(list.size());
        for (FileDownloadStatus status : list) {
            prepareList.add(new GalleryDownloadMedia(status));
        }
        return prepareList;
    }

    /**
     * Uses the same empty-list rule and unwrapping as deleteDownloadHistory. The priority flag is
     * not passed on to the SDK.
     */
    public int startDownload(List<GalleryDownloadMedia> files, boolean priority) {
        if (files == null || files.size() == 0) {
            LOG.e("startDownload files is empty.");
            return -1;
        }
        List<FileData> fileDataList = new ArrayList<FileData>(files.size());
        for (GalleryDownloadMedia media : files) {
            fileDataList.add(media.getFileData());
        }
        return CloudAlbumSdkHelper.startDownload(fileDataList);
    }

    /**
     * Returns -1 for a null or empty list; otherwise cancels the FileData of each item through the
     * SDK.
     */
    public int cancelDownload(List<GalleryDownloadMedia> files) {
        if (files == null || files.size() == 0) {
            LOG.e("startDownload files is empty.");
            return -1;
        }
        List<FileData> fileDataList = new ArrayList<FileData>(files.size());
        for (GalleryDownloadMedia media : files) {
            fileDataList.add(media.getFileData());
        }
        return CloudAlbumSdkHelper.cancelDownload(fileDataList);
    }

    /**
     * This callback and the other overrides below do nothing for this strategy.
     */
    @Override
    public void dealCloudStateChange(int state, int resultCode, boolean isHdc) {
    }

    @Override
    public void updateDownloadFailMedia(FileData fileData, int failReason, boolean hasRecovery) {
    }

    @Override
    public void updateDownloadMedia(FileData fileData, boolean isHdc, int downloadState) {
    }

    /**
     * Both origin-media start methods return 0 without starting anything.
     */
    public int startDownloadShareOriginMedia(boolean exception) {
        return 0;
    }

    @Override
    public int startDownloadOriginMedia(boolean isAlreadyDownload) {
        return 0;
    }

    @Override
    public void updateRealPath(FileData fileData, String realPath, String shotTime) {
    }

    @Override
    public void deleteAndMoveHandle(ArrayList<Path> waitHandlePath) {
    }

    @Override
    public void setRealPath(String mediaPath, FileData fileInfo) {
    }
}
