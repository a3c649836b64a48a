package com.android.gallery3d.anim;

/**
 * Moves a float from one value to another over a duration.
 */
public class FloatAnimation extends Animation {
    private final float mFrom;

    private final float mTo;

    private float mCurrent;

    public FloatAnimation(float from, float to, int duration) {
        mFrom = from;
        mTo = to;
        mCurrent = from;
        setDuration(duration);
    }

    @Override
    protected void onCalculate(float progress) {
        mCurrent = mFrom + (mTo - mFrom) * progress;
    }

    public float get() {
        return mCurrent;
    }
}
