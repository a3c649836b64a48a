/*
 * Builds a scale animation that lines up a source rectangle (fromRect) with a target rectangle
 * (toRect) as a view appears or disappears. The capture methods store the view's measured screen
 * rectangle under KEY. captureStart instead stores the rectangle preset through setScreenRect when
 * that rectangle differs from the measured one. onDisappear reads the location from the start
 * values, onAppear reads it from the end values, and both hand it to createAnimator.
 * createAnimator derives a scale for each axis from the sizes of the two rectangles, plus a pivot
 * that keeps their matching edges aligned, and returns one or two ObjectAnimators in an
 * AnimatorSet. Listeners on each animator reset or unclip the view, and, when a display clip
 * rectangle is set, they clip away the part of the view past its left or top edge on every frame.
 */
package com.huawei.transitionengine.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.transition.TransitionBase;
import com.huawei.transitionengine.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class RectZoomAnimCreator extends VisibilityAnimCreator<RectZoomAnimCreator> {
    public static final String KEY = "RECT_ZOOM_KEY";
    private static final String TAG = "TransitionEngine";
    private static final int INIT_CAPACITY = 2;
    private static final int DIR_COUNT = 2;
    /**
     * Screen-space rectangle that bounds the visible area. When it is non-null,
     * setAnimatorListener adds a per-frame clip against it, and only its left and top edges are
     * read.
     */
    Rect dispalyClipRect;

    /**
     * Preset screen rectangle set through setScreenRect. When it differs from the measured
     * rectangle, it is recorded under "VALUE_LOC", and captureStart also uses it as the KEY
     * location.
     */
    private Rect originalScreenRect;
    /**
     * The sizes and left/top edges of these two rectangles drive the scale and pivot in
     * createAnimator. Both must be non-null for onAppear or onDisappear to build anything, and
     * reverse swaps them.
     */
    private Rect fromRect;
    private Rect toRect;

    public RectZoomAnimCreator(Rect fromRect, Rect toRect) {
        this.fromRect = fromRect;
        this.toRect = toRect;
    }

    @Override
    public void captureStart(AnimValue animValue) {
        if (animValue != null) {
            super.captureStart(animValue);
            Rect screenLoc = Utils.getScreenRect(animValue.getView());
            animValue.put(KEY, screenLoc);
            if (originalScreenRect != null) {
                // When the preset rectangle differs from where the view measures now, the preset
                // becomes the start location that onDisappear reads, so the zoom is computed as if
                // the view were still at the preset position.
                if (!screenLoc.equals(originalScreenRect)) {
                    animValue.put("VALUE_LOC", originalScreenRect);
                    animValue.put(KEY, originalScreenRect);
                }
            }
        }
    }

    @Override
    public void captureEnd(AnimValue animValue) {
        if (animValue != null) {
            super.captureEnd(animValue);
            Rect screenLoc = Utils.getScreenRect(animValue.getView());
            animValue.put(KEY, screenLoc);
            if (originalScreenRect != null) {
                // Unlike captureStart, KEY keeps the measured rectangle here and only VALUE_LOC
                // receives the preset, so onAppear works from the view's measured end position.
                if (!screenLoc.equals(originalScreenRect)) {
                    animValue.put("VALUE_LOC", originalScreenRect);
                }
            }
        }
    }

    public Rect getFromRect() {
        return fromRect;
    }

    public RectZoomAnimCreator setFromRect(Rect fromRect) {
        this.fromRect = fromRect;
        return this;
    }

    public Rect getToRect() {
        return toRect;
    }

    public RectZoomAnimCreator setToRect(Rect toRect) {
        this.toRect = toRect;
        return this;
    }

    public RectZoomAnimCreator setScreenRect(Rect screenLoc) {
        this.originalScreenRect = screenLoc;
        return this;
    }

    public Rect getScreenRect() {
        return originalScreenRect;
    }

    public RectZoomAnimCreator setDisplayClipRect(Rect dispalyClipRect) {
        this.dispalyClipRect = dispalyClipRect;
        return this;
    }

    public Rect getDispalyClipRect() {
        return dispalyClipRect;
    }

    @Override
    protected Optional<Animator> onDisappear(ViewGroup container, View view, AnimValue startValue, AnimValue endVale,
        TransitionBase transition) {
        if (startValue == null) {
            Log.e(TAG, "onDisappear startValues is null.");
            return Optional.empty();
        }

        if (fromRect == null || toRect == null) {
            Log.e(TAG, "onDisappear fromRect or toRect is null fromRect: " + (fromRect == null)
                + " toRect:" + (toRect == null));
            return Optional.empty();
        }

        // This is the rectangle stored by captureStart. Any value that is not a Rect, including a
        // missing entry, yields no animator.
        Object startLocation = startValue.get(KEY);

        if (startLocation instanceof Rect) {
            return createAnimator(view, (Rect) startLocation, true);
        }
        else {
            Log.e(TAG, "Rect zoom anim creator ondiappear start values type is wrong.");
            return Optional.empty();
        }
    }

    @Override
    protected Optional<Animator> onAppear(ViewGroup container, View view, AnimValue startValue, AnimValue endVale,
        TransitionBase transition) {
        if (endVale == null) {
            Log.e(TAG, "onAppear startValues is null.");
            return Optional.empty();
        }

        if (fromRect == null || toRect == null) {
            Log.e(TAG, "onAppear fromRect or toRect is null fromRect: " + (fromRect == null)
                + " toRect:" + (toRect == null));
            return Optional.empty();
        }

        // This is the rectangle stored by captureEnd. A missing or non-Rect entry yields no
        // animator.
        Object endLocation = endVale.get(KEY);
        String errorTip = "Rect zoom anim creator on appear end value type is wrong.";
        if (!(endLocation instanceof Rect)) {
            Log.d(TAG, errorTip);
            return Optional.empty();
        }

        return createAnimator(view, (Rect) endLocation, false);
    }

    /**
     * A disappearing view goes from fromRect's width to toRect's, so the ratio is to/from. An
     * appearing view starts at fromRect's size and returns to scale 1, so the ratio is from/to.
     * Example: widths 200 and 100 give 0.5 on disappear and 2.0 on appear.
     */
    private float getScaleX(boolean isDisappear) {
        float result = 1;
        int startWidth = fromRect.right - fromRect.left;
        int endWidth = toRect.right - toRect.left;
        if (isDisappear) {
            // A zero start width cannot be scaled from, so keep the scale unchanged.
            if (startWidth == 0) {
                return result;
            }
            result = (float) endWidth / startWidth;
            return result;
        }
        else {
            // A zero end width cannot be scaled from, so keep the scale unchanged.
            if (endWidth == 0) {
                return result;
            }
            result = (float) startWidth / endWidth;
            return result;
        }
    }

    /**
     * Uses the same rule as getScaleX, applied to heights. A zero divisor height returns 1, which
     * leaves the Y axis unanimated.
     */
    private float getScaleY(boolean isDisappear) {
        float result = 1;
        int startHeight = fromRect.bottom - fromRect.top;
        int endHeight = toRect.bottom - toRect.top;

        if (isDisappear) {
            if (startHeight == 0) {
                return result;
            }
            result = (float) endHeight / startHeight;
        }
        else {
            if (endHeight == 0) {
                return result;
            }
            result = (float) startHeight / endHeight;
        }
        return result;
    }

    /**
     * createAnimator
     *
     * @param view target view
     * @param location target location
     * @param isDisappear disappear flag
     * @return animator result
     */
    public Optional<Animator> createAnimator(View view, Rect location, boolean isDisappear) {
        float scaleX = getScaleX(isDisappear);
        float scaleY = getScaleY(isDisappear);

        // Equal sizes on both axes leave nothing to scale. The per-axis checks below also keep
        // (scale - 1) away from zero in the pivot division.
        if (scaleX == 1.0f && scaleY == 1.0f) {
            return Optional.empty();
        }
        // Holds at most one animator per axis.
        List<Animator> animators = new ArrayList<>(INIT_CAPACITY);
        ObjectAnimator tempAnimator;
        float pivotX;
        int initialX;
        float pivotY;
        int initialY;
        if (scaleX != 1.0f) {
            if (isDisappear) {
                // The pivot p is the local x that puts fromRect's left edge on toRect's left edge
                // at the end scale s. Solving location.left + p + (d - p) * s = toRect.left, with
                // d = fromRect.left - location.left, gives p = (location.left - initialX) / (s -
                // 1). Example: location.left 20, fromRect.left 120, toRect.left 100 and s 0.5 give
                // initialX 50 and pivot 60. Local x 100 then lands at 60 + 40 * 0.5 = 80, which is
                // screen x 100.
                initialX = (int) (toRect.left - (fromRect.left - location.left) * scaleX);
                pivotX = (location.left - initialX) / (scaleX - 1);
                view.setPivotX((int) pivotX);
                tempAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, scaleX);
            }
            else {
                // Mirrors the disappear case. The view rests at toRect and starts at scale s, so
                // this pivot puts toRect's left edge on fromRect's left edge when the animation
                // begins. The pivot is truncated to an int.
                initialX = (int) (fromRect.left - (toRect.left - location.left) * scaleX);
                pivotX = (location.left - initialX) / (scaleX - 1);
                view.setPivotX((int) pivotX);
                tempAnimator = ObjectAnimator.ofFloat(view, "scaleX", scaleX, 1.0f);
            }
            // Listeners are attached to each axis animator, so when both axes animate, the end and
            // cancel handlers run twice.
            setAnimatorListener(tempAnimator, view);
            animators.add(tempAnimator);
        }
        if (scaleY != 1.0f) {
            if (isDisappear) {
                // Solves for the pivot the same way on the vertical axis, aligning the top edges
                // instead of the left edges.
                initialY = (int) (toRect.top - (fromRect.top - location.top) * scaleY);
                pivotY = (location.top - initialY) / (scaleY - 1);
                view.setPivotY((int) pivotY);
                tempAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, scaleY);
            }
            else {
                initialY = (int) (fromRect.top - (toRect.top - location.top) * scaleY);
                pivotY = (location.top - initialY) / (scaleY - 1);
                view.setPivotY((int) pivotY);
                tempAnimator = ObjectAnimator.ofFloat(view, "scaleY", scaleY, 1.0f);
            }
            setAnimatorListener(tempAnimator, view);
            animators.add(tempAnimator);
        }

        Log.i(TAG, "createAnimator: isDisappear=" + isDisappear + ", startRect=" + fromRect + " endRect=" + toRect
            + ", scaleX=" + scaleX + ", scaleY="
            + scaleY + ", pivotX=" + view.getPivotX() + ", pivotY=" + view.getPivotY());

        // Both axes run in parallel, and this code sets no duration or interpolator on the set
        // itself.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        return Optional.of(animatorSet);
    }

    /**
     * On cancel, the view goes back to full scale on both axes. On end, any clip bounds set by the
     * update listener are cleared and this animator's listeners are removed.
     */
    private void setAnimatorListener(ObjectAnimator tempAnimator, View view) {
        tempAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                view.setScaleX(1);
                view.setScaleY(1);
                Log.d(TAG, "onAnimationCancel");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setClipBounds(null);
                tempAnimator.removeAllListeners();
                Log.d(TAG, "onAnimationEnd");
            }
        });
        // Without a display clip rectangle, no per-frame clipping is added.
        if (dispalyClipRect == null) {
            return;
        }
        tempAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int[] location = {0, 0};
                view.getLocationOnScreen(location);
                int left = 0;
                // When the scaled view's left edge lies left of the clip rectangle, the overshoot
                // in screen pixels is divided by the current scale to get the local pixels to
                // clip. Example: screen x -30, clip left 0 and scaleX 0.5 give a local clip of 60.
                // A zero scale is skipped so the division cannot fail.
                if (location[0] < dispalyClipRect.left && view.getScaleX() != 0) {
                    left = Math.round((dispalyClipRect.left - location[0]) / view.getScaleX());
                }
                int top = 0;
                if (location[1] < dispalyClipRect.top && view.getScaleY() != 0) {
                    top = Math.round((dispalyClipRect.top - location[1]) / view.getScaleY());
                }
                int width = view.getWidth();
                int height = view.getHeight();
                // Clip bounds are only replaced on a frame that needs clipping. A frame with no
                // overshoot keeps the previous clip until onAnimationEnd clears it.
                if (left != 0 || top != 0) {
                    view.setClipBounds(new Rect(left, top, width, height));
                }
            }
        });
    }

    @Override
    public int getAnimType() {
        return 10;
    }

    @Override
    public void reverse() {
        Rect tmp = fromRect;
        fromRect = toRect;
        toRect = tmp;
    }
}
