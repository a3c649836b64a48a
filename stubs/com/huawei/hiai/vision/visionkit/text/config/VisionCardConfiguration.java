/*
 * Stand-in for the HiAI vision kit's VisionCardConfiguration
 * (com.huawei.hiai.vision.visionkit.text.config, the maker's SDK): the settings of card and
 * template text detection.
 */

package com.huawei.hiai.vision.visionkit.text.config;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the card detector: the card type (0 ID card, 1 passport, 2 driving licence, 3
 * driving permit, 4 bank card) and, for template reading, the template JSON with the image size.
 */
public class VisionCardConfiguration extends VisionConfiguration {
    private int mCardType;

    private String mTemplateInputJson;

    private int mTemplateWidth;

    private int mTemplateHeight;

    public VisionCardConfiguration(Builder builder) {
        super(builder);
        mCardType = builder.mCardType;
        mTemplateInputJson = builder.mTemplateInputJson;
        mTemplateWidth = builder.mTemplateWidth;
        mTemplateHeight = builder.mTemplateHeight;
    }

    public int getCardType() {
        return mCardType;
    }

    public String getTemplateInputJson() {
        return mTemplateInputJson;
    }

    public int getTemplateWidth() {
        return mTemplateWidth;
    }

    public int getTemplateHeight() {
        return mTemplateHeight;
    }

    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        bundle.putInt("card_type", mCardType);
        bundle.putString("template_input_json", mTemplateInputJson);
        bundle.putInt("origin_width", mTemplateWidth);
        bundle.putInt("origin_height", mTemplateHeight);
        return bundle;
    }

    /**
     * Sets the template to read with, and the size of the image it applies to.
     */
    public void setTemplateInputJson(String templateInputJson, int width, int height) {
        mTemplateInputJson = templateInputJson;
        mTemplateWidth = width;
        mTemplateHeight = height;
    }

    /**
     * The settings of the older interface in this form.
     */
    public static VisionCardConfiguration fromCardConfiguration(CardConfiguration configuration) {
        Builder builder = new Builder();
        if (configuration != null) {
            builder.setCardType(configuration.getCardType());
        }
        return builder.build();
    }

    /**
     * These settings in the form of the older interface.
     */
    public static CardConfiguration toCardConfiguration(VisionCardConfiguration configuration) {
        return configuration == null ? new CardConfiguration() : new CardConfiguration(configuration.getCardType());
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        private int mCardType;

        private String mTemplateInputJson;

        private int mTemplateWidth;

        private int mTemplateHeight;

        public Builder setCardType(int cardType) {
            mCardType = cardType;
            return self();
        }

        public VisionCardConfiguration build() {
            return new VisionCardConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
