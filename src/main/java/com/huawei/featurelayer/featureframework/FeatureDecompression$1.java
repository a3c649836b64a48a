/*
 * Declares an empty package-private class with no members.
 */
package com.huawei.featurelayer.featureframework;

class FeatureDecompression$1 {
}
