/*
 * Stand-in for the cloud sync SDK of the maker (com.huawei.android.hicloud.sync), which no
 * registry serves; the sync runs in the cloud drive app, which is not rebuilt.
 */
package com.huawei.android.hicloud.sync.service.aidl;

/**
 * A record that comes from the cloud: the local id it belongs to (luid), its cloud id (guid) and
 * its data as a JSON string.
 */
public class SyncData {
    private final String mLuid;
    private final String mGuid;
    private final String mData;

    public SyncData(String luid, String guid, String data) {
        mLuid = luid;
        mGuid = guid;
        mData = data;
    }

    public String getLuid() {
        return mLuid;
    }

    public String getGuid() {
        return mGuid;
    }

    public String getData() {
        return mData;
    }
}
