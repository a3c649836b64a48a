/*
 * Stand-in for the HiAI vision kit's AestheticVideoCover
 * (com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel, the maker's SDK): the covers
 * and summary of a video together.
 */

package com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel;

import java.util.List;

/**
 * A video's still cover, live cover and summary segments.
 */
public class AestheticVideoCover {
    private AestheticVideoStaticCover videoStaticCover;

    private AestheticVideoLiveCover videoLiveCover;

    private List<AestheticVideoSummerization> videoSummerizations;

    public AestheticVideoStaticCover getVideoStaticCover() {
        return videoStaticCover;
    }

    public void setVideoStaticCover(AestheticVideoStaticCover videoStaticCover) {
        this.videoStaticCover = videoStaticCover;
    }

    public AestheticVideoLiveCover getVideoLiveCover() {
        return videoLiveCover;
    }

    public void setVideoLiveCover(AestheticVideoLiveCover videoLiveCover) {
        this.videoLiveCover = videoLiveCover;
    }

    public List<AestheticVideoSummerization> getVideoSummerizations() {
        return videoSummerizations;
    }

    public void setVideoSummerization(List<AestheticVideoSummerization> videoSummerizations) {
        this.videoSummerizations = videoSummerizations;
    }
}
