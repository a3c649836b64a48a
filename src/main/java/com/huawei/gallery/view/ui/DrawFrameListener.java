/*
 * Callback that reports whether to intercept tile image rendering and receives a Canvas to draw
 * on.
 */
package com.huawei.gallery.view.ui;

import android.graphics.Canvas;

public interface DrawFrameListener {
    public boolean interceptTileImageRender();

    public void onDrawFrame(Canvas canvas);
}
