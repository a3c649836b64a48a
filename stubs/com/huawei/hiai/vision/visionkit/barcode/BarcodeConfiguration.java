/*
 * Stand-in for the HiAI vision kit's BarcodeConfiguration
 * (com.huawei.hiai.vision.visionkit.barcode, the maker's SDK): the settings of the older barcode
 * detection, sent as JSON.
 */

package com.huawei.hiai.vision.visionkit.barcode;

/**
 * Settings of the older barcode detection; the defaults are used.
 */
public class BarcodeConfiguration {
}
