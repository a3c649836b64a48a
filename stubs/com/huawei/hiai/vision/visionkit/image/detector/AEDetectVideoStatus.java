/*
 * Stand-in for the HiAI vision kit's AEDetectVideoStatus
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): how far the aesthetic engine
 * is with a video.
 */

package com.huawei.hiai.vision.visionkit.image.detector;

/**
 * The processing state of a video and its percentage done.
 */
public class AEDetectVideoStatus {
    private final int processingStatus;

    private final int processPercent;

    public AEDetectVideoStatus(int processingStatus, int processPercent) {
        this.processingStatus = processingStatus;
        this.processPercent = processPercent;
    }

    public int getProcessingStatus() {
        return processingStatus;
    }

    public int getProcessPercent() {
        return processPercent;
    }
}
