/*
 * Tag section of the discover panel: it requests album type 5, allows sideways scrolling and keeps
 * the base class's unlabeled album row.
 */
package com.huawei.gallery.photomore.category;

import android.content.Context;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photomore.PhotoInfoManager;

public class PhotoInfoTagPlugin extends DiscoverHeadLoaderPlugin {
    private static final String TAG = LogTags.getPhotoMore("PhotoInfoTagPlugin");

    public PhotoInfoTagPlugin(Context context, PhotoInfoManager manager) {
        super(context, manager);
    }

    protected int getAlbumType() {
        return 5;
    }

    public boolean isSupportScrollLeftAndRight() {
        return true;
    }
}
