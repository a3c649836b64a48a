package com.huawei.gallery.view.app.singlephoto;

import com.android.gallery3d.data.Path;
import com.huawei.gallery.actionbar.Action;

import java.util.HashMap;

/**
 * A bundle of favorite menu related mutable params.
 */
public class PhotoBrowserFavoriteParams {
    /**
     * Held by reference, so changes made through the getter reach the caller's map.
     */
    private HashMap<Path, Action> mFavoriteMenuUserOperationMap;
    private boolean mIsAnimating;

    /**
     * init params by original data.
     *
     * @param favoriteMenuUserOperationMap user favorite map.
     * @param isAnimating if menu is animating now.
     */
    public PhotoBrowserFavoriteParams(HashMap<Path, Action> favoriteMenuUserOperationMap,
            boolean isAnimating) {
        mFavoriteMenuUserOperationMap = favoriteMenuUserOperationMap;
        mIsAnimating = isAnimating;
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    /**
     * Changes only this bundle's flag, not the value originally passed in.
     */
    public void setAnimating(boolean animating) {
        mIsAnimating = animating;
    }

    public HashMap<Path, Action> getFavoriteMenuUserOperationMap() {
        return mFavoriteMenuUserOperationMap;
    }
}
