/*
 * Launches the slideshow activity for one item of a media set. It packs the set path, item path,
 * start index and product-dependent flags into the intent extras, and the result comes back to the
 * caller under requestCode. Both repeat playback and the default play interval depend only on
 * whether the product is HomeVision.
 */
package com.huawei.gallery.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.view.app.SlideshowActivity;
import com.huawei.util.ProductShape;

public class SlideshowUtil {
    private static final String TAG = "TvUtils";

    private SlideshowUtil() {
    }

    public static void startSlideShow(Activity activity, MediaSet mediaSet, MediaItem item, int index, int requestCode) {
        // Logs and returns if the activity, set or item is null. index and requestCode are passed
        // on without checks.
        if (activity == null || mediaSet == null || item == null) {
            GalleryLog.error(TAG, "invalid data cannot startSlideShow");
            return;
        }
        Path itemPath = item.getPath();
        Bundle data = new Bundle();
        data.putString("media-set-path", mediaSet.getPath().toString());
        data.putString("media-item-path", itemPath.toString());
        data.putInt("photo-index", index);
        data.putBoolean("repeat", isNeedRepeatPlaySlidShow());
        // Multiscreen support is flagged only on non-HomeVision products, the inverse of the
        // repeat flag set just above.
        data.putBoolean("is_support_multiscreen_case", !ProductShape.isHomeVision());
        Intent intent = new Intent(activity, SlideshowActivity.class);
        intent.putExtras(data);
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean isNeedRepeatPlaySlidShow() {
        return ProductShape.isHomeVision();
    }

    public static boolean isUseDefaultPlayInterval() {
        return ProductShape.isHomeVision();
    }
}
