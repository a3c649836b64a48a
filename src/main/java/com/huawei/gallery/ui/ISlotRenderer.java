/*
 * Gets slot size changes and a call to prepare before drawing.
 */
package com.huawei.gallery.ui;

public interface ISlotRenderer {
    void onSlotSizeChanged(int width, int height);

    void prepareDrawing();
}
