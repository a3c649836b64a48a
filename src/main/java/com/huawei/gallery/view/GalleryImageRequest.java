package com.huawei.gallery.view;

import com.android.gallery3d.data.MediaItem;

/**
 * ImageRequest which contains request parameters.
 *
 */
public class GalleryImageRequest {

    /**
     * use default width and height
     */
    protected static final int DEFAULT = -1;

    /**
     *
     * <P>The Builder of {@link GalleryImageRequest}
     */
    public static abstract class Builder<R extends GalleryImageRequest, O extends Options> {

        /**
         * a MediaItem which image will load
         */
        public MediaItem item;

        /**
         * the options of ImageRequest exclude {@code item}
         */
        public O options;

        /**
         * Subclasses fill item and options before build is called.
         */
        public abstract R build();
    }

    /**
     * <P>Options of ImageRequest
     */
    public static class Options {
        /**
         * thumbnail width
         */
        public int width = DEFAULT;

        /**
         * thumbnail height
         */
        public int height = DEFAULT;

        /**
         * image radius of four corners
         */
        public int roundRadius = DEFAULT;
    }
}
