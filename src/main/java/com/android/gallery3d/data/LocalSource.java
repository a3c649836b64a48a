/*
 * Maps "/local" paths to media objects and back. The constructor registers path patterns with the
 * matcher, and createMediaObject switches on the code of the matched pattern, then reads that
 * match's captured segments with getVar. Items are built from the one media store row of their id,
 * bucket albums from their type and bucket segments, and the other albums directly from the path.
 * findPathByUri goes the other way through the same row query, and getDefaultSetOf points an item
 * at its bucket album. createMediaObject is synchronized because the captured segments live in the
 * shared matcher between match and getVar.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.album.LocalAlbum;
import com.android.gallery3d.data.album.LocalBucketAlbum;
import com.android.gallery3d.data.album.LocalCameraAlbum;
import com.android.gallery3d.data.album.LocalHwPartnerBucketAlbum;
import com.android.gallery3d.data.album.LocalPullBlackAlbum;
import com.android.gallery3d.data.album.LocalRecycleAlbum;
import com.android.gallery3d.data.albumset.LocalHwPartnerAlbumSet;
import com.android.gallery3d.data.albumset.LocalMergeQuerySet;
import com.android.gallery3d.data.albumset.LocalPullBlackAlbumSet;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.data.image.LocalRecycleImage;
import com.android.gallery3d.data.video.LocalRecycleVideo;
import com.android.gallery3d.data.video.LocalVideo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.util.DataUtils;

import java.util.List;
import java.util.Optional;

/**
 * The media objects of the media store files, under "/local": the items by media store id
 * ("/local/image/item/12"), the albums of one bucket ("/local/image/<bucket id>",
 * "/local/all/<bucket id>"), the partner apps' album set ("/local/all/hwpartner") and its
 * albums, the camera album, the recycle bin and the pulled-black albums.
 */
public class LocalSource extends MediaSource {
    private static final String TAG = LogTags.getAppTag("LocalSource");
    private static final String MEDIA_AUTHORITY = "media";
    private static final String TYPE_ALL = "all";

    /**
     * Codes the matcher returns for each registered pattern; they are only used as switch labels
     * in createMediaObject.
     */
    private static final int LOCAL_IMAGE_ITEM = 0;
    private static final int LOCAL_VIDEO_ITEM = 1;
    private static final int LOCAL_HWPARTNER_IMAGE_ITEM = 2;
    private static final int LOCAL_HWPARTNER_VIDEO_ITEM = 3;
    private static final int LOCAL_RECYCLE_IMAGE_ITEM = 4;
    private static final int LOCAL_RECYCLE_VIDEO_ITEM = 5;
    private static final int LOCAL_RECYCLE_ALBUM = 6;
    private static final int LOCAL_HWPARTNER_ALBUM_SET = 7;
    private static final int LOCAL_HWPARTNER_ALBUM = 8;
    private static final int LOCAL_BUCKET_ALBUM = 9;
    private static final int LOCAL_CAMERA_ALBUM = 10;
    private static final int LOCAL_SECURITY_CAMERA_ALBUM = 11;
    private static final int LOCAL_PULL_BLACK_ALBUM_SET = 12;
    private static final int LOCAL_PULL_BLACK_ALBUM = 13;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher = new PathMatcher();

    public LocalSource(GalleryApp application) {
        super("local");
        mApplication = application;
        // A "*" segment is captured for getVar, in order from the left; for example
        // "/local/all/hwpartner/42" gives var 0 "all" and var 1 "42".
        mMatcher.add("/local/image/item/*", LOCAL_IMAGE_ITEM);
        mMatcher.add("/local/video/item/*", LOCAL_VIDEO_ITEM);
        mMatcher.add("/local/hwpartner/image/item/*", LOCAL_HWPARTNER_IMAGE_ITEM);
        mMatcher.add("/local/hwpartner/video/item/*", LOCAL_HWPARTNER_VIDEO_ITEM);
        mMatcher.add("/local/recycle/image/item/*", LOCAL_RECYCLE_IMAGE_ITEM);
        mMatcher.add("/local/recycle/video/item/*", LOCAL_RECYCLE_VIDEO_ITEM);
        mMatcher.add("/local/recycle", LOCAL_RECYCLE_ALBUM);
        mMatcher.add("/local/*/hwpartner", LOCAL_HWPARTNER_ALBUM_SET);
        mMatcher.add("/local/*/hwpartner/*", LOCAL_HWPARTNER_ALBUM);
        mMatcher.add("/local/*/*", LOCAL_BUCKET_ALBUM);
        mMatcher.add("/local/camera", LOCAL_CAMERA_ALBUM);
        mMatcher.add("/local/security/camera/album/*", LOCAL_SECURITY_CAMERA_ALBUM);
        mMatcher.add("/local/pullblack", LOCAL_PULL_BLACK_ALBUM_SET);
        mMatcher.add("/local/pullblack/*", LOCAL_PULL_BLACK_ALBUM);
    }

