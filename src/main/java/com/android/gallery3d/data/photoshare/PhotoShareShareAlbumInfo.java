/*
 * Wraps one shared album stored in the local gallery database, serving its name, id and owner from
 * a snapshot built at construction and its files, counts and total size from fresh queries keyed
 * by the album's shareId. Edits such as delete, rename and adding files write to the share-info
 * and share-file tables with a dirty flag, then start a share-album sync and send change
 * notifications. The snapshot is updated only by addFileToAlbum and reloadReceiveList, so other
 * writes are not seen through the getters until a new instance is built.
 */
package com.android.gallery3d.data.photoshare;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.albumset.PhotoShareAlbumSet;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.media.GalleryTvShareUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkCallbackUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudDataConverter;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.List;

public class PhotoShareShareAlbumInfo extends PhotoShareAlbumInfo {
    private static final String TAG = LogTags.getAppTag("PhotoShareShareAlbumInfo");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * Snapshot taken at construction. The getters read it, not the database, so later writes from
     * this class do not show up here, except the count that addFileToAlbum keeps in step.
     */
    private final ShareAlbumData mShareInfo;

    /**
     * Builds the snapshot from the row's ContentValues; later changes to that row are not
     * reflected here.
     */
    public PhotoShareShareAlbumInfo(GalleryShareInfo shareInfo) {
        mShareInfo = CloudDataConverter.getShareInfo(shareInfo.getValues());
    }

    @Override
    public String getName() {
        return mShareInfo.getShareName();
    }

    @Override
    public String getId() {
        return mShareInfo.getShareId();
    }

    public String getOwnerId() {
        return mShareInfo.getOwnerId();
    }

    @Override
    public boolean delete() {
        // Runs before any row is marked, so the default-album check always sees the album as it
        // was.
        GalleryTvShareUtils.checkDeleteDefaultAlbum(getShareInfo());
        ContentValues value = new ContentValues();
        value.put("dirty", 4);
        // File rows are marked, the sync started and listeners notified only when at least one
        // album row matched; with no match nothing else is touched and false is returned.
        int count = GalleryShareInfo.update(value, "shareId=?", new String[] { mShareInfo
                .getShareId()});
        if (count > 0) {
            ContentValues fileValue = new ContentValues();
            fileValue.put("dirty", 4);
            GalleryShareFileInfo.update(fileValue, "shareId=?", new String[] { mShareInfo
                    .getShareId()});
            CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(21);
            PhotoShareUtils.notifyPhotoShareFolderChanged(1);
            return true;
        }
        return false;
    }

    @Override
    public int addFileToAlbum(String[] path) {
        LOG.d(TAG + ": addFileToAlbum fileNames = " + path);
        ContentValues value = new ContentValues();
        // The new total is the snapshot count plus the paths added, e.g. 5 stored and 3 paths
        // gives 8.
        value.put("countNum", path.length + mShareInfo.getCountNum());
        value.put("dirty", 2);
        GalleryShareInfo.update(value, "shareId=?", new String[] { mShareInfo.getShareId()});
        // Reads back the value just written so the snapshot count matches the database without a
        // new query.
        mShareInfo.setCountNum(value.getAsInteger("countNum"));
        // Only the list's starting capacity; the list grows past it for longer path arrays.
        final int CAP = 10;
        List<GalleryShareFileInfo> shareFileInfoList = new ArrayList<GalleryShareFileInfo>(CAP);
        // One ContentValues is set up with the shared columns and has only the path and file name
        // changed on each pass.
        ContentValues values = new ContentValues();
        values.put("dirty", 1);
        values.put("shareId", mShareInfo.getShareId());
        values.put("ownerId", mShareInfo.getOwnerId());
        for (String realPath : path) {
            values.put("localRealPath", realPath);
            // The file name is the text after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives
            // "a.jpg"; with no slash the whole path is used.
            int index = realPath.lastIndexOf('/');
            if (index >= 0) {
                values.put("fileName", realPath.substring(index + 1));
            } else {
                values.put("fileName", realPath);
            }
            shareFileInfoList.add(new GalleryShareFileInfo(values));
        }
        GalleryShareFileInfo.bulkInsert(shareFileInfoList);
        CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(20);
        final int notifyType = 1;
        PhotoShareUtils.notifyPhotoShareFolderChanged(notifyType);
        PhotoShareUtils.notifyPhotoShareContentChange(3, PhotoShareAlbumSet.PATH_ALL.toString());
        // One entry is added per path, so this equals path.length.
        return shareFileInfoList.size();
    }

