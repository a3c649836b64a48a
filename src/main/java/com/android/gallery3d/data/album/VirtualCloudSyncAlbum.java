package com.android.gallery3d.data.album;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;

/**
 * The entry of the upload album list that switches the sync of all photos to the cloud.
 * The list adapter tells it by its class; it holds no media.
 */
public class VirtualCloudSyncAlbum extends VirtualFunctionalAlbum {
    public VirtualCloudSyncAlbum(Path path, GalleryApp application, int type) {
        super(path, application, type);
    }
}
