package com.huawei.multimedia.camerakit;

import android.util.Size;

/**
 * Thumbnail keys, under the name the gallery's media library callers use.
 */
public final class ThumbnailKeys {
    private ThumbnailKeys() {
    }

    public static String generateThumbnailKey(String category, String sundryPart, String sourceIdentifier, String attributeInfo,
        Size thumbnailSize) {
        return ThumbnailKeyGenerator.generateThumbnailKey(category, sundryPart, sourceIdentifier, attributeInfo,
            thumbnailSize);
    }
}
