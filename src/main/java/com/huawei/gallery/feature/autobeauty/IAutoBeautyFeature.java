/*
 * Contract for the auto beauty feature loaded by class name. FEATURE_ENTRY_CLASS_PATH names the
 * entry class that AppFeatureLoader creates, and CLASS_PATH names this interface for that entry's
 * loadFeature. Most methods return Optionals, which the no-op fallback in AutoBeautyPolicy answers
 * with empty.
 */
package com.huawei.gallery.feature.autobeauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.android.gallery3d.app.GalleryContext;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.IFeature;

import java.util.Optional;

public interface IAutoBeautyFeature extends IFeature {
    String FEATURE_ENTRY_CLASS_PATH = "com.huawei.gallery.featurelayer.feature.dynamic.AutoBeautyFeatureEntry";

    String CLASS_PATH = "com.huawei.gallery.feature.autobeauty.IAutoBeautyFeature";

    void initFileData(String autoBeautyFileLocalPath);

    byte[] getBackBitmapBytes(String beautyMark);

    Optional<Enum> getNotParsedState();

    Optional<Enum> getFrontState();

    Optional<Enum> getBackState();

    Optional<PhotoFragmentPlugin> loadAutoBeautyPluginManager(GalleryContext galleryContext);

    Optional<Bitmap> getBackBitmap(String rootPath, int inSampleSize);

    Optional<Drawable> getAutoBeautySlotIcon(final Context context);
}
