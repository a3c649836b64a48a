/*
 * Loads story album sets through AlbumSetDataLoader, but reports a size that leaves out the
 * featured highlight entries, whose count the story feature computes from mSources.
 */
package com.huawei.gallery.app;

import android.app.Activity;

import com.android.gallery3d.data.MediaSet;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;

public class StoryAlbumSetDataLoader extends AlbumSetDataLoader {
    public StoryAlbumSetDataLoader(Activity activity, MediaSet mediaSet,
            int cacheSize) {
        super(activity, mediaSet, cacheSize);
    }

    public StoryAlbumSetDataLoader(Activity activity, MediaSet mediaSet,
                                  int cacheSize, Config config) {
        super(activity, mediaSet, cacheSize, config);
    }

    public int size() {
        // E.g. mSize 10 with 3 highlights gives 7; the highlight count is fetched again on each
        // call.
        return mSize - getHeaderSize();
    }

    public int getHeaderSize() {
        return StoryAlbumFeatureWrapper.getInstanceInAppProcess(mActivity)
                .getFeaturedHighLightCount(mSources);
    }
}
