package com.android.gallery3d.algorithm.sort.weightfactor;

/**
 * The measured values of one sorted object, one per dimension, with the share (coefficient) each
 * dimension has in the object's priority. Values not set are 0.
 */
public abstract class WeightFactor {
    protected final double[] mValues;

    protected WeightFactor(int dimensionCount) {
        mValues = new double[dimensionCount];
    }

    /**
     * The shares of the dimensions in the priority, in the order of the values; they add up to 1.
     */
    public abstract double[] getCoefficients();

    public double getValue(int dimension) {
        return mValues[dimension];
    }

    public int getDimensionCount() {
        return mValues.length;
    }
}
