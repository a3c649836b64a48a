/*
 * Stand-in for the analytics SDK's event instance (com.huawei.hianalytics.ab.fg, the maker's
 * analytics SDK, not rebuilt). The SDK's upload service is not part of this build: no instance is
 * ever made, so no event is collected.
 */

package com.huawei.hianalytics.ab.fg;

import android.content.Context;

/**
 * An analytics instance that takes events.
 */
public interface cd {
    /**
     * Takes an event with its value.
     */
    void ab(Context context, String key, String value);
}
