/*
 * Contract for turning a file path and hash into an optional bitmap and clearing the cache.
 */
package com.huawei.vision.server.common.codec;

import android.graphics.Bitmap;

import java.util.Optional;

public interface CodecEngine {
    Optional<Bitmap> decodeBitmap(String filePath, String hash);

    void deleteCacheFiles();
}
