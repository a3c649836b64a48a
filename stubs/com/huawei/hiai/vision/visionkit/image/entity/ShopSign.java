/*
 * Stand-in for the HiAI vision kit's ShopSign (com.huawei.hiai.vision.visionkit.image.entity, the
 * maker's SDK): a shop sign the engine reads in a photo, as JSON it answers with.
 */

package com.huawei.hiai.vision.visionkit.image.entity;

/**
 * A recognized shop sign, as the engine reports it.
 */
public class ShopSign {
}
