/*
 * Lists the hidden items of one album, keyed by the album id taken from the path suffix. The count
 * and the paged query share one selection: rows with that album id whose recycle flag is null or
 * outside a fixed set, followed by the base class's expanded clause. Rows come newest first by
 * show date, then name, then id. A ChangeNotifier on the gallery media and album URIs drives
 * reload, which also clears the cached name when mCachedCount is -1 afterwards, so getName reads
 * the album table again.
 */
package com.android.gallery3d.data.album;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * One hidden album, shown as an album of its own in the list of hidden albums
 * ("/gallery/album/hidden/albummode/<album id>"). Its items are the hidden items of that album.
 */
public class GalleryAlbumModeHiddenAlbum extends GalleryMediaSetBase {
    private static final String TAG = LogTags.getAppTag("GalleryAlbumModeHiddenAlbum");
    /**
     * Ties on showDateToken are broken by name and then id, which gives a fixed order so that
     * start/count pages neither repeat nor skip rows.
     */
    private static final String ORDER_BY = "showDateToken DESC, _display_name DESC, _id DESC";
    /**
     * The only "?" is bound to mAlbumId, and getExpandWhereClause is appended with no separator of
     * its own.
     */
    private static final String WHERE_CLAUSE = "albumId = ? AND "
            + "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";

    private final ChangeNotifier mNotifier;
    private final String mAlbumId;
    /**
     * A null value means the name has not been loaded; reload sets it back to null.
     */
    private String mName;

    public GalleryAlbumModeHiddenAlbum(Path path, GalleryApp application) {
        super(path, nextVersionNumber(), application);
        mAlbumId = path.getSuffix();
        // Its items are hidden ones: the hidden exclusion stays off (0x20).
        mSelectType |= 0x20;
        mNotifier = new ChangeNotifier(this, new Uri[] {GalleryMedia.URI, GalleryAlbum.URI},
                application);
    }

    @Override
    public String getName() {
        // An album with no row caches "", which is not null, so it is not queried again until
        // reload.
        if (mName == null) {
            List<GalleryAlbum> albums = GalleryAlbum.query("albumId = ?", new String[] {mAlbumId},
                    null);
            mName = albums == null || albums.isEmpty() ? "" : albums.get(0).getAlbumName();
        }
        // If getAlbumName gives null, the caller still gets "", and the next call queries again.
        return TextUtils.isEmpty(mName) ? "" : mName;
    }

    @Override
    public synchronized int getMediaItemCount() {
        // A value of -1 means not counted; the count is kept until the base class resets it.
        if (mCachedCount == -1) {
            mCachedCount = GalleryDatabaseUtils.queryCount(GalleryMedia.URI,
                    WHERE_CLAUSE + getExpandWhereClause(), new String[] {mAlbumId});
        }
        return mCachedCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> list = new ArrayList<>();
        Uri uri = decorateQueryExternalFileUri(GalleryMedia.URI, ORDER_BY, start, count);
        Cursor cursor = null;
        try {
            cursor = mResolver.query(uri, getProjection(), WHERE_CLAUSE + getExpandWhereClause(),
                    new String[] {mAlbumId}, ORDER_BY);
            // A null cursor gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                list.add(GalleryHiddenAlbum.loadOrUpdateHiddenItem(cursor,
                        mApplication.getDataManager(), mApplication));
            }
        } catch (SecurityException e) {
            // A missing media provider permission is only logged, and the items read so far are
            // returned.
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        return list;
    }

    @Override
    public long reload() {
        long version = reload(mNotifier);
        // The name is dropped only in this case, so a reload that kept the count also keeps the
        // name.
        if (mCachedCount == -1) {
            mName = null;
        }
        return version;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return true;
    }
}
