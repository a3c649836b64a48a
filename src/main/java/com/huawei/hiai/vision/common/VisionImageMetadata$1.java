/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.huawei.hiai.vision.common;

class VisionImageMetadata$1 {
}
