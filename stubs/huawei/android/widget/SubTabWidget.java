/*
 * Stand-in for the device framework's SubTabWidget (huawei.android.widget), the system's row of
 * sub tabs. It is the same widget as the UI kit's phone HwSubTabWidget, whose stand-in it extends.
 */

package huawei.android.widget;

import android.content.Context;

import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;

/**
 * A row of text tabs of which one is selected.
 */
public class SubTabWidget extends HwSubTabWidget {
    public SubTabWidget(Context context) {
        super(context);
    }
}
