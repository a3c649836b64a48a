/*
 * Exposes one shared HwBlurEngine and a BlurType enum that maps four blur styles to codes 1
 * through 4. Every view method on the engine has an empty body, and isShowHwBlur always returns
 * false. Callers can register targets, colors and draw requests, but none of these change any
 * state.
 */
package huawei.android.widget.effect.engine;

import android.graphics.Canvas;
import android.view.View;

public class HwBlurEngine {
    private static HwBlurEngine sInstance = new HwBlurEngine();

    public enum BlurType {
        Blur(1),
        DarkBlur(2),
        LightBlur(3),
        LightBlurWithGray(4);
        
        int value;

        private BlurType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /** Returns the matching type, or the last declared type when none matches. */
        public static BlurType fromTypeValue(int value) {
            BlurType type = null;
            for (BlurType candidate : values()) {
                // The assignment comes before the comparison, so a value with no match leaves type
                // holding LightBlurWithGray, for example fromTypeValue(9).
                type = candidate;
                if (type.getValue() == value) {
                    return type;
                }
            }
            return type;
        }
    }

    public static HwBlurEngine getInstance() {
        return sInstance;
    }

    public void addBlurTargetView(View target, BlurType blurType) {
    }

    public void removeBlurTargetView(View view) {
    }

    public boolean isShowHwBlur(View view) {
        return false;
    }

    public void setTargetViewOverlayColor(View target, int color) {
    }

    public void setTargetViewBlurEnable(View view, boolean enable) {
    }

    public void draw(Canvas canvas, View targetView) {
    }
}
