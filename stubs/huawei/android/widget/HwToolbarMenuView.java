/*
 * Stand-in for the device framework's HwToolbarMenuView (huawei.android.widget): the menu view
 * inside an HwToolbar, here an android.widget.ActionMenuView.
 */

package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ActionMenuView;

/**
 * Menu part of the toolbar.
 */
public class HwToolbarMenuView extends ActionMenuView {
    public HwToolbarMenuView(Context context) {
        super(context);
    }

    public HwToolbarMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
