/*
 * Stand-in for the HiAI vision kit's VisionCallback (com.huawei.hiai.vision.visionkit.common, the
 * maker's SDK): the base that apps extend to receive detection results.
 */

package com.huawei.hiai.vision.visionkit.common;

import com.huawei.hiai.vision.visionkit.IVisionCallback;

/**
 * A detection callback in the app's process.
 */
public abstract class VisionCallback extends IVisionCallback.Stub {
}
