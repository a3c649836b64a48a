/*
 * LinearLayout that shows the TV focus highlight by passing its focus state and its draw, layout,
 * detach and window-visibility events to a FocusAbility built in each constructor. Each override
 * calls the superclass first, so the highlight is drawn over the view's own content and the
 * outline is sized from the new bounds.
 */
package com.huawei.gallery.ablumlist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FocusLinearLayout extends LinearLayout {
    private FocusAbility mFocusAbility;

    public FocusLinearLayout(Context context) {
        super(context, null);
        // LinearLayout skips onDraw by default. Without this line the highlight would never be
        // drawn.
        setWillNotDraw(false);
        mFocusAbility = new FocusAbility(context, this);
    }

    public FocusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Needed here for the same reason as in the first constructor: onDraw must run for the
        // highlight to appear.
        setWillNotDraw(false);
        mFocusAbility = new FocusAbility(context, this);
    }

    public FocusLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mFocusAbility = new FocusAbility(context, this);
    }

    /**
     * set focus animation
     *
     * @param hasGainFocus target focus or not
     */
    public void focusAnimation(boolean hasGainFocus) {
        // The focus state comes from the caller; this class does not listen for focus changes
        // itself.
        mFocusAbility.focusAnimation(hasGainFocus);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mFocusAbility.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout pass, not only when changed is true, so the outline is rebuilt each
        // time.
        mFocusAbility.onLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the animation here keeps it from running once the view is no longer in a
        // window.
        mFocusAbility.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mFocusAbility.onWindowVisibilityChanged(visibility);
    }
}
