/*
 * Builds the request URI for a distributed-share item: the item's remote URI is used when it has
 * one, and otherwise a file URI is built from the stored file path. A null item gives an empty
 * result.
 */
package com.huawei.gallery.fresco;

import android.net.Uri;

import com.huawei.gallery.feature.distributeshare.DistributeUri;

import java.util.Optional;

/*
* Create uri for distribute share item.
*/
class DistributeRequestUriBuilder implements RequestUriBuilder {
    private DistributeUri mItem;
    private String mFilePath;

    DistributeRequestUriBuilder(DistributeUri item, String filePath) {
        mItem = item;
        mFilePath = filePath;
    }

    @Override
    public Optional<Uri> build() {
        if (mItem == null) {
            return Optional.empty();
        }
        // The file-path fallback runs only when getRemoteUri is empty, because orElseGet is
        // evaluated lazily.
        return mItem.getRemoteUri().map(uri -> Optional.of(uri)).orElseGet(() -> FrescoUtils.buildFileUri(mFilePath));
    }
}
