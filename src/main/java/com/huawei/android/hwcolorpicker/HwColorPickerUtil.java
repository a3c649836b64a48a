/*
 * Caches colour picks for each image in the four screen orientations and builds a fading gradient
 * mask from a picked colour. processBitmap checks that a bitmap's aspect ratio matches the screen,
 * then runs HwColorPicker on the bottom, left, top and right 20% strips. It stores the four
 * results under the item's path. pickColor later maps the item rotation and the current
 * configuration to one of those stored entries. setScreenSize must run first, since both paths
 * compare against the stored screen ratio. The gradient stops come from enum fields that a static
 * initializer fills through init, and any later init call overwrites them for all callers.
 */
package com.huawei.android.hwcolorpicker;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.util.logutils.MyPrinter;

import huawei.android.hwcolorpicker.HwColorPicker;

import java.util.HashMap;
import java.util.Locale;

public class HwColorPickerUtil {
    private static final int CUBICBEZIER_NUM_THREE = 3;
    private static final float ALPHA_NONE_SCALE = 0.7f;
    private static final int ALPHA_MAX = 255;
    private static final int CUBICBEZIER_NUM_TWO = 2;
    private static final float DEFAULT_CTR_Y1 = 0.6f;
    private static final float DEFAULT_CTR_X1 = 0.65f;
    private static final float DEFAULT_CTR_X2 = 0.49f;
    private static final float DEFAULT_CTR_Y2 = 1.0f;
    private static final float CUT_PART = 0.2f;
    private static final int ROTATE_DEGREE_90 = 90;
    private static final int ROTATE_DEGREE_180 = 180;

    /**
     * 180 * 2 = 360, the modulus used to wrap combined rotations.
     */
    private static final int ROTATE_DEGREE_360 = ROTATE_DEGREE_180 * CUBICBEZIER_NUM_TWO;

    private static final int WIDGET_COLOR_INDEX = 1;
    private static final int DOMAIN_COLOR_INDEX = 0;
    /**
     * Shared result for every rejected lookup; its default state -1 makes valid() return false.
     */
    public static final PickedColor INVALID_PICKED_COLOR = new PickedColor();

