/*
 * Defines the contract for a download backend. It covers queueing and starting downloads of cloud
 * and shared-album files, cancelling them, counting and paging download records, updating records
 * on success or failure, fixing local paths, and reacting to cloud state changes. Most methods
 * return an int whose meaning each implementation defines. LocalDataStrategy implements it by
 * forwarding to helper classes and the download table.
 */
package com.huawei.gallery.photoshare.download;

import com.android.gallery3d.data.Path;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.media.GalleryDownloadMedia;

import java.util.ArrayList;
import java.util.List;

public interface DownloadStrategy {
    public int startDownload(List<GalleryDownloadMedia> list, boolean notDisposalErrorCase);
    public int getDownloadFileCount(int downLoadType, String selection);
    public int deleteDownloadHistory(List<GalleryDownloadMedia> e);
    public int addDownLoadTask(List<FileData> fileList, int type, boolean isPriority);
    public int downloadShareFiles(List<FileData> fileList, int albumType, int downType,
            boolean autoDownOriginMedia, boolean autoDownLoad);
    public int downloadFiles(List<FileData> fileList, int type, int downType,
            boolean autoDownOriginMedia, boolean downloadImmediately);
    public int startDownloadOriginMedia(boolean isAuto);
    public int startDownloadShareOriginMedia(boolean isAuto);
    public void updateDownloadMedia(FileData fileData, boolean isSameFile, int coverType);
    public void dealCloudStateChange(int netState, int oldCloudSyncFlag, boolean oldPowerSave);
    public void updateDownloadFailMedia(FileData fileData, int errorCode, boolean isSync);
    public void updateRealPath(FileData fileData, String relativePath, String realPath);
    /**
     * offset and limit page through the records selected by the selection clause.
     */
    public List<GalleryDownloadMedia> getDownloadFileStatusLimit(int filestatus, String selection,
            int offset, int limit);
    public int getMediaCount(int type, String where);
    public boolean transferData();
    public int cancelDownload(List<GalleryDownloadMedia> list);
    public void setRealPath(String cloudShareAlbumName, FileData fileData);
    public void deleteAndMoveHandle(ArrayList<Path> mDeletePathList);
}
