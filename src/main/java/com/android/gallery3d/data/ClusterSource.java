package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;

import java.util.Optional;

/**
 * The albums that group a base set's photos by place, under "/cluster": the map album of one cell
 * of the map, "/cluster/{BASE}/map/START~END/LEFT~TOP~RIGHT~BOTTOM" (MapDataLoader names them so).
 * The maps feature makes them; without it the paths name nothing.
 */
public class ClusterSource extends MediaSource {
    private static final String TAG = LogTags.getMapTag("ClusterSource");
    private static final int CLUSTER_MAP_ALBUM = 0;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher = new PathMatcher();

    public ClusterSource(GalleryApp application) {
        super("cluster");
        mApplication = application;
        mMatcher.add("/cluster/*/map/*/*", CLUSTER_MAP_ALBUM);
    }

    @Override
    public synchronized Optional<MediaObject> createMediaObject(Path path) {
        if (mMatcher.match(path) != CLUSTER_MAP_ALBUM) {
            GalleryLog.w(TAG, "bad path: " + path);
            return Optional.empty();
        }
        MediaSet[] bases = mApplication.getDataManager().getMediaSetsFromString(mMatcher.getVar(0));
        if (bases.length == 0) {
            GalleryLog.w(TAG, "no base set: " + path);
            return Optional.empty();
        }
        return Optional.ofNullable(MapsBundleFeatureWrapper.getInstanceInAppProcess(mApplication.getAndroidContext())
                .createMapAlbum(mApplication, path, bases[0], mMatcher.getVar(1), mMatcher.getVar(2)));
    }
}
