/*
 * Stand-in for the HiAI vision kit's ShopSignConfiguration
 * (com.huawei.hiai.vision.visionkit.image.entity, the maker's SDK): the settings of the shop sign
 * recognition, sent as JSON.
 */

package com.huawei.hiai.vision.visionkit.image.entity;

/**
 * Settings of the shop sign recognition; the defaults are used.
 */
public class ShopSignConfiguration {
}
