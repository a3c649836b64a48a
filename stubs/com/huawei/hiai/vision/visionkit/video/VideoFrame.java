/*
 * Stand-in for the HiAI vision kit's VideoFrame (com.huawei.hiai.vision.visionkit.video, the
 * maker's SDK): a frame of a video track with the face found in it.
 */

package com.huawei.hiai.vision.visionkit.video;

import com.huawei.hiai.vision.visionkit.face.Face;

/**
 * A frame by number and time (microseconds), with its face.
 */
public class VideoFrame {
    private int frameNumber;

    private long timestamp;

    private Face face;

    public int getFrameNumber() {
        return frameNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Face getFace() {
        return face;
    }
}
