/*
 * Scales a view uniformly about a chosen pivot when it appears or disappears. An appearing view
 * animates from the configured scale to 1, and a disappearing view from 1 to that scale. Both
 * paths compute the pivot with calcPivot, using the view's current width and height and a bit mask
 * of PIVOT_* flags. getAnimatorList then sets that pivot on the view and returns paired scaleX and
 * scaleY animators, which are played together.
 */
package com.huawei.transitionengine.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.transition.TransitionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Pivot point: Support all within the zoom, zoom the initial value of 1, default PIVOT_CENTER
 */
public class ZoomAnimCreator extends VisibilityAnimCreator<ZoomAnimCreator> {
    /**
     * These are bit flags meant to be OR-ed together, for example PIVOT_CENTER | PIVOT_BOTTOM, and
     * calcPivot resolves them into coordinates.
     */
    public static final int PIVOT_LEFT = 1;
    public static final int PIVOT_TOP = 1 << 1;
    public static final int PIVOT_RIGHT = 1 << 2;
    public static final int PIVOT_BOTTOM = 1 << 3;
    public static final int PIVOT_CENTER = 1 << 4;
    private int pivotValue = PIVOT_CENTER;
    private float scaleValue;
    private static final int HALF_DIVISOR = 2;

    public ZoomAnimCreator(float scale, int pivotValue) {
        scaleValue = scale;
        this.pivotValue = pivotValue;
    }

    public ZoomAnimCreator(float scale) {
        this(scale, PIVOT_CENTER);
    }

    @Override
    public Optional<Animator> onAppear(ViewGroup container, View view, AnimValue startValue, AnimValue endVale,
        TransitionBase transition) {
        if (view == null) {
            return Optional.empty();
        }
        // The pivot uses the view's size at this moment, so a view with width and height 0 gets
        // pivot (0, 0).
        Pair<Integer, Integer> pivotPoint = calcPivot(view.getWidth(), view.getHeight(), pivotValue);
        List<Animator> animators = getAnimatorList(view, scaleValue, 1.0f, pivotPoint);
        AnimatorSet tempAnimator = new AnimatorSet();
        tempAnimator.playTogether(animators);
        return Optional.ofNullable(tempAnimator);
    }

    @Override
    public Optional<Animator> onDisappear(ViewGroup container, View view, AnimValue startValue, AnimValue endVale,
        TransitionBase transition) {
        if (view == null) {
            return Optional.empty();
        }
        Pair<Integer, Integer> pivotPoint;
        pivotPoint = calcPivot(view.getWidth(), view.getHeight(), pivotValue);
        // Mirrors onAppear with the scale range reversed, ending at scaleValue.
        List<Animator> animators = getAnimatorList(view, 1.0f, scaleValue, pivotPoint);
        AnimatorSet tempAnimator = new AnimatorSet();
        tempAnimator.playTogether(animators);
        return Optional.ofNullable(tempAnimator);
    }

    /**
     * getAnimatorList
     * @param view target view
     * @param startScale start scale
     * @param endScale end scale
     * @param pivotPoint pivot coordinates
     * @return scaleX and scaleY animators
     */
    public static List<Animator> getAnimatorList(View view, float startScale,
        float endScale,Pair<Integer, Integer> pivotPoint) {
        // The pivot is set on the view immediately, before any animator runs, so it changes the
        // view even if the returned animators are never started.
        view.setPivotX(pivotPoint.first);
        view.setPivotY(pivotPoint.second);
        List<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(view, "scaleX", startScale, endScale));
        animators.add(ObjectAnimator.ofFloat(view, "scaleY", startScale, endScale));
        return animators;
    }

    /**
     * PIVOT_CENTER sets both coordinates to the midpoint first, then the edge flags each override
     * one coordinate. Bottom beats top and right beats left when both are set. Example: 200x100
     * with PIVOT_CENTER | PIVOT_BOTTOM gives (100, 100), and a mask with no flags gives (0, 0).
     * Integer division truncates, so width 201 centers at 100.
     */
    public static Pair calcPivot(int width, int height, int pivotVal) {
        // Pivot coordinates
        int pivotX = 0;
        int pivotY = 0;
        if ((pivotVal & PIVOT_CENTER) == PIVOT_CENTER) {
            pivotX = width / HALF_DIVISOR;
            pivotY = height / HALF_DIVISOR;
        }
        if ((pivotVal & PIVOT_BOTTOM) == PIVOT_BOTTOM) {
            pivotY = height;
        }
        else if ((pivotVal & PIVOT_TOP) == PIVOT_TOP) {
            pivotY = 0;
        }
        if ((pivotVal & PIVOT_RIGHT) == PIVOT_RIGHT) {
            pivotX = width;
        }
        else if ((pivotVal & PIVOT_LEFT) == PIVOT_LEFT) {
            pivotX = 0;
        }
        return Pair.create(pivotX, pivotY);
    }

    public float getScale() {
        return scaleValue;
    }

    public ZoomAnimCreator setScale(float scale) {
        this.scaleValue = scale;
        return this;
    }

    public int getPivot() {
        return pivotValue;
    }

    public ZoomAnimCreator setPivot(int pivot) {
        this.pivotValue = pivot;
        return this;
    }
}
