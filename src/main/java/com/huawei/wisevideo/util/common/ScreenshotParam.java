package com.huawei.wisevideo.util.common;

/**
 * Screenshot request given with property 5016: whether to rotate the frame and the seek mode.
 */
public class ScreenshotParam {
    private final boolean rotate;

    private final int mode;

    public ScreenshotParam(boolean rotate, int mode) {
        this.rotate = rotate;
        this.mode = mode;
    }

    public boolean getRotate() {
        return rotate;
    }

    public int getMode() {
        return mode;
    }
}
