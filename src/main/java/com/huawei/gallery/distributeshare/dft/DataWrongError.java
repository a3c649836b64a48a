/*
 * Error record for wrong data. It adds separate album and file difference counts to the base event
 * id and error code, and DataEntry stores these as AlbumDiffCount and FileDiffCount.
 */
package com.huawei.gallery.distributeshare.dft;

public class DataWrongError extends DistributedError {
    private final int mAlbumDiffCount;
    private final int mFileDiffCount;

    public DataWrongError(int eventId, int errorCode, int albumDiffCount,
            int fileDiffCount) {
        super(eventId, errorCode);
        mAlbumDiffCount = albumDiffCount;
        mFileDiffCount = fileDiffCount;
    }

    public int getAlbumDiffCount() {
        return mAlbumDiffCount;
    }

    public int getFileDiffCount() {
        return mFileDiffCount;
    }
}
