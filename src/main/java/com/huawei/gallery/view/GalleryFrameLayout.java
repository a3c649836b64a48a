/*
 * A FrameLayout whose children get product-specific margins. Each set of layout params generated
 * from XML attributes is passed to ProductFeature.addMargin before being returned, and the
 * resulting left margin is logged at debug level.
 */
package com.huawei.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.ProductFeature;

/**
 * overlay view for gallery FrameLayout
 *
 */
public class GalleryFrameLayout extends FrameLayout {
    private static final String TAG = LogTags.getAppTag(GalleryFrameLayout.class.getSimpleName());

    public GalleryFrameLayout(Context context) {
        super(context);
    }

    public GalleryFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GalleryFrameLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Only the AttributeSet overload is overridden, so params created in code or generated as
        // defaults do not go through addMargin here.
        LayoutParams lp = super.generateLayoutParams(attrs);
        ProductFeature.addMargin(lp);
        GalleryLog.debug(TAG, "margin: " + lp.leftMargin);
        return lp;
    }
}
