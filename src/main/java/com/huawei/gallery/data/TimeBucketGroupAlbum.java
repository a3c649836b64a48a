package com.huawei.gallery.data;

import java.util.List;

/**
 * A time bucket album that has its time groups at hand (all of them, not a page), so a pinch
 * gesture can find the group at its center.
 */
public interface TimeBucketGroupAlbum {
    List<AbsGroupData> getAllGroupData();
}
