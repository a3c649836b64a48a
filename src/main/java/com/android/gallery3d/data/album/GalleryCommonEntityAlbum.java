package com.android.gallery3d.data.album;

import android.database.Cursor;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.albumset.GalleryCommonEntityAlbumSet;

/**
 * An entity album of the user's own folders, as opposed to the preferential albums the gallery
 * sets apart (camera, screenshots, ...). A change to it is told to the set of common albums.
 */
public class GalleryCommonEntityAlbum extends GalleryEntityAlbum {
    public GalleryCommonEntityAlbum(Path path, GalleryApp galleryApp, String bucketId) {
        super(path, galleryApp, bucketId);
    }

    public GalleryCommonEntityAlbum(Path path, GalleryApp galleryApp, Cursor cursor) {
        super(path, galleryApp, cursor);
    }

    @Override
    protected void notifyChangeSet() {
        mApplication.getDataManager().notifyChange(GalleryCommonEntityAlbumSet.URI);
    }
}
