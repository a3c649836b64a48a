/*
 * Read-only view of a media item's burst state as two flags.
 */
package com.huawei.gallery.feature.burst;

public interface BurstBaseInfo {
    boolean isAllBurstUploaded();

    boolean isBurstCover();
}
