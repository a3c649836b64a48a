/*
 * Wraps one shared album as a PhotoShareAlbumInfo by converting its stored values into a
 * ShareAlbumData snapshot once, at construction. Name, id, share details and receiver count are
 * answered from that snapshot. Delete, rename and add-files write to the share and share-file
 * tables with a dirty marker, then ask CloudAlbumSyncHelper to start a share album sync, and
 * delete and add-files also post change notifications. Item counts, item lists and total size are
 * read from the share-file table, filtered by the share id.
 */
package com.android.gallery3d.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudDataConverter;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.MyPrinter;

import java.util.ArrayList;
import java.util.List;

public class PhotoShareShareAlbumInfo extends PhotoShareAlbumInfo {

    private static final String TAG =
            LogTags.getAppTag(PhotoShareShareAlbumInfo.class.getSimpleName());
    private static final MyPrinter LOG = new MyPrinter(TAG);

    /**
     * Filled only in the constructor and never refreshed here, so after modifyName or
     * addFileToAlbum the name and count it returns keep their old values.
     */
    private final ShareAlbumData mShareInfo;

    PhotoShareShareAlbumInfo(GalleryShareInfo galleryShareInfo) {
        mShareInfo = CloudDataConverter.getShareInfo(galleryShareInfo.getValues());
    }

    @Override
    public String getName() {
        return mShareInfo.getShareName();
    }

    @Override
    public String getId() {
        return mShareInfo.getShareId();
    }

