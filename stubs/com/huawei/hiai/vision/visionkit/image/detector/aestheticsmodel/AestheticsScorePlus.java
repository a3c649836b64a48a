/*
 * Stand-in for the HiAI vision kit's AestheticsScorePlus
 * (com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel, the maker's SDK): a frame
 * score of the aesthetic engine's richer model.
 */

package com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel;

/**
 * A score and the time of its frame.
 */
public class AestheticsScorePlus {
    private float score;

    private long frameTimeStamp;

    public float getScore() {
        return score;
    }

    public long getFrameTimeStamp() {
        return frameTimeStamp;
    }
}
