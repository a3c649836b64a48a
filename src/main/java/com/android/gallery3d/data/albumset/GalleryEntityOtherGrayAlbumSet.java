/*
 * Defines the gray part of the "other albums" group: common entity albums that can be pulled
 * black, that GarbageAlbum reports through isGaryAlbum, and that AlbumListUtils does not report as
 * pull-black. Membership also needs the album to be shown while empty, with empty albums not
 * excluded, or its bucket id to appear in the supplied list. Each album checked is marked gray or
 * not as a side effect. Rows with side status 2 are left out by the extra where clause.
 */
package com.android.gallery3d.data.albumset;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.BucketHelper;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.util.AlbumListUtils;
import com.huawei.android.hwalbumfilter.GarbageAlbum;

import java.util.ArrayList;

public class GalleryEntityOtherGrayAlbumSet extends GalleryCommonEntityAlbumSet {
    public GalleryEntityOtherGrayAlbumSet(Path path, GalleryApp application) {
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

    /**
     * Null album or null bucket list yields false without touching the album's gray flag.
     */
    @Override
    protected boolean bardianRecognition(GalleryEntityAlbum album, ArrayList<String> allAlbumSet) {
        if (album == null || allAlbumSet == null) {
            return false;
        }
        boolean isOther = album.canPullBlack() && GarbageAlbum.getInstance().isGaryAlbum(album.getLPath()) && !AlbumListUtils.isPullBlack(album.getRelativeBucketId());
        boolean isMyAlbum = album.getEmptyShow() > 0 && !BucketHelper.isFocusExclucdeEmptyAlbum();
        boolean recognition = isOther && (isMyAlbum || allAlbumSet.contains(album.getRelativeBucketId()));
        // The flag is written on every checked album, so one already marked gray is cleared again
        // when it no longer qualifies.
        album.setIsGrayAlbum(recognition);
        return recognition;
    }

    @Override
    protected String getWhereClause() {
        return " AND sideStatus != 2";
    }
}
