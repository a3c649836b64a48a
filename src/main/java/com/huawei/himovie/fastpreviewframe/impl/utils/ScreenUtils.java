/*
 * Answers screen and display questions for the preview UI. Folded-device detection is cached from
 * a system property. Displays are found through a reflective getDisplay call, with the window
 * manager's default display as the fallback. Pad-cast and PC-connection checks decide whether the
 * status bar height is reported as zero. The static fields mWidth, mHeight and isSquareRatio, with
 * their *Old copies, track aspect-ratio changes. checkSquareRation must run before
 * isSquareScreenChange means anything, because only checkSquareRation saves the previous values.
 * None of this shared state is synchronized.
 */
package com.huawei.himovie.fastpreviewframe.impl.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.huawei.himovie.fastpreviewframe.abilityutils.CastUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.MathUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.ReflectionUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.StringUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.SystemPropertiesInvoke;
import com.huawei.himovie.fastpreviewframe.abilityutils.SystemUtils;
import com.huawei.hvi.ability.util.EmuiUtils;
import com.huawei.hvi.ability.component.log.Logger;

import java.lang.reflect.Method;

public final class ScreenUtils {
    /**
     * Settings中刘海隐藏开关的键名
     */
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    /**
     * This is compared with the Settings.Secure value read in isHideNortchSwitchOpen.
     */
    private static final int HIDE_NOTCH_SWITCH_OPEN = 1;

    /**
     * Holds 0 and serves two uses below: it is the zero width or height tested in
     * isInValidSquareScreen, and it is the status bar height returned for pad-cast or PC displays.
     */
    private static final int UNFOLDED_SCREEN = 0;

    private static final int FOLDED_SCREEN = 1;
    private static final int DEFAULT = -1;

    private static final String TAG = "ScreenUtils";

    /**
     * Cache for isFoldedScreen: -1 means not yet computed, 0 means not folded and 1 means folded.
     */
    private static final FoldedScreenModeInteger IS_FOLDED_SCREEN = new FoldedScreenModeInteger(-1);

    /**
     * 4/3 is about 1.333, so the matching minimum is 0.75; height/width ratios inside [0.75,
     * 1.333] count as square.
     */
    private static final float SQUARE_SCREEN_MAX = (float) MathUtils.divide(4.0d, 3.0d);

    private static final float SQUARE_SCREEN_MIN = 1.0f / SQUARE_SCREEN_MAX;

    public static final String PAD_CAST = "padCast";

    /**
     * Stays null until isConnectPC first runs; after that the Boolean is reused for the life of
     * the process, so later display changes are not seen.
     */
    private static volatile Object isConnectedPC = null;

    /**
     * Result of the latest checkSquareRation, compared with mIsSquareRatioOld by
     * isSquareScreenChange.
     */
    private static boolean isSquareRatio;

    /**
     * Last measured real width; isSquareScreen also overwrites it, not only checkSquareRation.
     */
    private static int mWidth;

    private static int mHeight;

    private static int mWidthOld;

    private static int mHeightOld;

    private static boolean mIsSquareRatioOld;

    static {
        mWidthOld = 0;
        mHeightOld = 0;
        mIsSquareRatioOld = false;
    }

    private ScreenUtils() {
    }

    /**
     * Computed lazily: any non-empty value of the fold-display property marks the device as
     * folded. Racing first calls compute the same value, so the last write is harmless.
     */
    public static boolean isFoldedScreen() {
        if (IS_FOLDED_SCREEN.get() == -1) {
            IS_FOLDED_SCREEN.set(StringUtils.isEmpty(SystemPropertiesInvoke.getString("ro.config.hw_fold_disp", ""))
                    ? 0 : 1);
        }
        return IS_FOLDED_SCREEN.get() == 1;
    }

    /**
     * Mutable int holder, so that the static final cache above can still change its value.
     */
    public static class FoldedScreenModeInteger {
        int mode;

