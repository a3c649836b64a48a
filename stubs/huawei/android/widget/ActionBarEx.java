/*
 * Stand-in for the device framework's ActionBarEx (huawei.android.widget), which sets the
 * background of a toolbar's split (bottom) part. The platform toolbar has no split part, so the
 * background goes to the toolbar itself.
 */

package huawei.android.widget;

import android.graphics.drawable.Drawable;

/**
 * Split background of a toolbar.
 */
public class ActionBarEx {
    public static void setSplitBackgroundDrawable(HwToolbar toolbar, Drawable drawable) {
        if (toolbar != null) {
            toolbar.setBackground(drawable);
        }
    }
}
