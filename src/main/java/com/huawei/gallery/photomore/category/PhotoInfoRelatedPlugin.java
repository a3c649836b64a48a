/*
 * Related-photos section of the discover panel: it requests album type 7, allows sideways
 * scrolling and shows labels under its albums.
 */
package com.huawei.gallery.photomore.category;

import android.content.Context;

import com.huawei.gallery.photomore.PhotoInfoManager;

public class PhotoInfoRelatedPlugin extends DiscoverHeadLoaderPlugin {
    public PhotoInfoRelatedPlugin(Context context, PhotoInfoManager photoInfoManager) {
        super(context, photoInfoManager);
    }

    protected int getAlbumType() {
        return 7;
    }

    public boolean isSupportScrollLeftAndRight() {
        return true;
    }

    protected boolean showLabel(int loadedDataCount) {
        return true;
    }
}
