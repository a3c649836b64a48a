/*
 * Grid item view that hands focus visuals to a FocusAbility created in every constructor. The
 * draw, layout, detach and window-visibility overrides each run the superclass first, then the
 * matching FocusAbility method. focusAnimation passes the hover enter or exit flag straight
 * through.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.huawei.gallery.ablumlist.widget.FocusAbility;

public class FocusGridItemView extends SlotGridViewItemView {

    /**
     * Built once per instance with this view as its host; every override below calls into it.
     */
    FocusAbility mFocusAbility;

    public FocusGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFocusAbility = new FocusAbility(context, this);
    }

    public FocusGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFocusAbility = new FocusAbility(context, this);
    }

    public FocusGridItemView(Context context) {
        super(context);
        mFocusAbility = new FocusAbility(context, this);
    }

    public void focusAnimation(boolean isHoverEnter) {
        mFocusAbility.focusAnimation(isHoverEnter);
    }

    /**
     * FocusAbility draws after the superclass, so its output is painted over the item's own
     * content.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mFocusAbility.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FocusAbility.onLayout runs after the superclass has positioned the view.
        super.onLayout(changed, left, top, right, bottom);
        mFocusAbility.onLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mFocusAbility.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mFocusAbility.onWindowVisibilityChanged(visibility);
    }
}
