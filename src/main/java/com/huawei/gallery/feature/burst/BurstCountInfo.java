/*
 * Exposes a burst's member count and its total size as a long.
 */
package com.huawei.gallery.feature.burst;

public interface BurstCountInfo {
    public int getBurstCount();

    public long getBurstSize();
}
