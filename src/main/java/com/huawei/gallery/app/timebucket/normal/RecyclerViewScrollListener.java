/*
 * Receives a vertical scroll's extent, offset and range as separate integer callbacks.
 */
package com.huawei.gallery.app.timebucket.normal;

public interface RecyclerViewScrollListener {
    void onVerticalScrollExtent(int extent);

    void onVerticalScrollOffset(int offset);

    void onVerticalScrollRange(int range);
}
