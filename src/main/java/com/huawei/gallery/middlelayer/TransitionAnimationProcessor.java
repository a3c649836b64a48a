/*
 * Animates a MiddleLayerView's bitmap from a start placement to a target placement, by
 * interpolating between two rects or between two matrices. getInstance cancels any running
 * animation and creates a fresh static ValueAnimator from 0 to 1 over 600 ms. It then returns the
 * one shared processor, whose setters are chained before start. On each frame a matrix for the
 * current fraction is set on the layer and the view is invalidated. At the end the view is hidden,
 * the listener is told, and reset drops the view and listener references. Because the animator and
 * processor are shared, only one transition runs at a time.
 */
package com.huawei.gallery.middlelayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.MatrixUtils;
import com.huawei.gallery.anim.AnimationUtils;

public class TransitionAnimationProcessor {
    private static final int ANIMATION_DURATION = 600;
    static final String TAG = TransitionAnimationProcessor.class.getSimpleName();
    /**
     * This field is replaced on every getInstance call, and the setters and start act on the
     * latest animator.
     */
    private static ValueAnimator sAnimator;
    MiddleLayerView mMiddleLayerView;
    /**
     * Used only in TRANSFORM_BY_RECT mode, where it is passed to MatrixUtils.
     */
    int mOffsetRotation;
    OnAnimationListener mOnAnimationListener;
    Matrix mStartMatrix;
    /**
     * Both rects are created once in the constructor and filled with Rect.set, so the caller's
     * rects are copied. The matrices are kept by reference.
     */
    Rect mStartRect;
    Matrix mTargetMatrix;
    Rect mTargetRect;
    View mTransitionView;
    /**
     * Defaults to TRANSFORM_BY_RECT and keeps its last value across transitions, because reset
     * does not clear it.
     */
    TransformWay mTransformWay;

    static enum TransformWay {
        TRANSFORM_BY_RECT, TRANSFORM_BY_MATRIX;
    }

    public interface OnAnimationListener {
        void onAnimationEnd();

        void onAnimationProgress(float fraction);

        void onAnimationStart();
    }

    /**
     * INSTANCE is built when ProcessorHolder is first accessed, which happens on the first
     * getInstance call.
     */
    private static final class ProcessorHolder {
        private static final TransitionAnimationProcessor INSTANCE = new TransitionAnimationProcessor();
    }

    private TransitionAnimationProcessor() {
        this.mStartRect = new Rect();
        this.mTargetRect = new Rect();
        this.mTransformWay = TransformWay.TRANSFORM_BY_RECT;
    }

    public static TransitionAnimationProcessor getInstance() {
        // A running animation is cancelled first, so its end listener runs before the swap.
        if (sAnimator != null && sAnimator.isRunning()) {
            sAnimator.cancel();
        }
        // Cancelling the old animator runs its end listener, which calls reset. The view and
        // listener must therefore be set after getInstance.
        sAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        sAnimator.setDuration(ANIMATION_DURATION);
        sAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        return ProcessorHolder.INSTANCE;
    }

    public TransitionAnimationProcessor setMiddleLayerView(MiddleLayerView view) {
        this.mMiddleLayerView = view;
        // view must be non-null, because its get() result is cached as the view to show, hide and
        // invalidate.
        this.mTransitionView = view.get();
        return this;
    }

    public TransitionAnimationProcessor setInterpolator(TimeInterpolator interpolator) {
        // Changes to the interpolator and the duration are ignored while an animation is running.
        if (sAnimator != null && !sAnimator.isRunning()) {
            sAnimator.setInterpolator(interpolator);
        }
        return this;
    }

    public TransitionAnimationProcessor setAnimationDuration(int duration) {
        if (sAnimator != null && !sAnimator.isRunning()) {
            sAnimator.setDuration((long) duration);
        }
        return this;
    }

    public TransitionAnimationProcessor setOnAnimationListener(OnAnimationListener listener) {
        this.mOnAnimationListener = listener;
        return this;
    }

    public TransitionAnimationProcessor setStartMatrix(Matrix matrix) {
        this.mStartMatrix = matrix;
        return this;
    }

    public TransitionAnimationProcessor setTargetMatrix(Matrix targetMatrix) {
        this.mTargetMatrix = targetMatrix;
        return this;
    }

    public TransitionAnimationProcessor setStartRect(Rect rect) {
        this.mStartRect.set(rect);
        return this;
    }

