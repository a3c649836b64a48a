/*
 * Lists the shared cloud albums as sub sets. reload rebuilds the list from every share info row:
 * it reuses a live album object at each share path and builds a PhotoShareTimeBucketAlbum
 * otherwise, then keeps the list in mAlbums. The count and index getters read that kept list under
 * the same lock as reload, so they see the albums of the last reload.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.PhotoShareAlbum;
import com.android.gallery3d.data.album.PhotoShareTimeBucketAlbum;
import com.android.gallery3d.data.photoshare.PhotoShareShareAlbumInfo;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Optional;

/**
 * The cloud albums shared with or by the user ("/photoshare/all"), one PhotoShareTimeBucketAlbum each,
 * under PATH_SHARE. The album list merges it as one of its album sets.
 */
public class PhotoShareAlbumSet extends AlbumSet {
    public static final Path PATH_ALL = Path.fromString("/photoshare/all");
    /** The parent of the albums: "/photoshare/all/share/<share id>". */
    public static final Path PATH_SHARE = PATH_ALL.getChild("share");

    public PhotoShareAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.list_album_set_share_album);
    }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[] {GalleryShareInfo.URI};
    }

    @Override
    public synchronized long reload() {
        // The preloading data and type are not used by this override, so null and 0 are passed.
        ArrayList<MediaSet> albums = getSubMediaSets(null, 0);
        // The version moves only when the new list differs element by element from the kept one,
        // so a reload that finds the same albums leaves the version unchanged.
        if (!albums.equals(mAlbums)) {
            mDataVersion = nextVersionNumber();
        }
        mAlbums = albums;
        return mDataVersion;
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData data, int type) {
        ArrayList<MediaSet> albums = new ArrayList<>();
        for (GalleryShareInfo info : GalleryShareInfo.query(null, null, null)) {
            PhotoShareShareAlbumInfo albumInfo = new PhotoShareShareAlbumInfo(info);
            Path path = PATH_SHARE.getChild(albumInfo.getId());
            // The lookup and the creation happen under the path's lock, so another caller holding
            // that lock cannot build a second album for the same share between the check and the
            // add.
            synchronized (path) {
                MediaObject object = path.getObject();
                // Any live PhotoShareAlbum at the path is reused, whatever its subclass.
                albums.add(object instanceof PhotoShareAlbum ? (MediaSet) object
                        : new PhotoShareTimeBucketAlbum(path, mApplication, albumInfo));
            }
        }
        return albums;
    }

    @Override
    public synchronized int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public synchronized Optional<MediaSet> getSubMediaSet(int index) {
        // An index outside 0 to size minus one gives an empty result instead of throwing.
        return index >= 0 && index < mAlbums.size() ? Optional.of(mAlbums.get(index))
                : Optional.empty();
    }
}
