/*
 * Stand-in for the HiAI vision kit's DrivingPermit (com.huawei.hiai.vision.visionkit.text, the
 * maker's SDK): the fields read from a vehicle's driving permit.
 */

package com.huawei.hiai.vision.visionkit.text;

import android.os.Bundle;

/**
 * The fields of a vehicle's driving permit.
 */
public class DrivingPermit extends Card {
    public static DrivingPermit fromBundle(Bundle bundle) {
        return fill(new DrivingPermit(), bundle);
    }
}
