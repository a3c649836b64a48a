package com.android.gallery3d.util.cloudconfig.data;

/**
 * The version of one config key on the server.
 */
public class Snapshot {
    private String key;

    private long version;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
