/*
 * A single-method contract that decides visibility for a given media item.
 */
package com.huawei.gallery.actionbar.menu;

import com.android.gallery3d.data.MediaItem;

public interface VisibilityController {

    boolean isVisible(MediaItem mediaItem);

}
