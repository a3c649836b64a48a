/*
 * Builds a current-store thumbnail key with ThumbnailKeys from the parameter's relative path, file
 * name, size, rotation and width by height. It returns an empty string for a null parameter, an
 * empty relative path or a disabled media library.
 */
package com.huawei.gallery.photoshare.kvdb;

import android.text.TextUtils;
import android.util.Size;

import com.huawei.multimedia.camerakit.ThumbnailKeys;

public class MediaLibraryKeyGenerator implements KeyGenerator {
    @Override // com.huawei.gallery.photoshare.kvdb.KeyGenerator
    public String make(KvParameter param) {
        if (param == null || TextUtils.isEmpty(param.relativePath) || !KvFactory.isMediaLibraryEnabled()) {
            return "";
        }
        return ThumbnailKeys.generateThumbnailKey(param.relativePath, param.fileName, String.valueOf(param.fileSize), String.valueOf(param.rotation), new Size(param.width, param.height));
    }
}
