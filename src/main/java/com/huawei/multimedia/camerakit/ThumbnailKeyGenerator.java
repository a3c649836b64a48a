package com.huawei.multimedia.camerakit;

import android.util.Size;

import ohos.media.medialibrary.thumbnail.operation.util.ThumbnailKeyInnerGetter;

/**
 * ThumbnailKeyGenerator
 */
public class ThumbnailKeyGenerator {
    /**
     * generateThumbnailKey
     *
     * @param category category
     * @param sundryPart sundryPart
     * @param sourceIdentifier sourceIdentifier
     * @param attributeInfo attributeInfo
     * @param thumbnailSize thumbnailSize
     * @return thumbnail key
     */
    public static String generateThumbnailKey(String category,
                                              String sundryPart,
                                              String sourceIdentifier,
                                              String attributeInfo,
                                              Size thumbnailSize) {
        // Public entry point that passes all five arguments unchanged to ThumbnailKeyInnerGetter.
        // Any validation or formatting of the key happens there.
        return ThumbnailKeyInnerGetter.generateKey(category, sundryPart, sourceIdentifier, attributeInfo,
            thumbnailSize);
    }
}
