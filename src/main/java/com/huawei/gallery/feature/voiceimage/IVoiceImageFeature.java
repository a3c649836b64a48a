/*
 * Declares the voice image feature contract and the two names that VoiceImagePolicy hands to
 * AppFeatureLoader: one locates the entry class and the other requests this interface from it.
 */
package com.huawei.gallery.feature.voiceimage;

import com.android.gallery3d.app.GalleryContext;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;

import java.util.Optional;

public interface IVoiceImageFeature extends IFeature {
    String CLASS_PATH = "com.huawei.gallery.feature.voiceimage.IVoiceImageFeature";

    public static final String FEATURE_ENTRY_CLASS_PATH =
            "com.huawei.gallery.featurelayer.feature.dynamic.VoiceImageFeatureEntry";

    /**
     * Returns empty when no manager is available, which is what the fallback in VoiceImagePolicy
     * does.
     */
    Optional<PhotoFragmentPlugin> loadVoiceImageManager(GalleryContext context,
            AbsPhotoBrowser.ActionBarProgressActionListener actionBarActionListener);

    boolean isVoiceImageManagerClass(PhotoFragmentPlugin service);
}
