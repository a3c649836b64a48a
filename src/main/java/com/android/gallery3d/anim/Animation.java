package com.android.gallery3d.anim;

import android.view.animation.Interpolator;

import com.android.gallery3d.common.Utils;

/**
 * A time-driven animation that the drawing code advances itself: start it, then call
 * {@link #calculate(long)} with the frame time on each frame while it is active; subclasses turn
 * the progress (0..1, through the interpolator) into their values in {@link #onCalculate(float)}.
 */
public abstract class Animation {
    private static final long ANIMATION_START = -1;

    private static final long NO_ANIMATION = -2;

    private long mStartTime = NO_ANIMATION;

    private int mDuration;

    private int mDelay;

    private Interpolator mInterpolator;

    private AnimationListener mListener;

    /**
     * Told when the animation has run to its end.
     */
    public interface AnimationListener {
        void onAnimationEnd();
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Milliseconds the animation waits after start before it moves.
     */
    public void setDelay(int delay) {
        mDelay = delay;
    }

    public void setAnimationListener(AnimationListener listener) {
        mListener = listener;
    }

    /**
     * Starts at the next calculate.
     */
    public void start() {
        mStartTime = ANIMATION_START;
    }

    public void setStartTime(long time) {
        mStartTime = time;
    }

    public boolean isActive() {
        return mStartTime != NO_ANIMATION;
    }

    /**
     * Stops without running to the end (the listener is not told).
     */
    public void forceStop() {
        mStartTime = NO_ANIMATION;
    }

    public void cancel() {
        forceStop();
    }

    /**
     * Advances to the time; false once the animation has ended.
     */
    public boolean calculate(long currentTimeMillis) {
        if (mStartTime == NO_ANIMATION) {
            return false;
        }
        if (mStartTime == ANIMATION_START) {
            mStartTime = currentTimeMillis + mDelay;
        }
        long elapse = currentTimeMillis - mStartTime;
        if (elapse < 0) {
            onCalculate(0f);
            return true;
        }
        float x = mDuration <= 0 ? 1f : Utils.clamp((float) elapse / mDuration, 0f, 1f);
        Interpolator interpolator = mInterpolator;
        onCalculate(interpolator != null ? interpolator.getInterpolation(x) : x);
        if (elapse >= mDuration) {
            mStartTime = NO_ANIMATION;
            if (mListener != null) {
                mListener.onAnimationEnd();
            }
        }
        return mStartTime != NO_ANIMATION;
    }

    protected abstract void onCalculate(float progress);
}
