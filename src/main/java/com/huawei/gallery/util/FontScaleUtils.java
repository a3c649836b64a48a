/*
 * Reads the system font scale from the context's Configuration and compares it with a ladder of
 * fixed thresholds, to cap TextView sizes and enlarge search-bar views for large fonts. The adjust
 * and limit methods rescale a view's current pixel size so it looks as if a smaller scale were in
 * effect, and the boolean checks let callers pick layouts by scale band. No state is kept, and
 * every call reads fontScale afresh.
 */
package com.huawei.gallery.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.huawei.photos.R;

public class FontScaleUtils {
    /**
     * Thresholds run 1.0 < 1.45 < 1.75 < 2.0 < 3.2 and are all compared against
     * Configuration.fontScale, where 1.0 is the normal system size.
     */
    private static final float DEFAULT_FONTS_SCALE_SIZE = 1.0f;
    private static final int DEFAULT_MARGIN = 0;
    private static final float EXTRA_LARGE_FONTS_MAX_SCALE_SIZE = 3.2f;
    private static final float EXTRA_LARGE_FONTS_MID_SCALE_SIZE = 2.0f;
    public static final float EXTRA_LARGE_FONTS_MIN_SCALE_SIZE = 1.75f;
    public static final float EXTRA_LARGE_FONTS_SCALE_SIZE = 1.45f;

    private FontScaleUtils() {
    }

    /**
     * From fontScale 2.0 up, divides out the current scale and applies 1.75 instead, e.g. 40px at
     * 2.5 becomes 40 * 1.75 / 2.5 = 28px. Unit 0 is pixels, matching getTextSize. Each call starts
     * from the view's current size, so a repeat call shrinks it again.
     */
    public static void adjustFontSize(Context context, TextView tv) {
        if (context != null && tv != null) {
            if (!isScaleBelowPictureWithinLimit(context)) {
                tv.setTextSize(0, tv.getTextSize() * EXTRA_LARGE_FONTS_MIN_SCALE_SIZE / context.getResources().getConfiguration().fontScale);
            }
        }
    }

    /**
     * Acts only from fontScale 3.2 up and rescales to 2.0, e.g. 64px at 3.2 becomes 40px.
     */
    public static void limitFontSizeToMid(Context context, TextView tv) {
        if (context != null && tv != null) {
            if (!isScaleBelowExtraLargeLimit(context)) {
                // Auto-sizing is turned off first because TextView ignores setTextSize while
                // auto-size is enabled.
                tv.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                tv.setTextSize(0, tv.getTextSize() * EXTRA_LARGE_FONTS_MID_SCALE_SIZE / context.getResources().getConfiguration().fontScale);
            }
        }
    }

    /**
     * From fontScale 1.75 up, rescales to 1.45, e.g. 35px at 1.75 becomes 29px.
     */
    public static void adjustFontSizeMin(Context context, TextView tv) {
        if (context != null && tv != null) {
            if (!isScaleBelowLimit(context)) {
                tv.setTextSize(0, tv.getTextSize() * EXTRA_LARGE_FONTS_SCALE_SIZE / context.getResources().getConfiguration().fontScale);
            }
        }
    }

    /**
     * Runs at any scale and rescales to 1.0, e.g. 30px at 1.5 becomes 20px; below 1.0 it enlarges
     * the text.
     */
    public static void adjustFontSizeDefault(Context context, TextView tv) {
        if (context != null && tv != null) {
            tv.setTextSize(0, tv.getTextSize() * DEFAULT_FONTS_SCALE_SIZE / context.getResources().getConfiguration().fontScale);
        }
    }

    /**
     * The Exceed and Hit checks use strict greater-than, so a scale exactly at a threshold does
     * not count, and a null context gives false.
     */
    public static boolean isScaleExceedLimitDefault(Context context) {
        if (context == null) {
            return false;
        }
        if (context.getResources().getConfiguration().fontScale > DEFAULT_FONTS_SCALE_SIZE) {
            return true;
        }
        return false;
    }

    public static boolean isScaleExceedLimit(Context context) {
        if (context == null) {
            return false;
        }
        if (context.getResources().getConfiguration().fontScale > EXTRA_LARGE_FONTS_MIN_SCALE_SIZE) {
            return true;
        }
        return false;
    }

