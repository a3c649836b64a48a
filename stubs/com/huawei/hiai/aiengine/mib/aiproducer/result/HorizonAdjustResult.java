/*
 * Stand-in for the HiAI engine's HorizonAdjustResult (com.huawei.hiai.aiengine.mib.aiproducer.result,
 * the maker's SDK): the tilt the engine finds in a photo, in degrees.
 */

package com.huawei.hiai.aiengine.mib.aiproducer.result;

import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerResultType;

/**
 * The angle by which a photo must be turned to level its horizon.
 */
public class HorizonAdjustResult implements IAIResult {
    private double angle;

    private int resultCode;

    public HorizonAdjustResult(double angle) {
        this.angle = angle;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    @Override
    public AIProducerResultType getResultType() {
        return AIProducerResultType.HORIZON_ADJUST;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public int getResultCode() {
        return resultCode;
    }
}
