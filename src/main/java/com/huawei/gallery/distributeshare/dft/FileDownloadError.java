/*
 * A download error event that adds the downloaded file's size to the event id and error code kept
 * by DistributedError.
 */
package com.huawei.gallery.distributeshare.dft;

public class FileDownloadError extends DistributedError {
    private final int mFileSize;

    public FileDownloadError(int eventId, int errorCode, int fileSize) {
        super(eventId, errorCode);
        this.mFileSize = fileSize;
    }

    public int getFileSize() {
        return this.mFileSize;
    }
}
