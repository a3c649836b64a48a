/*
 * An ImageView with no added behavior; the single-argument constructor passes null attributes to
 * the two-argument one.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoBrowseGifView extends ImageView {
    public PhotoBrowseGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoBrowseGifView(Context context) {
        this(context, null);
    }
}
