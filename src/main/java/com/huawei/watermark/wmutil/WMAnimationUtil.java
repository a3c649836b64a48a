package com.huawei.watermark.wmutil;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Animation helpers of the watermark module.
 */
public final class WMAnimationUtil {
    private WMAnimationUtil() {
    }

    /**
     * The interpolator resource, or a linear one when it can not be loaded.
     */
    public static Interpolator getInterpolator(Context context, int resId) {
        try {
            return AnimationUtils.loadInterpolator(context, resId);
        } catch (Resources.NotFoundException e) {
            return new LinearInterpolator();
        }
    }
}
