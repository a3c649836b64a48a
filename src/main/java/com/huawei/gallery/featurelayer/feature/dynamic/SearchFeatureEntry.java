/*
 * Declares a feature entry that adds nothing to its IFeatureEntry base.
 */
package com.huawei.gallery.featurelayer.feature.dynamic;

import com.huawei.gallery.feature.IFeatureEntry;

public class SearchFeatureEntry extends IFeatureEntry {

}
