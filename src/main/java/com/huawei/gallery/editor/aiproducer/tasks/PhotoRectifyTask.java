/*
 * Straightens a document photo. It detects the border on the bitmap, converts it to pixel
 * coordinates for the bitmap's size, and trims to it. If no usable border comes back, it falls
 * back to the enhancement values in a DocumentAdjustResult through
 * ImageEnhanceTask.getEnhanceImage. With neither, the result is empty.
 */
package com.huawei.gallery.editor.aiproducer.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.editor.aiproducer.ProcessResult;
import com.huawei.gallery.feature.photorectify.PhotoRectifyPolicy;
import com.huawei.hiai.aiengine.mib.aiproducer.result.DocumentAdjustResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.IAIResult;

import java.util.Optional;

public class PhotoRectifyTask extends AipBaseTask {
    private static final String TAG = LogTags.getEditorTag("PhotoRectifyTask");

    @Override
    protected Optional<ProcessResult> doInBackground(TaskParam... params) {
        TaskParam taskParam = params[0];
        if (taskParam == null) {
            GalleryLog.e(TAG, "TaskParam is null");
            return Optional.empty();
        }
        Bitmap bitmap = taskParam.getInputBitmap();
        if (bitmap == null) {
            GalleryLog.e(TAG, "get bitmap failed");
            return Optional.empty();
        }
        mListener = taskParam.getAiProducerListener();
        if (mListener == null) {
            GalleryLog.e(TAG, "get listener failed");
            return Optional.empty();
        }
        Context context = taskParam.getContext();
        long startTime = System.currentTimeMillis();
        // The detected border comes back as an optional array of doubles, and getRealBorder turns
        // it into int coordinates for this bitmap's width and height.
        Optional<double[]> border = PhotoRectifyPolicy.getPhotoRectifyFeatureInstance()
                .detectBorder(context, bitmap);
        PhotoRectifyPolicy photoRectifyPolicy = PhotoRectifyPolicy.getPhotoRectifyFeatureInstance();
        int[] realBorder = photoRectifyPolicy.getRealBorder(border, bitmap.getWidth(),
                bitmap.getHeight());
        // A non-null border returns right after trimming, successful or not, so the timing log and
        // the enhancement fallback below run only when no border was found.
        if (realBorder != null) {
            Optional<Bitmap> outMap = PhotoRectifyPolicy.getPhotoRectifyFeatureInstance().trim(
                    context, bitmap, realBorder);
            if (outMap.isPresent()) {
                return Optional.of(new ProcessResult(outMap.get()));
            } else {
                return Optional.empty();
            }
        }

        long endTime = System.currentTimeMillis();
        GalleryLog.d(TAG, "detectBorder and trim cost " + (endTime - startTime));
        IAIResult result = taskParam.getResult();
        // Also false for a null result, which gives an empty result.
        if (result instanceof DocumentAdjustResult) {
            return Optional.of(new ProcessResult(ImageEnhanceTask.getEnhanceImage(bitmap,
                    ((DocumentAdjustResult) result).getImageEnhanceResult())));
        } else {
            return Optional.empty();
        }
    }
}
