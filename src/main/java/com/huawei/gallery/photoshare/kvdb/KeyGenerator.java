/*
 * Contract for turning a KvParameter into a key string.
 */
package com.huawei.gallery.photoshare.kvdb;

public interface KeyGenerator {
    String make(KvParameter param);
}
