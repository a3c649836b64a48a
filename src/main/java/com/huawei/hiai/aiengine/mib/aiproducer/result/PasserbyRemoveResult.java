/*
 * Holds the output Bitmap of a passer-by removal with a fixed result type and a settable code; the
 * no-argument constructor leaves the bitmap null until setResult is called.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.result;

import android.graphics.Bitmap;

import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerResultType;

/**
 * 去除路人结果
 *
 */
public class PasserbyRemoveResult implements IAIResult {
    /**
     * Stored by reference, so this object and the caller share one Bitmap.
     */
    private Bitmap result;

    private int resultCode;

    public PasserbyRemoveResult() {

    }

    public PasserbyRemoveResult(Bitmap result) {
        this.result = result;
    }

    public void setResult(Bitmap result) {
        this.result = result;
    }

    public Bitmap getResult() {
        return this.result;
    }

    @Override
    public AIProducerResultType getResultType() {
        return AIProducerResultType.PASSERBY_REMOVE;
    }

    public void setResultCode(int code) {
        this.resultCode = code;
    }

    @Override
    public int getResultCode() {
        return this.resultCode;
    }
}
