/*
 * Stand-in for the HiAI vision kit's PlaceLandMarkConfiguration
 * (com.huawei.hiai.vision.visionkit.image.entity, the maker's SDK): the settings of the older
 * landmark recognition, sent as JSON.
 */

package com.huawei.hiai.vision.visionkit.image.entity;

/**
 * Settings of the older landmark recognition; the defaults are used.
 */
public class PlaceLandMarkConfiguration {
}
