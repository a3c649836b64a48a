/*
 * Supplies a new voice image implementation when asked for the interface name that
 * VoiceImagePolicy requests, and returns empty otherwise.
 */
package com.huawei.gallery.featurelayer.feature.dynamic;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.feature.IFeatureEntry;
import com.huawei.gallery.voiceimage.featureimpl.VoiceImageFeatureImpl;

import java.util.Optional;

public class VoiceImageFeatureEntry extends IFeatureEntry {
    private VoiceImageFeatureImpl mVoiceImageFeatureImpl;

    @Override
    public Optional<IFeature> loadFeature(String clazz) {
        // Only a null name is logged as an error; an empty or unknown name returns empty without a
        // log.
        if (clazz == null) {
            GalleryLog.error("VoiceImageFeatureEntry", "clazz is null");
            return Optional.empty();
        }
        if ("com.huawei.gallery.feature.voiceimage.IVoiceImageFeature".equals(clazz)) {
            // Each match replaces the stored instance.
            mVoiceImageFeatureImpl = new VoiceImageFeatureImpl();
            return Optional.of(mVoiceImageFeatureImpl);
        }
        return Optional.empty();
    }
}
