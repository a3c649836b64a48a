package com.huawei.gallery.animation;

import android.view.animation.PathInterpolator;

/**
 * Easing along a cubic Bezier curve from (0,0) to (1,1) with the control points (x1, y1) and
 * (x2, y2). Without arguments it is the symmetric ease-in-out (0.33, 0) (0.67, 1).
 */
public class CubicBezierInterpolator extends PathInterpolator {
    public CubicBezierInterpolator() {
        this(0.33f, 0f, 0.67f, 1f);
    }

    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        super(x1, y1, x2, y2);
    }
}
