/*
 * Turns an MTP image's path string into a request URI, returning empty when no image was given.
 */
package com.huawei.gallery.fresco;

import android.net.Uri;

import com.android.gallery3d.data.image.MtpImage;

import java.util.Optional;

class MtpUriBuilder implements RequestUriBuilder {
    private MtpImage mImage;

    MtpUriBuilder(MtpImage image) {
        mImage = image;
    }

    @Override
    public Optional<Uri> build() {
        if (mImage == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(Uri.parse(mImage.getPath().toString()));
    }
}
