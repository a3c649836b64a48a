/*
 * Carries the frames of a best-moment result as a list of BestMomentFrameInfo, with a fixed result
 * type and a settable code. The list is stored as the same reference the caller passed in, and
 * stays null after the no-argument constructor until set.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.result;

import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerResultType;

import java.util.List;

/**
 * 最佳时刻结果
 */
public class BestMomentResult implements IAIResult {
    private List<BestMomentFrameInfo> frameInfoList;

    private int resultCode;

    public BestMomentResult() {
    }

    public BestMomentResult(List<BestMomentFrameInfo> frameInfoList) {
        this.frameInfoList = frameInfoList;
    }

    public void setFrameInfoList(List<BestMomentFrameInfo> frameInfoList) {
        this.frameInfoList = frameInfoList;
    }

    public List<BestMomentFrameInfo> getFrameInfoList() {
        return this.frameInfoList;
    }

    @Override
    public AIProducerResultType getResultType() {
        return AIProducerResultType.BESTMOMENT;
    }

    public void setResultCode(int code) {
        this.resultCode = code;
    }

    @Override
    public int getResultCode() {
        return this.resultCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BestMomentResult: ");
        if (this.frameInfoList != null) {
            for (BestMomentFrameInfo frameInfo : this.frameInfoList) {
                builder.append(frameInfo.toString());
            }
        }
        return builder.toString();
    }
}
