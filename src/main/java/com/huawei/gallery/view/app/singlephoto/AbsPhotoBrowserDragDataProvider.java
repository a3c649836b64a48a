/*
 * Supplies drag data from a photo browser. Drags always use the browser's current photo, whatever
 * position is given. Selected paths come from its selection manager, every touch type is accepted,
 * and there is no grid index, so -1 is returned. The photo page parameter carries the current
 * item's browse view and whether the browser is in photo-more mode.
 */
package com.huawei.gallery.view.app.singlephoto;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.app.DragViewManager;

import java.util.ArrayList;
import java.util.Optional;

class AbsPhotoBrowserDragDataProvider implements DragViewManager.DragDataProvider {
    final AbsPhotoBrowser photoBrowser;

    AbsPhotoBrowserDragDataProvider(AbsPhotoBrowser photoBrowser) {
        this.photoBrowser = photoBrowser;
    }

    public MediaItem getMediaItem(int position) {
        return this.photoBrowser.mCurrentPhoto;
    }

    public int getGridAdapterIndex(int index) {
        return -1;
    }

    public ArrayList<Path> getSelectedPath() {
        return this.photoBrowser.mSelectionManager.getSelected(false);
    }

    public boolean isValidTouchType(int touchType) {
        return true;
    }

    public Optional<DragViewManager.PhotoPageParameter> getPhotoPageParameter() {
        DragViewManager.PhotoPageParameter parameter = new DragViewManager.PhotoPageParameter();
        // Looks up the adapter entry at the browser's current index.
        SinglePhotoBrowseFacade values = this.photoBrowser.mAdapter.get(this.photoBrowser.getCurrentIndex());
        if (values == null) {
            // With no entry the Optional still holds a parameter, just with no view or photo-more
            // flag set, so callers never get an empty Optional here.
            return Optional.ofNullable(parameter);
        }
        parameter.setView(values.getSinglePhotoBrowseView());
        parameter.setIsPhotoMore(this.photoBrowser.isInPhotoMore());
        GalleryLog.debug(AbsPhotoBrowser.TAG, "is photomore:" + this.photoBrowser.isInPhotoMore());
        return Optional.ofNullable(parameter);
    }
}
