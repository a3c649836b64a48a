/*
 * Implements DownloadStrategy over locally stored download records. Queries and counts go straight
 * to the GalleryDownloadMedia table, and path fixes are written there directly. Starting,
 * cancelling, updating and queueing downloads are forwarded to CloudMediaDownloadUtils,
 * CloudMediaDownloadHelp, DownloadUtils and CloudAlbumSdkHelper. The class holds no state of its
 * own. deleteDownloadHistory does nothing and returns 0, and both count methods ignore their type
 * argument.
 */
package com.huawei.gallery.photoshare.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.media.GalleryDownloadMedia;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalDataStrategy implements DownloadStrategy {

    private static final MyPrinter LOG = new MyPrinter(
            LogTags.getCloudDownloadListTag("LocalDataStrategy"));

    @Override
    public List<GalleryDownloadMedia> getDownloadFileStatusLimit(
            int status, String selection, int offset, int limit) {
        // The list is presized to the page size; it is returned possibly empty, but never null,
        // after a null cursor or any exception.
        List<GalleryDownloadMedia> media = new ArrayList<GalleryDownloadMedia>(limit);
        // finished downloads (status 16) are listed newest first
        String order = status == 16?
                "finishtime DESC" : "priority ASC, addtime ASC,createtime ASC";
        Cursor cursor = null;
        try {
            // Paging travels as a limit query parameter of the form offset,limit; offset 20 and
            // limit 10 give the value 20,10.
            Uri limitUri = GalleryDownloadMedia.URI.buildUpon()
                    .appendQueryParameter("limit", offset + "," + limit)
                    .build();
            cursor = GalleryDownloadMedia.query(limitUri,
                    GalleryDownloadMedia.copyProjection(), selection, null, order);
            if (cursor == null) {
                LOG.w("getDownloadFileStatusLimit query fail.");
                return media;
            }
            while (cursor.moveToNext()) {
                GalleryDownloadMedia mediaDb = new GalleryDownloadMedia(cursor);
                media.add(mediaDb);
            }
        } catch (Exception e) {
            LOG.i("getDownloadFileStatusLimit error");
        } finally {
            // Runs on every exit, including the early return for a null cursor.
            Utils.closeSilently(cursor);
        }
        return media;
    }

    @Override
    public int getMediaCount(int type, String where) {
        // type is ignored; only the where clause selects rows.
        return GalleryDownloadMedia.getMediaCount(where);
    }

    @Override
    public int startDownload(List<GalleryDownloadMedia> downloadList, boolean isDown) {
        return CloudMediaDownloadUtils.startDownload(downloadList, isDown, false);
    }

    @Override
    public int startDownloadShareOriginMedia(boolean isAuto) {
        return CloudMediaDownloadHelp.getInstance().startDownloadShareOriginMedia(isAuto);
    }

    @Override
    public int startDownloadOriginMedia(boolean isAuto) {
        return CloudMediaDownloadHelp.getInstance().startDownloadOriginMedia(isAuto);
    }

    @Override
    public void updateDownloadMedia(FileData fileInfo, boolean sizeChanged, int coverType) {
        CloudMediaDownloadUtils.updateDownloadMedia(fileInfo, sizeChanged, coverType);
    }

    @Override
    public void dealCloudStateChange(int hostType, int cloudSyncFlag, boolean isManualPauseForPowerSave) {
        // Only hostType 1 is forwarded; any other value does nothing.
        if (hostType == 1) {
            CloudMediaDownloadUtils.dealCloudStateChange(hostType, cloudSyncFlag, isManualPauseForPowerSave);
        }
    }

    @Override
    public void updateDownloadFailMedia(FileData fileInfo, int coverType, boolean isDownload) {
        CloudMediaDownloadUtils.updateDownloadFailMedia(fileInfo, coverType, isDownload);
    }

    @Override
    public void updateRealPath(FileData fileInfo, String lpath, String localRealPath) {
        if (fileInfo == null) {
            LOG.e("in updateRealPath : fileData is null");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("lpath", lpath);
        values.put("localrealpath", localRealPath);
        // A record with a unique id is matched by it; otherwise it is matched by its hash together
        // with the album id, stored in the shareid column.
        if (!TextUtils.isEmpty(fileInfo.getUniqueId())) {
            String where = "uniqueId=?";
            String[] selectionArgs = { fileInfo.getUniqueId() };
            GalleryDownloadMedia.update(values, where, selectionArgs);
        } else {
            String where = "hash =? and "
                    + "shareid =? ";
            String[] selectionArgs = { fileInfo.getHash(), fileInfo.getAlbumId() };
            GalleryDownloadMedia.update(values, where, selectionArgs);
        }
    }

    @Override
    public int getDownloadFileCount(int downLoadType, String selection) {
        return GalleryDownloadMedia.getMediaCount(selection);
    }

    @Override
    public int deleteDownloadHistory(List<GalleryDownloadMedia> failedList) {
        return 0;
    }

    @Override
    public boolean transferData() {
        CloudMediaDownloadUtils.transferData();
        // Returns true whatever transferData did.
        return true;
    }

    @Override
    public void setRealPath(String cloudShareAlbumName, FileData fileData) {
        if (fileData == null) {
            return;
        }
        // An existing real path, or an empty file name, leaves the real path alone; otherwise it
        // becomes share root, album, file, e.g. album Trip and file a.jpg give <share
        // root>/Trip/a.jpg.
        if (TextUtils.isEmpty(fileData.getLocalRealPath())
                && !TextUtils.isEmpty(fileData.getFileName())) {
            fileData.setLocalRealPath((PhotoShareUtils.getPhotoShareLocalPath()
                       + File.separator + cloudShareAlbumName + File.separator
                       + fileData.getFileName()));
        }
        // lpath is set whenever an album name is given, even if the real path was already present;
        // an empty album name leaves lpath unchanged.
        if (!TextUtils.isEmpty(cloudShareAlbumName)) {
            fileData.setLpath("/PhotoShareDownload" + File.separator
                    + cloudShareAlbumName);
        }
    }

    @Override
    public void deleteAndMoveHandle(ArrayList<Path> mDeletePathList) {
        CloudMediaDownloadUtils.deleteAndMoveHandle(mDeletePathList);
    }

    @Override
    public int cancelDownload(List<GalleryDownloadMedia> downloadList) {
        return CloudMediaDownloadUtils.cancelDownloadMedia(downloadList);
    }

    @Override
    public int addDownLoadTask(List<FileData> list, int type, boolean addAtFirst) {
        return DownloadUtils.addDownLoadTaskNew(list, type, addAtFirst);
    }

    @Override
    public int downloadShareFiles(List<FileData> downList, int albumType,
            int type, boolean downloadImmediately, boolean autoDownload) {
        return CloudAlbumSdkHelper.downloadOriginalShareFiles(downList,
                albumType, type, downloadImmediately, autoDownload);
    }

    @Override
    public int downloadFiles(List<FileData> downList, int type, int downType,
            boolean downloadImmediately, boolean autoDownload) {
        return CloudAlbumSdkHelper.downloadOriginalFiles(downList, type, downType,
                downloadImmediately, autoDownload);
    }
}
