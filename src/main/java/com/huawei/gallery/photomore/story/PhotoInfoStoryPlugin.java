/*
 * Adapts the discover-head loader for stories: it reports album type 6, never offers more items,
 * and on a configuration change re-reads the story column count and applies it to the layout
 * manager.
 */
package com.huawei.gallery.photomore.story;

import android.content.Context;

import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoMoreUtils;
import com.huawei.gallery.photomore.category.DiscoverHeadLoaderPlugin;

public class PhotoInfoStoryPlugin extends DiscoverHeadLoaderPlugin {
    public PhotoInfoStoryPlugin(Context context, PhotoInfoManager manager) {
        super(context, manager);
    }

    @Override
    protected int getAlbumType() {
        return 6;
    }

    @Override
    protected boolean hasMore(int cout) {
        return false;
    }

    @Override
    protected void onConfigurationChanged() {
        super.onConfigurationChanged();
        // Assigned after super so this value is the one left in mCurrentSpanCount.
        mCurrentSpanCount = PhotoMoreUtils.getStoryItemColumns();
        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(mCurrentSpanCount);
        }
    }
}
