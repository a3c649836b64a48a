package com.android.gallery3d.algorithm.sort.weightfactor;

/**
 * The weight of a person in a video: how long the face is seen in the video, how often it is
 * seen there, how many photos of the person the gallery holds and how many of those are
 * favorites. Time in the video weighs most.
 */
public class VideoFaceWeightFactor extends WeightFactor {
    private static final int DURATION = 0;
    private static final int TAG = 1;
    private static final int COUNT = 2;
    private static final int FAVOR = 3;
    private static final double[] COEFFICIENTS = {0.4, 0.3, 0.2, 0.1};

    public VideoFaceWeightFactor() {
        super(COEFFICIENTS.length);
    }

    @Override
    public double[] getCoefficients() {
        return COEFFICIENTS.clone();
    }

    public void setDurationValue(double duration) {
        mValues[DURATION] = duration;
    }

    public void setTagValue(double tagFaceCount) {
        mValues[TAG] = tagFaceCount;
    }

    public void setCountValue(double faceCount) {
        mValues[COUNT] = faceCount;
    }

    public void setFavorValue(double favoriteCount) {
        mValues[FAVOR] = favoriteCount;
    }
}
