/*
 * Stand-in for the HiAI vision kit's FaceConfiguration (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * the settings of the older face detection, sent to the engine as JSON.
 */

package com.huawei.hiai.vision.visionkit.face;

/**
 * Settings of the older face detection; the defaults are used.
 */
public class FaceConfiguration {
}
