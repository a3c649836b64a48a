/*
 * Stand-in for the cloud sync SDK of the maker (com.huawei.android.hicloud.sync), which no
 * registry serves; the sync runs in the cloud drive app, which is not rebuilt.
 */
package com.huawei.android.hicloud.sync.bean;

/**
 * The result of storing one cloud record locally: the local id and the cloud id (guid) it got.
 */
public class UpdateResult {
    private String mId;
    private String mGuid;

    public void setId(String id) {
        mId = id;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    @Override
    public String toString() {
        return "UpdateResult{id=" + mId + ", guid=" + mGuid + "}";
    }
}
