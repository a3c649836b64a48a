/*
 * A single View that draws several Fresco drawees, one DraweeHolder per request, in a grid of
 * mColCount columns. setRequestCount grows or shrinks the holder list, and setImageUri or
 * setController attaches a controller at an index. onMeasure sizes the view for square slots, and
 * onDraw splits the view into cells and sets each drawable's bounds, mirroring columns in
 * right-to-left layouts. Attach, detach and temporary-detach events are forwarded to all holders.
 * When legacy handling is on, each drawable's visibility follows the view's.
 */
package com.huawei.gallery.fresco;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * 参考SimpleDraweeView实现多加载实例加载。
 */
public class MultiDraweeView extends View {
    /**
     * Tolerance for deciding whether a new aspect ratio differs from the stored one.
     */
    private static final double FLOATING_EQUALS = 1e-6;
    private static final String TAG = LogTags.getAppTag(MultiDraweeView.class.getSimpleName());

    private static final int DEFAULT_COL_COUNT = 1;
    private static final int DEFAULT_REQUEST_COUNT = 1;

    /**
     * Column count, used as a divisor in measuring and drawing.
     */
    private int mColCount = DEFAULT_COL_COUNT;
    /**
     * Only onMeasure reads the gap. onDraw splits the full width into cells without it.
     */
    private int mSlotGap = 0;
    private boolean mIsLegacyVisibilityHandlingEnabled = true;
    private MultiDraweeHolder<GenericDraweeHierarchy> mMultiDraweeHolder;
    private float mAspectRatio = 0.0f;

    private AbstractDraweeControllerBuilder mControllerBuilder;

    /**
     * Equals the holder count after setRequestCount. The draw and visibility loops use it as their
     * bound.
     */
    private int mRequestCount;

    public MultiDraweeView(Context context) {
        super(context);
        init(context);
    }

