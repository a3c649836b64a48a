/*
 * Stand-in for the HiAI vision kit's BoundingBox (com.huawei.hiai.vision.visionkit.common, the
 * maker's SDK): a box in image pixels.
 */

package com.huawei.hiai.vision.visionkit.common;

/**
 * A box given by its left, top, width and height.
 */
public class BoundingBox {
    private int left;

    private int top;

    private int width;

    private int height;

    public BoundingBox(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
