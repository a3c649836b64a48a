/*
 * Builds the place list with one grouped query over the gallery media table, then turns each place
 * key into a DiscoverLocation through the DataManager at a child of this set's path. reload
 * queries only when the ChangeNotifier reports the table dirty. The getters read the list it kept,
 * under the same lock.
 */
package com.android.gallery3d.data.discover;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Optional;

/**
 * The places where photos were taken ("/gallery/album/place"), one DiscoverLocation each, the
 * place with the most items first.
 */
public class DiscoverLocationSet extends MediaSet {
    private static final String TAG = LogTags.getAppTag("DiscoverLocationSet");

    private final GalleryApp mApplication;
    private final ChangeNotifier mNotifier;
    private ArrayList<MediaSet> mAlbums = new ArrayList<>();

    public DiscoverLocationSet(Path path, GalleryApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
        mNotifier = new ChangeNotifier(this, new Uri[] {GalleryMedia.URI}, application);
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.discover_location_title);
    }

    @Override
    public synchronized long reload() {
        // When no change has been seen, the kept list and version stand.
        if (!mNotifier.isDirty()) {
            return mDataVersion;
        }
        ArrayList<MediaSet> albums = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Once set inside the parentheses of the where clause, the selection closes them and
            // opens one after GROUP BY. Each result row is then one place, with its key in column
            // 0 and its row count, largest count first.
            cursor = mApplication.getContentResolver().query(GalleryMedia.URI,
                    new String[] {DiscoverLocation.PLACE_KEY + " AS place", "COUNT(1) AS total"},
                    DiscoverLocation.HAS_LOCATION + " ) GROUP BY (place", null, "total DESC");
            while (cursor != null && cursor.moveToNext()) {
                // A key such as "397_1164" becomes the child path "<this path>/397_1164", and keys
                // the DataManager cannot resolve are skipped.
                mApplication.getDataManager().getMediaSet(mPath.getChild(cursor.getString(0)))
                        .ifPresent(albums::add);
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        // The list is replaced even after a denied query, which leaves only the places read before
        // the failure, and the version moves on every dirty reload.
        mAlbums = albums;
        mDataVersion = nextVersionNumber();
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
