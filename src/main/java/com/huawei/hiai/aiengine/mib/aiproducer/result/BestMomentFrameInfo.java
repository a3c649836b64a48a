/*
 * Pairs a frame index with a recommended flag; BestMomentResult keeps a list of these and joins
 * their toString text.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.result;

/**
 * 最佳时刻帧信息
 */
public class BestMomentFrameInfo {
    private int frameIndex;

    private boolean isRecommended;

    public BestMomentFrameInfo(int frameIndex, boolean isRecommended) {
        this.frameIndex = frameIndex;
        this.isRecommended = isRecommended;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public boolean isRecommended() {
        return isRecommended;
    }

    public void setRecommended(boolean recommended) {
        isRecommended = recommended;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("frameIndex: ");
        builder.append(this.getFrameIndex());
        builder.append(", isRecommended: ");
        builder.append(this.isRecommended());
        builder.append("]");
        return builder.toString();
    }
}
