package com.android.gallery3d.data.album;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;

/**
 * The entry of the upload album list that switches the sync of shared albums. It keeps the
 * switch state it was last set to and reports it as its upload state.
 */
public class VirtualPhotoShareSyncAlbum extends VirtualFunctionalAlbum {
    private boolean mIsPhotoShareSync = false;

    public VirtualPhotoShareSyncAlbum(Path path, GalleryApp application, int type) {
        super(path, application, type);
    }

    @Override
    public boolean isUploaded() {
        return mIsPhotoShareSync;
    }

    /**
     * Sets the switch state; the data version advances so that the list shows the change.
     */
    public void setPhotoShareSync(boolean isSync) {
        mIsPhotoShareSync = isSync;
        mDataVersion = nextVersionNumber();
    }
}
