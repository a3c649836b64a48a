package com.android.gallery3d.data.album;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;

/**
 * A divider line between the groups of the upload album list.
 * The list adapter tells it by its class; it holds no media.
 */
public class VirtualDividerAlbum extends VirtualFunctionalAlbum {
    public VirtualDividerAlbum(Path path, GalleryApp application, int type) {
        super(path, application, type);
    }
}
