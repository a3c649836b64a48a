/*
 * Stand-in for the video SDK's track types (com.huawei.wisevideo.entity.TrackType).
 */

package com.huawei.wisevideo.entity;

/**
 * Track type codes.
 */
public final class TrackType {
    public static final int VIDEO_TYPE = 1;

    public static final int AUDIO_TYPE = 2;

    public static final int SUBTITLE_TYPE = 3;

    private TrackType() {
    }
}
