/*
 * Flag values above zero are distinct powers of two, so they combine and test as bits; ALL is
 * Long.MAX_VALUE.
 */
package com.huawei.gallery.media;

public interface DataBaseConstant {
    int DIRTY_FLAG_EMPTY = 0;
    int DIRTY_FLAG_NEW = 1;
    int DIRTY_FLAG_UPDATE = 2;
    int DIRTY_FLAG_DELETE = 4;
    int DIRTY_FLAG_CLOUD_COPY = 8;
    int DIRTY_FLAG_NEW_UPDATE = 32;
    int DIRTY_FLAG_UPLOAD = 64;

    int SMALL_BATCH_COUNT = 100;
    int LARGE_BATCH_COUNT = 500;
    int BATCH_COUNT = 200;
    int INVALID = -1;
    boolean IS_DEBUG = false;
    long ALL = Long.MAX_VALUE;
}
