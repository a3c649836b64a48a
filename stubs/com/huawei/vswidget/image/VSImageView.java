/*
 * Stand-in for the video widget SDK's image view (com.huawei.vswidget.image.VSImageView): a plain
 * ImageView.
 */

package com.huawei.vswidget.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view for video thumbnails.
 */
public class VSImageView extends ImageView {
    public VSImageView(Context context) {
        super(context);
    }

    public VSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VSImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
