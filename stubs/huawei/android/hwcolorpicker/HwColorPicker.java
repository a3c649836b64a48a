/*
 * Stand-in for the device framework's HwColorPicker (huawei.android.hwcolorpicker): picks the
 * main color of a part of a bitmap and a widget color that reads well on it. Here the main color is
 * the average of the part's pixels; a part whose brightness varies widely has no main color.
 */

package huawei.android.hwcolorpicker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * Color picking over a bitmap region.
 */
public final class HwColorPicker {
    private static final int STATE_OK = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_NONE = 2;
    private static final int MAX_SAMPLES_PER_SIDE = 64;
    private static final double MAX_LUMINANCE_DEVIATION = 0.25d;
    private static final double DARK_LUMINANCE = 0.5d;

    /**
     * Who asks; all clients get the same picking here.
     */
    public enum ClientType {
        Default
    }

    /**
     * Which color of a result: the region's main color, or the widget color to draw over it.
     */
    public enum ResultType {
        Domain,
        Widget
    }

    private HwColorPicker() {
    }

    /**
     * The colors of one region: state 0 when picked, 1 when the region could not be read, 2 when
     * it has no main color (its colors are then still the average and its widget color).
     */
    public static final class PickedColor {
        private final int mState;
        private final int mDomain;
        private final int mWidget;

        PickedColor(int state, int domain, int widget) {
            mState = state;
            mDomain = domain;
            mWidget = widget;
        }

        public int getState() {
            return mState;
        }

        public int get(ResultType type) {
            return type == ResultType.Widget ? mWidget : mDomain;
        }
    }

    /**
     * Picks the colors of the part of the bitmap inside rect, sampling at most 64 x 64 pixels.
     */
    public static PickedColor processBitmap(Bitmap bitmap, Rect rect, ClientType type) {
        if (bitmap == null || bitmap.isRecycled() || rect == null) {
            return new PickedColor(STATE_ERROR, -1, -1);
        }
        Rect area = new Rect(rect);
        if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || area.isEmpty()) {
            return new PickedColor(STATE_ERROR, -1, -1);
        }
        int stepX = Math.max(1, area.width() / MAX_SAMPLES_PER_SIDE);
        int stepY = Math.max(1, area.height() / MAX_SAMPLES_PER_SIDE);
        long red = 0;
        long green = 0;
        long blue = 0;
        double lumSum = 0;
        double lumSquareSum = 0;
        int count = 0;
        for (int y = area.top; y < area.bottom; y += stepY) {
            for (int x = area.left; x < area.right; x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
                double lum = luminance(pixel);
                lumSum += lum;
                lumSquareSum += lum * lum;
                count++;
            }
        }
        int domain = Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
        double mean = lumSum / count;
        double deviation = Math.sqrt(Math.max(0, lumSquareSum / count - mean * mean));
        int widget = luminance(domain) < DARK_LUMINANCE ? Color.WHITE : Color.BLACK;
        int state = deviation > MAX_LUMINANCE_DEVIATION ? STATE_NONE : STATE_OK;
        return new PickedColor(state, domain, widget);
    }

    private static double luminance(int color) {
        return (0.299d * Color.red(color) + 0.587d * Color.green(color) + 0.114d * Color.blue(color)) / 255d;
    }
}
