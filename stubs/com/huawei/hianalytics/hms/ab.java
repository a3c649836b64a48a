/*
 * Stand-in for the analytics SDK's instance registry of its HMS entry (com.huawei.hianalytics.hms,
 * the maker's analytics SDK, not rebuilt). Nothing initialises the SDK here, so there is no default
 * instance and the SDK reads as not initialised.
 */

package com.huawei.hianalytics.hms;

import com.huawei.hianalytics.ab.fg.cd;

/**
 * Holds the default analytics instance and whether the SDK was initialised.
 */
final class ab {
    private static final ab INSTANCE = new ab();

    private ab() {
    }

    static ab ab() {
        return INSTANCE;
    }

    /**
     * The default instance: none.
     */
    cd bc() {
        return null;
    }

    /**
     * Whether the SDK was initialised: never.
     */
    boolean cd() {
        return false;
    }
}
