/*
 * Removes haze from a bitmap with the editor's mist filter, after checking that the first
 * TaskParam has a bitmap and a listener. The filter is given the input bitmap itself, and that
 * same object is wrapped in the result.
 */
package com.huawei.gallery.editor.aiproducer.tasks;

import android.graphics.Bitmap;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.editor.aiproducer.ProcessResult;
import com.huawei.gallery.editor.filters.fx.ImageFilterHuaweiMistFx;

import java.util.Optional;

public class RemoveMistTask extends AipBaseTask {
    private static final String TAG = LogTags.getEditorTag("RemoveMistTask");

    @Override
    protected Optional<ProcessResult> doInBackground(TaskParam... params) {
        long startTime = System.currentTimeMillis();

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

        ImageFilterHuaweiMistFx filter = new ImageFilterHuaweiMistFx();
        // No value from the filter is used; the result is the bitmap that was passed to it.
        filter.directApply(bitmap);

        long stopTime = System.currentTimeMillis();
        GalleryLog.d(TAG, "used time = " + (stopTime - startTime));
        return Optional.of(new ProcessResult(bitmap));
    }
}
