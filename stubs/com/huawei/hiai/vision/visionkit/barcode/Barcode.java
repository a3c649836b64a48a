/*
 * Stand-in for the HiAI vision kit's Barcode (com.huawei.hiai.vision.visionkit.barcode, the
 * maker's SDK): a barcode the engine reads in an image, as JSON it answers with.
 */

package com.huawei.hiai.vision.visionkit.barcode;

/**
 * A barcode found in an image, as the engine reports it.
 */
public class Barcode {
}
