/*
 * Stand-in for the HiAI vision kit's Text (com.huawei.hiai.vision.visionkit.text, the maker's
 * SDK): the text the engine reads in an image.
 */

package com.huawei.hiai.vision.visionkit.text;

import android.os.Bundle;

/**
 * Text read from an image, with the probability that it is read right.
 */
public class Text {
    private String value;

    private float probability;

    public String getValue() {
        return value;
    }

    public float getProbability() {
        return probability;
    }

    /** Takes over the other text. */
    public void setText(Text other) {
        if (other == null) {
            return;
        }
        value = other.value;
        probability = other.probability;
    }

    /**
     * The text of an engine answer ("value", "probability").
     */
    public static Text fromBundle(Bundle bundle) {
        Text text = new Text();
        if (bundle != null) {
            text.value = bundle.getString("value");
            text.probability = bundle.getFloat("probability");
        }
        return text;
    }
}
