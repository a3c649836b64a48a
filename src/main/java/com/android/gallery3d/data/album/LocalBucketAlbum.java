package com.android.gallery3d.data.album;

import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;

/**
 * The photos and videos of one media store bucket, newest first: "/local/all/<bucket id>", the
 * default set of a local item.
 */
public class LocalBucketAlbum extends LocalAlbum {
    private static final String WHERE_CLAUSE = "bucket_id = ? AND media_type IN (1, 3)";
    private static final Uri[] WATCH_URIS = {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    };

    public LocalBucketAlbum(Path path, GalleryApp application, int bucketId, String name) {
        super(path, application, bucketId, name, WHERE_CLAUSE, WATCH_URIS);
    }
}
