/*
 * Stand-in for the HiAI vision kit's ImageResult (com.huawei.hiai.vision.visionkit.image, the
 * maker's SDK): an image a detector answers with (a mask, a parsed face), and its result code.
 */

package com.huawei.hiai.vision.visionkit.image;

import android.graphics.Bitmap;

/**
 * The output image of a detection, as a bitmap or bytes, and its result code.
 */
public class ImageResult {
    private Bitmap bitmap;

    private byte[] byteArray;

    private int resultCode;

    public ImageResult() {
    }

    public ImageResult(Bitmap bitmap, int resultCode) {
        this.bitmap = bitmap;
        this.resultCode = resultCode;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /** Takes over the other result's image and code. */
    public void setImageResult(ImageResult other) {
        if (other == null) {
            return;
        }
        bitmap = other.bitmap;
        byteArray = other.byteArray;
        resultCode = other.resultCode;
    }
}
