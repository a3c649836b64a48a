/*
 * HashSet of package names that GalleryProviderForThird accepts, seeded with one entry.
 */
package com.huawei.gallery.provider;

import java.util.HashSet;

final class GalleryProviderForThirdLegalCallerSet extends HashSet<String> {
    GalleryProviderForThirdLegalCallerSet() {
        add("com.huawei.meetime");
    }
}
