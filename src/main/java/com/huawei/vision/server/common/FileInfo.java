/*
 * Holds the hash and path that identify a media file; subclasses add type-specific fields. copyTo
 * copies both into another instance and ignores a null target.
 */
package com.huawei.vision.server.common;

public class FileInfo {
    protected String mHash;

    protected String mPath;

    public void setHash(String hash) {
        mHash = hash;
    }

    public String getHash() {
        return mHash;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    public void copyTo(FileInfo dest) {
        if (dest == null) {
            return;
        }

        dest.setHash(mHash);
        dest.setPath(mPath);
    }
}
