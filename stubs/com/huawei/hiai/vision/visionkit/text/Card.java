/*
 * Stand-in for the HiAI vision kit's Card (com.huawei.hiai.vision.visionkit.text, the maker's
 * SDK): the fields the engine reads from a card (ID card, passport, licence, bank card).
 */

package com.huawei.hiai.vision.visionkit.text;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of a card by name.
 */
public class Card {
    protected Map<String, String> fields = new HashMap<>();

    public Map<String, String> getFields() {
        return fields;
    }

    /** Takes over the other card's fields. */
    public void setCard(Card other) {
        fields = other == null ? new HashMap<>() : new HashMap<>(other.fields);
    }

    /**
     * Reads the string entries of an engine answer into the card.
     */
    protected static <T extends Card> T fill(T card, Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    card.fields.put(key, (String) value);
                }
            }
        }
        return card;
    }
}
