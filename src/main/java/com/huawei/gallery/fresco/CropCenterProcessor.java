/*
 * A Fresco postprocessor that cuts a centred region of a configured size out of the source bitmap.
 * It then runs the display engine's micro-thumbnail processing on that region in place. If the
 * source is smaller than the target in either dimension, the whole source is copied instead of
 * cropped.
 */
package com.huawei.gallery.fresco;

import android.graphics.Bitmap;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.LogTags;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class CropCenterProcessor extends BasePostprocessor {
    private static final String TAG = LogTags.getAppTag("CropCenterProcessor");
    /**
     * These fields hold the target crop size, which is applied only when the source is at least
     * this large in both dimensions.
     */
    private int mOutWidth = 0;
    private int mOutHeight = 0;
    private MediaItem mMediaItem;

    public CropCenterProcessor(int outWidth, int outHeight, MediaItem mediaItem) {
        mOutWidth = outWidth;
        mOutHeight = outHeight;
        mMediaItem = mediaItem;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        if (sourceBitmap == null || bitmapFactory == null) {
            return null;
        }

        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();

        int offsetX = 0;
        int offsetY = 0;

        int outWidth = sourceWidth;
        int outHeight = sourceHeight;

        // Example: a 400x300 source with a 200x200 target gives offsets 100 and 50 and a 200x200
        // crop, while a 150x300 source fails the width test and is copied at full size.
        if (sourceWidth >= mOutWidth && sourceHeight >= mOutHeight) {
            offsetX = (sourceWidth - mOutWidth) / 2;
            offsetY = (sourceHeight - mOutHeight) / 2;
            outWidth = mOutWidth;
            outHeight = mOutHeight;
        }

        CloseableReference<Bitmap> closeableBitmap = bitmapFactory.createBitmap(
                sourceBitmap, offsetX, offsetY, outWidth, outHeight);
        try {
            // The cropped bitmap is passed as both target and source, so the engine writes its
            // result back into the crop.
            Bitmap cropCenterBitmap = closeableBitmap.get();
            DisplayEngineProcessorUtils.processMicro(cropCenterBitmap, cropCenterBitmap, mMediaItem);
            // The reference is cloned for the caller before the finally block closes the local
            // one, which keeps the bitmap alive through the returned reference.
            return CloseableReference.cloneOrNull(closeableBitmap);
        } finally {
            CloseableReference.closeSafely(closeableBitmap);
        }
    }
}
