/*
 * A view with no drawing of its own that hands every touch event to the attached PhotoBrowseView
 * and returns its answer as the consumed flag; setPhotoBrowseView must be called before any touch
 * reaches it.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PhotoBrowseControlView extends View {
    private PhotoBrowseView photoBrowseView;

    public PhotoBrowseControlView(Context context) {
        super(context);
    }

    public PhotoBrowseControlView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PhotoBrowseControlView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return photoBrowseView.onTouchEvent(event);
    }

    public void setPhotoBrowseView(PhotoBrowseView photoBrowseView) {
        this.photoBrowseView = photoBrowseView;
    }
}
