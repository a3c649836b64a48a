/*
 * Carries a media item's path, bucket id, error code and MIME type together. The values are set
 * once in the constructor, in that order, and are only read afterwards.
 */
package com.android.gallery3d.data.utils;

public class LocalMediaItemParam {
    private int bucketId;
    private int errorCode;
    private String mimeType;
    private String path;

    public LocalMediaItemParam(String path, int bucketId, int errorCode, String mimeType) {
        this.path = path;
        this.bucketId = bucketId;
        this.errorCode = errorCode;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return this.path;
    }

    public int getBucketId() {
        return this.bucketId;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getMimeType() {
        return this.mimeType;
    }
}
