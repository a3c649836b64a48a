package com.huawei.gallery.photoshare.transform;

import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.data.MediaInfoExtractor;

/**
 * What the transform of a slow-motion video to a normal video works on: the shared item and its
 * extractor, the slow-motion file to read, the file to write and the slow part of the video.
 */
public class SlowMotionTransFormParams {
    private MediaInfoExtractor mExtractor;
    private MediaItem mMediaItem;
    private String mInputPath;
    private String mOutputPath;
    private SlowMotionPeriod mSlowMotionInfo;

    public MediaInfoExtractor getExtractor() {
        return mExtractor;
    }

    public void setExtractor(MediaInfoExtractor extractor) {
        mExtractor = extractor;
    }

    public MediaItem getMediaItem() {
        return mMediaItem;
    }

    public void setMediaItem(MediaItem mediaItem) {
        mMediaItem = mediaItem;
    }

    public String getInputPath() {
        return mInputPath;
    }

    public void setInputPath(String inputPath) {
        mInputPath = inputPath;
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    public void setOutputPath(String outputPath) {
        mOutputPath = outputPath;
    }

    public SlowMotionPeriod getSlowMotionInfo() {
        return mSlowMotionInfo;
    }

    public void setSlowMotionInfo(SlowMotionPeriod slowMotionInfo) {
        mSlowMotionInfo = slowMotionInfo;
    }

    /**
     * The slow part of a video, in milliseconds from its start.
     */
    public static class SlowMotionPeriod {
        private int mStartMs;
        private int mEndMs;

        public int getStartMs() {
            return mStartMs;
        }

        public void setStartMs(int startMs) {
            mStartMs = startMs;
        }

        public int getEndMs() {
            return mEndMs;
        }

        public void setEndMs(int endMs) {
            mEndMs = endMs;
        }
    }
}
