/*
 * Metadata a cached media file exposes: path, modification time, size, rotation, name.
 */
package com.huawei.gallery.data;

public interface Cacheable {
    String getRelativePath();
    long getDateModifiedInSec();
    long getSize();
    int getRotation();
    String getDisplayName();
}
