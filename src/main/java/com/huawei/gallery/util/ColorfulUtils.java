package com.huawei.gallery.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Drawables tinted with the theme's accent colour.
 */
public final class ColorfulUtils {
    private ColorfulUtils() {
    }

    /**
     * The drawable in the accent colour. The id may name a drawable of the device theme; where the
     * device has no such drawable, a plain block of the accent colour stands in.
     */
    public static Drawable mappingColorfulDrawableForce(Context context, int resId) {
        int color = ImmersionUtils.getControlColor(context);
        Drawable drawable;
        try {
            drawable = context.getDrawable(resId).mutate();
        } catch (Resources.NotFoundException e) {
            return new ColorDrawable(color);
        }
        if (color != 0) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }
}
