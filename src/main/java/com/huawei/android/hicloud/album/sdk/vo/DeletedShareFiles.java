/*
 * Mutable holder pairing a share and its owner with the FileData entries deleted from it.
 */
package com.huawei.android.hicloud.album.sdk.vo;

import com.huawei.android.hicloud.album.service.vo.FileData;

import java.util.List;

public class DeletedShareFiles {
    private String ownerId;
    private String shareId;
    private List<FileData> deleteList;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public DeletedShareFiles() {
    }

    /**
     * Takes shareId before ownerId, the reverse of the field order, so callers must not swap the
     * two strings. The list reference is stored as passed.
     */
    public DeletedShareFiles(String shareId, String ownerId, List<FileData> deleteList) {
        this.shareId = shareId;
        this.ownerId = ownerId;
        this.deleteList = deleteList;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getShareId() {
        return this.shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public List<FileData> getDeleteList() {
        return this.deleteList;
    }

    public void setDeleteList(List<FileData> deleteList) {
        this.deleteList = deleteList;
    }
}
