/*
 * Stand-in for the video SDK's HDR kinds (com.huawei.wisevideo.entity.HdrVideoType).
 */

package com.huawei.wisevideo.entity;

/**
 * The HDR kind of a video, from the engine's code.
 */
public enum HdrVideoType {
    SDR(0), HDR10(1), HLG(2), HDR_VIVID(3);

    private final int code;

    HdrVideoType(int code) {
        this.code = code;
    }

    /**
     * Unknown codes count as SDR.
     */
    public static HdrVideoType valueOf(int code) {
        for (HdrVideoType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return SDR;
    }
}
