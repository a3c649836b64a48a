package com.huawei.gallery.fresco;

import android.net.Uri;

/**
 * Returns the uri to request in place of the given source uri.
 */
public interface RequestUriCustomizer {

    /**
     * Customize request uri.
     *
     * @param uri Source request uri.
     * @return Customized request uri.
     */
    Uri customize(Uri uri);
}
