/*
 * Stand-in for the HiAI vision kit's FaceAttributesInfo (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * the attributes the engine finds on a face.
 */

package com.huawei.hiai.vision.visionkit.face;

/**
 * Attributes of one face, as the engine reports them.
 */
public class FaceAttributesInfo {
}
