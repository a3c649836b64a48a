/*
 * Keeps only gray albums from the common entity albums, building children under the common entity
 * path and excluding sideStatus 2 through getWhereClause. An album qualifies when it can be
 * pull-blacked, GarbageAlbum marks its lPath gray, and it is not pull-blacked.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.AlbumListUtils;

import huawei.android.hwalbumfilter.GarbageAlbum;

import java.util.ArrayList;

/**
 * Gray albums among the other entity albums.
 */
public class GalleryEntityOtherGrayAlbumSet extends GalleryCommonEntityAlbumSet {

    public GalleryEntityOtherGrayAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    protected boolean bardianRecognition(GalleryEntityAlbum album, ArrayList<String> filterIds) {
        boolean isGaryAlbum = false;
        if (null != album && null != filterIds) {
            isGaryAlbum = album.canPullBlack()
                    && GarbageAlbum.getInstance().isGaryAlbum(album.getLPath())
                    && !AlbumListUtils.isPullBlack(album.getRelativeBucketId());
            boolean isEmptyRecognition = album.mEmptyShow > 0
                    && !BucketHelper.isFocusExclucdeEmptyAlbum();
            isGaryAlbum = isGaryAlbum && (isEmptyRecognition
                    || filterIds.contains(album.mRelativeBucketId));
            album.mIsGrayAlbum = isGaryAlbum;
        }
        return isGaryAlbum;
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
