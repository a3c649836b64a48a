/*
 * Stand-in for the UI kit's physics animation library (com.huawei.animation.physical): the rate
 * at which a drag past a limit still moves the content.
 */

package com.huawei.animation.physical.util;

/**
 * The further past its limit, the slower the content follows: the rate falls from 1 at the limit
 * towards endRate, the faster the larger coefficient is.
 */
public class DynamicCurveRate {
    private final float mEndRate;
    private final float mCoefficient;

    public DynamicCurveRate(float endRate, float coefficient) {
        mEndRate = Math.max(0f, Math.min(endRate, 1f));
        mCoefficient = coefficient;
    }

    /**
     * The rate at the distance past the limit (0 and less give 1).
     */
    public float getRate(float distance) {
        if (distance <= 0f) {
            return 1f;
        }
        return (float) (mEndRate + (1f - mEndRate) * Math.exp(-mCoefficient * distance));
    }
}
