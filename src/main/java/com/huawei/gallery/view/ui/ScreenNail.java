package com.huawei.gallery.view.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Interface for displaying an abstract image-like object.
 */
public interface ScreenNail {

    /**
     * Draws the ScreenNail onto the given Canvas object.
     *
     * @param canvas which ScreenNail draws itself onto.
     * @param x The x-coordinate of the top-left corner where the ScreenNail should draw itself
     *        onto.
     * @param y The y-coordinate of the top-left corner where the ScreenNail should draw itself
     *        onto.
     * @param width The width this ScreenNail should draw itself onto.
     * @param height The height this ScreenNail should draw itself onto.
     */
    void draw(Canvas canvas, int x, int y, int width, int height);

    /**
     * Draws the ScreenNail onto the given Canvas object.
     *
     * @param canvas which ScreenNail draws itself onto.
     * @param source source rectangle.
     * @param dest destination rectangle.
     */
    void draw(Canvas canvas, Rect source, RectF dest);

    /**
     * Draws the ScreenNail onto the given Canvas object.
     *
     * @param canvas which ScreenNail draws itself onto.
     * @param src source rectangle.
     * @param dest destination rectangle.
     * @param rotation the rotated angle.
     */
    default void draw(Canvas canvas, int[] src, int[] dest, int rotation) {}

    /**
     * Returns a Bitmap object drawing this ScreenNail object.
     */
    Bitmap getBitmap();

    /**
     * Returns the width of this ScreenNail.
     */
    int getWidth();

    /**
     * Returns the height of this ScreenNail.
     */
    int getHeight();

    /**
     * Recycles this object.
     */
    void recycle();

}
