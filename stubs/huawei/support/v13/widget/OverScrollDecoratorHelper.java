/*
 * Stand-in for the device support library's OverScrollDecoratorHelper (huawei.support.v13): gives
 * a list the springy over-scroll of the system's own lists. Here a list keeps the platform's
 * over-scroll glow.
 */

package huawei.support.v13.widget;

import android.view.View;

/**
 * Sets up the over-scroll effect of a list.
 */
public final class OverScrollDecoratorHelper {
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    private OverScrollDecoratorHelper() {
    }

    /**
     * Gives the list the over-scroll effect in the orientation; the platform's glow stays.
     */
    public static void setUpOverScroll(View view, int orientation) {
        if (view != null) {
            view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        }
    }
}
