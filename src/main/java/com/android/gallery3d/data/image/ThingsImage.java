/*
 * Gallery image built from a cursor row or a numeric id, both passed unchanged to the parent, that
 * reports burst-cover state and burst set path straight from inherited fields.
 */
package com.android.gallery3d.data.image;

import android.database.Cursor;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;

public class ThingsImage extends GalleryImage {
    /**
     * Category path parsed once when the class loads and shared by all callers.
     */
    public static final Path THINGS_IMAGE = Path.fromString("/gallery/category/things");

    public ThingsImage(Path path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
    }

    public ThingsImage(Path path, GalleryApp application, int id) {
        super(path, application, id);
    }

    @Override
    public boolean isBurstCover() {
        return mIsBurstCover;
    }

    @Override
    public Path getBurstSetPath() {
        return mBurstSetPath;
    }
}
