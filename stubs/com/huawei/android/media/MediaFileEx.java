/*
 * Stand-in for the device framework's media file helper (com.huawei.android.media.MediaFileEx),
 * which no registry serves. The MIME type comes from Android's own extension table.
 */
package com.huawei.android.media;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Media file facts of the device framework.
 */
public final class MediaFileEx {
    private MediaFileEx() {
    }

    /**
     * The MIME type of a file name by its extension; null when the extension is unknown.
     */
    public static String getMimeTypeForFile(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return null;
        }
        String extension = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
