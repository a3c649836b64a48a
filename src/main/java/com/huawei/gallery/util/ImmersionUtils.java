package com.huawei.gallery.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;

import com.huawei.gallery.actionbar.view.ActionItem;

/**
 * Icons of the bars for their style: the white icon over pictures and dark bars
 * (ActionItem.STYLE_WHITE), the normal icon otherwise.
 */
public final class ImmersionUtils {
    private ImmersionUtils() {
    }

    /**
     * Sets the icon for the style; with mirror, the icon is flipped in right-to-left layouts.
     */
    public static void setImageViewSrcImmersionStyle(ImageView view, int iconResId, int whiteIconResId, int style,
            boolean mirror) {
        if (view == null) {
            return;
        }
        int resId = style == ActionItem.STYLE_WHITE && whiteIconResId != 0 ? whiteIconResId : iconResId;
        if (resId == 0) {
            view.setImageDrawable(null);
            return;
        }
        view.setImageResource(resId);
        if (mirror && view.getDrawable() != null) {
            view.getDrawable().setAutoMirrored(true);
        }
    }

    /**
     * The editor's bars are always dark, so its icons are white unless the style says otherwise.
     */
    public static void setImageViewSrcImmersionStyleInEditView(ImageView view, int iconResId, int whiteIconResId,
            int style, boolean mirror) {
        setImageViewSrcImmersionStyle(view, iconResId, whiteIconResId,
                style == ActionItem.STYLE_DEFUALT ? ActionItem.STYLE_WHITE : style, mirror);
        if (view != null) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
        }
    }

    /**
     * The theme's accent (control) colour, or 0 when the theme has none.
     */
    public static int getControlColor(Context context) {
        if (context == null) {
            return 0;
        }
        TypedArray array = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }
}
