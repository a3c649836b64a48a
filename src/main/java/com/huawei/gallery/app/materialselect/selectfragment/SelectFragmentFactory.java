/*
 * Chooses which selection host drives the select screen from the material type and repeat flag in
 * a SelectionParameter. create checks the conditions in a fixed order and always returns a
 * non-empty Optional, falling back to SelectSlotAlbumHost.
 */
package com.huawei.gallery.app.materialselect.selectfragment;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.SlotAlbumHost;
import com.huawei.gallery.app.materialselect.utils.SelectUtils;
import com.huawei.gallery.app.materialselect.utils.SelectionParameter;
import com.huawei.gallery.materialselect.MaterialSelectHost;

import java.util.Optional;

/**
 * SelectFragment Factory
 *
 */
public class SelectFragmentFactory {
    private static final String TAG = LogTags.getSelectTag("SelectFragmentFactory");

    private SelectFragmentFactory() {
    }

    /**
     * 根据参数创建SlotAlbumHost
     * <p>Create SlotAlbumHost based on parameters
     *
     * @param params {@link SelectionParameter}
     * @return Optional<SlotAlbumHost>
     */
    public static Optional<SlotAlbumHost> create(SelectionParameter params) {
        // The image check runs first, so an image request never reaches the repeat-support check.
        if (isOnlyImage(params)) {
            GalleryLog.debug(TAG, "create SelectOnlyImageHost");
            return Optional.of(new SelectOnlyImageHost());
        }

        // Only a video request that also supports repeated selection gets MaterialSelectHost; a
        // video request without it, or any other material type, falls through.
        if (isNeedMaterialSelectHost(params)) {
            GalleryLog.debug(TAG, "create MaterialSelectHost");
            return Optional.of(new MaterialSelectHost());
        }

        GalleryLog.debug(TAG, "create SelectSlotAlbumHost");
        return Optional.of(new SelectSlotAlbumHost());
    }

    private static boolean isOnlyImage(SelectionParameter params) {
        return SelectUtils.IMAGE.equals(params.getMaterialType());
    }

    private static boolean isVideoAlbumDefault(SelectionParameter param) {
        return SelectUtils.VIDEO.equals(param.getMaterialType());
    }

    private static boolean isNeedMaterialSelectHost(SelectionParameter params) {
        return isVideoAlbumDefault(params) && params.isSupportRepeated();
    }
}
