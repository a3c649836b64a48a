/*
 * Stand-in for the HiAI vision kit's AestheticVideoLiveCover
 * (com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel, the maker's SDK): the segment
 * of a video chosen as its moving cover.
 */

package com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel;

/**
 * The live cover by the times (in microseconds) of its first and last frame.
 */
public class AestheticVideoLiveCover {
    private Long startFrameTimeStamp;

    private Long endFrameTimeStamp;

    public Long getStartFrameTimeStamp() {
        return startFrameTimeStamp;
    }

    public void setStartFrameTimeStamp(Long startFrameTimeStamp) {
        this.startFrameTimeStamp = startFrameTimeStamp;
    }

    public Long getEndFrameTimeStamp() {
        return endFrameTimeStamp;
    }

    public void setEndFrameTimeStamp(Long endFrameTimeStamp) {
        this.endFrameTimeStamp = endFrameTimeStamp;
    }
}
