/*
 * Builds a file URI for an image request from an explicit file path, and falls back to the media
 * item's own file path when the given path is empty.
 */
package com.huawei.gallery.fresco;

import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.data.MediaItem;

import java.util.Optional;

class DefaultRequestUriBuilder implements RequestUriBuilder {
    private String mFilePath;

    DefaultRequestUriBuilder(MediaItem item, String filePath) {
        this.mFilePath = filePath;
        // An empty path with a null item leaves mFilePath empty or null for buildFileUri.
        if (TextUtils.isEmpty(filePath) && item != null) {
            this.mFilePath = item.getFilePath();
        }
    }

    @Override
    public Optional<Uri> build() {
        return FrescoUtils.buildFileUri(mFilePath);
    }
}
