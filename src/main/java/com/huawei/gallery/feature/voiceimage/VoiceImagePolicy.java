/*
 * Resolves the voice image feature once through AppFeatureLoader and caches it in static fields
 * that both methods share. Both methods synchronize on the class, so only one load runs at a time.
 * If the loader yields nothing, or an object of another type, an implementation that returns empty
 * and false is cached instead and the support flag stays false.
 */
package com.huawei.gallery.feature.voiceimage;

import com.android.gallery3d.app.GalleryContext;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.AppFeatureLoader;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;

import java.util.Optional;

public class VoiceImagePolicy {
    private static IVoiceImageFeature sFeatureInstance = null;
    private static boolean sIsSupportVoiceImageFeature = false;

    private VoiceImagePolicy() {
    }

    public synchronized static IVoiceImageFeature getVoiceImageFeatureInstance() {
        if (sFeatureInstance == null) {
            IFeature feature = AppFeatureLoader.loadFeature(
                    IVoiceImageFeature.FEATURE_ENTRY_CLASS_PATH,
                    IVoiceImageFeature.CLASS_PATH).orElse(null);
            if (feature instanceof IVoiceImageFeature) {
                sFeatureInstance = (IVoiceImageFeature) feature;
            }
            // This flag is set before the fallback is assigned, so it is true only for a real
            // load. After this point sFeatureInstance is never null, so loading is not retried.
            sIsSupportVoiceImageFeature = sFeatureInstance != null;
            if (sFeatureInstance == null) {
                // Fallback that reports the feature as unavailable
                sFeatureInstance = new IVoiceImageFeature() {
                    @Override
                    public Optional<PhotoFragmentPlugin> loadVoiceImageManager(GalleryContext context,
                            AbsPhotoBrowser.ActionBarProgressActionListener actionBarActionListener) {
                        return Optional.empty();
                    }

                    @Override
                    public boolean isVoiceImageManagerClass(PhotoFragmentPlugin item) {
                        return false;
                    }
                };
            }
        }
        return sFeatureInstance;
    }

    public synchronized static boolean isSupportVoiceImageFeature() {
        // Forces the first load so the flag is not read before it has been computed.
        if (sFeatureInstance == null) {
            getVoiceImageFeatureInstance();
        }
        return sIsSupportVoiceImageFeature;
    }
}
