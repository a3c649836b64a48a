/*
 * Applies AI-estimated contrast, brightness and saturation to a bitmap through the editor's
 * contrast, exposure and vibrance filters. doInBackground checks the bitmap, the listener and that
 * the TaskParam result is an ImageEnhanceResult, then wraps the output of getEnhanceImage.
 * PhotoRectifyTask also calls getEnhanceImage for its fallback path.
 */
package com.huawei.gallery.editor.aiproducer.tasks;

import android.graphics.Bitmap;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.editor.aiproducer.ProcessResult;
import com.huawei.gallery.editor.filters.ImageFilterContrast;
import com.huawei.gallery.editor.filters.ImageFilterExposure;
import com.huawei.gallery.editor.filters.ImageFilterVibrance;
import com.huawei.hiai.aiengine.mib.aiproducer.result.IAIResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.ImageEnhanceResult;

import java.util.Optional;

public class ImageEnhanceTask extends AipBaseTask {
    private static final String TAG = LogTags.getEditorTag("ImageEnhanceTask");

    @Override
    protected Optional<ProcessResult> doInBackground(TaskParam... params) {
        Bitmap bitmap = params[0].getInputBitmap();
        if (bitmap == null) {
            GalleryLog.e(TAG, "get bitmap failed");
            return Optional.empty();
        }
        mListener = params[0].getAiProducerListener();
        if (mListener == null) {
            GalleryLog.e(TAG, "get listener failed");
            return Optional.empty();
        }

        IAIResult result = params[0].getResult();
        // Also rejects a null result, since instanceof is false for null.
        if (!(result instanceof ImageEnhanceResult)) {
            GalleryLog.e(TAG, "get result failed");
            return Optional.empty();
        }
        return Optional.of(new ProcessResult(
                getEnhanceImage(bitmap, (ImageEnhanceResult) result)));
    }

    /**
     * The three filters are given the passed bitmap in a fixed order (contrast, exposure,
     * vibrance), and that same bitmap object is returned.
     */
    static Bitmap getEnhanceImage(Bitmap bitmap, ImageEnhanceResult enhanceResult) {
        long startTime = System.currentTimeMillis();
        float contrast = enhanceResult.getContrast();
        ImageFilterContrast filterContrast = new ImageFilterContrast();
        filterContrast.directApply(bitmap, contrast);
        float brightness = enhanceResult.getBrightness();
        ImageFilterExposure filterExposure = new ImageFilterExposure();
        // The exposure filter takes an int, so brightness is truncated toward zero: 12.7 becomes
        // 12 and -3.9 becomes -3.
        filterExposure.directApply(bitmap, (int) brightness);
        float saturation = enhanceResult.getSaturation();
        ImageFilterVibrance filterVibrance = new ImageFilterVibrance();
        filterVibrance.directApply(bitmap, saturation);
        long stopTime = System.currentTimeMillis();
        GalleryLog.d(TAG, "used time = " + (stopTime - startTime));
        return bitmap;
    }
}
