/*
 * Marker interface with no methods; loadDynamicFeature returns only objects that implement it.
 */
package com.huawei.gallery.feature;

public interface IBundleFeature {
}
