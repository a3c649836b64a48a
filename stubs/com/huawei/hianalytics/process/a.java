/*
 * Stand-in for the analytics SDK's instance registry (com.huawei.hianalytics.process, the maker's
 * analytics SDK, not rebuilt). Nothing initialises the SDK here, so no tag has an instance.
 */

package com.huawei.hianalytics.process;

/**
 * The analytics instances by tag.
 */
final class a {
    private static final a INSTANCE = new a();

    private a() {
    }

    static a b() {
        return INSTANCE;
    }

    /**
     * The instance of the tag: none.
     */
    HiAnalyticsInstance a(String tag) {
        return null;
    }

    /**
     * Whether the tag's instance was initialised: never.
     */
    boolean b(String tag) {
        return false;
    }
}
