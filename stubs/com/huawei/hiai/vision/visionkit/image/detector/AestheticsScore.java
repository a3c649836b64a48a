/*
 * Stand-in for the HiAI vision kit's AestheticsScore
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): the aesthetic score of an
 * image or of a video frame.
 */

package com.huawei.hiai.vision.visionkit.image.detector;

/**
 * A score, the time of the frame it belongs to (in microseconds of the video) and the model's
 * partial scores.
 */
public class AestheticsScore {
    private float score;

    private long frameTimeStamp;

    private float hFSCore;

    private float[] oSPScores;

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public long getFrameTimeStamp() {
        return frameTimeStamp;
    }

    public void setFrameTimeStamp(long frameTimeStamp) {
        this.frameTimeStamp = frameTimeStamp;
    }

    public float getHFSCore() {
        return hFSCore;
    }

    public void setHFSCore(float hFSCore) {
        this.hFSCore = hFSCore;
    }

    public float[] getOSPScores() {
        return oSPScores;
    }

    public void setOSPScores(float[] oSPScores) {
        this.oSPScores = oSPScores;
    }
}
