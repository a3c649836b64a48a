/*
 * Horizontal scroller with a rubber-band feel past its right end. overScrollBy damps touch drags
 * beyond the scroll range and allows overscroll of up to one view width. onTouchEvent turns a
 * finger lift at or past the end into a cancel before handing it to the superclass.
 */
package com.huawei.gallery.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

public class ElasticHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = LogTags.getAppTag(ElasticHorizontalScrollView.class.getSimpleName());
    protected static final int COEFFICIENT = 250;

    public ElasticHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ElasticHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ElasticHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (null == ev) {
            GalleryLog.debug(TAG, "onTouchEvent ev null.");
            // A null event is reported as consumed.
            return true;
        }

        if (ev.getAction() != MotionEvent.ACTION_UP){
            return super.onTouchEvent(ev);
        }

        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // Largest in-range scroll is the child width minus the inner width, e.g. 1200 - (1000
            // - 0 - 0) = 200; it is clamped to 0 when the child fits.
            int offScrollX = child.getWidth() - (getWidth() - getLeftPaddingOffset() - getRightPaddingOffset());
            int maxOffScrollX = Math.max(0, offScrollX);
            if (getScrollX() >= maxOffScrollX){
                // The action is changed on the event itself, so the superclass processes a cancel
                // rather than a release.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                return super.onTouchEvent(ev);
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        boolean bottomOverScrollByTouch = true;
        bottomOverScrollByTouch = bottomOverScrollByTouch && isTouchEvent;
        // Damping applies only to touch drags that are already at or beyond the right end.
        bottomOverScrollByTouch = bottomOverScrollByTouch && scrollX >= scrollRangeX;

        if (bottomOverScrollByTouch) {
            // The delta is reshaped from the distance already past the end and COEFFICIENT through
            // Utils.getElasticInterpolation.
            deltaX = Utils.getElasticInterpolation(deltaX, scrollX - scrollRangeX, COEFFICIENT);
        }

        if ((deltaX + scrollX) >= scrollRangeX) {
            // Reaching the end widens the allowed overscroll to the view's width.
            maxOverScrollX = getWidth();
        }
        invalidate();
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
