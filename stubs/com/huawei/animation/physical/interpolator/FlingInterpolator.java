/*
 * Stand-in for the UI kit's physics animation library (com.huawei.animation.physical): a fling
 * slowed down by friction.
 */

package com.huawei.animation.physical.interpolator;

/**
 * A fling whose speed decays exponentially, v(t) = v0 * e^(-k t), with k = friction * 4.2 (the
 * friction scale of the platform's fling animation). It travels v0 / k in total.
 */
public class FlingInterpolator {
    private static final float FRICTION_SCALE = 4.2f;

    private final float mVelocity;
    private final float mFriction;

    public FlingInterpolator(float velocity, float friction) {
        mVelocity = velocity;
        mFriction = Math.max(friction, 1e-3f) * FRICTION_SCALE;
    }

    /**
     * The distance (px, signed like the velocity) that the fling travels until it stops.
     */
    public float getEndOffset() {
        return mVelocity / mFriction;
    }
}
