/*
 * Holds the mutable state of one rotation gesture: the step angle, the total sweep angle, a scale,
 * a recovering flag and a canvas matrix. The matrix is returned by reference, so callers change it
 * in place instead of replacing it.
 */
package com.huawei.gallery.view.ui;

import android.graphics.Matrix;

public class RotateInfo {
    private float deltaAngle;
    private boolean isRecovering;
    private final Matrix mCanvasMatrix = new Matrix();
    private float scale;
    private float totalSweepAngle;

    public float getScale() {
        return this.scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isRecovering() {
        return this.isRecovering;
    }

    public void setRecovering(boolean recovering) {
        this.isRecovering = recovering;
    }

    public float getDeltaAngle() {
        return this.deltaAngle;
    }

    public void setDeltaAngle(float deltaAngle) {
        this.deltaAngle = deltaAngle;
    }

    public float getTotalSweepAngle() {
        return this.totalSweepAngle;
    }

    public void setTotalSweepAngle(float totalSweepAngle) {
        this.totalSweepAngle = totalSweepAngle;
    }

    public Matrix getCanvasMatrix() {
        return this.mCanvasMatrix;
    }

    /**
     * Resets everything except deltaAngle. The scale goes to 0, not 1, so it must be set again
     * before it is used.
     */
    public void reset() {
        this.isRecovering = false;
        this.totalSweepAngle = 0.0f;
        this.scale = 0.0f;
        this.mCanvasMatrix.reset();
    }

    @Override
    public String toString() {
        // The matrix is left out of this text.
        return "RotateInfo{isRecovering=" + this.isRecovering + ", totalSweepAngle=" + this.totalSweepAngle + ", scale=" + this.scale + ", deltaAngle=" + this.deltaAngle + "}";
    }
}
