/*
 * Exposes the 3D model image feature by delegating. The two support checks go straight to
 * ThreeDModelImageUtils, and each createThreeDModelImageManager call builds a new
 * ThreeDModelImageManager for the given context, returned as a photo fragment plugin.
 */
package com.huawei.gallery.threedmodel.featureimpl;

import com.android.gallery3d.app.GalleryContext;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.threedmodel.IThreeDModelFeature;
import com.huawei.gallery.threedmodel.ThreeDModelImageManager;
import com.huawei.gallery.threedmodel.ThreeDModelImageUtils;

public class ThreeDModelFeatureImpl implements IThreeDModelFeature {
    @Override
    public boolean isThreeDModelImageNativeSupport() {
        return ThreeDModelImageUtils.isThreeDModelImageNativeSupport();
    }

    @Override
    public boolean is3DModelImageSpecialFileType(int fileType) {
        return ThreeDModelImageUtils.is3DModelImageSpecialFileType(fileType);
    }

    @Override
    public PhotoFragmentPlugin createThreeDModelImageManager(GalleryContext context) {
        return new ThreeDModelImageManager(context);
    }
}
