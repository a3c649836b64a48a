/*
 * Moves a sub-tab widget up and down in step with a search view's scrolling. scrollBy shifts it by
 * the scroll offset, bounded by a limit the provider supplies on each call. show and showAnimation
 * return it to zero. stop, hide and hideAnimation do nothing, so the widget keeps whatever
 * translation it last reached.
 */
package com.huawei.gallery.feature.distributeshare;

import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.timebucket.normal.SearchView;

public class DistributeTitleAnimation implements SearchView.AnimationFollower {
    private static final String TAG = LogTags.getDistributeSharedTag("DistributeTitleAnimation");

    private ViewGroup mSubTabWidget;
    private OffsetLimitProvider mOffsetLimitProvider;

    /**
     * Queried on every scrollBy rather than cached, so a limit that changes takes effect on the
     * next scroll.
     */
    public interface OffsetLimitProvider {
        public float getOffsetLimit();
    }

    public DistributeTitleAnimation(final ViewGroup subTabWidget, final OffsetLimitProvider provider) {
        mSubTabWidget = subTabWidget;
        mOffsetLimitProvider = provider;
    }

    @Override
    public void scrollBy(float offset) {
        // Subtracts offset from the current translation and keeps the result within -limit to 0.
        // With limit 100 and a start at 0, offset 30 gives -30; offset 90 then gives -120, bounded
        // to -100; offset -50 then brings it back to -50.
        float ty = Utils.clamp(mSubTabWidget.getTranslationY() - offset, -mOffsetLimitProvider.getOffsetLimit(), 0);
        GalleryLog.debug(TAG, "current: " + mSubTabWidget.getTranslationY() + ", limit: " + mOffsetLimitProvider.getOffsetLimit()
                + ", ty: " + ty);
        mSubTabWidget.setTranslationY(ty);
    }

    @Override
    public void stop() {
    }

    @Override
    public void show() {
        mSubTabWidget.setTranslationY(0);
    }

    @Override
    public void hide() {
    }

    @Override
    public void showAnimation(int duration, int startDelay, Interpolator interpolator) {
        // Animates to the same resting position that show sets instantly.
        mSubTabWidget.animate().translationY(0).setDuration(duration).setStartDelay(startDelay).setInterpolator(interpolator).start();
    }

    @Override
    public void hideAnimation(int duration, int startDelay, Interpolator interpolator) {
    }
}
