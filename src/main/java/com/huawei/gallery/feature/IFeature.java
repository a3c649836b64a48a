package com.huawei.gallery.feature;

/**
 * Marker for a feature that AppFeatureLoader loads through an IFeatureEntry; each feature interface
 * (burst, live photo, refocus, ...) extends it and callers cast the loaded object to that interface.
 */
public interface IFeature {
}
