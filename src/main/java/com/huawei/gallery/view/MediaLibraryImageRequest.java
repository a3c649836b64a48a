/*
 * Image request tied to a MediaItem and built through the nested Builder from an item and width,
 * height and corner-radius options. Only the item is copied into the request; the options stay on
 * the builder.
 */
package com.huawei.gallery.view;

import com.android.gallery3d.data.MediaItem;

/**
 * ImageRequest with MediaItem and their options.
 *
 */
public class MediaLibraryImageRequest extends GalleryImageRequest {
    /**
     * @see GalleryImageRequest.Builder#item
     */
    public final MediaItem item;

    /**
     * Private, so requests can only be created through Builder.build.
     */
    private MediaLibraryImageRequest(Builder builder) {
        this.item = builder.item;
    }

    public static class Builder
            extends GalleryImageRequest.Builder<MediaLibraryImageRequest, Options> {
        public Builder(MediaItem item, Options options) {
            this.item = item;
            this.options = options;
        }

        @Override
        public MediaLibraryImageRequest build() {
            return new MediaLibraryImageRequest(this);
        }
    }

    /**
     * options of new built ImageRequest
     */
    public static class Options extends GalleryImageRequest.Options {

        public Options(int width, int height, int roundRadius) {
            this.width = width;
            this.height = height;
            this.roundRadius = roundRadius;
        }

        /**
         * The two-argument form leaves roundRadius at DEFAULT (-1).
         */
        public Options(int width, int height) {
            this(width, height, DEFAULT);
        }
    }
}
