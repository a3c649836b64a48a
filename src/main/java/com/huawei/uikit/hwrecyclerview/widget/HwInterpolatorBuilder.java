/*
 * Builds cubic Bézier easing curves with PathInterpolatorCompat; each call returns a new
 * interpolator running from (0,0) to (1,1).
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public class HwInterpolatorBuilder {
    public static Interpolator createCubicBezierInterpolator() {
        return PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f);
    }

    /**
     * Control points (0.4,0) and (0.2,1) give a steep start and a long, gentle settle.
     */
    public static Interpolator createFastOutSlowInInterpolator() {
        return PathInterpolatorCompat.create(0.4f, 0.0f, 0.2f, 1.0f);
    }

    public static Interpolator createFastOutLinearInInterpolator() {
        return PathInterpolatorCompat.create(0.4f, 0.0f, 1.0f, 1.0f);
    }
}
