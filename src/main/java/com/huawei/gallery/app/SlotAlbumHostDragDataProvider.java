package com.huawei.gallery.app;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;

import java.util.ArrayList;
import java.util.Optional;

class SlotAlbumHostDragDataProvider implements DragViewManager.DragDataProvider {

    final SlotAlbumHost slotAlbumHost;

    SlotAlbumHostDragDataProvider(final SlotAlbumHost slotAlbumhost) {
        slotAlbumHost = slotAlbumhost;
    }

    @Override
    public MediaItem getMediaItem(int index) {
        // Returns null when the loader has no item at that index.
        return slotAlbumHost.mDataLoader.get(index).orElse(null);
    }

    @Override
    public ArrayList<Path> getSelectedPath() {
        return slotAlbumHost.mSelectionManager.getSelected(false);
    }

    @Override
    public Optional<DragViewManager.PhotoPageParameter> getPhotoPageParameter() {
        // No photo page parameter is supplied for drags started from this album.
        return Optional.empty();
    }

    /**
     * In an album that supports sorting, grid position 0 is the sort header, so the header count
     * is taken off to give the loader index.
     */
    @Override
    public int getGridAdapterIndex(int index) {
        GalleryLog.debug(SlotAlbumHost.TAG, "the index:" + index);
        return index - slotAlbumHost.getFixHeaderNum();
    }

    @Override
    public boolean isValidTouchType(int touchType) {
        // Every touch type is accepted for dragging.
        return true;
    }
}
