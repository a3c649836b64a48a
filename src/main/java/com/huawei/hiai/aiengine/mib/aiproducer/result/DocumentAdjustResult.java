/*
 * Wraps an ImageEnhanceResult as a document-adjust result that reports its own fixed type and its
 * own code.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.result;

import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerResultType;

/**
 * 文档自动调整结果
 *
 */
public class DocumentAdjustResult implements IAIResult {
    private ImageEnhanceResult imageEnhanceResult;

    private int resultCode;

    /**
     * The wrapped result keeps its own type and code; getResultCode here never reads it, so the
     * two codes can differ.
     */
    public DocumentAdjustResult(ImageEnhanceResult result) {
        this.imageEnhanceResult = result;
    }

    public ImageEnhanceResult getImageEnhanceResult() {
        return this.imageEnhanceResult;
    }

    public void setImageEnhanceResult(ImageEnhanceResult result) {
        this.imageEnhanceResult = result;
    }

    @Override
    public AIProducerResultType getResultType() {
        return AIProducerResultType.DOCUMENT_ADJUST;
    }

    public void setResultCode(int code) {
        this.resultCode = code;
    }

    @Override
    public int getResultCode() {
        return this.resultCode;
    }
}
