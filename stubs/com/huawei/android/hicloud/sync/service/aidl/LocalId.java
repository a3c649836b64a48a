/*
 * Stand-in for the cloud sync SDK of the maker (com.huawei.android.hicloud.sync), which no
 * registry serves; the sync runs in the cloud drive app, which is not rebuilt.
 */
package com.huawei.android.hicloud.sync.service.aidl;

/**
 * A local record as the sync SDK sees it: its id, whether it changed since the last sync (dirty)
 * and whether it has a file.
 */
public class LocalId {
    private String mId;
    private int mDirty;
    private int mHaveFile;

    public void setId(String id) {
        mId = id;
    }

    public void setDirty(int dirty) {
        mDirty = dirty;
    }

    public int getDirty() {
        return mDirty;
    }

    public void setHaveFile(int haveFile) {
        mHaveFile = haveFile;
    }

    @Override
    public String toString() {
        return "LocalId{id=" + mId + ", dirty=" + mDirty + ", haveFile=" + mHaveFile + "}";
    }
}
