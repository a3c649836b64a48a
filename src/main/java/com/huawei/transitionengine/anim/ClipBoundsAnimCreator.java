/*
 * Animates a shared element between its start and end screen positions while its visible part is
 * animated as fractions of its size. captureStart and captureEnd store each view's screen rect.
 * create widens those rects to the whole view with fixRect, using the start and end clip
 * fractions. It then moves the animated view into sceneRoot's overlay and plays a bounds animator
 * and a clip animator together. A transition listener keeps layout suppressed during the run and
 * puts the view back at the end, and reverse swaps the clip fractions for the opposite direction.
 */
package com.huawei.transitionengine.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.transition.Transition;
import android.transition.TransitionListenerAdapter;
import android.util.Log;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.R;
import com.huawei.transitionengine.transition.TransitionBase;
import com.huawei.transitionengine.utils.Utils;

import java.util.Optional;

public class ClipBoundsAnimCreator extends AbstractAnimCreator<ClipBoundsAnimCreator> {
    private static final String TAG = "TransitionEngine_ClipBoundsAnimCreator";
    private static final String KEY = "clip_value_key";
    /**
     * Interpolates each edge linearly into one reused RectF: at v 0.5, a left edge going from 0 to
     * 0.2 gives 0.1. With a null input it returns the last result unchanged.
     */
    private TypeEvaluator clipEvaluator = new TypeEvaluator<RectF>() {
        RectF rectF = new RectF();

        @Override
        public RectF evaluate(float v, RectF rect, RectF t1) {
            if (rect == null || t1 == null) {
                Log.e(TAG, "evaluate para is error.");
                return rectF;
            }

            rectF.set(rect.left + ((t1.left - rect.left) * v), rect.top + ((t1.top - rect.top) * v),
                    rect.right + ((t1.right - rect.right) * v), rect.bottom +
                            ((t1.bottom - rect.bottom) * v));

            return rectF;
        }
    };

    /**
     * When false, the end view's transition alpha is set back to 1 when the transition ends.
     * reverse flips it.
     */
    boolean isUseStartView = false;

    // Initialized before startClip, so rectF starts out null until the first set().
    private Property<View, RectF> clipProperty = new Property<View, RectF>(RectF.class, "clip") {
        RectF rectF = startClip;
        Rect rect = new Rect();

        @Override
        public RectF get(View view) {
            return rectF;
        }

        @Override
        public void set(View view, RectF value) {
            if (view == null || value == null) {
                Log.e(TAG, "clipProperty set para is error.");
                return;
            }

            rectF = value;
            // Clip values are fractions of the view's current size: on a 200x100 view, (0.25, 0,
            // 0.75, 1) clips to (50, 0, 150, 100). The size is read on every frame, so the clip
            // follows the bounds animator running alongside.
            int width = view.getRight() - view.getLeft();
            int height = view.getBottom() - view.getTop();
            rect.set((int) (width * rectF.left), (int) (height * rectF.top),
                    (int) (width * rectF.right), (int) (height * rectF.bottom));
            view.setClipBounds(rect);
        }
    };

    RectF startClip = new RectF();
    private RectF endClip = new RectF();


    @Override
    public Optional<Animator> create(ViewGroup sceneRoot, AnimValue startValue, AnimValue endValue,
                                      TransitionBase transition) {
        if (startValue == null || endValue == null || sceneRoot == null ||
        transition == null) {
            Log.e(TAG, "create para is error.");
            return Optional.empty();
        }

        // The clip fractions are set on the creator rather than captured, so matching fractions
        // end the work before any rect is read.
        if (startClip.equals(endClip)) {
            Log.d(TAG, "startClip equals endClip.");
            return Optional.empty();
        }

        Object startType = startValue.get(KEY);
        Object endType = endValue.get(KEY);

        if (!(startType instanceof Rect && endType instanceof Rect)) {
            Log.e(TAG, "start type or end type is wrong.");
            return Optional.empty();
        }

        Rect start = (Rect) startType;
        Rect end = (Rect) endType;
        // The rects fixed here are the same objects held in the AnimValues.
        fixRect(start, startClip);
        fixRect(end, endClip);
        View view = endValue.getView();

        // When the end view carries a tagged view, the end view is hidden and the tagged view is
        // animated in its place. Else the end view itself leaves its layout for the run, and
        // goes back to its place in it at the end.
        Object tag = view.getTag(R.id.share_element_info);
        ViewGroup layout = null;
        if (tag instanceof View) {
            view.setTransitionAlpha(0.0f);
            view = (View) tag;
        } else if (view.getParent() instanceof ViewGroup) {
            layout = (ViewGroup) view.getParent();
        }
        // The index is read before the overlay add, because adding a view to an overlay takes it
        // out of its current parent. It is -1 when there is no layout.
        int index = layout == null ? -1 : layout.indexOfChild(view);
        sceneRoot.getOverlay().add(view);
        // addTransListener reads the view's parent after the overlay add, so the parent it
        // suppresses is the one holding the view at that point, not layout.
        addTransListener(sceneRoot, view, endValue, transition, layout, index);
        // The screen rects are mapped into sceneRoot's local coordinates and rounded to whole
        // pixels before the bounds animation uses them.
        Matrix matrix = new Matrix();
        sceneRoot.transformMatrixToLocal(matrix);
        RectF startF = new RectF(start);
        RectF endF = new RectF(end);
        matrix.mapRect(startF);
        matrix.mapRect(endF);
        AnimatorSet animatorSet = new AnimatorSet();
        // Both animators run together: the bounds move the whole view while the clip fractions go
        // from startClip to endClip.
        Animator animator = ObjectAnimator.ofObject(view, clipProperty, clipEvaluator, startClip, endClip);
        animatorSet.playTogether(
                getAnimator(view, new Rect(Math.round(startF.left), Math.round(startF.top), Math.round(startF.right),
                Math.round(startF.bottom)), new Rect(Math.round(endF.left), Math.round(endF.top), Math.round(endF.right), Math.round(endF.bottom))), animator);
        return Optional.of(animatorSet);
    }

