/*
 * Stand-in for the HiAI vision kit's Passport (com.huawei.hiai.vision.visionkit.text, the maker's
 * SDK): the fields read from a passport.
 */

package com.huawei.hiai.vision.visionkit.text;

import android.os.Bundle;

/**
 * The fields of a passport.
 */
public class Passport extends Card {
    public static Passport fromBundle(Bundle bundle) {
        return fill(new Passport(), bundle);
    }
}
