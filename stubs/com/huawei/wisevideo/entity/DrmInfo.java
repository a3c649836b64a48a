/*
 * Stand-in for the video SDK's DRM description (com.huawei.wisevideo.entity.DrmInfo).
 */

package com.huawei.wisevideo.entity;

/**
 * The DRM format a play-info response names.
 */
public class DrmInfo {
    private final int format;

    public DrmInfo(int format) {
        this.format = format;
    }

    public int getFormat() {
        return format;
    }
}
