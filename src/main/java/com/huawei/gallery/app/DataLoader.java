package com.huawei.gallery.app;

import com.android.gallery3d.data.MediaItem;

import java.util.Optional;

/**
 * Gives the loaded item at a position of a list of media items.
 */
public interface DataLoader {
    Optional<MediaItem> get(int index);
}
