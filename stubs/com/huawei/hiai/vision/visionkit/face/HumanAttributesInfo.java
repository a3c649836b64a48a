/*
 * Stand-in for the HiAI vision kit's HumanAttributesInfo (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * the attributes the engine finds on a person.
 */

package com.huawei.hiai.vision.visionkit.face;

/**
 * Attributes of one person, as the engine reports them.
 */
public class HumanAttributesInfo {
}
