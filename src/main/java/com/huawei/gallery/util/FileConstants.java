/*
 * Lowercase, dot-less file extensions of the HEIF image format.
 */
package com.huawei.gallery.util;

public interface FileConstants {
    String EXT_HEIF = "heif";
    String EXT_HEIC = "heic";
}
