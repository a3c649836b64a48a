/*
 * Groups several keys under one modified time. The time given to the constructor is kept when
 * addKey appends more keys.
 */
package com.huawei.gallery.photoshare.kvdb;

import java.util.LinkedList;
import java.util.List;

class KeyWithTimeModified {
    List<String> mKeyList;
    long mTimeModified;

    KeyWithTimeModified(String key, long timeModified) {
        mKeyList = new LinkedList<>();
        mKeyList.add(key);
        mTimeModified = timeModified;
    }

    void addKey(String key) {
        mKeyList.add(key);
    }

    List<String> getKeyList() {
        return mKeyList;
    }

    long getTimeModified() {
        return mTimeModified;
    }
}
