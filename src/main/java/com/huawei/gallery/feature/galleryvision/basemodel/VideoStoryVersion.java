/*
 * Integer constants naming the first and second video story versions.
 */
package com.huawei.gallery.feature.galleryvision.basemodel;

public class VideoStoryVersion {
    public static final int FIRST_VERSION = 1;

    public static final int SECOND_VERSION = 2;
}
