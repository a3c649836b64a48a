/*
 * Holds the app part of Client as three mutable string properties with no checks;
 * GetLatestConfigReq.toString serializes it with a default Gson, which leaves out any field still
 * null.
 */
package com.android.gallery3d.util.cloudconfig.data;

/**
 * The app a config request comes from (sent as JSON).
 */
public class App {
    private String id;

    private String version;

    private String userId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
