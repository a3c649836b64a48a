/*
 * Upload states of an item; isWaitToUpload is true for all three waiting states, whichever target
 * they name.
 */
package com.android.gallery3d.data;

public enum UploadSyncStatus {
    ONLY_WAIT_TO_UPLOAD_TO_CLOUD,
    ONLY_WAIT_TO_UPLOAD_TO_HDC,
    WAIT_TO_UPLOAD,

    UPLOADING,

    UPLOADED,
    NONE;
    public boolean isWaitToUpload(){
        return (this == ONLY_WAIT_TO_UPLOAD_TO_CLOUD) || (this == ONLY_WAIT_TO_UPLOAD_TO_HDC) || (this == WAIT_TO_UPLOAD);
    }
}
