/*
 * Stand-in for the cloud sync SDK of the maker (com.huawei.android.hicloud.sync), which no
 * registry serves; the sync runs in the cloud drive app, which is not rebuilt.
 */
package com.huawei.android.hicloud.sync.bean;

/**
 * One local record that the gallery hands the sync SDK: its id and its data as a JSON string.
 */
public class QueryResult {
    private String mId;
    private String mData;

    public void setId(String id) {
        mId = id;
    }

    public void setData(String data) {
        mData = data;
    }

    @Override
    public String toString() {
        return "QueryResult{id=" + mId + ", data length=" + (mData == null ? 0 : mData.length()) + "}";
    }
}
