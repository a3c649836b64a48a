/*
 * Holds one permission name constant for broadcast-related code.
 */
package com.huawei.gallery.broadcast;

public class BroadcastConstants {
    public static final String HW_SYSTEM_PERMISSION = "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM";
}
