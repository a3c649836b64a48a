package com.android.gallery3d.util.cloudconfig.data;

/**
 * The server's answer to a latest-config request: the config and its version.
 */
public class GetLatestConfigResp {
    private Config config;

    private long version;

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
