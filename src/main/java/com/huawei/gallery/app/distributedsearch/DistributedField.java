/*
 * Holds the meta key field name, read once from the distribute-share feature instance when the
 * interface is initialized.
 */
package com.huawei.gallery.app.distributedsearch;

import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;

public interface DistributedField {

    String META_KEY = DistributeSharePolicy.getDistributeShareFeatureInstance()
            .getMetaKey();

}
