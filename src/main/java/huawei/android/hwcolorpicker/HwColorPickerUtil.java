/*
 * Builds vertical gradient bitmaps that fade a single mask color by alpha alone. The alpha stops
 * come from a cubic Bezier easing curve. init samples that curve at eleven fixed parameters and
 * writes each stop's position, alpha and reduced alpha into the shared Filter constants.
 * createGradientBitmapMask then reads those constants, so a later init call changes every mask
 * built after it. PickedColor is a plain holder of a state and two colors, with -1 as the unset
 * value.
 */
package huawei.android.hwcolorpicker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.MyPrinter;

import java.util.HashMap;

public class HwColorPickerUtil {

    private static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag(HwColorPickerUtil.class.getSimpleName()));

    private static int sScreenWidth = 0;
    private static int sScreenHeight = 0;
    private static HashMap<Path, HashMap<Object, PickedColor>> sColorPickerHashMap =
            new HashMap<Path, HashMap<Object, PickedColor>>();
    /**
     * All three fields stay -1, so toString gives "PickedColor{-1, [0xffffffff, 0xffffffff]}".
     */
    public static final PickedColor INVALID_PICKED_COLOR = new PickedColor();

    static {
        // Runs at class load, after the static fields, so masks get a default curve without an
        // explicit init call.
        init(0.65f, 0.6f, 0.49f, 1f);
    }

    public static void setScreenSize(int width, int height) {
        sScreenWidth = width;
        sScreenHeight = height;
        LOG.d("screenWidth = " + width + ", screenHeight = " + height);
    }

    public static Bitmap createGradientBitmapMask(int w, int h, int color, int maskColor) {
        Filter[] filters = Filter.values();
        int length = filters.length;
        float[] positions = new float[length];
        int[] colors = new int[length];
        int i = 0;
        // A value of 2 picks the alphaNone stops, which are 70% of the normal alpha; any other
        // value uses the full alpha stops.
        if (color == 2) {
            while (i < length) {
                positions[i] = filters[i].position;
                colors[i] = ColorUtils.setAlphaComponent(maskColor, filters[i].alphaNone);
                i++;
            }
        } else {
            while (i < length) {
                positions[i] = filters[i].position;
                colors[i] = ColorUtils.setAlphaComponent(maskColor, filters[i].alpha);
                i++;
            }
        }
        Paint gradient = new Paint();
        float gradientHeight = (float) h;
        // The gradient runs from the top edge (y 0) to the bottom edge (y h). CLAMP holds the end
        // colors outside that span. The RGB of maskColor is the same at every stop.
        gradient.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, gradientHeight, colors,
                positions, Shader.TileMode.CLAMP));
        // Bitmap.createBitmap throws IllegalArgumentException when w or h is not positive.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawRect(0.0f, 0.0f, (float) w, gradientHeight, gradient);
        return bitmap;
    }

    /**
     * Example with the defaults, Point5 at t 0.5: position = 0.24375 + 0.18375 + 0.125 = 0.5525,
     * and the alpha curve gives 0.725. That makes alpha (int) 184.875 = 184 and alphaNone (int)
     * 129.41 = 129.
     */
    public static void init(float x1, float y1, float x2, float y2) {
        for (Filter filter : Filter.values()) {
            float t = filter.t;
            float position = cubicBezier(t, x1, x2);
            float alpha = cubicBezier(t, y1, y2);

            filter.position = position;
            filter.alpha = (int) (255f * alpha);
            filter.alphaNone = (int) (alpha * 0.7f * 255f);
        }
    }

    private static float cubicBezier(float t, float p1, float p2) {
        // One coordinate of a cubic Bezier with endpoints 0 and 1 and control values p1 and p2. It
        // is evaluated directly at parameter t, not solved for x, so t 0 gives 0 and t 1 gives 1.
        return (float) ((3 * Math.pow(1f - t, 2) * t * p1) + (3f * (1f - t) * Math.pow(t, 2) * p2) + Math.pow(t, 3));
    }

    public static class PickedColor {
        public int state = -1;
        public int domainColor = -1;
        public int widgetColor = -1;

        @Override
        public String toString() {
            return "PickedColor{" + this.state + ", [" + String.format("0x%08x", new Object[]{Integer.valueOf(this.domainColor)}) + ", " + String.format("0x%08x", new Object[]{Integer.valueOf(this.widgetColor)}) + "]}";
        }
    }

    /**
     * Eleven stops at t = 0.0, 0.1, …, 1.0. Their fields hold nothing until init writes them.
     */
    private enum Filter {
        Point0(0.0f),
        Point1(0.1f),
        Point2(0.2f),
        Point3(0.3f),
        Point4(0.4f),
        Point5(0.5f),
        Point6(0.6f),
        Point7(0.7f),
        Point8(0.8f),
        Point9(0.9f),
        PointA(1f);
        
        int alpha;
        int alphaNone;
        float position;
        private float t;

        Filter(float t) {
            this.t = t;
        }
    }
}
