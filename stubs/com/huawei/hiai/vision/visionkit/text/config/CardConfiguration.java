/*
 * Stand-in for the HiAI vision kit's CardConfiguration
 * (com.huawei.hiai.vision.visionkit.text.config, the maker's SDK): the settings of the older card
 * detection.
 */

package com.huawei.hiai.vision.visionkit.text.config;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * Settings of the older card detection: the card type (0 ID card, 1 passport, 2 driving licence,
 * 3 driving permit, 4 bank card).
 */
public class CardConfiguration {
    private int cardType;

    public CardConfiguration() {
    }

    public CardConfiguration(int cardType) {
        this.cardType = cardType;
    }

    public int getCardType() {
        return cardType;
    }

    public int getEngineType() {
        return 196613;
    }

    /** Card reading is offered on the home market's builds only. */
    public static boolean isOverseasVersion() {
        return !"CN".equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region", "CN"));
    }
}