        FoldedScreenModeInteger(int mode) {
            this.mode = mode;
        }

        public void set(int mode) {
            this.mode = mode;
        }

        public int get() {
            return this.mode;
        }
    }

    /**
     * Calls getDisplay on the context by reflection and falls back to the window manager's default
     * display when that yields null. It returns null only when neither is available.
     */
    private static Display findDisplay(Context context) {
        WindowManager wm = SystemUtils.getSysService(context, "window", WindowManager.class);
        Method method = ReflectionUtils.getMethod("android.content.ContextWrapper", "getDisplay");
        Display display = (Display) ReflectionUtils.invoke(method, context);
        if (display == null && wm != null) {
            display = wm.getDefaultDisplay();
        }
        return display;
    }

    /**
     * When no display is found, the empty DisplayMetrics gives 0. Real metrics cover the full
     * physical display, while getMetrics gives the application area.
     */
    public static int getDisplayMetricsWidthRawly(Context context, boolean isReal) {
        Display display = findDisplay(context);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (display != null) {
            if (isReal) {
                display.getRealMetrics(outMetrics);
            } else {
                display.getMetrics(outMetrics);
            }
        }
        return outMetrics.widthPixels;
    }

    public static int getDisplayMetricsHeightRawly(Context context, boolean isRealDisplayMetrics) {
        return getDisplayMetricsHeightRawly(
                SystemUtils.getSysService(context, "window", WindowManager.class), isRealDisplayMetrics);
    }

