/*
 * Stand-in for the HiAI vision kit's DriverLicense (com.huawei.hiai.vision.visionkit.text, the
 * maker's SDK): the fields read from a driving licence.
 */

package com.huawei.hiai.vision.visionkit.text;

import android.os.Bundle;

/**
 * The fields of a driving licence.
 */
public class DriverLicense extends Card {
    public static DriverLicense fromBundle(Bundle bundle) {
        return fill(new DriverLicense(), bundle);
    }
}