    private static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag("HwColorPickerUtil"));

    public static final int STATE_DISABLE = -1;
    public static final int STATE_AL_ERROR = 1;
    public static final int STATE_AL_NONE = 2;
    public static final int INVALID_COLOR = -1;
    public static final int INVALID_STATE = -1;

    private static int sScreenWidth = 0;
    private static int sScreenHeight = 0;
    /**
     * Keyed by item path; each inner map holds all four Orientation entries, written by
     * processBitmap and removed by clear.
     */
    private static HashMap<Path, HashMap<Orientation, PickedColor>> sColorPickerHashMap = new HashMap<>();

    private enum Filter {
        POINT_0(0f), POINT_1(0.1f), POINT_2(0.2f),
        POINT_3(0.3f), POINT_4(0.4f), POINT_5(0.5f),
        POINT_6(0.6f), POINT_7(0.7f), POINT_8(0.8f),
        POINT_9(0.9f), POINT_A(1.0f);

        /**
         * position, alpha and alphaNone start at zero and are filled by init from inter, which
         * runs from 0 to 1 in steps of 0.1.
         */
        float position;
        int alpha;
        int alphaNone;

        float inter;

        Filter(float inter) {
            this.inter = inter;
        }
    }

    /**
     * Declared order matters: the ordinal times 90 gives the rotation in degrees, and both
     * processBitmap and pickColor index values() by that ordinal.
     */
    public enum Orientation {
        OR_0,
        OR_90,
        OR_180,
        OR_270;
    }

    private HwColorPickerUtil() {
    }

    public static void setScreenSize(int width, int height) {
        sScreenWidth = width;
        sScreenHeight = height;
        LOG.d("screenWidth = " + width + ", screenHeight = " + height);
    }

    public static PickedColor pickColor(MediaItem mediaItem, Configuration config) {
        return pickColor(mediaItem, config, false);
    }

    /**
     * A stored entry comes back only for a path already handled by processBitmap whose size
     * matches the screen for the current rotation; every other case returns INVALID_PICKED_COLOR.
     */
    public static PickedColor pickColor(MediaItem mediaItem, Configuration config, boolean excludeScreenOrientation) {
        if (mediaItem == null || config == null || MultiWindowStatusHolder.isInMultiWindowMode()) {
            return INVALID_PICKED_COLOR;
        }
        HashMap<Orientation, PickedColor> map = sColorPickerHashMap.get(mediaItem.getPath());
        if (map == null) {
            LOG.d("size not suit. ");
            return INVALID_PICKED_COLOR;
        }
        int itemRotation = mediaItem.getRotation();
        int bw = mediaItem.getWidth();
        int bh = mediaItem.getHeight();
        // Prefer the size of the screen nail bitmap when one is available
        Bitmap srcBitmap = mediaItem.getScreenNailBitmap(1).orElse(null);
        if (srcBitmap != null) {
            bw = srcBitmap.getWidth();
            bh = srcBitmap.getHeight();
        }

        // A map may exist and still be rejected here, for example when the item's rotation turns
        // its sides away from the current screen orientation.
        if (!shouldPickColor(bw, bh, itemRotation, config)) {
            LOG.d("size not suit with rotate. ");
            return INVALID_PICKED_COLOR;
        }

        int displayOrientation = 0;
        if (!excludeScreenOrientation) {
            displayOrientation += (config.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ROTATE_DEGREE_90 : 0);
        } else {
            displayOrientation += ROTATE_DEGREE_180;
        }
        // The sum picks which strip faces the bottom of the display. Example: item rotation 90 in
        // landscape gives (90 + 90) % 360 / 90 = 2, OR_180, the top strip; rotation 270 with
        // excludeScreenOrientation gives (270 + 180) % 360 / 90 = 1, OR_90. The rotation must be a
        // non-negative multiple of 90 so the index stays within 0 to 3.
        int index = ((itemRotation + displayOrientation) % ROTATE_DEGREE_360) / ROTATE_DEGREE_90;
        PickedColor pickedColor = map.get(Orientation.values()[index]);
        return pickedColor;
    }

    /**
     * displayOrientation here receives the item rotation. In portrait with a rotation of 0 or 180,
     * width/height is compared with the screen ratio; a quarter turn swaps the sides, and
     * landscape reverses both cases. Returns false until setScreenSize has stored non-zero
     * dimensions.
     */
    private static boolean shouldPickColor(int width, int height, int displayOrientation, Configuration config) {
        if (sScreenHeight == 0 || sScreenWidth == 0 || config == null) {
            LOG.w("shouldPickColor return false!, sScreenHeight:" + sScreenHeight
                    + ", sScreenWidth" + sScreenWidth + ", sCurrentConfig = " + config);
            return false;
        }

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return (displayOrientation % ROTATE_DEGREE_180 == 0
                    ? ratioEqualsToScreenSize(width, height)
                    : ratioEqualsToScreenSize(height, width));
        } else {
            return (displayOrientation % ROTATE_DEGREE_180 == 0
                    ? ratioEqualsToScreenSize(height, width)
                    : ratioEqualsToScreenSize(width, height));
        }
    }

    /**
     * Used before any rotation is known, so it accepts a bitmap that matches the screen in either
     * orientation.
     */
    private static boolean shouldPickColor(int width, int height) {
        return ratioEqualsToScreenSize(height, width)
                || ratioEqualsToScreenSize(width, height);
    }

    /**
     * Accepts a ratio strictly within 2% of the screen ratio. Example: a 1080x2340 screen gives
     * about 0.4615, with bounds of about 0.4523 and 0.4708; a 1080x2400 bitmap at 0.45 is
     * rejected.
     */
    private static boolean ratioEqualsToScreenSize(int showWidth, int showHeight) {
        if (showHeight == 0 || showWidth == 0) {
            LOG.e("ratioEqualsToScreenSize parameters invalid!");
            return false;
        }
        float screenRatio = (float) sScreenWidth / sScreenHeight;
        float bitmapRatio = (float) showWidth / (float) showHeight;
        LOG.d("showWidth = " + showWidth + ", showHeight = " + showHeight + ", bitmapRatio = " + bitmapRatio);
        return bitmapRatio < screenRatio * 1.02f && bitmapRatio > screenRatio * 0.98f;
    }

    /**
     * Results replace any earlier map for the same path. Example with a 1000x2000 bitmap: bottom
     * (0,1600,1000,2000), left (0,0,200,2000), top (0,0,1000,400), right (800,0,1000,2000).
     */
    public static void processBitmap(MediaItem mediaItem, Bitmap bitmap) {
        if (bitmap == null || mediaItem == null || bitmap.isRecycled()) {
            LOG.d("processBitmap input params invalid. bitmap is "
                    + bitmap + ", mediaItem is " + mediaItem);
            return;
        }

        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // Until setScreenSize stores a non-zero size, the screen ratio is infinite, zero or NaN,
        // so this test fails and nothing is cached.
        if (!shouldPickColor(bw, bh)) {
            LOG.d("size not suit. bw = " + bw + ", bh = " + bh);
            return;
        }

        Rect pickRect = new Rect();
        // colors is reused by all four calls; each call overwrites both entries before they are
        // copied into a PickedColor.
        int[] colors = {INVALID_COLOR, INVALID_COLOR};
        int curState;
        HashMap<Orientation, PickedColor> map = new HashMap<>();

        // Portrait, take the bottom 20% part
        pickRect.set(0, (int) (CUT_PART * 4 * bh), bw, bh);
        curState = processBitmap(bitmap, pickRect, colors);
        // Indices 0 to 3 stand for OR_0 through OR_270, the same ordering pickColor computes.
        map.put(Orientation.values()[0], new PickedColor(curState, colors[DOMAIN_COLOR_INDEX],
                colors[WIDGET_COLOR_INDEX]));

        // Landscape, take the left 20% part, anti clock-wise
        pickRect.set(0, 0, (int) (bw * CUT_PART), bh);
        curState = processBitmap(bitmap, pickRect, colors);
        map.put(Orientation.values()[CUBICBEZIER_NUM_TWO - 1], new PickedColor(curState, colors[DOMAIN_COLOR_INDEX],
                colors[WIDGET_COLOR_INDEX]));

        // Inverted Portrait, take the top 20% part
        pickRect.set(0, 0, bw, (int) (CUT_PART * bh));
        curState = processBitmap(bitmap, pickRect, colors);
        map.put(Orientation.values()[CUBICBEZIER_NUM_TWO], new PickedColor(curState, colors[DOMAIN_COLOR_INDEX],
                colors[WIDGET_COLOR_INDEX]));

        // Inverted Landscape, take the right 20% part, clock-wise
        pickRect.set((int) (CUT_PART * 4 * bw), 0, bw, bh);
        curState = processBitmap(bitmap, pickRect, colors);
        map.put(Orientation.values()[CUBICBEZIER_NUM_TWO + 1], new PickedColor(curState,
                colors[DOMAIN_COLOR_INDEX], colors[WIDGET_COLOR_INDEX]));

        sColorPickerHashMap.put(mediaItem.getPath(), map);
    }

    /**
     * Fills colors with the Domain and Widget results at indices 0 and 1 and returns the picker's
     * state code.
     */
    private static int processBitmap(Bitmap bitmap, Rect pickRect, int[] colors) {
        HwColorPicker.PickedColor pickedColor = HwColorPicker
                .processBitmap(bitmap, pickRect, HwColorPicker.ClientType.Default);
        colors[DOMAIN_COLOR_INDEX] = pickedColor.get(HwColorPicker.ResultType.Domain);
        colors[WIDGET_COLOR_INDEX] = pickedColor.get(HwColorPicker.ResultType.Widget);
        return pickedColor.getState();
    }

    /**
     * Drops the cached orientations for one path, so pickColor returns INVALID_PICKED_COLOR for it
     * until processBitmap runs again.
     */
    public static void clear(MediaItem mediaItem) {
        if (mediaItem == null) {
            return;
        }

        sColorPickerHashMap.remove(mediaItem.getPath());
    }

    public static void clear() {
        sColorPickerHashMap.clear();
    }

    /**
     * Fields are set only at construction; the no-argument form holds state -1 and INVALID_COLOR
     * for both colours.
     */
    public static class PickedColor {
        private int state = -1;
        private int domainColor = INVALID_COLOR;
        private int widgetColor = INVALID_COLOR;

        public PickedColor() {
        }

        public PickedColor(int state, int domainColor, int widgetColor) {
            this.state = state;
            this.domainColor = domainColor;
            this.widgetColor = widgetColor;
        }

        public boolean valid() {
            // Any state other than -1 and 1 counts as valid, including STATE_AL_NONE (2).
            return !(state == STATE_DISABLE || state == STATE_AL_ERROR);
        }

        @Override
        public String toString() {
            // Colours print as eight hex digits, so INVALID_COLOR (-1) shows as 0xffffffff.
            return "PickedColor{" + state + ", ["
                    + String.format(Locale.ROOT, "0x%08x", domainColor) + ", "
                    + String.format(Locale.ROOT, "0x%08x", widgetColor) + "]}";
        }
    }

    /**
     * The gradient runs vertically from y 0 to height through eleven stops, and CLAMP repeats the
     * edge colours outside them. STATE_AL_NONE selects the alphaNone values, which are 70% of the
     * normal alpha. Returns a new ARGB_8888 bitmap of the given size, so width and height must be
     * positive.
     */
    public static Bitmap createGradientBitmapMask(int width, int height, int filterType, int domainColor) {
        Filter[] filters = Filter.values();
        float[] positions = new float[filters.length];
        int[] domainColors = new int[filters.length];
        if (filterType == STATE_AL_NONE) {
            for (int i = 0; i < filters.length; i++) {
                positions[i] = filters[i].position;
                // setAlphaComponent keeps the RGB of domainColor and replaces only its alpha.
                domainColors[i] = ColorUtils.setAlphaComponent(domainColor, filters[i].alphaNone);
            }
        } else {
            for (int i = 0; i < filters.length; i++) {
                positions[i] = filters[i].position;
                domainColors[i] = ColorUtils.setAlphaComponent(domainColor, filters[i].alpha);
            }
        }

        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, height, domainColors, positions, Shader.TileMode.CLAMP));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawRect(0, 0, width, height, paint);

        return result;
    }

    static {
        // Runs once when the class loads, so masks use the default curves unless init is called
        // later.
        init(DEFAULT_CTR_X1, DEFAULT_CTR_Y1, DEFAULT_CTR_X2, DEFAULT_CTR_Y2);
    }

    /**
     * Each Filter gets a position from the curve through ctr_x1 and ctr_x2 and an opacity from the
     * curve through ctr_y1 and ctr_y2, both evaluated at inter. Example with the defaults at inter
     * 0.5: position 0.5525, alpha (int)(0.725 * 255) = 184, alphaNone (int)(0.725 * 0.7 * 255) =
     * 129. With the defaults, positions rise steadily from 0 to 1. The fields are shared static
     * state, so a call changes every later mask.
     */
    public static void init(float ctr_x1, float ctr_y1, float ctr_x2, float ctr_y2) {
        float position;
        float alpha;
        for (Filter currentFilter : Filter.values()) {
            alpha = cubicBezier(currentFilter.inter, ctr_y1, ctr_y2);
            position = cubicBezier(currentFilter.inter, ctr_x1, ctr_x2);
            currentFilter.position = position;
            currentFilter.alpha = (int) (alpha * ALPHA_MAX);
            currentFilter.alphaNone = (int) (alpha * ALPHA_NONE_SCALE * ALPHA_MAX);
        }
    }

    /**
     * Returns one coordinate of a cubic Bezier with end points fixed at 0 and 1: 3(1-t)^2 t c1 +
     * 3(1-t) t^2 c2 + t^3. So t = 0 gives 0 and t = 1 gives 1, whatever the control values.
     */
    private static float cubicBezier(float interpolation, float ctr1, float ctr2) {
        float cpmplmentInter = 1.0f - interpolation;
        double num1 = CUBICBEZIER_NUM_THREE * Math.pow(cpmplmentInter, CUBICBEZIER_NUM_TWO)
                        * interpolation * ctr1;
        double num2 = CUBICBEZIER_NUM_THREE * cpmplmentInter * Math.pow(interpolation, CUBICBEZIER_NUM_TWO)
                        * ctr2;
        double num3 = Math.pow(interpolation, CUBICBEZIER_NUM_THREE);
        return (float) (num1 + num2 + num3);
    }

    /**
     * Returns false only for an auto-beauty item; a null item returns true.
     */
    public static boolean isApplyPickColorNeeded(MediaItem mediaItem) {
        if (mediaItem != null) {
            if (mediaItem.isAutoBeautyImage()) {
                LOG.d("AutoBeauty, return false");
                return false;
            }
        }
        return true;
    }
}
