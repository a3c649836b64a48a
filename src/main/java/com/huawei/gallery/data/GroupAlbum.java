/*
 * Album split into groups of items: it exposes the group list, fetches items by group slot or by
 * time range, and looks up a group by index.
 */
package com.huawei.gallery.data;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;

import java.util.List;
import java.util.Optional;

public interface GroupAlbum {
    List<AbsGroupData> getGroupDataList();
    List<MediaItem> getMediaItem(int start, int count, int slotIndex, AbsGroupData groupData);
    List<MediaItem> getMediaItem(int start, int count, long startTime, long endTime);
    Optional<AbsGroupData> getGroupDataByIndex(int index);
    int getBatchSize();

    /**
     * No-op unless an implementation overrides it.
     */
    default void invalidateGroupData() {
        GalleryLog.doNothing();
    }
}
