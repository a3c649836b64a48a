/*
 * Copies the frame number and timestamp out of a vision-kit VideoFrame. For a null frame the
 * number stays -1 and the timestamp stays 0.
 */
package com.huawei.gallery.feature.galleryvision.basemodel;

import com.huawei.hiai.vision.visionkit.video.VideoFrame;

public class VideoFrameTime {

    /**
     * -1 marks that no frame was given to the constructor.
     */
    private int mFrameNumber = -1;

    private long mTimestamp;

    public VideoFrameTime(VideoFrame frame) {
        if (frame != null) {
            mFrameNumber = frame.getFrameNumber();
            mTimestamp = frame.getTimestamp();
        }
    }

    public int getFrameNumber() {
        return mFrameNumber;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
