package com.huawei.gallery.ablumlist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The cover of an album as up to four pictures: in GRID mode a 2 by 2 grid of the first four
 * covers, in SINGLE mode the first cover alone. Each cell keeps its picture's rotation. It is an
 * ImageView, so the adapters treat it as any other cover image.
 */
public class MultiImageView extends ImageView {
    private static final int CELL_COUNT = 4;
    private static final int GAP_DP = 2;

    /**
     * How the covers are laid out.
     */
    public enum Mode {
        SINGLE,
        GRID
    }

    private final Drawable[] mDrawables = new Drawable[CELL_COUNT];
    private final int[] mRotations = new int[CELL_COUNT];
    private final Rect mCell = new Rect();
    private final int mGap;
    private Mode mMode = Mode.GRID;

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (GAP_DP * context.getResources().getDisplayMetrics().density);
    }

    public void switchTo(Mode mode) {
        if (mMode != mode) {
            mMode = mode;
            invalidate();
        }
    }

    /**
     * Puts a picture (null empties the cell) into the cell at index, turned by rotation degrees.
     */
    public void setGridDrawable(Drawable drawable, int rotation, int index) {
        if (index < 0 || index >= CELL_COUNT) {
            return;
        }
        mDrawables[index] = drawable;
        mRotations[index] = rotation;
        invalidate();
    }

    public void setGridDrawable(int resId, int rotation, int index) {
        setGridDrawable(resId == 0 ? null : getContext().getDrawable(resId), rotation, index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (mMode == Mode.SINGLE) {
            drawCell(canvas, 0, 0, 0, width, height);
            return;
        }
        int cellWidth = (width - mGap) / 2;
        int cellHeight = (height - mGap) / 2;
        for (int i = 0; i < CELL_COUNT; i++) {
            int left = (i % 2) * (cellWidth + mGap);
            int top = (i / 2) * (cellHeight + mGap);
            drawCell(canvas, i, left, top, left + cellWidth, top + cellHeight);
        }
    }

    private void drawCell(Canvas canvas, int index, int left, int top, int right, int bottom) {
        Drawable drawable = mDrawables[index];
        if (drawable == null) {
            return;
        }
        mCell.set(left, top, right, bottom);
        canvas.save();
        canvas.clipRect(mCell);
        canvas.rotate(mRotations[index], mCell.exactCenterX(), mCell.exactCenterY());
        drawable.setBounds(mCell);
        drawable.draw(canvas);
        canvas.restore();
    }
}
