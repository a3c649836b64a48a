/*
 * Holds the brightness, contrast and saturation of an image enhancement as a result with a fixed
 * type. The three values can only be given to the constructor, as there are no setters, while the
 * code stays separately settable and starts at 0.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.result;

import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerResultType;

/**
 * 图像调整结果
 *
 */
public class ImageEnhanceResult implements IAIResult {
    private int brightness;

    private int contrast;

    private int saturation;

    private int resultCode;

    /**
     * Values are stored as given, with no range check.
     */
    public ImageEnhanceResult(int brightness, int contrast, int saturation) {
        this.brightness = brightness;
        this.contrast = contrast;
        this.saturation = saturation;
    }

    public int getBrightness() {
        return this.brightness;
    }

    public int getContrast() {
        return this.contrast;
    }

    public int getSaturation() {
        return this.saturation;
    }

    @Override
    public AIProducerResultType getResultType() {
        return AIProducerResultType.IMAGE_ENHANCE;
    }

    public void setResultCode(int code) {
        this.resultCode = code;
    }

    @Override
    public int getResultCode() {
        return this.resultCode;
    }
}
