/*
 * Two constants passed to KvFactory.get to pick which KvManager it returns.
 */
package com.huawei.gallery.photoshare.kvdb;

public enum Kvdb {
    PS,
    ML
}
