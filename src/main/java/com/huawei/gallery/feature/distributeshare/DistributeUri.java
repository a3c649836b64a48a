/*
 * Supplies a remote Uri wrapped in Optional, so absence needs no null.
 */
package com.huawei.gallery.feature.distributeshare;

import android.net.Uri;

import java.util.Optional;

public interface DistributeUri {
    public Optional<Uri> getRemoteUri();
}
