/*
 * Contract exposing an item's gallery media id, media type and invalid-id sentinel.
 */
package com.huawei.gallery.photomore;

public interface GalleryMediaIdInfo {
    static final int INVALID_GALLERY_MEDIA_ID = -1;

    int getGalleryMediaId();

    int getMediaType();
}
