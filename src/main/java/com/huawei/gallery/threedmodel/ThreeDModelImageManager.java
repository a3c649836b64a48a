package com.huawei.gallery.threedmodel;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;

/**
 * Plugin of the photo browser for 3D model photos. Their button opens the model in the device's
 * 3D model renderer; without that renderer (see ThreeDModelImageUtils) the plugin takes no button
 * and the photo shows as a plain photo.
 */
public class ThreeDModelImageManager extends PhotoFragmentPlugin {
    private static final String TAG = LogTags.get3dModelTag("ThreeDModelImageManager");

    public ThreeDModelImageManager(GalleryContext context) {
        super(context);
    }

    @Override
    public boolean updateExtraButton(PhotoExtraButton button, MediaItem item) {
        if (button == null || item == null
                || !ThreeDModelImageUtils.is3DModelImageSpecialFileType(item.getSpecialFileType())) {
            return false;
        }
        if (!ThreeDModelImageUtils.isThreeDModelImageNativeSupport()) {
            GalleryLog.debug(TAG, "no 3D model renderer, shown as a plain photo");
            return false;
        }
        return true;
    }
}
