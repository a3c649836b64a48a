/*
 * Collects FileData entries waiting for upload in a list with starting capacity 10;
 * getFileInfoList returns the live list itself, so changes made by callers show up here.
 */
package com.huawei.gallery.photoshare.uploadservice;

import com.huawei.android.hicloud.album.service.vo.FileData;

import java.util.ArrayList;

public class WaitUploadGeneralFile {
    private static final int DEFAULT_LIST_SIZE = 10;
    private ArrayList<FileData> mFileInfoList = new ArrayList(DEFAULT_LIST_SIZE);

    public void addFileInfo(FileData fileInfo) {
        this.mFileInfoList.add(fileInfo);
    }

    public ArrayList<FileData> getFileInfoList() {
        return this.mFileInfoList;
    }
}
