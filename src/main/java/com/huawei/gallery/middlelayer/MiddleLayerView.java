/*
 * Declares the contract for a layer view that attaches to a parent ViewGroup, holds a bitmap and
 * draws it through a render matrix.
 */
package com.huawei.gallery.middlelayer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

public interface MiddleLayerView {

    void attachToTarget(ViewGroup viewGroup);

    void detachFromTarget(ViewGroup viewGroup);

    View get();

    Bitmap getBitmap();

    boolean isAttached();

    void setBitmap(Bitmap bitmap);

    void setRenderMatrix(Matrix matrix);

}
