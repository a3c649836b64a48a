/*
 * Stand-in for the device framework's HwToolbar (huawei.android.widget): the window's toolbar,
 * here a plain android.widget.Toolbar.
 */

package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toolbar;

/**
 * Toolbar of the device's widget set.
 */
public class HwToolbar extends Toolbar {
    public HwToolbar(Context context) {
        super(context);
    }

    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