    public static boolean isScaleExceedMaxLimit(Context context) {
        if (context == null) {
            return false;
        }
        if (context.getResources().getConfiguration().fontScale > EXTRA_LARGE_FONTS_MID_SCALE_SIZE) {
            return true;
        }
        return false;
    }

    /**
     * Here a null context counts as below the limit (true); exactly 1.75 gives false.
     */
    public static boolean isScaleBelowLimit(Context context) {
        if (context == null) {
            return true;
        }
        if (context.getResources().getConfiguration().fontScale < EXTRA_LARGE_FONTS_MIN_SCALE_SIZE) {
            return true;
        }
        return false;
    }

    public static boolean isScaleHitLimit(Context context) {
        if (context == null) {
            return false;
        }
        if (context.getResources().getConfiguration().fontScale > EXTRA_LARGE_FONTS_SCALE_SIZE) {
            return true;
        }
        return false;
    }

    private static boolean isScaleBelowPictureWithinLimit(Context context) {
        if (context == null) {
            return false;
        }
        if (context.getResources().getConfiguration().fontScale < EXTRA_LARGE_FONTS_MID_SCALE_SIZE) {
            return true;
        }
        return false;
    }

    private static boolean isScaleBelowExtraLargeLimit(Context context) {
        if (context == null) {
            return false;
        }
        if (context.getResources().getConfiguration().fontScale < EXTRA_LARGE_FONTS_MAX_SCALE_SIZE) {
            return true;
        }
        return false;
    }

    /**
     * At fontScale 1.75 or more, caps the query text (which only changes from 3.2 up) and sets the
     * bar and plate heights to the big-font dimensions. A missing search_src_text view reaches
     * limitFontSizeToMid as null, which it ignores.
     */
    public static void setSearchViewTextSize(Context context, View resultView) {
        if (resultView != null && context != null) {
            if (!isScaleBelowLimit(context)) {
                TextView oriText = (TextView) resultView.findViewById(R.id.search_src_text);
                limitFontSizeToMid(context, oriText);
                View searchBar = resultView.findViewById(R.id.hwsearchview_search_bar);
                if (searchBar != null) {
                    searchBar.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.action_bar_height_bigfont);
                }
                View searchPlate = resultView.findViewById(R.id.search_plate);
                if (searchPlate != null) {
                    searchPlate.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.search_height_bigFont_64dp);
                }
            }
        }
    }

    /**
     * Scales above 1.75 map to 2.0, so 1.8 is raised and 3.0 lowered to 2.0; 1.75 and below pass
     * through, and a null context gives 1.0.
     */
    public static float getFontScaleForEditor(Context context) {
        if (context == null) {
            return DEFAULT_FONTS_SCALE_SIZE;
        }
        if (isScaleExceedLimit(context)) {
            return EXTRA_LARGE_FONTS_MID_SCALE_SIZE;
        }
        return context.getResources().getConfiguration().fontScale;
    }

    /**
     * Sets an absolute size from a dimension resource, ignoring the current size; a 20px dimension
     * with fontScale 1.5 gives 30px.
     */
    public static void setImgTextFontSize(Context context, TextView view, int dimensionId, float fontScale) {
        if (context != null && view != null) {
            view.setTextSize(0, ((float) context.getResources().getDimensionPixelSize(dimensionId)) * fontScale);
        }
    }

    /**
     * True on a move between the normal band (below 1.75) and the large band (above 1.45): last
     * 1.3 to current 2.0 is true, 2.0 to 1.0 is true, 1.0 to 1.2 is false. The bands overlap, so
     * 1.5 to 1.6 is also true.
     */
    public static boolean isActionBarHeightChange(Context context, float lastFontScale) {
        if (context == null) {
            return false;
        }
        float currentFontScale = context.getResources().getConfiguration().fontScale;
        if (currentFontScale > EXTRA_LARGE_FONTS_SCALE_SIZE && lastFontScale < EXTRA_LARGE_FONTS_MIN_SCALE_SIZE) {
            return true;
        }
        if (currentFontScale < EXTRA_LARGE_FONTS_MIN_SCALE_SIZE && lastFontScale > EXTRA_LARGE_FONTS_SCALE_SIZE) {
            return true;
        }
        return false;
    }
}
