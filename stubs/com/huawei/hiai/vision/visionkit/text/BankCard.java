/*
 * Stand-in for the HiAI vision kit's BankCard (com.huawei.hiai.vision.visionkit.text, the maker's
 * SDK): the fields read from a bank card.
 */

package com.huawei.hiai.vision.visionkit.text;

import android.os.Bundle;

/**
 * The fields of a bank card.
 */
public class BankCard extends Card {
    public static BankCard fromBundle(Bundle bundle) {
        return fill(new BankCard(), bundle);
    }
}
