/*
 * Changes the exposure of a bitmap in place through a native routine, using the value from the
 * current basic representation. apply returns the same bitmap object it was given, or null for
 * null input. directApply takes an explicit value and performs no null checks.
 */
package com.huawei.gallery.editor.filters;

import android.graphics.Bitmap;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 * Exposure filter.
 *
 */
public class ImageFilterExposure extends SimpleImageFilter {
    private static final String TAG = LogTags.getEditorTag(ImageFilterExposure.class
            .getSimpleName());
    private static final String SERIALIZATION_NAME = "EXPOSURE";

    public ImageFilterExposure() {
        mName = "Exposure";
    }

    @Override
    public FilterRepresentation getDefaultRepresentation() {
        FilterBasicRepresentation representation = new FilterBasicRepresentation(mName, -100, 0, 100);
        representation.setSerializationName(SERIALIZATION_NAME);
        representation.setFilterClass(ImageFilterExposure.class);
        representation.setTextId(-2079653797);
        representation.setOverlayId(-2079915839);
        representation.setOverlayPressedId(-2079915839);
        representation.setFilterType(8);
        return representation;
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        if (bitmap == null) {
            GalleryLog.d(TAG, "ImageFilterExposure bitmap is null");
            return null;
        }
        // Without parameters, the bitmap comes back unmodified.
        if (getParameters() == null) {
            return bitmap;
        }
        // The native call writes into the given bitmap, so the returned object is the input
        // itself.
        nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), getParameters().getValue());
        return bitmap;
    }

    protected native void nativeApplyFilter(Bitmap bitmap, int width, int height, int brightness);

    /**
     * Skips both the null-bitmap and parameter checks, so callers must pass a non-null bitmap.
     */
    public Bitmap directApply(Bitmap bitmap, int value) {
        nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), value);
        return bitmap;
    }
}
