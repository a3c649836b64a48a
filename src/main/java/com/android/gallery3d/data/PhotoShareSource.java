/*
 * Builds the shared cloud album objects under "/photoshare". The constructor registers three
 * patterns, and createMediaObject matches a path against them to build either the set of all
 * albums, one album looked up by its share id, or a file. Files are not built directly: their
 * album lists them, and each listed item is then fetched from its path.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.album.PhotoShareTimeBucketAlbum;
import com.android.gallery3d.data.albumset.PhotoShareAlbumSet;
import com.android.gallery3d.data.photoshare.PhotoShareShareAlbumInfo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryShareInfo;

import java.util.List;
import java.util.Optional;

/**
 * The media objects of the shared cloud albums, under "/photoshare": the set of all of them
 * ("/photoshare/all"), each album by share id ("/photoshare/all/share/<share id>") and the files
 * of an album ("/photoshare/all/share/<share id>/image/<hash>").
 */
public class PhotoShareSource extends MediaSource {
    private static final String TAG = LogTags.getAppTag("PhotoShareSource");
    private static final int PHOTOSHARE_ALBUM_SET = 0;
    private static final int PHOTOSHARE_ALBUM = 1;
    private static final int PHOTOSHARE_ITEM = 2;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher = new PathMatcher();

    public PhotoShareSource(GalleryApp application) {
        super("photoshare");
        mApplication = application;
        mMatcher.add("/photoshare/all", PHOTOSHARE_ALBUM_SET);
        mMatcher.add("/photoshare/all/share/*", PHOTOSHARE_ALBUM);
        // A path with exactly two segments after the share id, such as
        // "/photoshare/all/share/7/image/ab", is an item; a path with one extra segment matches no
        // pattern.
        mMatcher.add("/photoshare/all/share/*/*/*", PHOTOSHARE_ITEM);
    }

    @Override
    public synchronized Optional<MediaObject> createMediaObject(Path path) {
        switch (mMatcher.match(path)) {
            case PHOTOSHARE_ALBUM_SET:
                return Optional.of(new PhotoShareAlbumSet(path, mApplication));
            case PHOTOSHARE_ALBUM:
                // Index 0 is the share id, because the album pattern has a single wildcard.
                return createAlbum(path, mMatcher.getVar(0));
            case PHOTOSHARE_ITEM:
                return findItem(path);
            default:
                GalleryLog.warning(TAG, "no photoshare object for " + path);
                return Optional.empty();
        }
    }

    private Optional<MediaObject> createAlbum(Path path, String shareId) {
        // Only the first row with this share id is used, and no row gives an empty result.
        List<GalleryShareInfo> shares = GalleryShareInfo.query("shareId = ?", new String[] {shareId}, null);
        if (shares.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new PhotoShareTimeBucketAlbum(path, mApplication, new PhotoShareShareAlbumInfo(shares.get(0))));
    }

    /**
     * A file is built by its album; the album lists its files until the path has its item.
     */
    private Optional<MediaObject> findItem(Path path) {
        // Going up two levels drops the type and hash segments, which leaves
        // "/photoshare/all/share/<share id>".
        Path albumPath = path.getParent().getParent();
        MediaSet album = mApplication.getDataManager().getMediaSet(albumPath).orElse(null);
        if (album == null) {
            return Optional.empty();
        }
        // The result is only kept for what listing every item of the album leaves on this path;
        // when no listed file matches, getObject returns null and the result is empty.
        album.getMediaItem(0, album.getMediaItemCount());
        return Optional.ofNullable(path.getObject());
    }
}