    @Override
    public synchronized Optional<MediaObject> createMediaObject(Path path) {
        switch (mMatcher.match(path)) {
            case LOCAL_IMAGE_ITEM:
            case LOCAL_VIDEO_ITEM:
            case LOCAL_HWPARTNER_IMAGE_ITEM:
            case LOCAL_HWPARTNER_VIDEO_ITEM:
            case LOCAL_RECYCLE_IMAGE_ITEM:
            case LOCAL_RECYCLE_VIDEO_ITEM:
                // Every item pattern captures only the id, so var 0 is the last segment; a segment
                // that is not a number becomes -1 and is queried like any other id.
                return createItem(path, Utils.parseIntSafely(mMatcher.getVar(0), -1));
            case LOCAL_RECYCLE_ALBUM:
                return Optional.of(new LocalRecycleAlbum(path, mApplication));
            case LOCAL_HWPARTNER_ALBUM_SET:
                return Optional.of(new LocalHwPartnerAlbumSet(path, mApplication));
            case LOCAL_HWPARTNER_ALBUM:
                // Var 0 is the media type segment and var 1 the bucket id, so "/local/video/42"
                // reaches createBucketAlbum with "video" and "42".
                return createBucketAlbum(path, mMatcher.getVar(0), mMatcher.getVar(1), true);
            case LOCAL_BUCKET_ALBUM:
                return createBucketAlbum(path, mMatcher.getVar(0), mMatcher.getVar(1), false);
            case LOCAL_CAMERA_ALBUM:
            case LOCAL_SECURITY_CAMERA_ALBUM:
                return Optional.of(new LocalCameraAlbum(path, mApplication));
            case LOCAL_PULL_BLACK_ALBUM_SET:
                return Optional.of(new LocalPullBlackAlbumSet(path, mApplication));
            case LOCAL_PULL_BLACK_ALBUM:
                return Optional.of(new LocalPullBlackAlbum(path, mApplication, mMatcher.getIntVar(0)));
            default:
                GalleryLog.warning(TAG, "no local object for " + path);
                return Optional.empty();
        }
    }

