/*
 * Stand-in for the UI kit's physics animation library (com.huawei.animation.physical): an
 * interpolator that follows a damped spring from 0 to 1.
 */

package com.huawei.animation.physical.interpolator;

import android.view.animation.Interpolator;

/**
 * A damped spring of unit mass pulled from 0 to 1: getInterpolation(t) is where it is after the
 * share t of its duration, and getDuration() is how long it takes to settle (in ms), that is until
 * it stays within valueThreshold of the end.
 */
public class SpringInterpolator implements Interpolator {
    private static final float DEFAULT_END_POS = 1.0f;
    private static final float DEFAULT_VELOCITY = 0.0f;
    private static final float DEFAULT_VALUE_THRESHOLD = 0.001f;
    private static final float MILLIS_PER_SECOND = 1000f;
    private static final float MAX_DURATION_SECONDS = 10f;
    private static final float STEP_SECONDS = 0.001f;

    private final float mStiffness;
    private final float mDamping;
    private final float mEndPos;
    private final float mVelocity;
    private final float mValueThreshold;
    private final float mDurationSeconds;

    public SpringInterpolator(float stiffness, float damping) {
        this(stiffness, damping, DEFAULT_END_POS, DEFAULT_VELOCITY, DEFAULT_VALUE_THRESHOLD);
    }

    public SpringInterpolator(float stiffness, float damping, float endPos) {
        this(stiffness, damping, endPos, DEFAULT_VELOCITY, DEFAULT_VALUE_THRESHOLD);
    }

    public SpringInterpolator(float stiffness, float damping, float endPos, float velocity, float valueThreshold) {
        mStiffness = Math.max(stiffness, 1e-3f);
        mDamping = Math.max(damping, 0f);
        mEndPos = endPos == 0f ? DEFAULT_END_POS : Math.abs(endPos);
        mVelocity = velocity;
        mValueThreshold = Math.max(valueThreshold, 1e-5f);
        mDurationSeconds = computeDuration();
    }

    /**
     * Where the spring is at the time (in seconds), as a share of the way from 0 to the end.
     */
    private float position(float time) {
        double omega = Math.sqrt(mStiffness);
        double zeta = mDamping / (2 * omega);
        double x0 = -1.0;
        double v0 = mVelocity / mEndPos;
        double x;
        if (zeta < 1) {
            double omegaD = omega * Math.sqrt(1 - zeta * zeta);
            double a = x0;
            double b = (v0 + zeta * omega * x0) / omegaD;
            x = Math.exp(-zeta * omega * time) * (a * Math.cos(omegaD * time) + b * Math.sin(omegaD * time));
        } else if (zeta == 1) {
            x = Math.exp(-omega * time) * (x0 + (v0 + omega * x0) * time);
        } else {
            double root = Math.sqrt(zeta * zeta - 1);
            double r1 = -omega * (zeta - root);
            double r2 = -omega * (zeta + root);
            double c2 = (v0 - r1 * x0) / (r2 - r1);
            double c1 = x0 - c2;
            x = c1 * Math.exp(r1 * time) + c2 * Math.exp(r2 * time);
        }
        return (float) (1.0 + x);
    }

    private float computeDuration() {
        float threshold = mValueThreshold / mEndPos;
        float lastOutside = 0f;
        for (float t = 0f; t < MAX_DURATION_SECONDS; t += STEP_SECONDS) {
            if (Math.abs(position(t) - 1f) > threshold) {
                lastOutside = t;
            } else if (t - lastOutside > 0.1f) {
                break;
            }
        }
        return Math.max(lastOutside, STEP_SECONDS);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1f) {
            return 1f;
        }
        return position(input * mDurationSeconds);
    }

    /**
     * How long the spring takes to settle, in milliseconds.
     */
    public float getDuration() {
        return mDurationSeconds * MILLIS_PER_SECOND;
    }
}
