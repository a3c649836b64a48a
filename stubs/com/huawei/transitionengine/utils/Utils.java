/*
 * Stand-in for the transition engine library's Utils (com.huawei.transitionengine.utils): view
 * bounds as a property and evaluator, screen rects, straight motion paths, view snapshots and
 * animator merging.
 */

package com.huawei.transitionengine.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.RectEvaluator;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Optional;

/**
 * Helpers shared by the anim creators and transitions.
 */
public final class Utils {
    /**
     * Interpolates each edge of a rect.
     */
    public static final TypeEvaluator<Rect> RECT_TYPE_EVALUATOR = new RectEvaluator(new Rect());

    /**
     * Places a view at the given rect (in its parent's coordinates).
     */
    public static final Property<View, Rect> VIEW_RECT_PROPERTY = new Property<View, Rect>(Rect.class, "viewRect") {
        @Override
        public void set(View view, Rect rect) {
            if (view != null && rect != null) {
                view.setLeftTopRightBottom(rect.left, rect.top, rect.right, rect.bottom);
            }
        }

        @Override
        public Rect get(View view) {
            return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
    };

    private static final int NOT_SET = -1;
    private static final int LOCATION_SIZE = 2;

    private Utils() {
    }

    /**
     * An id or child index is valid when it was set (not negative).
     *
     * @param id view id or child index
     * @return true when valid
     */
    public static boolean isIdValid(int id) {
        return id > NOT_SET;
    }

    /**
     * The view's bounds on screen.
     *
     * @param view view
     * @return screen rect, empty for a null view
     */
    public static Rect getScreenRect(View view) {
        if (view == null) {
            return new Rect();
        }
        int[] location = new int[LOCATION_SIZE];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * A straight path from one point to another.
     */
    public static Path getPath(float startX, float startY, float endX, float endY) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        return path;
    }

    /**
     * Plays both animators together; either may be null.
     *
     * @return the merged animator, or empty when both are null
     */
    public static Optional<Animator> mergeAnimators(Animator first, Animator second) {
        if (first == null) {
            return Optional.ofNullable(second);
        }
        if (second == null) {
            return Optional.of(first);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(first, second);
        return Optional.of(set);
    }

    /**
     * Draws the view at its own size into a bitmap.
     *
     * @param view view
     * @return the bitmap, or empty when the view has no size
     */
    public static Optional<Bitmap> createViewBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return Optional.empty();
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return Optional.of(bitmap);
    }

    /**
     * Draws the view through the given matrix into a bitmap the size of bounds, scaled down so that it
     * holds at most maxPixels pixels.
     *
     * @param view view
     * @param matrix view-to-target matrix
     * @param bounds mapped bounds of the view
     * @param maxPixels largest pixel count of the bitmap
     * @return the bitmap, or empty when the bounds are empty
     */
    public static Optional<Bitmap> createViewBitmap(View view, Matrix matrix, RectF bounds, int maxPixels) {
        if (view == null || matrix == null || bounds == null) {
            return Optional.empty();
        }
        int width = Math.round(bounds.width());
        int height = Math.round(bounds.height());
        if (width <= 0 || height <= 0) {
            return Optional.empty();
        }
        float scale = Math.min(1f, (float) Math.sqrt((double) maxPixels / ((double) width * height)));
        int bitmapWidth = Math.max(1, (int) (width * scale));
        int bitmapHeight = Math.max(1, (int) (height * scale));
        Matrix drawMatrix = new Matrix(matrix);
        drawMatrix.postTranslate(-bounds.left, -bounds.top);
        drawMatrix.postScale(scale, scale);
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.concat(drawMatrix);
        view.draw(canvas);
        return Optional.of(bitmap);
    }

    /**
     * An image view showing a snapshot of target, laid out at target's size, for the container's
     * overlay.
     *
     * @param container container whose overlay will hold the copy
     * @param target view to copy
     * @param maxPixels largest pixel count of the snapshot
     * @return the copy, or empty when target can't be drawn
     */
    public static Optional<View> createOverlayImageView(ViewGroup container, View target, int maxPixels) {
        if (container == null || target == null) {
            return Optional.empty();
        }
        Matrix matrix = new Matrix();
        RectF bounds = new RectF(0, 0, target.getWidth(), target.getHeight());
        Optional<Bitmap> bitmap = createViewBitmap(target, matrix, bounds, maxPixels);
        if (!bitmap.isPresent()) {
            return Optional.empty();
        }
        ImageView copy = new ImageView(target.getContext());
        copy.setScaleType(ImageView.ScaleType.FIT_XY);
        copy.setImageBitmap(bitmap.get());
        int widthSpec = View.MeasureSpec.makeMeasureSpec(target.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(target.getHeight(), View.MeasureSpec.EXACTLY);
        copy.measure(widthSpec, heightSpec);
        copy.layout(0, 0, target.getWidth(), target.getHeight());
        return Optional.of(copy);
    }
}
