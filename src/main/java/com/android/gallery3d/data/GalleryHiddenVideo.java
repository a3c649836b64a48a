/*
 * Video item for the hidden album. Like GalleryHiddenImage, it is always hidden, never a favorite,
 * and returns the same fixed operations mask as GalleryHiddenImage.
 */
package com.android.gallery3d.data;

import android.database.Cursor;

import com.android.gallery3d.app.GalleryApp;

public class GalleryHiddenVideo extends GalleryVideo {
    public static final Path VIDEO_PATH = Path.fromString("/gallery/hidden/video/item/");

    public GalleryHiddenVideo(Path path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
    }

    public GalleryHiddenVideo(Path path, GalleryApp application, String type) {
        super(path, application, type);
    }

    @Override
    public long getSupportedOperations() {
        return 301990913L;
    }

    @Override
    public boolean isHiddenItem() {
        return true;
    }

    @Override
    public boolean isMyFavorite() {
        return false;
    }
}
