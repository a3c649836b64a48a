/*
 * Callback contract for receiving a new album view mode as an integer.
 */
package com.huawei.gallery.data;

public interface AlbumViewMode {
    void updateViewMode(int viewMode);
}
