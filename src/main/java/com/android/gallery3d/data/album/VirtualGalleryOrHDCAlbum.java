package com.android.gallery3d.data.album;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;

/**
 * The entry of the upload album list that switches between the cloud tab and the HDC (smart storage) tab.
 * The list adapter tells it by its class; it holds no media.
 */
public class VirtualGalleryOrHDCAlbum extends VirtualFunctionalAlbum {
    public VirtualGalleryOrHDCAlbum(Path path, GalleryApp application, int type) {
        super(path, application, type);
    }
}
