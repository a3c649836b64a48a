/*
 * A LinearLayout whose children get product-specific margins. Params generated from XML attributes
 * are passed to ProductFeature.addMargin, and the left margin that results is logged before the
 * params are returned to the inflater.
 */
package com.huawei.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.ProductFeature;

/**
 * overlay view for gallery LinearLayout
 *
 */
public class GalleryLinearLayout extends LinearLayout {
    private static final String TAG = LogTags.getAppTag(GalleryLinearLayout.class.getSimpleName());

    public GalleryLinearLayout(Context context) {
        super(context);
    }

    public GalleryLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GalleryLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Only the AttributeSet overload is overridden; params built in code, default params or
        // params converted from another layout do not pass through addMargin here.
        LayoutParams layoutParams = super.generateLayoutParams(attrs);
        ProductFeature.addMargin(layoutParams);
        GalleryLog.debug(TAG, "margin: " + layoutParams.leftMargin);
        return layoutParams;
    }
}
