/*
 * Supplies the gallery's own share entries as resolver display items to whichever class implements
 * it.
 */
package com.huawei.gallery.share;

import java.util.List;

public interface Delegate {
    List<HwResolverView.DisplayResolveInfo> getGalleryShareItem();
}
