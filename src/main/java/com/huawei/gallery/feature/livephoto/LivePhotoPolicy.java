/*
 * Gives callers one shared live-photo feature object, loaded on first use through
 * AppFeatureLoader, and records whether a real implementation was found. If loading fails or
 * produces an object of another type, a no-op implementation is installed instead, so callers
 * never get null. isSupportLivePhotoFeature tells callers whether the results are meaningful.
 */
package com.huawei.gallery.feature.livephoto;

import com.android.gallery3d.app.GalleryContext;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.AppFeatureLoader;
import com.huawei.gallery.feature.IFeature;

import java.util.Optional;

public class LivePhotoPolicy {
    private static ILivePhotoFeature sFeatureInstance;
    private static boolean sIsSupportLivePhotoFeature = false;

    private LivePhotoPolicy() {}

    public synchronized static ILivePhotoFeature getLivePhotoFeatureInstance() {
        if (sFeatureInstance == null) {
            IFeature feature = AppFeatureLoader
                    .loadFeature(
                            ILivePhotoFeature.FEATURE_ENTRY_CLASS_PATH,
                            ILivePhotoFeature.CLASS_PATH)
                    .orElse(null);
            if(feature instanceof ILivePhotoFeature){
                sFeatureInstance = (ILivePhotoFeature) feature;
            }

            // Set before the fallback is assigned, so the flag reflects only the loaded class.
            sIsSupportLivePhotoFeature = sFeatureInstance != null;
            if (sFeatureInstance == null) {
                // Returns two zero offsets, an empty play-info array, a length of 0 and no plugin.
                sFeatureInstance = new ILivePhotoFeature() {

                    @Override
                    public long[] getVideoOffset(String path) {
                        long[] res = new long[2];
                        res[0] = 0;
                        res[1] = 0;
                        return res;
                    }

                    @Override
                    public Optional<PhotoFragmentPlugin> loadLivePhotoPluginManager(GalleryContext galleryContext) {
                        return Optional.empty();
                    }

                    @Override
                    public int getExtInfoLength() {
                        return 0;
                    }

                    @Override
                    public int[] readPlayInfo(String path) {
                        return new int[0];
                    }
                };
            }
        }
        return sFeatureInstance;
    }

    /**
     * Triggers loading on the first call. getLivePhotoFeatureInstance always leaves
     * sFeatureInstance non-null, so loading runs at most once. Both methods lock the class, and
     * the nested call re-enters the same monitor.
     */
    public synchronized static boolean isSupportLivePhotoFeature() {
        if (sFeatureInstance == null) {
            getLivePhotoFeatureInstance();
        }
        return sIsSupportLivePhotoFeature;
    }
}
