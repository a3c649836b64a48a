/*
 * Stand-in for the video SDK's frame request (com.huawei.wisevideo.entity.BmpFrameParam).
 */

package com.huawei.wisevideo.entity;

/**
 * Which frame to extract and how: pixel format, time in ms, seek mode, target size and whether
 * to apply the video's rotation.
 */
public class BmpFrameParam {
    private int pixelFormat;

    private long timeMs;

    private boolean rotate;

    private int mode;

    private int width;

    private int height;

    public BmpFrameParam() {
    }

    public BmpFrameParam(int pixelFormat, long timeMs, boolean rotate, int mode, int width, int height) {
        this.pixelFormat = pixelFormat;
        this.timeMs = timeMs;
        this.rotate = rotate;
        this.mode = mode;
        this.width = width;
        this.height = height;
    }

    public int getPixelFormat() {
        return pixelFormat;
    }

    public void setPixelFormat(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public long getTimeMs() {
        return timeMs;
    }

    public void setTimeMs(long timeMs) {
        this.timeMs = timeMs;
    }

    public boolean isRotate() {
        return rotate;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
