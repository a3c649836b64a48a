/*
 * Stand-in for the HiAI vision kit's BasicConfiguration
 * (com.huawei.hiai.vision.visionkit.image.entity, the maker's SDK): the settings of the older
 * scene detection, sent as JSON.
 */

package com.huawei.hiai.vision.visionkit.image.entity;

/**
 * Settings of the older scene detection; the defaults are used.
 */
public class BasicConfiguration {
}
