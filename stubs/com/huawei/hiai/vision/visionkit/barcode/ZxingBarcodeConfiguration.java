/*
 * Stand-in for the HiAI vision kit's ZxingBarcodeConfiguration
 * (com.huawei.hiai.vision.visionkit.barcode, the maker's SDK): the settings of barcode detection.
 */

package com.huawei.hiai.vision.visionkit.barcode;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the barcode detector.
 */
public class ZxingBarcodeConfiguration extends VisionConfiguration {
    public ZxingBarcodeConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public ZxingBarcodeConfiguration build() {
            return new ZxingBarcodeConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
