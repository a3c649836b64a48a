/*
 * An album set whose sub-sets come from LocalPullBlackAlbumUtils for this set's path, refreshed on
 * changes to the GarbageAlbum URI or the external files URI, and named from a string resource.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.TraceControllerUtils;
import com.android.gallery3d.util.filter.LocalPullBlackAlbumUtils;
import com.huawei.android.hwalbumfilter.GarbageAlbum;
import com.huawei.util.DataUtils;

import java.util.ArrayList;

public class LocalPullBlackAlbumSet extends AlbumSet {
    public LocalPullBlackAlbumSet(Path Path, GalleryApp application) {
        super(Path, application);
    }

    /**
     * Supplies the URIs the base AlbumSet watches for content changes.
     */
    protected Uri[] getWatchUris() {
        return new Uri[]{GarbageAlbum.URI, DataUtils.EXTERNAL_FILE_URI};
    }

    /**
     * Wraps the lookup in a trace section; synchronized so it never runs concurrently with other
     * synchronized calls on this set.
     */
    protected synchronized ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData preloadindData, int mode) {
        ArrayList<MediaSet> sets;
        TraceControllerUtils.beginSection("LocalPullBlackAlbumSet getSubMediaSets");
        sets = LocalPullBlackAlbumUtils.getSubMediaSets(this.mApplication, this.mPath);
        TraceControllerUtils.endSection();
        return sets;
    }

    public String getName() {
        return this.mApplication.getResources().getString(R.string.pull_back_albums);
    }
}
