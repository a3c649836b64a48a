/*
 * Supplies the voice-image photo plugin and recognizes it: one method builds a fresh
 * VoiceImageManager on every call, and the other tells whether a given plugin is exactly that
 * class.
 */
package com.huawei.gallery.voiceimage.featureimpl;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.voiceimage.IVoiceImageFeature;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.gallery.voiceimage.VoiceImageManager;

import java.util.Optional;

public class VoiceImageFeatureImpl implements IVoiceImageFeature {
    @Override
    public Optional<PhotoFragmentPlugin> loadVoiceImageManager(GalleryContext galleryContext,
            AbsPhotoBrowser.ActionBarProgressActionListener actionBarProgressActionListener) {
        // Never empty: each call wraps a new manager bound to the given context and progress
        // listener.
        return Optional.of(new VoiceImageManager(galleryContext, actionBarProgressActionListener));
    }

    @Override
    public boolean isVoiceImageManagerClass(PhotoFragmentPlugin plugin) {
        if (plugin == null) {
            GalleryLog.error("VoiceImageFeatureImpl", "plugin is null");
            return false;
        }
        // This compares exact classes, so a subclass of VoiceImageManager yields false.
        return plugin.getClass() == VoiceImageManager.class;
    }
}
