/*
 * A LinearLayout adding no behavior of its own; the single-argument constructor passes null
 * attributes to the two-argument base constructor.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PhotoBrowseLayout extends LinearLayout {
    public PhotoBrowseLayout(Context context) {
        super(context, null);
    }

    public PhotoBrowseLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
