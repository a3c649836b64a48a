/*
 * An ImageView that clips its drawing to a rounded rectangle, with a per-view choice of which
 * corners are rounded, and can derive its height from its width by a ratio. Radius, mode and ratio
 * come from XML attributes or setters, with Nova-branded devices using a shared radius for the
 * view and for GradientDrawable images and backgrounds. onLayout turns radius and mode into a clip
 * path, and onDraw applies that path before the image is drawn. The path is rebuilt only when the
 * layout changes, so setRadius and setShapeMode take effect at the next changed layout.
 */
package com.huawei.gallery.photoshare.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.gallery3d.R;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.SystemPropertiesManager;

import java.util.Arrays;

public class RoundRectImageView extends ImageView {
    private static final int FROM_INDEX = 4;
    private static final int FROM_INDEX_LEFT_DOWN = 0;
    private static final int FROM_INDEX_RIGHT = 2;
    private static final int FROM_INDEX_DOWN = 4;
    private static final int FROM_INDEX_LEFT_UP = 6;

    private static final int RADIUS_SIZE = 8;

    private static final int TO_INDEX_LEFT_DOWN = 2;
    private static final int TO_INDEX_RIGHT = 6;
    private static final int TO_INDEX_LEFT_UP = 8;
    /**
     * Length of the radii array: four corners, each an x,y pair, ordered top-left, top-right,
     * bottom-right, bottom-left.
     */
    private static final int TO_INDEX = 8;

    private static final int RECT_CORNER = 5;
    private static final int TWO_CORNERS_LEFT = 3;
    private static final int TWO_CORNERS_RIGHT = 4;
    private static final int TWO_CORNERS = 2;
    private static final int TWO_CORNER_UP = 6;

    /**
     * Zero disables the mask; onLayout then leaves the path empty and onDraw skips clipping.
     */
    private float mRadius = 0;
    private int mMode;
    /**
     * Height-to-width ratio; zero keeps the measured height.
     */
    private float mPercent;

    private Path mMaskPath = new Path();

    public RoundRectImageView(Context context) {
        super(context);
        init(null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A hardware layer with anti-aliasing and bitmap filtering smooths the clipped edges.
            setLayerType(View.LAYER_TYPE_HARDWARE, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundRectImageView);
            if (SystemPropertiesManager.getInstance().isNovaBrand()) {
                mRadius = GalleryUtils.getNovaRoundedValue(getContext());
            } else {
                // Attribute indices follow the styleable order: ratio at 0, radius at 1 and mode
                // at 2. Nova devices ignore the XML radius.
                mRadius = a.getDimension(1, 0);
            }
            // The default mode of 1 matches no case in setCorners, so it rounds all four corners.
            mMode = a.getInt(2, 1);
            mPercent = a.getFloat(0, 0);
            a.recycle();
        }
    }

    public void setShapeMode(int mode) {
        this.mMode = mode;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    @Override
    public void setBackground(Drawable background) {
        // The passed drawable's own corner radius is changed, so any other user of the same
        // instance sees the Nova radius too.
        if (background != null && SystemPropertiesManager.getInstance().isNovaBrand()
                && background instanceof GradientDrawable) {
            ((GradientDrawable) background).setCornerRadius(GalleryUtils.getNovaRoundedValue(getContext()));
        }
        super.setBackground(background);
    }

    @Override
    public void setImageDrawable(Drawable image) {
        if (SystemPropertiesManager.getInstance().isNovaBrand() && image instanceof GradientDrawable) {
            ((GradientDrawable) image).setCornerRadius(GalleryUtils.getNovaRoundedValue(getContext()));
        }
        super.setImageDrawable(image);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilt only when the bounds change and the radius is nonzero; the rectangle covers the
        // full measured size.
        if (changed) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (mRadius != 0) {
                float[] corners = new float[TO_INDEX];
                setCorners(corners, mMode);
                mMaskPath.reset();
                mMaskPath.addRoundRect(new RectF(0, 0, width, height), corners, Path.Direction.CW);
            }
        }
    }

    private void setCorners(float[] corners, int shapeMode) {
        switch (shapeMode) {
            // Example with radius 12: mode 2 sets indices 4 to 7 (the bottom two corners), mode 3
            // sets 0, 1, 6 and 7 (the left corners), mode 4 sets 2 to 5 (the right corners), and
            // mode 6 sets 0 to 3 (the top corners).
            case RECT_CORNER:
                Arrays.fill(corners, 0);
                break;
            case TWO_CORNERS:
                Arrays.fill(corners, FROM_INDEX_DOWN, TO_INDEX, mRadius);
                break;
            case TWO_CORNERS_LEFT:
                Arrays.fill(corners, TO_INDEX_RIGHT, TO_INDEX, mRadius);
                Arrays.fill(corners, FROM_INDEX_LEFT_DOWN, TO_INDEX_LEFT_DOWN, mRadius);
                break;
            case TWO_CORNERS_RIGHT:
                Arrays.fill(corners, FROM_INDEX_RIGHT, TO_INDEX_RIGHT, mRadius);
                break;
            case TWO_CORNER_UP:
                Arrays.fill(corners, FROM_INDEX_LEFT_DOWN, FROM_INDEX_DOWN, mRadius);
                break;
            default:
                // Any unlisted mode, including the XML default, rounds every corner.
                Arrays.fill(corners, mRadius);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty path means no rounding has been set up, so the image is drawn unclipped.
        if (!mMaskPath.isEmpty()) {
            canvas.clipPath(mMaskPath);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = 0;
        // Example: a measured width of 400 with a ratio of 0.75 gives a height of 300, whatever
        // height the parent allowed.
        if (Float.compare(0, mPercent) == 0) {
            height = getMeasuredHeight();
        } else {
            height = (int) (width * mPercent);
        }
        setMeasuredDimension(width, height);
    }
}
