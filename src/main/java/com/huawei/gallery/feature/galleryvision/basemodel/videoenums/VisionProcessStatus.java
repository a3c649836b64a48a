package com.huawei.gallery.feature.galleryvision.basemodel.videoenums;

/**
 * videoenums for video ai on album.
 */
public enum VisionProcessStatus {
    /**
     * Only these two modes exist; there is no default or unknown value.
     */
    ASYNC,
    SYNC,
}
