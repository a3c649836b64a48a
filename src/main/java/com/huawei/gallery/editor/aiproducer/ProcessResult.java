/*
 * Pairs a result bitmap with an integer result code; the one-argument constructor sets the code to
 * 0.
 */
package com.huawei.gallery.editor.aiproducer;

import android.graphics.Bitmap;

public class ProcessResult {
    private Bitmap mBitmap;
    private int mResultCode;

    public ProcessResult(Bitmap bitmap) {
        mBitmap = bitmap;
        mResultCode = 0;
    }

    public ProcessResult(Bitmap bitmap, int code) {
        mBitmap = bitmap;
        mResultCode = code;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getResultCode() {
        return mResultCode;
    }
}
