/*
 * Straightens a photo by its horizon tilt. The angle comes from the task's HorizonAdjustResult, or
 * from the native tilt correction when that angle is near zero. The bitmap is rotated about its
 * centre and cropped to the largest centred rectangle with the original aspect ratio. A missing
 * bitmap or listener, or a near-zero final angle, gives an empty Optional.
 */
package com.huawei.gallery.editor.aiproducer.tasks;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.editor.aiproducer.ProcessResult;
import com.huawei.gallery.editor.app.RotateState;
import com.huawei.hiai.aiengine.mib.aiproducer.result.HorizonAdjustResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.IAIResult;

import java.util.Optional;

public class TiltRotationTask extends AipBaseTask {
    /**
     * Angles with a magnitude below this count as zero.
     */
    private static final float FLOAT_MIN = 1e-7f;
    private static final double DEG2REG = Math.PI / 180.0;
    private static final String TAG = LogTags.getEditorTag("TiltRotationTask");
    private static final int TWO = 2;

    @Override
    protected Optional<ProcessResult> doInBackground(TaskParam... params) {
        long startTime = System.currentTimeMillis();
        Bitmap originBitmap = params[0].getInputBitmap();
        if (originBitmap == null) {
            GalleryLog.e(TAG, "get bitmap failed");
            return Optional.empty();
        }
        mListener = params[0].getAiProducerListener();
        if (mListener == null) {
            GalleryLog.e(TAG, "get listener failed");
            return Optional.empty();
        }
        float angle = getAngle(params[0]);
        float absAngle = Math.abs(angle);
        GalleryLog.d(TAG, "angle: " + angle + " absAngle: " + absAngle);
        if (absAngle < FLOAT_MIN) {
            GalleryLog.e(TAG, "no need to rotate");
            return Optional.empty();
        }

        int w = originBitmap.getWidth();
        int h = originBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, w / TWO, h / TWO);
        // The rotated bitmap is enlarged to hold the turned corners, so its centre, not the
        // source's, anchors the crop.
        Bitmap rotateBitmap = Bitmap.createBitmap(originBitmap, 0, 0, w, h, matrix, true);
        int cropX = rotateBitmap.getWidth() / TWO;
        int cropY = rotateBitmap.getHeight() / TWO;

        // Scale of the largest centered rect with the original aspect ratio that fits inside the rotated image
        float scale;
        // For example, w=400, h=300 and 10 degrees give a radian of about 36.87 degrees and a
        // scale of 0.6/0.7298, about 0.822, so the crop is 329x247. The portrait branch uses
        // sin(PI - x), which equals sin(x).
        if (w >= h) {
            double radian = (float) Math.atan((float) h / w);
            scale = (float) (Math.sin(radian) / Math.sin((absAngle * DEG2REG) + radian));
        } else {
            double radian = (float) Math.atan((float) w / h);
            scale = (float) (Math.sin(radian) / Math.sin(Math.PI - (absAngle * DEG2REG) - radian));
        }
        int width = Math.round(w * scale);
        int height = Math.round(h * scale);
        Bitmap cropBitmap = Bitmap.createBitmap(rotateBitmap, cropX - (width / TWO), cropY - (height / TWO), width, height);

        // Writes back the angle actually applied, which may be the native estimate rather than the
        // AI value.
        setAngle(params[0], angle);

        long endTime = System.currentTimeMillis();
        GalleryLog.d(TAG, "used time = " + (endTime - startTime));
        return Optional.of(new ProcessResult(cropBitmap));
    }

    /**
     * Falls back to native estimation whenever the result is absent, of another type, or reports
     * near zero.
     */
    private float getAngle(TaskParam param) {
        IAIResult aiResult = param.getResult();
        float angle = aiResult instanceof HorizonAdjustResult
                ? (float) ((HorizonAdjustResult) aiResult).getAngle() : 0.0f;
        if (Math.abs(angle) < FLOAT_MIN) {
            angle = RotateState.nativeTiltcorrection(param.getInputBitmap());
        }
        return  angle;
    }

    /**
     * Does nothing unless the result is a HorizonAdjustResult.
     */
    private void setAngle(TaskParam param, float angle) {
        IAIResult aiResult = param.getResult();
        if (aiResult instanceof HorizonAdjustResult) {
            ((HorizonAdjustResult) aiResult).setAngle(angle);
        }
    }
}