    public MultiDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mControllerBuilder = Fresco.newDraweeControllerBuilder();
        mMultiDraweeHolder = new MultiDraweeHolder<>();
        setRequestCount(context, DEFAULT_REQUEST_COUNT);
        mColCount = DEFAULT_COL_COUNT;
    }

    public void setMaxImageCountPerRow(int maxCount) {
        mColCount = maxCount;
    }

    public void setSlotGap(int gap) {
        mSlotGap = gap;
    }

    /**
     * Holders are removed from the end and appended at the end, so existing indices keep their
     * controllers. Example: going from 3 to 1 removes index 2, then index 1.
     */
    public void setRequestCount(@Nullable Context context, int count) {
        int currentSize = getMultiImageCount();
        if (count < currentSize) {
            for (int i = currentSize; i > count; i--) {
                mMultiDraweeHolder.remove(i - 1);
            }
        } else {
            for (int i = currentSize; i < count; i++) {
                DraweeHolder<GenericDraweeHierarchy> holder = DraweeHolder.create(
                        new GenericDraweeHierarchyBuilder(getResources()).build(), context);
                mMultiDraweeHolder.add(holder);
            }
        }
        mRequestCount = count;
        requestLayoutIfNecessary();
    }

    private void requestLayoutIfNecessary() {
        // Only a view that was already laid out needs a new layout pass. Posting runs
        // requestLayout after the current call returns.
        if (mMultiDraweeHolder.size() > 0 && isLaidOut()) {
            post(() -> requestLayout());
        }
    }

    /**
     * Sets the controller of the holder at the given index.
     *
     * @param controller The controller to be used.
     * @param index index of mMultiDraweeHolder
     */
    public void setController(@Nullable DraweeController controller, int index) {
        mMultiDraweeHolder.get(index).setController(controller);
        // Registering the view as callback lets the drawable invalidate this view. verifyDrawable
        // accepts the holders' drawables for that.
        mMultiDraweeHolder.get(index).getTopLevelDrawable().setCallback(this);
    }

    /**
     * Sets the URI of the main image to show based on the value of the {@link Uri}.
     *
     * @param uri The URI to set.
     * @param index index of mMultiDraweeHolder
     * @see #setController(DraweeController, int)
     */
    public void setImageUri(Uri uri, int index) {
        DraweeController controller = mControllerBuilder
                .setCallerContext(null)
                .setUri(uri)
                .setOldController(getController(index))
                .build();
        setController(controller, index);
    }

    /**
     * When true: Drawable's visibility will be overridden in onDetach and onAttach, and again when
     * visibility of the view itself changes. This way, any controlling
     * (animating/displaying/etc) this drawable will not be wasting resources for something that's
     * not visible.
     *
     * @param isEnabled when true, this behavior is enabled.
     */
    public void setLegacyVisibilityHandlingEnabled(boolean isEnabled) {
        mIsLegacyVisibilityHandlingEnabled = isEnabled;
    }

    /**
     * Returns the controller currently set to this view.
     * @param index index of mMultiDraweeHolder
     *
     * @return controller used by this view
     */
    public DraweeController getController(int index) {
        return mMultiDraweeHolder.get(index).getController();
    }

    public GenericDraweeHierarchy getHierarchy(int index) {
        return mMultiDraweeHolder.get(index).getHierarchy();
    }

    public int getMultiImageCount() {
        return mMultiDraweeHolder.size();
    }

    /**
     * Sets aspect ratio to enforce image views to have certain aspect ratio.
     *
     * @param aspectRatio The image aspect ratio to apply.
     */
    public void setAspectRatio(float aspectRatio) {
        // Changes smaller than FLOATING_EQUALS do not trigger a layout pass.
        if (Math.abs(aspectRatio - mAspectRatio) > FLOATING_EQUALS) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    /**
     * Called when the view is attached to a window. [Note: chances are this happens when the view
     * gets added to a hierarchy- not exactly when it becomes visible.]
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        maybeOverrideVisibilityHandling();
        mMultiDraweeHolder.onAttach();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        maybeOverrideVisibilityHandling();
        mMultiDraweeHolder.onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        maybeOverrideVisibilityHandling();
        mMultiDraweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        maybeOverrideVisibilityHandling();
        mMultiDraweeHolder.onAttach();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The holders get the event first, and the view handles it only if none of them consumed
        // it.
        if (mMultiDraweeHolder.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void maybeOverrideVisibilityHandling() {
        if (mIsLegacyVisibilityHandlingEnabled && mMultiDraweeHolder.size() != 0) {
            for (int i = 0; i < mRequestCount; i++) {
                DraweeHolder<GenericDraweeHierarchy> holder = mMultiDraweeHolder.get(i);
                // Holders without a hierarchy have no drawable to update.
                Drawable drawable = holder.hasHierarchy() ? holder.getTopLevelDrawable() : null;
                if (drawable != null) {
                    // Hidden and invisible views both set drawables invisible. Only VISIBLE shows
                    // them.
                    drawable.setVisible(getVisibility() == VISIBLE, false);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthSize > 0) {
            int innerWidth = widthSize - getPaddingStart() - getPaddingEnd();
            int slotCount = mColCount;
            // 四舍五入取整
            int slotWidth = Math.round((float) (innerWidth - mSlotGap * (slotCount - 1)) / slotCount);
            int rowCount = calculateLines(mMultiDraweeHolder.size());
            // Slots are square, so the height follows from the width. With 6 holders in 4 columns
            // there are 2 rows, giving 2 * 243 + 10 = 496.
            int slotHeight = slotWidth;
            int heightSize = getPaddingTop() + getPaddingBottom()
                    + rowCount * slotHeight + mSlotGap * (rowCount - 1);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        } else {
            // A zero width leaves both specs unchanged for the superclass.
            GalleryLog.error(TAG, String.format(Locale.ENGLISH,
                    "invalid spec: %d, %d", widthMeasureSpec, heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int calculateLines(int itemCount) {
        // Ceiling division. Example: 5 items in 4 columns gives (5 + 3) / 4 = 2 rows.
        return (itemCount + mColCount - 1) / mColCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Full rows and leftover items. Example: 6 requests in 4 columns gives 1 full row and 2
        // left over, so 2 rows in all.
        int fH = mRequestCount / mColCount;
        int fC = mRequestCount % mColCount;
        int haveF = fC == 0 ? 0 : 1;
        // Cell width rounds up when the width does not divide evenly. Example: 1001 / 4 gives 250
        // + 1 = 251.
        int boundsInnerWidth = getWidth() / mColCount + ((getWidth() % mColCount) > 0 ? 1 : 0);
        // Max with 1 keeps the divisor at least 1 when there are no requests.
        int boundsInnerHeight = getHeight() / Math.max(fH + haveF, 1);
        boolean isLtr = getLayoutDirection() == LAYOUT_DIRECTION_LTR;
        for (int i = 0; i < mRequestCount; i++) {
            DraweeHolder<GenericDraweeHierarchy> holder = mMultiDraweeHolder.get(i);
            if (!holder.hasHierarchy()) {
                continue;
            }
            Drawable drawable = holder.getTopLevelDrawable();
            if (drawable != null) {
                int h = i / mColCount;
                int t = i % mColCount;
                // Example, item 5 in 4 columns with 250-wide cells: LTR gives 250 to 500, RTL
                // mirrors the column to 500 to 750.
                int l = (isLtr ? t : mColCount - t - 1) * boundsInnerWidth;
                int r = (isLtr ? (t + 1) : mColCount - t) * boundsInnerWidth;
                int top = boundsInnerHeight * h;
                int bottom = boundsInnerHeight * (h + 1);
                drawable.setBounds(l, top, r, bottom);
            }
        }
        // Bounds are set before this call, so every holder draws in its current cell.
        mMultiDraweeHolder.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return mMultiDraweeHolder.verifyDrawable(who) || super.verifyDrawable(who);
    }
}
