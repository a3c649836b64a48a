package com.android.gallery3d.util.cloudconfig.data;

/**
 * The server's answer to a version query: the versions of the config keys.
 */
public class GetVersionResp {
    private Snapshot[] changes;

    public Snapshot[] getChanges() {
        return changes;
    }

    public void setChanges(Snapshot[] changes) {
        this.changes = changes;
    }
}
