/*
 * Holds one media row read back by a clear query: its info string and its modified time.
 */
package com.huawei.gallery.photoshare.kvdb;

class InfoWithTimeModified {
    String mInfo;
    long mTimeModified;

    InfoWithTimeModified(String info, long timeModified) {
        mInfo = info;
        mTimeModified = timeModified;
    }

    String getInfo() {
        return mInfo;
    }

    long getTimeModified() {
        return mTimeModified;
    }
}
