package com.huawei.photos.feature.collages.layout;

import com.huawei.photos.feature.collages.StraightCollagesLayout;

/**
 * Base of the layouts for a given number of images: each theme has an area ratio (width by
 * height of the whole collage), set by {@link #initJigsawAreaRatio()}, and its own cuts in
 * {@link #layout()}.
 */
public abstract class NumberStraightLayout extends StraightCollagesLayout {
    protected int mThemeId;
    protected float mCollagesAreaRatio;

    protected NumberStraightLayout(int themeId) {
        mThemeId = themeId;
        initJigsawAreaRatio();
    }

    /**
     * Sets {@link #mCollagesAreaRatio} for {@link #mThemeId}.
     */
    public abstract void initJigsawAreaRatio();

    @Override
    public float getAreaRatio() {
        return mCollagesAreaRatio;
    }
}
