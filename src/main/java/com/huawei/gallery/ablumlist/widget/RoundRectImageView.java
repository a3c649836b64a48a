/*
 * Renders an image view whose content is clipped to a rounded-rectangle path and whose height can
 * be tied to its width. init reads the corner radius, corner mode and height ratio from XML
 * attributes; on Nova devices the radius comes from a brand-specific value instead. onLayout turns
 * the radius and mode into the mask path whenever the bounds change, and onDraw clips to that path
 * before the image is drawn. onMeasure keeps the measured width and, when the ratio is nonzero,
 * derives the height from it.
 */
package com.huawei.gallery.ablumlist.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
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
    private static final int TWO_CORNERS = 2;
    private static final int RADIUS_COUNT = 8;
    /**
     * Stays empty until onLayout builds it. onDraw skips clipping while it is empty, so a zero
     * radius leaves square corners.
     */
    private Path mMaskPath;
    /**
     * Corner mode from attribute index 2, default 1. Only the value TWO_CORNERS changes the mask;
     * any other value rounds all four corners.
     */
    private int mMode;
    /**
     * Height-to-width ratio from attribute index 0. A value of 0 keeps the height that ImageView
     * measured.
     */
    private float mAlpha1;
    protected float mRadius = 0.0f;

    public RoundRectImageView(Context context) {
        super(context);
        mMaskPath = new Path();
        initByAttributes(null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPath = new Path();
        initByAttributes(attrs);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaskPath = new Path();
        initByAttributes(attrs);
    }

    private void initByAttributes(AttributeSet attrs) {
        init(attrs);
    }

    /**
     * Only stores the ratio, which is used on the next measure pass.
     */
    public void setAlpha1(float alpha){
        mAlpha1 = alpha;
    }

    protected void init(AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Guarded by API 11 because the layer-type API starts at that level.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundRectImageView);
            // On Nova devices the attribute radius at index 1 is ignored in favour of the
            // GalleryUtils rounded value.
            mRadius = SystemPropertiesManager.getInstance().isNovaBrand()
                    ? GalleryUtils.getNovaRoundedValue(getContext())
                    : typedArray.getDimension(1, 0f); // 0f是默认值
            mMode = typedArray.getInt(2, 1);
            mAlpha1 = typedArray.getFloat(0, 0f);
            // Recycling hands the TypedArray back to the framework, so it must not be read after
            // this.
            typedArray.recycle();
        }
    }

    @Override
    public void setBackground(Drawable background) {
        // On Nova devices a GradientDrawable background has its corner radius set in place before
        // it is applied, matching the Nova rounded value.
        if (background != null && SystemPropertiesManager.getInstance().isNovaBrand() && background instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) background;
            gd.setCornerRadius(GalleryUtils.getNovaRoundedValue(getContext()));
        }
        super.setBackground(background);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // This is the same Nova adjustment as setBackground, applied to the image drawable. A null
        // drawable fails the instanceof check and passes straight through.
        if (SystemPropertiesManager.getInstance().isNovaBrand() && drawable instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) drawable;
            gd.setCornerRadius(GalleryUtils.getNovaRoundedValue(getContext()));
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The path is rebuilt only when the bounds change, so a later radius change does not
        // reshape an existing mask until the next change.
        if (changed) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (mRadius != 0.0f) {
                // 设置圆角。值为0f时为直角。值为半径大小时为圆角
                float[] rectRadius = new float[RADIUS_COUNT];
                // The eight values are x/y pairs per corner, so filling indices 4 to 7 rounds only
                // the bottom-right and bottom-left corners. For example, radius 12 gives
                // {0,0,0,0,12,12,12,12}.
                if (mMode == TWO_CORNERS) {
                    // 圆角按照“左上、右上、右下、左下”顺序设置。
                    Arrays.fill(rectRadius, 4, RADIUS_COUNT, mRadius);
                } else {
                    Arrays.fill(rectRadius, mRadius);
                }
                // Reset first, so the new rectangle replaces the previous one rather than being
                // added to it.
                mMaskPath.reset();
                mMaskPath.addRoundRect(new RectF(0, 0, width, height), rectRadius, Path.Direction.CW);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mMaskPath.isEmpty()) {
            canvas.clipPath(mMaskPath);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        int height;
        // This is an exact float comparison: only a ratio of exactly 0 keeps the measured height.
        if (Float.compare(0f, mAlpha1) == 0) {
            height = getMeasuredHeight();
        } else {
            // For example, width 300 with ratio 0.75 gives height 225; the cast truncates any
            // fraction.
            height = (int) (width * mAlpha1);
        }
        setMeasuredDimension(width, height);
    }
}
