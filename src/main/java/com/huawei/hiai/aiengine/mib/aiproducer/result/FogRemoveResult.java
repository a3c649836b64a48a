/*
 * Reports a fog-remove result with no data besides a code, which reads 0 until setResultCode is
 * called; the type is always FOG_REMOVE.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.result;

import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerResultType;

/**
 * 去雾结果
 *
 */
public class FogRemoveResult implements IAIResult {
    private int resultCode;

    @Override
    public AIProducerResultType getResultType() {
        return AIProducerResultType.FOG_REMOVE;
    }

    public void setResultCode(int code) {
        this.resultCode = code;
    }

    @Override
    public int getResultCode() {
        return this.resultCode;
    }
}
