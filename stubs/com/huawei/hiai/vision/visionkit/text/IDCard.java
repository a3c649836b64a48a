/*
 * Stand-in for the HiAI vision kit's IDCard (com.huawei.hiai.vision.visionkit.text, the maker's
 * SDK): the fields read from an identity card.
 */

package com.huawei.hiai.vision.visionkit.text;

import android.os.Bundle;

/**
 * The fields of an identity card.
 */
public class IDCard extends Card {
    public static IDCard fromBundle(Bundle bundle) {
        return fill(new IDCard(), bundle);
    }
}
