package com.android.gallery3d.util.wrapper;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * The colours of the current widget theme.
 */
public class HwWidgetFactoryWrapperUtils {
    /**
     * The theme's primary colour (0 when the theme has none).
     */
    public int getPrimaryColor(Context context) {
        if (context == null) {
            return 0;
        }
        TypedArray array = context.obtainStyledAttributes(new int[] {android.R.attr.colorPrimary});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }
}
