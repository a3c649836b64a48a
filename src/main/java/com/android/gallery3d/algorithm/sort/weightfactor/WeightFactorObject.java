package com.android.gallery3d.algorithm.sort.weightfactor;

/**
 * One object to be sorted by weight: its key (such as a face group tag), its weight factor and
 * the priority the sort gives it.
 */
public class WeightFactorObject {
    private final String mKeyPresenter;
    private WeightFactor mWeightFactor;
    private double mFactorPriority;

    public WeightFactorObject(String keyPresenter) {
        mKeyPresenter = keyPresenter;
    }

    public String getKeyPresenter() {
        return mKeyPresenter;
    }

    public WeightFactor getWeightFactor() {
        return mWeightFactor;
    }

    public void setWeightFactor(WeightFactor weightFactor) {
        mWeightFactor = weightFactor;
    }

    public double getFactorPriority() {
        return mFactorPriority;
    }

    void setFactorPriority(double factorPriority) {
        mFactorPriority = factorPriority;
    }
}
