/*
 * Stand-in for the media library's thumbnail key builder (ohos.media.medialibrary.thumbnail
 * .operation.util.ThumbnailKeyInnerGetter).
 */

package ohos.media.medialibrary.thumbnail.operation.util;

import android.util.Size;

/**
 * Builds the key a thumbnail is stored under from what identifies its source and size.
 */
public final class ThumbnailKeyInnerGetter {
    private ThumbnailKeyInnerGetter() {
    }

    /**
     * For example "album", "a.jpg", "1024", "90", 256x256 give "album/a.jpg/1024/90/256x256".
     */
    public static String generateKey(String category, String sundryPart, String sourceIdentifier,
        String attributeInfo, Size size) {
        return category + "/" + sundryPart + "/" + sourceIdentifier + "/" + attributeInfo + "/"
            + (size == null ? "0x0" : size.getWidth() + "x" + size.getHeight());
    }
}
