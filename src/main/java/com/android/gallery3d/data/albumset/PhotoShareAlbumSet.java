package com.android.gallery3d.data.albumset;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.PhotoShareAlbum;
import com.android.gallery3d.data.photoshare.PhotoShareShareAlbumInfo;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The cloud albums shared with or by the user ("/photoshare/all"), one PhotoShareAlbum each,
 * under PATH_SHARE.
 */
public class PhotoShareAlbumSet extends MediaSet {
    public static final Path PATH_ALL = Path.fromString("/photoshare/all");
    /** The parent of the albums: "/photoshare/all/share/<share id>". */
    public static final Path PATH_SHARE = PATH_ALL.getChild("share");

    private final GalleryApp mApplication;
    private List<MediaSet> mAlbums = new ArrayList<>();

    public PhotoShareAlbumSet(Path path, GalleryApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.list_album_set_share_album);
    }

    @Override
    public synchronized long reload() {
        List<MediaSet> albums = new ArrayList<>();
        for (GalleryShareInfo info : GalleryShareInfo.query(null, null, null)) {
            PhotoShareShareAlbumInfo albumInfo = new PhotoShareShareAlbumInfo(info);
            Path path = PATH_SHARE.getChild(albumInfo.getId());
            synchronized (path) {
                MediaObject object = path.getObject();
                albums.add(object instanceof PhotoShareAlbum ? (MediaSet) object
                        : new PhotoShareAlbum(path, mApplication, albumInfo));
            }
        }
        if (!albums.equals(mAlbums)) {
            mDataVersion = nextVersionNumber();
        }
        mAlbums = albums;
        return mDataVersion;
    }

    @Override
    public synchronized int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public synchronized Optional<MediaSet> getSubMediaSet(int index) {
        return index >= 0 && index < mAlbums.size() ? Optional.of(mAlbums.get(index))
                : Optional.empty();
    }
}
