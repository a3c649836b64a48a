/*
 * Stand-in for the HiAI vision kit's AestheticVideoSummerization
 * (com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel, the maker's SDK): one segment
 * of a video's summary.
 */

package com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel;

/**
 * A segment of a video by the times (in microseconds) of its first and last frame.
 */
public class AestheticVideoSummerization {
    private long startFrameTimeStamp;

    private long endFrameTimeStamp;

    public long getStartFrameTimeStamp() {
        return startFrameTimeStamp;
    }

    public long getEndFrameTimeStamp() {
        return endFrameTimeStamp;
    }
}
