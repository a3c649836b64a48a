/*
 * Holds one native tilt-correction routine that takes a bitmap and returns a float; it cannot be
 * instantiated.
 */
package com.huawei.gallery.editor.app;

import android.graphics.Bitmap;

public class RotateState {
    private RotateState() {
    }

    public static native float nativeTiltcorrection(Bitmap cBitmap);
}
