package com.android.gallery3d.data.photoshare;

import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;

import java.util.List;

/**
 * What the gallery knows of a cloud album shared with other users, and the changes it can make
 * to it: its name, owner, receivers and files.
 */
public abstract class PhotoShareAlbumInfo {
    public abstract String getName();

    public abstract String getId();

    /**
     * Deletes the album; false when it was not found.
     */
    public abstract boolean delete();

    /**
     * Adds the files at the paths; returns the number added.
     */
    public abstract int addFileToAlbum(String[] paths);

    /**
     * Renames the album; 0 on success, -1 when it was not found.
     */
    public abstract int modifyName(String name);

    public abstract String getOwnerAcc();

    public abstract int getItemCount(int mediaType);

    public abstract List<FileData> getMediaItems(int mediaType, int start, int count);

    public abstract int getReceiverCount();

    public abstract int getPreItemCount(int type);

    public abstract List<FileData> getPreMediaItems(int type, int start, int count);

    public abstract long getCloudSize();

    public abstract ShareAlbumData getShareInfo();

    public abstract void reloadReceiveList();
}