    public ClipBoundsAnimCreator(boolean isUseStartView) {
        this.isUseStartView = isUseStartView;
    }

    @Override
    public void reverse() {
        // Swapping the references and flipping the flag means a second call restores the first
        // state.
        isUseStartView = !isUseStartView;
        RectF temp = startClip;
        startClip = endClip;
        endClip = temp;
    }

    /**
     * Turns the rect of the visible part into the rect of the whole view, changing it in place.
     * For example, left 100 and width 200 with clip left 0.25 and right 0.75 give left 0 and
     * right 0 + 200 / 0.5 = 400. A zero-width or zero-height clip leaves right and bottom
     * unchanged.
     */
    private void fixRect(Rect rect, RectF clipRect) {
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        rect.left -= ((clipRect.right - clipRect.left != 0
                ? width / (clipRect.right - clipRect.left) : width) * clipRect.left);
        rect.top -= ((clipRect.bottom - clipRect.top != 0
                ? height / (clipRect.bottom - clipRect.top) : height) * clipRect.top);
        if (clipRect.right - clipRect.left != 0 && clipRect.bottom - clipRect.top != 0) {
            rect.right = (int) (rect.left + (width / (clipRect.right - clipRect.left)));
            rect.bottom = (int) (rect.top + (height / (clipRect.bottom - clipRect.top)));
        }
    }

    public RectF getStartClip() {
        return startClip;
    }

    public RectF getEndClip() {
        return endClip;
    }

    /**
     * The RectF is kept by reference, and fixRect and clipProperty read it as fractions of the
     * view's width and height.
     */
    public ClipBoundsAnimCreator setStartClip(RectF startClip) {
        this.startClip = startClip;
        return this;
    }

    public ClipBoundsAnimCreator setEndClip(RectF endClip) {
        this.endClip = endClip;
        return this;
    }

    public boolean isUseStartView() {
        return isUseStartView;
    }

    public ClipBoundsAnimCreator setUseStartView(boolean useStartView) {
        isUseStartView = useStartView;
        return this;
    }

    private void captureValues(AnimValue values) {
        View view = values.getView();
        // Nothing is stored for a view that is neither laid out nor sized, and create then returns
        // empty at its type check.
        if (view.isLaidOut() || (view.getWidth() != 0 || view.getHeight() != 0)) {
            values.put(KEY, Utils.getScreenRect(view));
        }
    }

    private void addTransListener(ViewGroup sceneRoot, View view, AnimValue endValue, Transition transition,
            ViewGroup layout, int index) {
        if (!(view.getParent() instanceof ViewGroup)) {
            return;
        }

        final ViewGroup parent = (ViewGroup) view.getParent();
        parent.suppressLayout(true);

        transition.addListener(new TransitionListenerAdapter() {
            // Set on cancel so the end callback does not lift layout suppression again. The rest
            // of the end work still runs after a cancel.
            boolean isCanceled = false;
            @Override
            public void onTransitionPause(Transition transition) {
                parent.suppressLayout(false);
            }

            @Override
            public void onTransitionResume(Transition transition) {
                parent.suppressLayout(true);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                if (!isCanceled) {
                    parent.suppressLayout(false);
                }
                // Clears the tag, restores the end view's alpha unless the start view is in use,
                // and takes the view back out of the overlay, into its layout if it left one.
                endValue.getView().setTag(R.id.share_element_info, null);
                if (!isUseStartView) {
                    endValue.getView().setTransitionAlpha(1.0f);
                }
                sceneRoot.getOverlay().remove(view);
                if (layout != null) {
                    layout.addView(view, index);
                }
                // The listener removes itself so it acts on one run only.
                transition.removeListener(this);
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                parent.suppressLayout(false);
                isCanceled = true;
            }
        });
    }

    private Animator getAnimator(View view, Rect startRect, Rect endRect) {
        int left = startRect.left;
        int right = startRect.right;
        int bottom = startRect.bottom;

        // The view is placed at the start rect first, so it already matches the first frame before
        // the animator starts.
        view.setLeftTopRightBottom(left, startRect.top, right, bottom);
        return ObjectAnimator.ofObject(view, Utils.VIEW_RECT_PROPERTY, Utils.RECT_TYPE_EVALUATOR, startRect, endRect);
    }

    /**
     * obtain the attribute value for the animation start state.
     *
     * @param values AnimValue to capture the values in
     */
    @Override
    public void captureStart(AnimValue values) {
        captureValues(values);
    }

    /**
     * obtain the attribute value for the animation stop state.
     *
     * @param values AnimValue to capture the end values in
     */
    @Override
    public void captureEnd(AnimValue values) {
        captureValues(values);
    }
}