    /**
     * Unlike the width method, this always reads the default display and never uses findDisplay; a
     * null WindowManager yields 0.
     */
    @Deprecated
    public static int getDisplayMetricsHeightRawly(WindowManager wm, boolean isRealDisplayMetrics) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            if (isRealDisplayMetrics) {
                wm.getDefaultDisplay().getRealMetrics(outMetrics);
            } else {
                wm.getDefaultDisplay().getMetrics(outMetrics);
            }
        }
        return outMetrics.heightPixels;
    }

    public static boolean isLayoutDirectionRTL() {
        // A layout direction of 1 is View.LAYOUT_DIRECTION_RTL.
        return ContextUtils.getContext().getResources().getConfiguration().getLayoutDirection() == 1;
    }

    /**
     * Only on EMUI 11 or higher. It asks for the virtual display id registered under "padCast" and
     * compares it with the current display's id. The Integer is unboxed, so the comparison is by
     * value; a null id or null display gives false.
     */
    public static boolean isPadCastDisplay() {
        boolean ret = false;
        if (!EmuiUtils.isEMUI11xorHigher()) {
            return false;
        }
        Method m = ReflectionUtils.getMethod("com.huawei.android.app.ActivityManagerEx",
                "getVirtualDisplayId", String.class);
        Integer responseObj = (Integer) ReflectionUtils.invoke(m, ContextUtils.getContext(), "padCast");
        if (responseObj != null) {
            Display d = findDisplay(ContextUtils.getContext());
            if (d != null) {
                ret = responseObj == d.getDisplayId();
            }
        }
        return ret;
    }

    /**
     * Before Android N this is always false. Otherwise the context counts as connected when its
     * display id is neither INVALID_DISPLAY nor DEFAULT_DISPLAY: for example, id 2 gives true and
     * id 0 gives false. A missing display gives false.
     */
    public static boolean isConnectPC() {
        boolean connected;
        if (isConnectedPC instanceof Boolean) {
            return ((Boolean) isConnectedPC).booleanValue();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            connected = false;
            isConnectedPC = connected;
        } else {
            Method methodGetDis = ReflectionUtils.getMethod("android.content.ContextWrapper", "getDisplay");
            Display disPlay = CastUtils.cast(ReflectionUtils
                    .invoke(methodGetDis, ContextUtils.getContext()), Display.class);
            if (disPlay == null) {
                connected = false;
                isConnectedPC = connected;
            } else {
                int currentDisPlayId = disPlay.getDisplayId();
                if (Display.INVALID_DISPLAY == currentDisPlayId || currentDisPlayId == Display.DEFAULT_DISPLAY) {
                    connected = false;
                } else {
                    connected = true;
                }
                isConnectedPC = connected;
            }
        }
        return ((Boolean) isConnectedPC).booleanValue();
    }

    /**
     * This overwrites mWidth and mHeight as a side effect. Example: 2200x2480 gives 2480/2200 ≈
     * 1.127, which is inside [0.75, 1.333], so true; 1080x2340 gives about 2.17, so false. On
     * non-folded devices, pad-cast displays or zero sizes it returns false before dividing.
     */
    public static boolean isSquareScreen(Context context) {
        mWidth = getDisplayMetricsWidthRawly(context, true);
        mHeight = getDisplayMetricsHeightRawly(context, true);
        if (isInValidSquareScreen()) {
            return false;
        }
        float ar;
        ar = (((float) mHeight) * 1.0f) / ((float) mWidth);
        if (MathUtils.biggerOrEqual(ar, SQUARE_SCREEN_MIN) && MathUtils.biggerOrEqual(SQUARE_SCREEN_MAX, ar)) {
            return true;
        }
        return false;
    }

    /**
     * The old values must be saved before measuring again, otherwise isSquareScreenChange would
     * compare the new values with themselves. isSquareScreen then measures a second time and
     * writes the same fields.
     */
    public static void checkSquareRation(Context context) {
        mWidthOld = mWidth;
        mHeightOld = mHeight;
        mIsSquareRatioOld = isSquareRatio;
        mWidth = ScreenUtils.getDisplayMetricsWidthRawly(context, true);
        mHeight = ScreenUtils.getDisplayMetricsHeightRawly(context, true);
        isSquareRatio = ScreenUtils.isSquareScreen(context);
        Logger.i(TAG, "checkSquareRation : isSquareRatio = " + isSquareRatio
                + ",new w*h=" + mWidth + "*" + mHeight
                + ",old w*n=" + mWidthOld + "*" + mHeightOld);
    }

    /**
     * This returns false whenever the current state is invalid (not folded, pad cast or zero
     * size), even if the saved old values differ.
     */
    public static boolean isSquareScreenChange() {
        if (isInValidSquareScreen()) {
            return false;
        }

        return mWidthOld != mWidth || mHeightOld != mHeight || mIsSquareRatioOld != isSquareRatio;
    }

    private static boolean isInValidSquareScreen() {
        return mWidth == UNFOLDED_SCREEN
                || mHeight == UNFOLDED_SCREEN
                || !isFoldedScreen()
                || isPadCastDisplay();
    }

    /**
     * Pad-cast displays report 0; other displays use the system value, which may itself be 0 when
     * connected to a PC.
     */
    public static int getStatusBarHeight() {
        if (ScreenUtils.isPadCastDisplay()) {
            return UNFOLDED_SCREEN;
        } else {
            return getOriginalStatusBarHeight();
        }
    }

    /**
     * This reads the framework's status_bar_height dimension; on a PC-connected display it returns
     * 0 without touching resources.
     */
    public static int getOriginalStatusBarHeight() {
        Resources resources;
        if (isConnectPC()) {
            return UNFOLDED_SCREEN;
        } else {
            resources = ContextUtils.getContext().getResources();
            return resources.getDimensionPixelSize(resources
                    .getIdentifier("status_bar_height", "dimen", "android"));
        }
    }

    /**
     * A missing setting defaults to 0, which reads as switch closed.
     */
    public static boolean isHideNortchSwitchOpen() {
        return HIDE_NOTCH_SWITCH_OPEN == Settings.Secure.getInt(ContextUtils.getContext().getContentResolver(),
                DISPLAY_NOTCH_STATUS , 0);
    }
}
