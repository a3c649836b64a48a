/*
 * Holds three distinct integer operation codes; the private constructor prevents instantiation.
 */
package com.huawei.gallery.feature.discover;

public class DiscoverFeatureUtils {

    public final static int CHOOSE_TARGET_TAG_ID = 1;

    public final static int DELETE_FROM_PEOPLE_CLASSIFY = 2;

    public final static int CREATE_NEW_TAG = 3;

    private DiscoverFeatureUtils() {
    }

}
