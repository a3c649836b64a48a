package com.huawei.himovie.fastpreviewframe.abilityutils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * Get resources
 *
 */
public final class ResUtils {
    /**
     * Rounding
     **/
    private static final float ROUNDING = 0.5f;

    private static final String TAG = "ResUtils";

    private ResUtils() {
    }

    /**
     * Get the resources resource through the application context
     *
     * @return Resources
     */
    @Deprecated
    public static Resources getResources() {
        // Dereferences the application context without a check. isDirectionLTR(),
        // getDisplayMetrics(), getConfiguration() and getDimensionPixelOffset(int) build on this.
        return AppContext.getContext().getResources();
    }

    /**
     * Get the resources resource through context
     *
     * @param context The context
     * @return Resources
     */
    public static Resources getResources(Context context) {
        // Falls back to the application context's resources when context is null or yields no
        // Resources. On that path, values come from the application context, not the caller's, and
        // the fallback result is returned unchecked.
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                return resources;
            }
        }
        return AppContext.getContext().getResources();
    }

    /**
     * Get the string
     *
     * @param id resId
     * @return String
     */
    @Deprecated
    public static String getString(int id) {
        try {
            // The application context is checked before use. Without the check the next call would
            // throw NullPointerException, which the catch does not cover.
            if (AppContext.getContext() == null) {
                return null;
            }
            return AppContext.getContext().getString(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return null;
    }

    /**
     * Get the string
     *
     * @param id resId
     * @param formatArgs String format arguments
     * @return String
     */
    @Deprecated
    public static String getString(int id, Object... formatArgs) {
        // A call with only an id binds to getString(int), not this varargs overload.
        try {
            if (AppContext.getContext() == null) {
                return null;
            }
            return AppContext.getContext().getString(id, formatArgs);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return null;
    }

    /**
     * Get the string
     *
     * @param context The context
     * @param id resId
     * @return String
     */
    public static String getString(Context context, int id) {
        // A null context yields null before any lookup. A missing id is logged and also yields
        // null.
        if (context == null) {
            return null;
        }
        try {
            return context.getString(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return null;
    }

    /**
     * Get the string
     *
     * @param context The context
     * @param id resId
     * @param formatArgs String format arguments
     * @return String
     */
    public static String getString(Context context, int id, Object... formatArgs) {
        if (context == null) {
            return null;
        }
        try {
            return context.getString(id, formatArgs);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return null;
    }

    /**
     * Get String from quantity
     *
     * @param id resId
     * @param quantity quantity
     * @param formatArgs the format arguments
     * @return String
     */
    @Deprecated
    public static String getQuantityString(int id, int quantity, Object... formatArgs) {
        try {
            if (AppContext.getContext() == null) {
                return null;
            }
            // As in the context overload, quantity picks the plural form and formatArgs fill the
            // text.
            return AppContext.getContext().getResources().getQuantityString(id, quantity, formatArgs);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return null;
    }

    /**
     * Get String from quantity
     *
     * @param context The context
     * @param id resId
     * @param quantity quantity
     * @param formatArgs the format arguments
     * @return String
     */
    public static String getQuantityString(Context context, int id, int quantity, Object... formatArgs) {
        try {
            // quantity only selects the plural form for the current locale. To show the number in
            // the text, pass it in formatArgs as well.
            return getResources(context).getQuantityString(id, quantity, formatArgs);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return null;
    }

    /**
     * Get the dimensionPixelSize
     *
     * @param id resId
     * @return int
     */
    @Deprecated
    public static int getDimensionPixelSize(int id) {
        try {
            if (AppContext.getContext() == null) {
                return 0;
            }
            return AppContext.getContext().getResources().getDimensionPixelSize(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return 0;
    }

    /**
     * Get the dimensionPixelSize
     *
     * @param context The context
     * @param id resId
     * @return int
     */
    public static int getDimensionPixelSize(Context context, int id) {
        try {
            // Rounds to whole pixels and turns any non-zero size into at least 1 px. A missing id
            // yields 0, the same as a real zero size.
            return getResources(context).getDimensionPixelSize(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return 0;
    }

    /**
     * Get the identifier
     *
     * @param name the name
     * @param defType the def type
     * @param defPackage the default package
     * @return int
     */
    @Deprecated
    public static int getIdentifier(String name, String defType, String defPackage) {
        try {
            if (AppContext.getContext() == null) {
                return 0;
            }
            // 0 means not found here too, whether or not the catch runs.
            return AppContext.getContext().getResources().getIdentifier(name, defType, defPackage);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return 0;
    }

    /**
     * Get the identifier
     *
     * @param context The context
     * @param name the name
     * @param defType the def type
     * @param defPackage the default package
     * @return int
     */
    public static int getIdentifier(Context context, String name, String defType, String defPackage) {
        try {
            // getIdentifier returns 0 when no resource matches, without throwing, so 0 means not
            // found either way.
            return getResources(context).getIdentifier(name, defType, defPackage);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return 0;
    }

    /**
     * Get the dimension
     *
     * @param context The context
     * @param id resId
     * @return float
     */
    public static float getDimension(Context context, int id) {
        try {
            // Unrounded pixel value. 0 on failure, the same as a real zero dimension.
            return getResources(context).getDimension(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return 0;
    }

    /**
     * Get the dimension
     *
     * @param id resId
     * @return float
     */
    @Deprecated
    public static float getDimension(int id) {
        try {
            if (AppContext.getContext() == null) {
                return 0f;
            }
            return AppContext.getContext().getResources().getDimension(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return 0;
    }

    /**
     * Get the float value
     *
     * @param context The context
     * @param id resId
     * @return float
     */
    public static float getFloat(Context context, int id) {
        try {
            TypedValue outValue = new TypedValue();
            // Passing true resolves references to the final value. getFloat reads the raw data as
            // float bits, so the result is meaningful only for float-typed resources.
            getResources(context).getValue(id, outValue, true);
            return outValue.getFloat();
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return 0;
    }

    /**
     * Get the float value
     *
     * @param id resId
     * @return float
     */
    @Deprecated
    public static float getFloat(int id) {
        try {
            if (AppContext.getContext() == null) {
                return 0f;
            }
            TypedValue outValue = new TypedValue();

            AppContext.getContext().getResources().getValue(id, outValue, true);
            return outValue.getFloat();
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return 0;
    }

    /**
     * Get the color
     *
     * @param id resId
     * @return int
     */
    @Deprecated
    public static int getColor(int id) {
        try {
            if (AppContext.getContext() == null) {
                return 0;
            }
            // Resolved without a theme.
            return AppContext.getContext().getResources().getColor(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return 0;
    }

    /**
     * Get the color
     *
     * @param context The context
     * @param id resId
     * @return int
     */
    public static int getColor(Context context, int id) {
        try {
            // Resolved without a theme. 0 on failure, which is also fully transparent black.
            return getResources(context).getColor(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return 0;
    }

    /**
     * Get the int
     *
     * @param id resId
     * @return int
     */
    @Deprecated
    public static int getInt(int id) {
        try {
            if (AppContext.getContext() == null) {
                return 0;
            }
            return AppContext.getContext().getResources().getInteger(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return 0;
    }

    /**
     * Get the int
     *
     * @param context The context
     * @param id resId
     * @return int
     */
    public static int getInt(Context context, int id) {
        try {
            return getResources(context).getInteger(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return 0;
    }

    /**
     * Get the Drawable for a resId
     *
     * @param id resId
     * @return Drawable
     */
    @Deprecated
    public static Drawable getDrawable(int id) {
        try {
            if (AppContext.getContext() == null) {
                return null;
            }
            // Loaded without a theme.
            return AppContext.getContext().getResources().getDrawable(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return null;
    }

    /**
     * Get the stringArray
     *
     * @param id resId
     * @return String[]
     */
    @Deprecated
    public static String[] getStringArray(int id) {
        try {
            if (AppContext.getContext() == null) {
                // Failure yields an empty array, not null, so callers can iterate without a null
                // check.
                return new String[0];
            }
            return AppContext.getContext().getResources().getStringArray(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return new String[0];
    }

    /**
     * Get the integerArray
     *
     * @param id resId
     * @return int[]
     */
    @Deprecated
    public static int[] getIntegerArray(int id) {
        try {
            if (AppContext.getContext() == null) {
                return new int[0];
            }
            return AppContext.getContext().getResources().getIntArray(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return new int[0];
    }

    /**
     * Get the integerArray
     *
     * @param context The context
     * @param id resId
     * @return int[]
     */
    public static int[] getIntegerArray(Context context, int id) {
        try {
            // Empty array on failure, as in getIntegerArray(int).
            return getResources(context).getIntArray(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return new int[0];
    }

    /**
     * Get the colorStateList
     *
     * @param id resId
     * @return ColorStateList
     */
    @Deprecated
    public static ColorStateList getColorStateList(int id) {
        try {
            if (AppContext.getContext() == null) {
                return null;
            }
            return AppContext.getContext().getResources().getColorStateList(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return null;
    }

    /**
     * Get the boolean
     *
     * @param id resId
     * @return boolean
     */
    @Deprecated
    public static boolean getBoolean(int id) {
        try {
            if (AppContext.getContext() == null) {
                return false;
            }
            // False also when the application context is null.
            return AppContext.getContext().getResources().getBoolean(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
        }
        return false;
    }

    /**
     * Converting density units to pixels units
     *
     * @param dp density
     * @return Pixel unit
     */
    @Deprecated
    public static int dp2Px(float dp) {
        if (AppContext.getContext() == null) {
            return 0;
        }
        float scale = AppContext.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up. For example, 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so 28 px. The cast truncates toward zero, so this rounding holds only
        // for non-negative results.
        return (int) (dp * scale + ROUNDING);
    }

    /**
     * Converting density units to pixels units
     *
     * @param context The context
     * @param dp density
     * @return Pixel unit
     */
    public static int dp2Px(Context context, float dp) {
        float scale;
        try {
            scale = getResources(context).getDisplayMetrics().density;
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
            return 0;
        }
        // Same half-up rounding as dp2Px(float). A null context falls back to the application
        // context.
        return (int) (dp * scale + ROUNDING);
    }

    /**
     * Converting scale unit for font to pixels units
     *
     * @param sp Font scale independent pixels
     * @return Pixel unit
     */
    @Deprecated
    public static int sp2Px(float sp) {
        if (AppContext.getContext() == null) {
            return 0;
        }
        float scale = AppContext.getContext().getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font size setting. For example, 14 sp at scaledDensity
        // 3.45 gives 48.3 + 0.5, so 48 px.
        return (int) (sp * scale + ROUNDING);
    }

    /**
     * Converting scale unit for font to pixels units
     *
     * @param context The context
     * @param sp Font scale independent pixels
     * @return Pixel unit
     */
    public static int sp2Px(Context context, float sp) {
        float fontScale;
        try {
            fontScale = getResources(context).getDisplayMetrics().scaledDensity;
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
            return 0;
        }
        // Same half-up rounding as sp2Px(float).
        return (int) (sp * fontScale + ROUNDING);
    }

    /**
     * Pixel units to density units
     *
     * @param px Pixel unit
     * @return density
     */
    @Deprecated
    public static int px2Dp(float px) {
        if (AppContext.getContext() == null) {
            return 0;
        }
        float scale = AppContext.getContext().getResources().getDisplayMetrics().density;
        // Divides instead of multiplying. For example, 100 px at density 2.75 gives 36.36 + 0.5,
        // so 36 dp.
        return (int) (px / scale + ROUNDING);
    }

    /**
     * Pixel units to density units
     *
     * @param context The context
     * @param px Pixel unit
     * @return density
     */
    public static int px2Dp(Context context, float px) {
        float scale;
        try {
            scale = getResources(context).getDisplayMetrics().density;
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
            return 0;
        }
        // Same half-up rounding as px2Dp(float).
        return (int) (px / scale + ROUNDING);
    }

    /**
     * Whether the screen layout direction is left to right in the operating system
     *
     * @return true: the screen layout direction is left to right, false: the screen layout direction is right to left
     */
    @Deprecated
    public static boolean isDirectionLTR() {
        // Any direction other than LTR, including RTL, gives false.
        return (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Whether the screen layout direction is left to right in the operating system
     *
     * @param context The context
     * @return true: the screen layout direction is left to right, false: the screen layout direction is right to left
     */
    public static boolean isDirectionLTR(Context context) {
        // Reads the configuration of context's resources, or of the application's resources if
        // context is null.
        return (getResources(context).getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Get the drawable
     *
     * @param context the context
     * @param drawableId drawable ID
     * @return drawable
     */
    public static Drawable getDrawable(Context context, int drawableId) {
        try {
            // Loaded without a theme, as in getDrawable(int); null on failure.
            return getResources(context).getDrawable(drawableId);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
            return null;
        }
    }

    /**
     * Get the stringArray
     *
     * @param context the context
     * @param stringType stringType
     * @return stringArray
     */
    public static String[] getStringArray(Context context, int stringType) {
        try {
            // Empty array on failure.
            return getResources(context).getStringArray(stringType);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
            return new String[0];
        }
    }

    /**
     * Get the colorStateList
     *
     * @param context the context
     * @param colorId colorId
     * @return colorStateList
     */
    public static ColorStateList getColorStateList(Context context, int colorId) {
        try {
            // Null on failure; callers must check before use.
            return getResources(context).getColorStateList(colorId);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
            return null;
        }
    }

    /**
     * Get the boolean value
     *
     * @param context the context
     * @param booleanId booleanId
     * @return boolean value
     */
    public static boolean getBoolean(Context context, int booleanId) {
        try {
            // False on failure, the same as a resource set to false.
            return getResources(context).getBoolean(booleanId);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
            return false;
        }
    }

    /**
     * Get the DisplayMetrics
     *
     * @return displayMetrics
     */
    @Deprecated
    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    /**
     * Get the DisplayMetrics
     *
     * @param context the context
     * @return displayMetrics
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        try {
            // Null on failure, unlike getDisplayMetrics(), which has no catch.
            return getResources(context).getDisplayMetrics();
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
            return null;
        }
    }

    /**
     * Get the configuration
     *
     * @return configuration
     */
    @Deprecated
    public static Configuration getConfiguration() {
        return getResources().getConfiguration();
    }

    /**
     * Get the configuration
     *
     * @param context the context
     * @return configuration
     */
    public static Configuration getConfiguration(Context context) {
        try {
            // Null on failure, so callers must check before use.
            return getResources(context).getConfiguration();
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
            return null;
        }
    }

    /**
     * Get the dimension pixel offset
     *
     * @param id resId
     * @return int
     */
    @Deprecated
    public static int getDimensionPixelOffset(int id) {
        try {
            // Unlike getDimensionPixelSize, the offset is truncated, not rounded, and can be 0 for
            // small sizes.
            return getResources().getDimensionPixelOffset(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
            return 0;
        }
    }

    /**
     * Get the dimension pixel offset
     *
     * @param context The context
     * @param id resId
     * @return int
     */
    public static int getDimensionPixelOffset(Context context, int id) {
        try {
            // Truncated offset, as in getDimensionPixelOffset(int); 0 on failure.
            return getResources(context).getDimensionPixelOffset(id);
        } catch (Resources.NotFoundException e) {
            LoggerEx.e(TAG, e);
            return 0;
        }
    }
}
