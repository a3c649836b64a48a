/*
 * Placeholder image for an empty album, using the empty-placeholder drawable and adding one
 * operation flag to those of its parent.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;
import com.fyusion.sdk.R;

public class EmptyAlbumImage extends ActionImage {
    public EmptyAlbumImage(Path itemPath, GalleryApp application) {
        super(itemPath, application, R.drawable.placeholder_empty);
    }

    @Override
    public long getSupportedOperations() {
        return super.getSupportedOperations() | 0x4000L;
    }
}
