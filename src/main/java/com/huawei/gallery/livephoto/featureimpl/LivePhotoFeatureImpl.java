/*
 * Implements the live-photo feature by passing video-offset lookup, play-info reading and the
 * extension-info length straight to LiveUtils. It also builds a LivePhotoPluginManager for the
 * given gallery context and returns it wrapped in an Optional.
 */
package com.huawei.gallery.livephoto.featureimpl;

import com.android.gallery3d.app.GalleryContext;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.livephoto.ILivePhotoFeature;
import com.huawei.gallery.livephoto.LivePhotoPluginManager;
import com.huawei.gallery.livephoto.LiveUtils;

import java.util.Optional;

public class LivePhotoFeatureImpl implements ILivePhotoFeature {
    @Override
    public long[] getVideoOffset(final String path) {
        return LiveUtils.getVideoOffset(path);
    }

    @Override
    public int[] readPlayInfo(final String path) {
        return LiveUtils.readPlayInfo(path);
    }

    @Override
    public int getExtInfoLength() {
        return LiveUtils.getExtInfoLength();
    }

    @Override
    public Optional<PhotoFragmentPlugin> loadLivePhotoPluginManager(GalleryContext galleryContext) {
        // The Optional is never empty here, and each call creates a new manager instead of reusing
        // one.
        return Optional.of(new LivePhotoPluginManager(galleryContext));
    }
}