    private Optional<MediaObject> createBucketAlbum(Path path, String type, String bucket, boolean isHwPartner) {
        // "all" builds a bucket album of both kinds, "image" or "video" a LocalAlbum limited to
        // that kind, and any other type gives empty.
        int mediaType = MediaSet.getTypeFromString(type);
        int bucketId;
        try {
            // A bucket segment that is not a number ends here with empty, before any content
            // resolver lookup.
            bucketId = Integer.parseInt(bucket);
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
        String name = BucketHelper.getBucketName(mApplication.getContentResolver(), bucketId);
        if (mediaType == MediaSet.MEDIA_TYPE_ALL) {
            return Optional.of(isHwPartner ? new LocalHwPartnerBucketAlbum(path, mApplication, bucketId, name)
                    : new LocalBucketAlbum(path, mApplication, bucketId, name));
        }
        if (mediaType == MediaObject.MEDIA_TYPE_IMAGE || mediaType == MediaObject.MEDIA_TYPE_VIDEO) {
            // The boolean tells LocalAlbum its kind; for "/local/video/42" it is false and the
            // bucket id is 42.
            return Optional.of(new LocalAlbum(path, mApplication, bucketId,
                    mediaType == MediaObject.MEDIA_TYPE_IMAGE, name));
        }
        return Optional.empty();
    }

    /**
     * Builds the item of the media store row of the id; the path tells its kind.
     */
    private Optional<MediaObject> createItem(Path path, int id) {
        // Try-with-resources closes the cursor on every return and on the caught exceptions; a
        // null cursor is skipped by the close and caught by the check below.
        try (Cursor cursor = queryRow(mApplication.getContentResolver(), id)) {
            if (cursor == null || !cursor.moveToFirst()) {
                GalleryLog.warning(TAG, "no media store row for " + path);
                return Optional.empty();
            }
            Path parent = path.getParent();
            // The favorite flag is read from the row with 0 as its default and passed only to the
            // two video constructors.
            boolean isFavorite = LocalImage.getInt(cursor, "is_favorite", 0) == 1;
            // Parents are compared by reference against the classes' path constants; the final
            // branch takes any parent the first three do not match.
            if (parent == LocalImage.ITEM_PATH || parent == LocalImage.ITEM_HWPARTNER_PATH) {
                return Optional.of(new LocalImage(path, mApplication, cursor));
            } else if (parent == LocalVideo.ITEM_PATH || parent == LocalVideo.ITEM_HWPARTNER_PATH) {
                return Optional.of(new LocalVideo(path, mApplication, cursor, isFavorite,
                        LocalMergeQuerySet.LOCAL_VIDEO_COLUMN_INDEX_MAP));
            } else if (parent == LocalRecycleImage.IMAGE_PATH) {
                return Optional.of(new LocalRecycleImage(path, mApplication, cursor));
            } else {
                return Optional.of(new LocalRecycleVideo(path, mApplication, cursor, isFavorite,
                        LocalMergeQuerySet.LOCAL_VIDEO_COLUMN_INDEX_MAP));
            }
        } catch (SQLiteException | SecurityException | IllegalArgumentException e) {
            GalleryLog.error(TAG, "query of " + path + " failed: " + e.getMessage());
            return Optional.empty();
        }
    }

    private static Cursor queryRow(ContentResolver resolver, long id) {
        // One query on the files table with the merged image and video projection serves both
        // kinds, so the same row layout feeds every item constructor and getItemPath; the id goes
        // in as a bound argument.
        return resolver.query(DataUtils.EXTERNAL_FILE_URI, LocalMergeQuerySet.getImageAndVideoMergeProjection(),
                "_id = ?", new String[] {String.valueOf(id)}, null);
    }

    /**
     * The item of a media store URI, such as content://media/external/images/media/12.
     */
    @Override
    public Optional<Path> findPathByUri(Uri uri, String type) {
        if (uri == null || !MEDIA_AUTHORITY.equals(uri.getAuthority())) {
            return Optional.empty();
        }
        List<String> segments = uri.getPathSegments();
        // The && binds tighter, so the URI is rejected when it has fewer than two segments or
        // contains neither "media" nor "file".
        if (segments.size() < 2 || !segments.contains("media") && !segments.contains("file")) {
            return Optional.empty();
        }
        long id;
        try {
            // parseId reads the last segment, 12 in the example; a last segment that is not a
            // number throws and gives empty.
            id = ContentUris.parseId(uri);
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return Optional.empty();
        }
        try (Cursor cursor = queryRow(mApplication.getContentResolver(), id)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Optional.of(LocalMergeQuerySet.getItemPath(cursor, false));
            }
        } catch (SQLiteException | SecurityException | IllegalArgumentException e) {
            // A failing query is logged and falls through to empty, like a URI with no row.
            GalleryLog.error(TAG, "findPathByUri failed: " + e.getMessage());
        }
        return Optional.empty();
    }

    /**
     * A local item's default set is the album of its bucket, "/local/all/<bucket id>".
     */
    @Override
    public Optional<Path> getDefaultSetOf(Path item) {
        // The item is resolved through the data manager; an item that cannot be resolved, or one
        // that is not a LocalMediaItem, gives empty.
        MediaObject object = mApplication.getDataManager().getMediaObject(item).orElse(null);
        if (object instanceof LocalMediaItem) {
            // An item in bucket 42 gives "/local/all/42", which createMediaObject matches as a
            // bucket album of both kinds.
            return Optional.of(Path.fromString("/local").getChild(TYPE_ALL)
                    .getChild(((LocalMediaItem) object).getBucketId()));
        }
        return Optional.empty();
    }
}
