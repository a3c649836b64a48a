/*
 * Builds Fresco cache keys so that, except for distributed-share uris, the encoded and bitmap
 * caches use one key: the normalized source uri plus the resize, rotation and decode options.
 * Distributed-share uris keep Fresco's default keys.
 */
package com.huawei.gallery.fresco;

import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryUtils;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.BitmapMemoryCacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * GalleryDefaultCacheKeyFactory extends DefaultCacheKeyFactory from fresco.
 * Modified the method of generating key according to Gallery current situation.
 *
 */
public class GalleryDefaultCacheKeyFactory extends DefaultCacheKeyFactory {
    public static final String IGNORE_RESIZE_OPTION = "IgnoreResizeOption";

    @Override
    public CacheKey getEncodedCacheKey(ImageRequest imageRequest, Uri sourceUri, Object callerContext) {
        if (GalleryUtils.isDistributeUri(sourceUri)) {
            return super.getEncodedCacheKey(imageRequest, sourceUri, callerContext);
        } else {
            // Non-distributed requests reuse the bitmap key for the encoded cache, so both caches
            // share one key per uri and size.
            return getBitmapCacheKey(imageRequest, callerContext);
        }
    }

    @Override
    public CacheKey getBitmapCacheKey(ImageRequest request, Object callerContext) {
        if (GalleryUtils.isDistributeUri(request.getSourceUri())) {
            return super.getBitmapCacheKey(request, callerContext);
        }

        Uri sourceUri = request.getSourceUri();
        // When the uri sets IgnoreResizeOption to true, requests of any size for that uri map to
        // one key; false is passed as the default.
        ResizeOptions resizeOptions = Utils.getSafeBooleanUriParameter(sourceUri, IGNORE_RESIZE_OPTION, false)
                ? null : request.getResizeOptions();
        return new BitmapMemoryCacheKey(
                getCacheKeySourceUri(sourceUri).toString(),
                resizeOptions,
                request.getRotationOptions(),
                request.getImageDecodeOptions(),
                null,
                null,
                callerContext);
    }
}
