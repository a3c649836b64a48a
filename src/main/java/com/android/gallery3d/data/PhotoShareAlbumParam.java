/*
 * Holds a shared album's path, file data, folder type and name. These values are set once in the
 * constructor and are read only through getters, since the class has no setters.
 */
package com.android.gallery3d.data;

import com.huawei.android.hicloud.album.service.vo.FileData;

public class PhotoShareAlbumParam {
    private String albumName;
    private FileData fileInfo;
    private int folderType;
    private Path path;

    public PhotoShareAlbumParam(Path path, FileData fileData, int folderType, String albumName) {
        this.path = path;
        this.fileInfo = fileData;
        this.folderType = folderType;
        this.albumName = albumName;
    }

    public Path getPath() {
        return this.path;
    }

    public FileData getFileInfo() {
        return this.fileInfo;
    }

    public int getFolderType() {
        return this.folderType;
    }

    public String getAlbumName() {
        return this.albumName;
    }
}
