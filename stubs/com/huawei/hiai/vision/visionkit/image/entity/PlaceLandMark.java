/*
 * Stand-in for the HiAI vision kit's PlaceLandMark (com.huawei.hiai.vision.visionkit.image.entity,
 * the maker's SDK): a landmark the engine recognizes in a photo, as JSON it answers with.
 */

package com.huawei.hiai.vision.visionkit.image.entity;

/**
 * A recognized landmark, as the engine reports it.
 */
public class PlaceLandMark {
}
