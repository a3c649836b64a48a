/*
 * Looks up a request in Fresco's bitmap memory cache only and keeps a bitmap made from the cached
 * one, which getResult exposes. load clears the request's producer sequence factory and local KV
 * key before fetching. On a miss or a null request, nothing is stored.
 */
package com.huawei.gallery.fresco;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.huawei.gallery.view.ImageRequestLoader;

import java.util.Optional;

public class MemCacheRequestLoader implements ImageRequestLoader<FrescoImageRequest> {
    /**
     * Not reset by load, so a miss leaves any bitmap from an earlier load in place.
     */
    private Bitmap mResult;

    public Optional<Bitmap> getResult() {
        return Optional.ofNullable(mResult);
    }

    public void load(FrescoImageRequest imageRequest) {
        if (imageRequest == null || imageRequest.request == null) {
            return;
        }
        // 不触发磁盘IO
        imageRequest.request.setProducerSequenceFactory(null);
        // A local key of 0 also makes KvReadProducer.isSupported skip its thumb-kind path.
        imageRequest.request.setLocalKvKey(0L);
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchImageFromBitmapCache(imageRequest.request, null);
        CloseableReference<CloseableImage> imageReference = null;
        try {
            imageReference = dataSource.getResult();
            if (imageReference == null) {
                return;
            }
            CloseableImage image = imageReference.get();
            if (image instanceof CloseableBitmap) {
                Bitmap underlyingBitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
                if (underlyingBitmap != null) {
                    mResult = Bitmap.createBitmap(underlyingBitmap);
                }
            }
        } finally {
            // Runs on every exit, including the early return on a cache miss, so the reference and
            // the data source are always released.
            CloseableReference.closeSafely(imageReference);
            dataSource.close();
        }
    }
}
