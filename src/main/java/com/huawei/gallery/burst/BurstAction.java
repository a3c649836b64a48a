package com.huawei.gallery.burst;

import android.media.MediaScannerConnection;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.util.BurstUtils;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Something done with the photos chosen out of a burst; the results are new files beside the
 * burst that the media store is told of.
 */
abstract class BurstAction {
    protected final GalleryContext mContext;

    BurstAction(GalleryContext context) {
        mContext = context;
    }

    /**
     * Runs on the chosen photos and gives the number of files written.
     */
    abstract int execute(List<MediaItem> items);

    /**
     * The burst's label ("IMG_1" of "IMG_1_BURST002.JPG"), or the name itself for other files.
     */
    static String getLabel(String displayName) {
        Matcher matcher = BurstUtils.BURST_PATTERN_OTHERS.matcher(displayName.replaceFirst("(?i)_COVER\\.JPG$", ".JPG"));
        return matcher.matches() ? matcher.group(2) : displayName;
    }

    protected void scan(String... paths) {
        MediaScannerConnection.scanFile(mContext.getAndroidContext(), paths, null, null);
    }
}