    public TransitionAnimationProcessor setTargetRect(Rect rect) {
        this.mTargetRect.set(rect);
        return this;
    }

    public TransitionAnimationProcessor setOffsetRotation(int offsetRotation) {
        this.mOffsetRotation = offsetRotation;
        return this;
    }

    public TransitionAnimationProcessor setTransformWay(TransformWay transformWay) {
        this.mTransformWay = transformWay;
        return this;
    }

    /**
     * Does nothing if no view is set, an animation is running, checkParams fails, or the layer is
     * not attached. Each start adds a new pair of listeners to the current animator, so call
     * getInstance before each transition.
     */
    public void start() {
        GalleryLog.debug(TAG, "starting transition animation");
        if (this.mMiddleLayerView != null && this.mTransitionView != null) {
            if (sAnimator.isRunning()) {
                return;
            }
            if (checkParams()) {
                if (this.mMiddleLayerView.isAttached()) {
                    // The view is made visible before the first frame, so the layer shows as soon
                    // as the animator starts.
                    this.mTransitionView.setVisibility(View.VISIBLE);
                    this.mTransitionView.invalidate();
                    addUpdateListener();
                    addTriggerListener();
                    sAnimator.start();
                    return;
                }
                GalleryLog.debug(TAG, "you should attach middleLayerView to itself's parent first!");
            }
        }
    }

    private void addTriggerListener() {
        sAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (TransitionAnimationProcessor.this.mOnAnimationListener != null) {
                    TransitionAnimationProcessor.this.mOnAnimationListener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // onAnimationEnd also runs after cancel, so a cancelled transition still hides the
                // view and calls reset.
                TransitionAnimationProcessor.this.mTransitionView.setVisibility(View.INVISIBLE);
                TransitionAnimationProcessor.this.mTransitionView.invalidate();
                if (TransitionAnimationProcessor.this.mOnAnimationListener != null) {
                    TransitionAnimationProcessor.this.mOnAnimationListener.onAnimationEnd();
                }
                TransitionAnimationProcessor.this.reset();
            }
        });
    }

    private void addUpdateListener() {
        sAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (valueAnimator == null) {
                    GalleryLog.debug(TransitionAnimationProcessor.TAG, "onAnimationUpdate valueAnimator is null");
                    return;
                }
                // getAnimatedFraction returns the interpolated fraction, so the movement follows
                // the interpolator rather than elapsed time.
                float fraction = valueAnimator.getAnimatedFraction();
                Matrix currentMatrix;
                if (TransitionAnimationProcessor.this.mTransformWay == TransformWay.TRANSFORM_BY_RECT) {
                    // Rect mode also needs the layer's bitmap and mOffsetRotation, while matrix
                    // mode uses only the two matrices.
                    currentMatrix = MatrixUtils.calculateCurrentMatrix(TransitionAnimationProcessor.this.mMiddleLayerView.getBitmap(), TransitionAnimationProcessor.this.mOffsetRotation, TransitionAnimationProcessor.this.mStartRect, TransitionAnimationProcessor.this.mTargetRect, fraction);
                } else {
                    currentMatrix = AnimationUtils.getCurrentMatrix(TransitionAnimationProcessor.this.mStartMatrix, TransitionAnimationProcessor.this.mTargetMatrix, fraction);
                }
                TransitionAnimationProcessor.this.mMiddleLayerView.setRenderMatrix(currentMatrix);
                TransitionAnimationProcessor.this.mTransitionView.invalidate();
                if (TransitionAnimationProcessor.this.mOnAnimationListener != null) {
                    TransitionAnimationProcessor.this.mOnAnimationListener.onAnimationProgress(fraction);
                }
            }
        });
    }

    private boolean checkParams() {
        switch (this.mTransformWay) {
            case TRANSFORM_BY_RECT:
                // In rect mode this always passes, because both rects are created in the
                // constructor and only ever copied into.
                return (this.mStartRect == null || this.mTargetRect == null) ? false : true;
            case TRANSFORM_BY_MATRIX:
                return (this.mStartMatrix == null || this.mTargetMatrix == null) ? false : true;
            default:
                return false;
        }
    }

    /**
     * Only the view and the listener are cleared. The rects, matrices, rotation, transform way and
     * animator settings remain for the next use.
     */
    public void reset() {
        if (sAnimator.isRunning()) {
            sAnimator.cancel();
        }
        this.mMiddleLayerView = null;
        this.mTransitionView = null;
        this.mOnAnimationListener = null;
    }
}
