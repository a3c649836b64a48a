/*
 * Defines the normal part of the "other albums" group: common entity albums that are not gray,
 * that is, that cannot be pulled black or that GarbageAlbum does not report through isGaryAlbum.
 * As with the gray set, an album also needs to be shown while empty, with empty albums not
 * excluded, or its bucket id must appear in the supplied list. Rows with side status 2 are
 * excluded by the extra where clause.
 */
package com.android.gallery3d.data.albumset;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.BucketHelper;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.huawei.android.hwalbumfilter.GarbageAlbum;

import java.util.ArrayList;

public class GalleryEntityOtherNormalAlbumSet extends GalleryCommonEntityAlbumSet {
    public GalleryEntityOtherNormalAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    protected Path getChildPathParent() {
        return Path.fromString("/gallery/album/entity/common/*");
    }

    @Override
    public boolean isLeafAlbum() {
        return false;
    }

    @Override
    protected boolean bardianRecognition(GalleryEntityAlbum album, ArrayList<String> allAlbumSet) {
        if (album == null || allAlbumSet == null) {
            return false;
        }
        boolean isOther = album.canPullBlack() && GarbageAlbum.getInstance().isGaryAlbum(album.getLPath());
        boolean isMyAlbum = album.getEmptyShow() > 0 && !BucketHelper.isFocusExclucdeEmptyAlbum();
        // Unlike the gray set, no gray flag is set on the album here, and the pull-black list from
        // AlbumListUtils plays no part.
        boolean recognition = !isOther && (isMyAlbum || allAlbumSet.contains(album.getRelativeBucketId()));
        return recognition;
    }

    @Override
    protected String getWhereClause() {
        return " AND sideStatus != 2";
    }
}
