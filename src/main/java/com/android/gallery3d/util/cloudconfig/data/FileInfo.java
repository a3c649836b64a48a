package com.android.gallery3d.util.cloudconfig.data;

/**
 * Where a config file is downloaded from and the hash it must have.
 */
public class FileInfo {
    private String url;

    private String hash;

    private long size;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
