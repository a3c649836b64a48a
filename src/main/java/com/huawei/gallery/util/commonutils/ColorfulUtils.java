package com.huawei.gallery.util.commonutils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.gallery.util.ImmersionUtils;

/**
 * Gives text controls the theme's accent (colourful) colour, and finds drawables of the device
 * theme package by name.
 */
public final class ColorfulUtils {
    private static final int HIGHLIGHT_ALPHA = 0x66;

    private ColorfulUtils() {
    }

    /**
     * Colours the edit line and the selection of the field with the accent colour.
     */
    public static void decorateColorfulForEditText(Context context, EditText editText) {
        int color = ImmersionUtils.getControlColor(context);
        if (editText == null || color == 0) {
            return;
        }
        editText.setBackgroundTintList(ColorStateList.valueOf(color));
        editText.setHighlightColor(Color.argb(HIGHLIGHT_ALPHA, Color.red(color), Color.green(color),
                Color.blue(color)));
    }

    public static void decorateColorfulForTextView(Context context, TextView textView) {
        int color = ImmersionUtils.getControlColor(context);
        if (textView != null && color != 0) {
            textView.setTextColor(color);
        }
    }

    /**
     * Id of the named drawable of the device theme package (androidhwext), or 0 when the device
     * has none.
     */
    public static int getHwExtDrawable(Resources resources, String name) {
        if (resources == null || name == null) {
            return 0;
        }
        return resources.getIdentifier("androidhwext:drawable/" + name, null, null);
    }
}