    @Override
    public int modifyName(String va) {
        ContentValues value = new ContentValues();
        value.put("shareName", va);
        value.put("dirty", 2);
        int count = GalleryShareInfo.update(value, "shareId=?", new String[] { mShareInfo
                .getShareId()});
        // The sync starts whether or not the rename matched a row, and the snapshot keeps the old
        // name, so getName still returns it.
        CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(14);
        // Returns -1 when no album row has this shareId, 0 otherwise.
        if (count == 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public String getOwnerAcc() {
        // if album is send out by others
        if (mShareInfo.getType() == 2) {
            // For type 2 the receiver list is read from the database, not the snapshot, and the
            // first row with this shareId is used, so at least one such row must exist.
            List<GalleryShareInfo> shareInfoList = GalleryShareInfo.query("shareId=?",
                    new String[] { mShareInfo.getShareId()}, null);
            GalleryShareInfo shareInfo = shareInfoList.get(0);
            ContentValues values = shareInfo.getValues();
            String receiverListString = values.getAsString("receiverList");
            List<ShareReceiverData> receiverList = CloudAlbumSdkCallbackUtils
                    .getShareReceiverListFromString(receiverListString);
            // With no receivers the snapshot's owner account is returned.
            if (receiverList == null || receiverList.size() == 0) {
                return mShareInfo.getOwnerAcc();
            }

            ShareReceiverData sender = null;
            int size = receiverList.size();
            for (int i = 0; i < size; i++) {
                ShareReceiverData receiver = receiverList.get(i);
                // The first receiver whose id equals the album's owner id is taken as the sender.
                if (receiver.getReceiverId().equals(mShareInfo.getOwnerId())) {
                    sender = receiver;
                    break;
                }
            }

            if (sender != null) {
                // The display name comes from a JSON value held in the sender's shareId field;
                // when it is empty or absent the method falls through to the snapshot's owner
                // account.
                String receiverName = PhotoShareDataUtils.getValueFromJson(sender.getShareId(),
                        "receiverName");
                if (!TextUtils.isEmpty(receiverName)) {
                    return receiverName;
                }
            }
        }

        return mShareInfo.getOwnerAcc();
    }

    @Override
    public int getItemCount(int mediaType) {
        // Counts only rows of this album whose fileType equals mediaType, which is passed as its
        // decimal string.
        String where = "shareId=? AND fileType=?";
        return GalleryShareFileInfo.queryCount(where, new String[] { mShareInfo.getShareId(),
                String.valueOf(mediaType) });
    }

    @Override
    public List<FileData> getMediaItems(int mediaType, int start, int count) {
        TraceControllerUtils.beginSection("getMediaItems Cover");
        StringBuilder sb = new StringBuilder();
        sb.append("shareId=?");
        sb.append(" AND ");
        sb.append("fileType").append("=?");
        // Gets every row of this album with the given file type; only this query sits inside the
        // trace section.
        List<GalleryShareFileInfo> shareFileInfoList = GalleryShareFileInfo.query(sb.toString(),
                new String[] { mShareInfo.getShareId(), String.valueOf(mediaType)}, null);
        TraceControllerUtils.endSection();
        List<FileData> fileList = new ArrayList<FileData>(10);
        int size = shareFileInfoList.size();
        // Converts each row to FileData, keeping the order the query returned.
        for (int i = 0; i < size; i++) {
            GalleryShareFileInfo fileInfo = shareFileInfoList.get(i);
            fileList.add(CloudDataConverter.getFileInfo(fileInfo));
        }
        return fileList;
    }

    @Override
    public int getReceiverCount() {
        // Uses the snapshot's receiver list, which changes only through reloadReceiveList.
        List<ShareReceiverData> receiverList = mShareInfo.getReceiverList();
        if (receiverList == null) {
            return 0;
        }
        int size = receiverList.size();
        int count = 0;
        for (int i = 0; i < size; i++) {
            // Receivers with status 2 are left out, e.g. statuses 1, 2 and 0 give a count of 2; a
            // null list gives 0.
            if (receiverList.get(i).getStatus() != 2) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getPreItemCount(int type) {
        StringBuilder sb = new StringBuilder();
        sb.append("shareId=?");
        sb.append(" AND ");
        sb.append("fileType").append("=?");
        // Same filter as getItemCount: this album's rows whose fileType matches type.
        return GalleryShareFileInfo.queryCount(sb.toString(), new String[]{
                mShareInfo.getShareId(), String.valueOf(type)
        });
    }

    @Override
    public List<FileData> getPreMediaItems(int type, int start, int count) {
        List<FileData> fileList = new ArrayList<FileData>(10);

        TraceControllerUtils.beginSection("getPreMediaItems Cover");
        StringBuilder sb = new StringBuilder();
        sb.append("shareId=?");
        sb.append(" AND ");
        sb.append("fileType").append("=?");
        // Same query as getMediaItems, but the result list is created before the trace section
        // opens.
        List<GalleryShareFileInfo> shareFileList = GalleryShareFileInfo.query(sb.toString(),
                new String[]{mShareInfo.getShareId(), String.valueOf(type)}, null);
        TraceControllerUtils.endSection();

        // Each row is converted in query order, so the result holds one FileData per matching row.
        for(int i=0, size = shareFileList.size(); i<size; i++){
            GalleryShareFileInfo fileInfo = shareFileList.get(i);
            fileList.add(CloudDataConverter.getFileInfo(fileInfo));
        }

        return fileList;
    }
    @Override
    public long getCloudSize() {
        Cursor cursor = null;
        try {
            // Sums the size column over every file of this album, whatever its type.
            cursor = GalleryShareFileInfo.query(new String[] { "SUM(size)"}, "shareId=?",
                    new String[] { mShareInfo.getShareId()});
            // An empty or null cursor gives 0.
            if ((cursor != null) && cursor.moveToNext()) {
                final long size = cursor.getLong(0);
                return size;
            } else {
                return 0;
            }
        } catch (SecurityException e) {
            LOG.e("exception while querying share file total size." + e.getMessage());
        } catch (IndexOutOfBoundsException e) {
           LOG.e("exception while querying share file total size." + e.getMessage());
        } catch (Exception e) {
            LOG.e("query share file total size error ");
        } finally {
            // The cursor is closed on every path, including after a return or a caught exception.
            Utils.closeSilently(cursor);
        }
        // Reached only after an exception has been logged, so failures report a size of 0.
        return 0;
    }

    @Override
    public ShareAlbumData getShareInfo() {
        return mShareInfo;
    }

    @Override
    public void reloadReceiveList() {
         // Refreshes only the snapshot's receiver list from the database, so getReceiverCount
         // reflects it afterwards.
         List<ShareReceiverData> receiverList = GalleryShareInfo
                .getShareAlbumReceiverList(getId());
         getShareInfo().setReceiverList(receiverList);
    }
}
