/*
 * Null-object TvBundleFeature: every factory and drawable getter returns Optional.empty(),
 * isInMultiWindows returns false, and every void method does nothing. TvFeatureWrapper uses it
 * when the dynamic implementation can't be loaded, so callers need no null checks.
 */
package com.huawei.gallery.feature.tv;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.view.app.singlephoto.TvMultiWindowsCallback;

import java.util.Optional;

/**
 * Null TV Bundle Feature.
 */
public class NullTvBundleFeature implements TvBundleFeature {
    @Override
    public Optional<AbstractGalleryFragment> createListAlbumSetFragment() {
        return Optional.empty();
    }

    @Override
    public Optional<AbstractGalleryFragment> createHighLightsMainFragment() {
        return Optional.empty();
    }

    @Override
    public Optional<AbstractGalleryFragment> createStoryAlbumHost() {
        return Optional.empty();
    }

    @Override
    public Optional<AbstractGalleryFragment> createDiscoverFragment() {
        return Optional.empty();
    }

    @Override
    public Optional<AbstractGalleryFragment> createDiscoverMoreAlbumFragment() {
        return Optional.empty();
    }

    /**
     * No guide manager is set up here; the activity is ignored.
     */
    @Override
    public void initGuideViewManager(Activity activity) {
    }

    @Override
    public Optional<Drawable> getBackgroundDrawable(Context context) {
        return Optional.empty();
    }

    @Override
    public Optional<Drawable> getTimeBucketScrollBarDrawable(Context context) {
        return Optional.empty();
    }

    @Override
    public Optional<Drawable> getAddressMapMarkDrawable(Context context) {
        return Optional.empty();
    }

    /**
     * Empty, so callers find no auth activity class to start.
     */
    @Override
    public Optional<Class<? extends Activity>> getAuthActivity() {
        return Optional.empty();
    }

    /**
     * The callback is dropped, so it is never invoked.
     */
    @Override
    public void setMultiWindowsCallback(TvMultiWindowsCallback callback) {
    }

    @Override
    public void registerMultiWindowsReceiver(Context context) {
    }

    @Override
    public void unregisterMultiWindowsReceiver(Context context) {
    }

    /**
     * Paired with releaseMultiWindowsService; both do nothing here, so their call order doesn't
     * matter.
     */
    @Override
    public void initMultiWindowsService(Context context) {
    }

    @Override
    public void releaseMultiWindowsService() {
    }

    /**
     * Always false, so callers take the non-multi-window path.
     */
    @Override
    public boolean isInMultiWindows() {
        return false;
    }

    @Override
    public void startTvSettingActivity(Activity activity) {
    }
}
