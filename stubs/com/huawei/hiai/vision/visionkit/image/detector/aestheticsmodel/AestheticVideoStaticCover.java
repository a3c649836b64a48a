/*
 * Stand-in for the HiAI vision kit's AestheticVideoStaticCover
 * (com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel, the maker's SDK): the frame of
 * a video chosen as its still cover.
 */

package com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel;

/**
 * The still cover by the time (in microseconds) of its frame.
 */
public class AestheticVideoStaticCover {
    private Long frameTimeStamp;

    public Long getFrameTimeStamp() {
        return frameTimeStamp;
    }

    public void setFrameTimeStamp(Long frameTimeStamp) {
        this.frameTimeStamp = frameTimeStamp;
    }
}
