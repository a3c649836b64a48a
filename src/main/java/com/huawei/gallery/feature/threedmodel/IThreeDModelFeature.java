package com.huawei.gallery.feature.threedmodel;

import com.android.gallery3d.app.GalleryContext;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.IFeature;

/**
 * Contract of the dynamically loaded 3D model image feature. ThreeDModelPolicy may supply a no-op
 * version instead, so callers must expect false and null results.
 */
public interface IThreeDModelFeature extends IFeature {
    /**
     * The photo page plugin that shows 3D model images, or null when the feature is missing.
     */
    PhotoFragmentPlugin createThreeDModelImageManager(GalleryContext context);

    boolean is3DModelImageSpecialFileType(int fileType);

    boolean isThreeDModelImageNativeSupport();
}
