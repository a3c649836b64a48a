/*
 * Lists the story albums for the highlights screen. getSubMediaSets first takes the currently
 * featured highlights, then every shown story id, and skips repeats so that a featured story
 * appears only once, at the head. Each id is resolved to a child path of this set. The featured
 * ids of the last load are kept in a volatile field, so that getFeaturedCount can count the
 * leading featured albums. The set reloads when the story table, the featured table or the media
 * table changes.
 */
package com.huawei.photos.highlight.data;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.albumset.AlbumSet;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.feature.story.FeaturedStoryAlbum;
import com.huawei.gallery.feature.story.IStoryAlbumFeature;
import com.huawei.gallery.feature.story.StoryAlbumInfo;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.photos.R;
import com.huawei.photos.highlight.story.utils.StoryAlbumUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The story albums ("/gallery/album/story"), a DiscoverStoryAlbum each: first the ones suggested
 * now (the featured highlights), then the others, newest first.
 */
public class DiscoverStoryAlbumSet extends AlbumSet {
    private static final String TAG = LogTags.getStoryTag("DiscoverStoryAlbumSet");

    /**
     * Replaced as a whole after each load and never changed in place, so a reader always sees one
     * complete set.
     */
    private volatile Set<String> mFeaturedIds = new HashSet<>();

    public DiscoverStoryAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[] {IStoryAlbumFeature.URI, FeaturedStoryAlbum.URI, GalleryMedia.URI};
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.highlights_album_title);
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData data, int type) {
        // ids keeps the display order, while featuredIds only filters repeats. For example,
        // featured A, B, A followed by shown C, A gives A, B, C.
        List<String> ids = new ArrayList<>();
        Set<String> featuredIds = new HashSet<>();
        for (StoryAlbumInfo featured : StoryAlbumUtils.queryFeaturedHighLightData(mApplication.getContentResolver(),
                0)) {
            if (featuredIds.add(featured.getClusterCode())) {
                ids.add(featured.getClusterCode());
            }
        }
        for (String id : StoryAlbumUtils.queryShownStoryAlbumIds(mApplication.getContentResolver())) {
            if (!featuredIds.contains(id)) {
                ids.add(id);
            }
        }
        ArrayList<MediaSet> albums = new ArrayList<>(ids.size());
        for (String id : ids) {
            // An id that does not resolve to a media set is left out, so the result can be shorter
            // than ids.
            mApplication.getDataManager().getMediaSet(mPath.getChild(id)).ifPresent(albums::add);
        }
        // Published only after the album list has been built.
        mFeaturedIds = featuredIds;
        GalleryLog.debug(TAG, "stories: " + albums.size() + ", featured: " + featuredIds.size());
        return albums;
    }

    /**
     * How many albums at the head of the list are featured.
     */
    public synchronized int getFeaturedCount() {
        // Holds this set's lock while reading mAlbums, and stops at the first entry that is not a
        // featured story. For example, albums A (featured), B (featured), C, D (featured) give 2.
        int count = 0;
        while (count < mAlbums.size() && mAlbums.get(count) instanceof DiscoverStoryAlbum
                && mFeaturedIds.contains(((DiscoverStoryAlbum) mAlbums.get(count)).getClusterCode())) {
            count++;
        }
        return count;
    }
}
