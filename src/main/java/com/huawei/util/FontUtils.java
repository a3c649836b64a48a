package com.huawei.util;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * light font helpers
 *
 */
public class FontUtils {
    private static final String ROBOTO_LIGHT = "Roboto-Light.ttf";
    private static final String HARMONY_OS_LIGHT = "HarmonyOS-Light.ttf";
    private static final int WEIGHT_LIGHT = 300;
    private static final int HARMONY_OS_FONT_TYPE = 0;

    private FontUtils() {
    }

    /**
     * set TextView Font Type.
     *
     * @param view this is TextView
     */
    public static void setFontType(TextView view) {
        if (view == null) {
            return;
        }

        int fontType = SystemPropertiesManager.getInstance().getSystemFontType();
        // A font type of 0 selects the HarmonyOS light file. Any other value uses Roboto light.
        String lightFontFamily = fontType == HARMONY_OS_FONT_TYPE ? HARMONY_OS_LIGHT : ROBOTO_LIGHT;
        final Typeface typeface;
        typeface = Typeface.create(lightFontFamily, Typeface.NORMAL);
        view.setTypeface(typeface);
    }

    /**
     * get light font weight typeface.
     *
     * @return light font weight typeface.
     */
    public static Typeface getLightFont() {
        // Weight 300 is the light weight. This Typeface.create overload requires API level 28.
        return Typeface.create(Typeface.SANS_SERIF, WEIGHT_LIGHT, false);
    }
}
