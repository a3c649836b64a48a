/*
 * Maps each help tip name to the layout inflated for its bubble; a tip name missing here never
 * gets a bubble.
 */
package com.huawei.gallery.app;

import com.huawei.photos.R;

import java.util.HashMap;

/**
 * LayoutMap
 *
 */
/*package*/ final class LayoutMap extends HashMap<String, Integer> {
    LayoutMap() {
        put("discoverFragmentTip", R.layout.tips_discover);
        put("albumsSortTip", R.layout.tips_sort);
        put("hiddenAlbumTip", R.layout.tips_hidden);
        put("ChooseMaterialTip", R.layout.tips_choose);
    }
}
