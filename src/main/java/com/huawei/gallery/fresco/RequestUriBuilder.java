package com.huawei.gallery.fresco;

import android.net.Uri;

import java.util.Optional;

/**
 * Callers must handle an empty Optional when no uri results.
 */
interface RequestUriBuilder {

    /**
     * Build the request uri.
     *
     * @return the request uri.
     */
    Optional<Uri> build();
}
