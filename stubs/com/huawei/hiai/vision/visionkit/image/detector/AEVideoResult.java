/*
 * Stand-in for the HiAI vision kit's AEVideoResult
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): the covers and summary the
 * aesthetic engine picks for a video.
 */

package com.huawei.hiai.vision.visionkit.image.detector;

import android.util.Pair;

import com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel.AestheticVideoSummerization;

import java.util.List;

/**
 * The frame time of the static cover, the start and end of the live cover and the summary
 * segments of a video, with the result code.
 */
public class AEVideoResult {
    private int resultCode;

    private Long videoStaticCover;

    private Pair<Long, Long> videoLiveCover;

    private List<AestheticVideoSummerization> videoSummerization;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Long getVideoStaticCover() {
        return videoStaticCover;
    }

    public void setVideoStaticCover(Long videoStaticCover) {
        this.videoStaticCover = videoStaticCover;
    }

    public Pair<Long, Long> getVideoLiveCover() {
        return videoLiveCover;
    }

    public void setVideoLiveCover(Pair<Long, Long> videoLiveCover) {
        this.videoLiveCover = videoLiveCover;
    }

    public List<AestheticVideoSummerization> getVideoSummerization() {
        return videoSummerization;
    }

    public void setVideoSummerization(List<AestheticVideoSummerization> videoSummerization) {
        this.videoSummerization = videoSummerization;
    }
}
