/*
 * Stand-in for the cloud album service's batch helper (com.huawei.android.hicloud.album.service.utils),
 * which no registry serves. The service that would send a batch result in slices is not rebuilt,
 * so every batch arrives whole.
 */
package com.huawei.android.hicloud.album.service.utils;

import android.os.Bundle;

/**
 * Turns the bundle of an onApplyBatch call into the result to deliver.
 */
public final class ApplyBatch {
    private ApplyBatch() {
    }

    /**
     * The result to deliver for a received bundle: the bundle itself, or null when nothing was
     * received.
     */
    public static Bundle putSlice(Bundle bundle) {
        return bundle;
    }
}