    @Override
    public boolean delete() {
        // Marks the share row with dirty 4 first; the file rows, the sync and the notification
        // follow only when at least one share row matched the id, otherwise false is returned.
        ContentValues getValue = new ContentValues();
        getValue.put("dirty", 4);
        final int changed = GalleryShareInfo.update(getValue, "shareId=?", new String[]{mShareInfo.getShareId()});
        if (changed > 0) {
            // do not judge the number of affected columns of the following statement
            ContentValues value = new ContentValues();
            value.put("dirty", 4);
            // The file rows of the share are flagged with the same dirty value, so an album
            // without files still counts as deleted.
            GalleryShareFileInfo.update(value, "shareId=?", new String[]{mShareInfo.getShareId()});
            // Sync type 21 is requested only after both tables have been flagged.
            CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(21);
            PhotoShareUtils.notifyPhotoShareFolderChanged(1);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int addFileToAlbum(String[] filePaths) {
        LOG.d(TAG + ": addFileToAlbum fileNames = " + filePaths);
        // update countNum
        final ContentValues getValue = new ContentValues();
        // The new count is the snapshot count plus the number of paths, for example 5 stored and 3
        // paths gives 8.
        getValue.put("countNum", filePaths.length + mShareInfo.getCountNum());
        getValue.put("dirty", 2);
        GalleryShareInfo.update(getValue, "shareId=?", new String[]{mShareInfo.getShareId()});
        // add records for the new files
        final List<GalleryShareFileInfo> galleryShareFileList = new ArrayList<GalleryShareFileInfo>(10);
        // One ContentValues is shared by every record; the share and owner keys stay fixed while
        // each pass overwrites localRealPath and fileName before building its record.
        final ContentValues values = new ContentValues();
        values.put("dirty", 1);
        values.put("shareId", mShareInfo.getShareId());
        values.put("ownerId", mShareInfo.getOwnerId());
        for (int i = 0, len = filePaths.length; i < len; i++) {
            values.put("localRealPath", filePaths[i]);
            // The file name is the text after the last slash, so "/sdcard/DCIM/a.jpg" gives
            // "a.jpg", and a path with no slash is used whole.
            int slashIndex = filePaths[i].lastIndexOf('/');
            if (slashIndex >= 0) {
                values.put("fileName", filePaths[i].substring(slashIndex + 1));
            } else {
                values.put("fileName", filePaths[i]);
            }
            GalleryShareFileInfo info = new GalleryShareFileInfo(values);
            galleryShareFileList.add(info);
        }
        GalleryShareFileInfo.bulkInsert(galleryShareFileList);

        CloudAlbumSyncHelper.getsInstance()
                .startShareAlbumSync(20);
        PhotoShareUtils.notifyPhotoShareFolderChanged(1);
        PhotoShareUtils.notifyPhotoShareContentChange(
                3,
                PhotoShareAlbumSet.PATH_ALL.toString());
        // Returns the number of records built, which equals filePaths.length whatever bulkInsert
        // does.
        return galleryShareFileList.size();
    }

    @Override
    public int modifyName(String newName) {
        final ContentValues getValue = new ContentValues();
        getValue.put("shareName", newName);
        getValue.put("dirty", 2);
        final int changed = GalleryShareInfo.update(getValue, "shareId=?", new String[]{mShareInfo.getShareId()});
        CloudAlbumSyncHelper.getsInstance()
                .startShareAlbumSync(14);
        // Returns -1 when no share row matched the id and 0 otherwise, and the rename sync is
        // started in both cases.
        return changed == 0 ? -1 : 0;
    }

    @Override
    public int getItemCount(int mediaType) {
        // The media type is matched as its decimal string against fileType, within this share
        // only.
        return GalleryShareFileInfo.queryCount("shareId=? AND fileType=?", new
                String[]{mShareInfo.getShareId(), String.valueOf(mediaType)});
    }

    @Override
    public List<FileData> getMediaItems(int type, int start, int count) {
        TraceControllerUtils.beginSection("getMediaItems Cover");
        // All matching rows are loaded and each is converted by CloudDataConverter.getFileInfo,
        // keeping query order.
        final List<GalleryShareFileInfo> list = GalleryShareFileInfo.query("shareId=? AND fileType=?", new
                String[]{mShareInfo.getShareId(), String.valueOf(type)}, null);
        TraceControllerUtils.endSection();
        final List<FileData> downloadList = new ArrayList<FileData>(10);
        FileData fileData;
        for (int count1 = list.size(), j = 0; j < count1; j++) {
            fileData = CloudDataConverter.getFileInfo(list.get(j));
            downloadList.add(fileData);
        }
        return downloadList;
    }

    @Override
    public int getReceiverCount() {
        final List<ShareReceiverData> receiverList = mShareInfo.getReceiverList();
        // A share with no receiver list counts as having no receivers.
        if (receiverList == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0, count1 = receiverList.size(); i < count1; i++) {
            final ShareReceiverData data = receiverList.get(i);
            // Receivers whose status is 2 are left out of the count.
            if (data.getStatus() != 2) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getPreItemCount(int mediaType) {
        // Same filter as getItemCount, so both counts agree for the same media type.
        return GalleryShareFileInfo.queryCount("shareId=? AND fileType=?", new
                String[]{mShareInfo.getShareId(), String.valueOf(mediaType)});
    }

    @Override
    public List<FileData> getPreMediaItems(int type, int start, int count) {
        final List<FileData> allPreListData = new ArrayList<FileData>(10);
        TraceControllerUtils.beginSection("getPreMediaItems Cover");
        // Loads every file of this share with the given type, as getMediaItems does.
        final List<GalleryShareFileInfo> list = GalleryShareFileInfo.query("shareId=? AND fileType=?", new
                String[]{mShareInfo.getShareId(), String.valueOf(type)}, null);
        TraceControllerUtils.endSection();
        FileData fileData;
        for (int count1 = list.size(), j = 0; j < count1; j++) {
            fileData = CloudDataConverter.getFileInfo(list.get(j));
            allPreListData.add(fileData);
        }
        return allPreListData;
    }

    @Override
    public long getCloudSize() {
        Cursor cursorTotalSize = null;
        long totalSize = 0;
        try {
            // Asks the database for the sum of the size column over every file row of this share,
            // which comes back as a single row.
            cursorTotalSize = GalleryShareFileInfo.query(new
                            String[]{"SUM(size)"},
                    "shareId=?", new String[]{mShareInfo.getShareId()});
            // totalSize stays 0 when the cursor is null or has no row, and also when any exception
            // is caught below.
            if (cursorTotalSize != null && cursorTotalSize.moveToNext()) {
                totalSize = cursorTotalSize.getLong(0);
            }
        } catch (SecurityException | IndexOutOfBoundsException e) {
            LOG.e("exception while querying share file total size." + e.getMessage());
        } catch (Exception e) {
            LOG.e("query share file total size error ");
        } finally {
            // The cursor is closed on every path, including after an exception.
            Utils.closeSilently(cursorTotalSize);
        }
        return totalSize;
    }

    @Override
    public ShareAlbumData getShareInfo() {
        return mShareInfo;
    }
}
