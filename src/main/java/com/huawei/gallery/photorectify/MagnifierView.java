/*
 * A full-window view that does no drawing of its own and hands each onDraw call to the magnifier
 * it was built with, which paints the lens when it has something to show.
 */
package com.huawei.gallery.photorectify;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class MagnifierView extends View {
    private PhotoRectifyMagnifier mPhotoRectifyMagnifier;

    public MagnifierView(final Context context, final PhotoRectifyMagnifier magnifier) {
        super(context);
        mPhotoRectifyMagnifier = magnifier;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        mPhotoRectifyMagnifier.draw(canvas);
    }
}
