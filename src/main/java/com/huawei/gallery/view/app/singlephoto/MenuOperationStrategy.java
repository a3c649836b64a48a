/*
 * Contract for adjusting action bar menu items for a media item; onInflateMenu is an optional
 * hook, updateMenuOperations is required.
 */
package com.huawei.gallery.view.app.singlephoto;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;

import java.util.Map;

public interface MenuOperationStrategy {
    default void onInflateMenu(ActionBarStateBase actionBarState) {
    }

    void updateMenuOperations(ActionBarStateBase actionBarState, MediaItem mediaItem, Map<Path, Action> map);
}
