/*
 * Holds the recycle-type key and its two values, gallery and local.
 */
package com.huawei.gallery.recycle.utils;

public interface RecycleConstants {

    String KEY_RECYCLE_TYPE = "key-recycle-type";
    String RECYCLE_TYPE_GALLERY = "gallery";
    String RECYCLE_TYPE_LOCAL = "local";
}
