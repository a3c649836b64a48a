/*
 * Stand-in for the HiAI vision kit's CardRectifyConfiguration
 * (com.huawei.hiai.vision.visionkit.image.cardrectify, the maker's SDK): the settings of card
 * rectification.
 */

package com.huawei.hiai.vision.visionkit.image.cardrectify;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the card rectifier.
 */
public class CardRectifyConfiguration extends VisionConfiguration {
    public CardRectifyConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public CardRectifyConfiguration build() {
            return new CardRectifyConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
