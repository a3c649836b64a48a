/*
 * Brightens a bitmap by running the HuaweiHdr native model on a fixed-size copy, then
 * post-processing the model output back to the source size. Context, bitmap and listener come from
 * the first TaskParam. A missing input, a failed library load, a nonzero model return code or a
 * null post-process output each yield an empty result.
 */
package com.huawei.gallery.editor.aiproducer.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.editor.aiproducer.ProcessResult;
import com.huawei.huaweihdr.HuaweiHdr;

import java.util.Optional;

public class BrightenTask extends AipBaseTask {
    private static final String TAG = LogTags.getEditorTag("BrightenTask");
    /**
     * The model input is always scaled to 1600x1200, whatever the source's aspect ratio.
     */
    private static final int HDRNET_WIDTH = 1600;
    private static final int HDRNET_HEIGHT = 1200;

    @Override
    protected Optional<ProcessResult> doInBackground(TaskParam... params) {
        long startTime = System.currentTimeMillis();

        Context context = params[0].getContext();
        if (context == null) {
            GalleryLog.e(TAG, "get context failed");
            return Optional.empty();
        }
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
        if (!HuaweiHdr.loadJNISo()) {
            GalleryLog.e(TAG, "loadJNISo failed");
            return Optional.empty();
        }

        // Model data is read from the app assets on every run, only after the native library has
        // loaded.
        HuaweiHdr.readDataFromFile(context.getAssets());
        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, HDRNET_WIDTH, HDRNET_HEIGHT, true);
        int[] in = HuaweiHdr.bitmapToInt(bmp, HDRNET_WIDTH, HDRNET_HEIGHT);
        // The pixel array is passed in and then handed to postProcess, so that call works on
        // whatever the model left in it; any nonzero return code is treated as failure.
        int ret = HuaweiHdr.runModel(in, HDRNET_WIDTH, HDRNET_HEIGHT);
        if (ret != 0) {
            GalleryLog.e(TAG, "runModel failed ret = " + ret);
            return Optional.empty();
        }
        // Passes the original bitmap's width and height, so a 4000x3000 source requests 4000x3000
        // output although the model ran at 1600x1200.
        Bitmap out = HuaweiHdr.postProcess(in, bitmap.getWidth(), bitmap.getHeight());
        long stopTime = System.currentTimeMillis();
        GalleryLog.d(TAG, "used time = " + (stopTime - startTime));

        if (out == null) {
            return Optional.empty();
        }
        return Optional.of(new ProcessResult(out));
    }
}
