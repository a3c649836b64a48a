/*
 * Single-method check that reports whether it is enabled for a given media item.
 */
package com.huawei.gallery.actionbar.menu;

import com.android.gallery3d.data.MediaItem;

public interface AbilityController {
    boolean isEnabled(MediaItem item);
}
