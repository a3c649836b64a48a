/*
 * Forwards each drag event on a view to the hidden-album fragment, always passing EMPTY_POSITION
 * as the position.
 */
package com.huawei.gallery.app.hiddenalbum;

import android.view.DragEvent;
import android.view.View;

class AlbumModeHiddenAlbumSetFragmentDragListener implements View.OnDragListener {
    final AlbumModeHiddenAlbumSetFragment fragment;

    AlbumModeHiddenAlbumSetFragmentDragListener(AlbumModeHiddenAlbumSetFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onDrag(View view, DragEvent dragEvent) {
        // The fragment's result is returned as is; for a drag-start event, true keeps this view
        // receiving the rest of that drag's events.
        return this.fragment.onDrag(view, dragEvent, AlbumModeHiddenAlbumSetFragment.EMPTY_POSITION);
    }
}
