/*
 * A horizontal bar for the share dialog's buttons that keeps its left and right padding but resets
 * its top and bottom padding whenever the configuration changes.
 */
package com.huawei.gallery.share;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.huawei.photos.R;

public class ButtonCancelBar extends LinearLayout {
    public ButtonCancelBar(Context context) {
        super(context);
    }

    public ButtonCancelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonCancelBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The dimension is read again here because it can resolve to a different value under the
        // new configuration; the same value goes on top and bottom.
        int btnPadding = getResources().getDimensionPixelOffset(R.dimen.share_dlg_btn_padding);
        setPadding(getPaddingLeft(), btnPadding, getPaddingRight(), btnPadding);
    }
}
