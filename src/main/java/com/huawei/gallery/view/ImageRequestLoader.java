package com.huawei.gallery.view;

/**
 * interface for GalleryItem ImageRequest, which handles request.
 *
 * @param <T> ImageRequest
 */
public interface ImageRequestLoader<T extends GalleryImageRequest> {

    /**
     * do request handling by this method.
     *
     * @param task request task need to be handled.
     */
    void load(T task);

    /**
     * Load Callback.
     */
    interface Listener {
        /**
         * will be invoked when load successfully.
         */
        void onSuccess();

        /**
         * will be invoked when load failed.
         */
        void onFailure();
    }
}
