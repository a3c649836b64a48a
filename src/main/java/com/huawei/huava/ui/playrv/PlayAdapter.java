/*
 * Gives the media item at a position, if any, and whether selection mode is on.
 */
package com.huawei.huava.ui.playrv;

import com.android.gallery3d.data.MediaItem;

import java.util.Optional;

public interface PlayAdapter {
    Optional<MediaItem> getMediaItem(int position);

    boolean isInSelectionMode();
}
