/*
 * Lazily loads the auto beauty feature through AppFeatureLoader and caches it. If loading fails it
 * falls back to a no-op implementation, so getAutoBeautyFeatureInstance never returns null. A
 * support flag records whether the real feature was found. Both methods share the class lock, and
 * the flag is set in the same synchronized step that fills the instance.
 */
package com.huawei.gallery.feature.autobeauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.android.gallery3d.app.GalleryContext;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.AppFeatureLoader;
import com.huawei.gallery.feature.IFeature;

import java.util.Optional;

public class AutoBeautyPolicy {
    private static IAutoBeautyFeature sFeatureInstance;
    private static boolean sIsSupportAutoBeautyFeature;

    private AutoBeautyPolicy() {

    }

    public static synchronized IAutoBeautyFeature getAutoBeautyFeatureInstance() {
        if (sFeatureInstance == null) {
            IFeature iFeature = AppFeatureLoader.loadFeature(
                    IAutoBeautyFeature.FEATURE_ENTRY_CLASS_PATH,
                    IAutoBeautyFeature.CLASS_PATH).orElse(null);
            if (iFeature instanceof IAutoBeautyFeature) {
                sFeatureInstance = (IAutoBeautyFeature) iFeature;
            }
            // Set before the empty instance is substituted, so the flag reflects only the loaded
            // feature. Because sFeatureInstance is never null afterwards, loading is tried only
            // once per process, even after a failure.
            sIsSupportAutoBeautyFeature = sFeatureInstance != null;
            if (sFeatureInstance == null) {
                sFeatureInstance = createEmptyInstance();
            }
        }
        return sFeatureInstance;
    }

    public static synchronized boolean isSupportAutoBeautyFeature() {
        if (sFeatureInstance == null) {
            // Triggers the load if none was tried yet, so the flag is meaningful on the first
            // call.
            getAutoBeautyFeatureInstance();
        }
        return sIsSupportAutoBeautyFeature;
    }

    private static IAutoBeautyFeature createEmptyInstance() {
        // Every method does nothing: the byte array has zero length and each Optional is empty.
        return new IAutoBeautyFeature() {
            @Override
            public void initFileData(String autoBeautyFileLocalPath) {

            }
            @Override
            public byte[] getBackBitmapBytes(String filePath) {
                return new byte[0];
            }
            @Override
            public Optional<Enum> getNotParsedState() {
                return Optional.empty();
            }
            @Override
            public Optional<Enum> getFrontState() {
                return Optional.empty();
            }
            @Override
            public Optional<Enum> getBackState() {
                return Optional.empty();
            }
            @Override
            public Optional<PhotoFragmentPlugin> loadAutoBeautyPluginManager(
                    GalleryContext galleryContext) {
                return Optional.empty();
            }
            @Override
            public Optional<Bitmap> getBackBitmap(String filePath, int level) {
                return Optional.empty();
            }
            @Override
            public Optional<Drawable> getAutoBeautySlotIcon(Context context) {
                return Optional.empty();
            }
        };
    }
}
