package com.huawei.gallery.provider;

import java.util.HashSet;

final class GalleryProviderForThird$1 extends HashSet<String> {
    /**
     * Fills the caller whitelist that isIdentityLegal checks each package against.
     */
    GalleryProviderForThird$1() {
        add("com.huawei.meetime");
    }
}
