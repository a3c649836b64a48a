/*
 * Declares the refocus and wide-aperture operations a dynamically loaded module must provide:
 * edit-support checks, page and activity launches, range-measure checks, page-transition decisions
 * and photo-fragment plugin creation. RefocusPolicy loads an implementation through these
 * class-path constants and otherwise substitutes a no-op stub.
 */
package com.huawei.gallery.feature.refocus;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.IFeature;

import java.util.Optional;

public interface IRefocusFeature extends IFeature {
    String CLASS_PATH = "com.huawei.gallery.feature.refocus.IRefocusFeature";
    /**
     * Passed with CLASS_PATH to AppFeatureLoader.loadFeature; the result is kept only when it is
     * an instance of this interface.
     */
    String FEATURE_ENTRY_CLASS_PATH =
            "com.huawei.gallery.featurelayer.feature.dynamic.RefocusFeatureEntry";

    /**
     * Optional return types let the stub report absence with Optional.empty() rather than null.
     */
    Optional<String> findWideApertureFilterType(int id);

    Optional<Bundle> appendDataInfo(MediaItem item, Bundle data);

    boolean isSupportPhotoEdit(String mimeType, int type);

    void startRefocusPage(MediaItem item, Context context, Bundle intentData, int requestCode);

    boolean supportHaisi();

    boolean supportWestalgo();

    boolean isRangeMeasurePageNeedDisableTransition(Class<?> srcClassName, Class<?> dstClassName);

    boolean isItemSupportRangeMeasure(MediaItem item);

    boolean isRefocusPhotoManagerHappens(PhotoFragmentPlugin photoFragmentPlugin);

    Optional<PhotoFragmentPlugin> createRefocusPhotoMorePlugin(GalleryContext galleryContext);

    boolean isRefocusPageNeedDisableTransition(Class<?> srcClassName, Class<?> dstClassName);

    void startWideAperturePhoto3DActivity(FragmentActivity activity, Bundle data, int modelType);

    Optional<PhotoFragmentPlugin> createWideAperture3DPhotoMorePlugin(GalleryContext galleryContext);

}
