/*
 * Stand-in for the HiAI vision kit's TextConfiguration
 * (com.huawei.hiai.vision.visionkit.text.config, the maker's SDK): the settings of the older text
 * detection.
 */

package com.huawei.hiai.vision.visionkit.text.config;

import android.graphics.Rect;

/**
 * Settings of the older text detection: its engine type, the region to read and the size of the
 * original image.
 */
public class TextConfiguration {
    private int engineType = 196610;

    private Rect roi;

    private int oriImageWidth;

    private int oriImageHeight;

    public int getEngineType() {
        return engineType;
    }

    public void setEngineType(int engineType) {
        this.engineType = engineType;
    }

    public Rect getROI() {
        return roi;
    }

    public void setROI(Rect roi) {
        this.roi = roi;
    }

    public void setOriImageWidth(int oriImageWidth) {
        this.oriImageWidth = oriImageWidth;
    }

    public void setOriImageHeight(int oriImageHeight) {
        this.oriImageHeight = oriImageHeight;
    }
}
