/*
 * Adds three rules on top of GalleryCommonEntityAlbumSet: a test for whether an album is shown,
 * the parent path for child album paths, and an extra SQL condition that drops rows with
 * sideStatus 2. This set also reports itself as a non-leaf album.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;

import huawei.android.hwalbumfilter.GarbageAlbum;

import java.util.ArrayList;

public class GalleryEntityOtherNormalAlbumSet extends GalleryCommonEntityAlbumSet {
    public GalleryEntityOtherNormalAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    protected boolean bardianRecognition(GalleryEntityAlbum album, ArrayList<String> recognizedAlbums) {
        // Null input is never recognized. The garbage check applies only when canPullBlack is
        // true. A non-garbage album is shown when either of two things holds: mEmptyShow is above
        // zero and BucketHelper.isFocusExclucdeEmptyAlbum is false, or its mRelativeBucketId is in
        // recognizedAlbums.
        boolean isRecognized = false;
        if (album == null || recognizedAlbums == null) {
            return false;
        }

        boolean isNotGarbageAlbum
                = !(album.canPullBlack() && GarbageAlbum.getInstance().isGaryAlbum(album.getLPath()));
        boolean isCanShow = (album.mEmptyShow > 0
                && !BucketHelper.isFocusExclucdeEmptyAlbum())
                || recognizedAlbums.contains(album.mRelativeBucketId);
        if (isNotGarbageAlbum && isCanShow) {
            isRecognized = true;
        }

        return isRecognized;
    }

    @Override
    protected Path getChildPathParent() {
        return Path.fromString("/gallery/album/entity/common/*");
    }

    @Override
    protected String getWhereClause() {
        return " AND sideStatus != 2";
    }

    @Override
    public boolean isLeafAlbum() {
        return false;
    }
}
