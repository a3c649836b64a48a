/*
 * Callback that reports when a featured highlight load finishes and whether the result was empty.
 */
package com.huawei.gallery.photoshare;

public interface FeaturedHighLightLoadResultListener {
    void onFeaturedHighLightLoadFinish(boolean empty);
}
