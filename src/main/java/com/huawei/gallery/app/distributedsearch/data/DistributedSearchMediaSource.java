/*
 * Turns gallery paths under three fixed prefixes into media objects: two kinds of time-bucket
 * album and single distributed items. The constructor registers each prefix with a PathMatcher
 * under its own id. createMediaObject matches the incoming path, switches on that id and builds
 * the matching object around the path and the stored application. A path that fits no prefix falls
 * through to an empty Optional.
 */
package com.huawei.gallery.app.distributedsearch.data;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.DistributedRealSearchTimeBucketAlbum;
import com.android.gallery3d.data.DistributedSearchTimeBucketAlbum;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSource;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.PathMatcher;
import com.android.gallery3d.util.exception.CreateMediaObjectException;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.distributedsearch.model.DistributedMediaItem;

import java.util.Optional;

public class DistributedSearchMediaSource extends MediaSource {

    /**
     * Paths under this prefix become DistributedRealSearchTimeBucketAlbum objects.
     */
    public static final String DISTRIBUTED_REAL_SEARCH_ALBUM_PREFIX =
            "/distributesearch/merge/real/search/album/";

    public static final String DISTRIBUTED_SEARCH_ALBUM_PREFIX = "/distributesearch/album/";

    /**
     * Item paths are built by appending one child segment to this prefix, as
     * DistributedIndexLoader does with a record's d_id.
     */
    public static final String DISTRIBUTED_SEARCH_ITEM_PREFIX = "/distributesearch/distributesearch/item";

    /**
     * The three ids are the values mMatcher.match returns and the switch cases in
     * createMediaObject, so they must stay distinct.
     */
    public static final int DISTRIBUTED_REAL_SEARCH_ALBUM_ID = 0;

    public static final int DISTRIBUTED_SEARCH_ALBUM_ID = 1;

    public static final int DISTRIBUTED_SEARCH_ITEM_ID = 2;

    private static final String TAG = LogTags.getDistributeSearchTag(
            "DistributedSearchMediaSource");

    private final PathMatcher mMatcher;

    private GalleryApp mApplication;

    public DistributedSearchMediaSource(GalleryApp application) {
        // The source name is the same as the first segment of every prefix registered below.
        super("distributesearch");
        mApplication = application;
        mMatcher = new PathMatcher();
        // Each prefix is tied to its id here; a prefix added without a matching switch case would
        // always produce an empty result.
        mMatcher.add(DISTRIBUTED_REAL_SEARCH_ALBUM_PREFIX,
                DISTRIBUTED_REAL_SEARCH_ALBUM_ID);
        mMatcher.add(DISTRIBUTED_SEARCH_ALBUM_PREFIX, DISTRIBUTED_SEARCH_ALBUM_ID);
        mMatcher.add(DISTRIBUTED_SEARCH_ITEM_PREFIX, DISTRIBUTED_SEARCH_ITEM_ID);
    }

    @Override
    public Optional<MediaObject> createMediaObject(Path path) throws CreateMediaObjectException {
        // A path that matches no prefix yields an empty result, not an exception.
        switch (mMatcher.match(path)) {
            case DISTRIBUTED_REAL_SEARCH_ALBUM_ID: {
                return Optional.of(new DistributedRealSearchTimeBucketAlbum(path, mApplication));
            }
            case DISTRIBUTED_SEARCH_ALBUM_ID: {
                return Optional.of(new DistributedSearchTimeBucketAlbum(path, mApplication));
            }
            case DISTRIBUTED_SEARCH_ITEM_ID:
                GalleryLog.d(TAG, "createMediaObject path:" + path);
                // The path's last segment is passed separately, so for an item path built from a
                // record it is the d_id child that DistributedIndexLoader appended.
                return Optional.of(new DistributedMediaItem(path, mApplication, path.getSuffix()));
            default:
                return Optional.empty();
        }
    }
}
