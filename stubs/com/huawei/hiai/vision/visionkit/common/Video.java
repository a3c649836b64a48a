/*
 * Stand-in for the HiAI vision kit's Video (com.huawei.hiai.vision.visionkit.common, the maker's
 * SDK): the path of a video handed to a detector.
 */

package com.huawei.hiai.vision.visionkit.common;

/**
 * A video for a detector, named by its file path.
 */
public class Video {
    private String mPath;

    private boolean mIsDecrease;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    /** The source the video is read from: its path. */
    public String getVideoSource() {
        return mPath;
    }

    /** Whether the detection of this video runs on a reduced frame rate. */
    public boolean isDecrease() {
        return mIsDecrease;
    }

    public void setDecrease(boolean isDecrease) {
        mIsDecrease = isDecrease;
    }
}
