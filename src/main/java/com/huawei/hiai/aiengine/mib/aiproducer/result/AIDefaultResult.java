/*
 * Holds a result whose type is picked by the caller rather than fixed, plus a result code; until
 * set, the type is null and the code is 0.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.result;

import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerResultType;

/**
 * 默认结果
 *
 */
public class AIDefaultResult implements IAIResult {
    private AIProducerResultType resultType;

    /**
     * No constructor sets this, so it reads 0 until setResultCode is called.
     */
    private int resultCode;

    public AIDefaultResult() {
    }

    public AIDefaultResult(AIProducerResultType resultType) {
        this.resultType = resultType;
    }

    public void setResultType(AIProducerResultType resultType) {
        this.resultType = resultType;
    }

    @Override
    public AIProducerResultType getResultType() {
        return this.resultType;
    }

    public void setResultCode(int code) {
        this.resultCode = code;
    }

    @Override
    public int getResultCode() {
        return this.resultCode;
    }
}
