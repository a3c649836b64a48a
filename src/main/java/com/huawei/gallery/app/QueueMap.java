/*
 * Maps each screen code to the ordered tip names that screen may show. The entries are chosen
 * once, from device feature checks made when the map is built.
 */
package com.huawei.gallery.app;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.SystemPropertiesManager;
import com.huawei.util.VideoEditorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * QueueMap
 *
 */
/*package*/ final class QueueMap extends HashMap<String, List<String>> {
    QueueMap() {
        // With movie or template support, the discover tip is queued on several screens. Otherwise
        // only the album list gets an entry, and that entry holds just the sort tip.
        if (VideoEditorUtils.isSupportMakeMovie() || VideoEditorUtils.isSupportTemplate(GalleryUtils.getContext())){
            put("timeBucketFragment", new ArrayList<String>(Arrays.asList("discoverFragmentTip")));
            put("listAlbumFragment", new ArrayList<String>(Arrays.asList("albumsSortTip", "discoverFragmentTip")));
            put("highLightFragment", new ArrayList<String>(Arrays.asList("discoverFragmentTip")));
            put("materialSelectActivity", new ArrayList<String>(Arrays.asList("ChooseMaterialTip")));
        } else {
            put("listAlbumFragment", new ArrayList<String>(Arrays.asList("albumsSortTip")));
        }

        // Without hide-photos support the hidden album screen has no entry, so its job finds no
        // queue and shows nothing.
        if (SystemPropertiesManager.getInstance().isSupportHidePhotos()) {
            put("hiddenAlbumFragment", new ArrayList<String>(Arrays.asList("hiddenAlbumTip")));
        }
    }
}
