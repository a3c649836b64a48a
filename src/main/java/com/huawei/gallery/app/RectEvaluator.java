package com.huawei.gallery.app;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

/**
 * Evaluates a rect between two rects for an animator: each edge moves on its own, as
 * AnimatorUtils.RECT_EVALUATOR does.
 */
public class RectEvaluator implements TypeEvaluator<Rect> {
    @Override
    public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
        return AnimatorUtils.RECT_EVALUATOR.evaluate(fraction, startValue, endValue);
    }
}
