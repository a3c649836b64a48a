package com.huawei.gallery.database;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.dao.SelectedAlbumDao;
import com.huawei.gallery.dao.SelectedItemDao;
import com.huawei.gallery.data.SelectedAlbum;
import com.huawei.gallery.data.SelectedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide Room database in share.db holding the items and albums selected for sharing.
 */
public abstract class ShareDatabase extends RoomDatabase {

    private static volatile ShareDatabase sInstance;

    private static final String DATABASE_NAME = "share.db";

    private static final String TAG = LogTags.getAppTag(ShareDatabase.class.getSimpleName());

    /**
     * Get the singleton object of @ShareDatabase
     * @param context application context
     * @return ShareDatabase singleton instance
     */
    public static ShareDatabase getInstance(Context context) {
        // Double-checked locking on the volatile field builds the database once, from the first
        // caller's application context.
        if (sInstance == null) {
            synchronized (ShareDatabase.class) {
                if (sInstance == null) {
                    RoomDatabase.Builder<ShareDatabase> builder = Room.
                            databaseBuilder(context.getApplicationContext(),
                                    ShareDatabase.class,
                                    DATABASE_NAME);
                    // If the schema version changes without a migration, Room drops and recreates
                    // the tables, so stored selections are lost.
                    builder.fallbackToDestructiveMigration();
                    sInstance = builder.build();
                }
            }
        }
        return sInstance;
    }

    /**
     * Get selected item DAO
     * @return SelectedItemDao
     */
    public abstract SelectedItemDao selectedItemDao();

    /**
     * Get selected album DAO
     * @return SelectedAlbumDao
     */
    public abstract SelectedAlbumDao selectedAlbumDao();

    /**
     * Insert selected items into storage
     * @param items SelectedItem list
     */
    public void insertSelectedItems(List<SelectedItem> items) {
        // Only null is rejected; an empty list still reaches the DAO.
        if (items == null) {
            GalleryLog.error(TAG, "invalid params");
            return;
        }

        // The inserted count is taken from the returned row ids and logged next to the given size.
        List<Long> itemIds = selectedItemDao().insert(items);
        int insertedCount = itemIds != null ? itemIds.size() : 0;
        GalleryLog.debug(TAG, String.format(Locale.ROOT,
                "given items size: %d, actually inserted: %d", items.size(), insertedCount));
    }

    /**
     * Delete the specific item from storage by item uri.
     * @param uri the uri of item
     */
    public void deleteSelectedItem(String uri) {
        if (TextUtils.isEmpty(uri)) {
            GalleryLog.error(TAG, "invalid items");
            return;
        }

        int deleteCount = selectedItemDao().delete(uri);
        GalleryLog.debug(TAG, "actually deleted: "+ deleteCount);
    }

    /**
     * Delete selected item by uri and album path
     * @param uri the uri of item
     * @param albumPath the path of the album which the item located
     */
    public void deleteSelectedItem(String uri, String albumPath) {
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(albumPath)) {
            GalleryLog.error(TAG, "invalid items");
            return;
        }

        int deleteCount = selectedItemDao().delete(uri, albumPath);
        GalleryLog.debug(TAG, String.format(Locale.ROOT, "actually deleted: %d", deleteCount));
    }

    /**
     * Get the count of the selected items.
     * @param shareKey the share key of the shared items
     * @return the count of the selected items
     */
    public int getSelectedItemsCount(String shareKey) {
        // An empty share key yields 0 without a query.
        if (TextUtils.isEmpty(shareKey)) {
            return 0;
        }

        return selectedItemDao().getSelectedItemsCount(shareKey);
    }

    /**
     * Get Selected Items
     * @param shareKey share key of the items
     * @return a SelectedItem List, empty list if go wrong
     */
    public List<SelectedItem> getSelectedItems(String shareKey) {
        // Returns a new empty list, never null, for an empty key.
        if (TextUtils.isEmpty(shareKey)) {
            return new ArrayList<SelectedItem>();
        }

        return selectedItemDao().getSelectedItems(shareKey);
    }

    /**
     * Get selected items which share the same shareKey.
     * @param shareKey the share key of the selected items.
     * @param start start offset
     * @param end end offset
     * @return all the selected items with the same shareKey and offset of list in [start, end)
     */
    public List<SelectedItem> getSelectedItems(String shareKey, int start, int end) {
        // Converts the half-open range [start, end) to an offset and a limit. For example, start
        // 10 and end 30 give offset 10 and limit 20. When end equals start the limit is 0. A
        // negative start is not checked here.
        if (TextUtils.isEmpty(shareKey) || end < start) {
            GalleryLog.error(TAG, "invalid params");
            return new ArrayList<SelectedItem>();
        }

        return selectedItemDao().getSelectedItems(shareKey, start, end - start);
    }

    /**
     * Insert selected albums into storage
     * @param albums selected albums list
     */
    public void insertSelectedAlbums(List<SelectedAlbum> albums) {
        if (albums == null) {
            GalleryLog.error(TAG, "invalid albums");
            return;
        }

        List<Long> albumIds = selectedAlbumDao().insert(albums);
        int insertedCount = albumIds != null ? albumIds.size() : 0;
        GalleryLog.debug(TAG, String.format(Locale.ROOT,
                "given album size: %d, actually inserted: %d", albums.size(), insertedCount));
    }

    /**
     * Delete selected album by share key
     * @param shareKey share key of selected album
     */
    public void deleteSelectedAlbum(String shareKey) {
        if (TextUtils.isEmpty(shareKey)) {
            GalleryLog.error(TAG, "invalid key");
            return;
        }

        int deleteCount = selectedAlbumDao().delete(shareKey);
        GalleryLog.debug(TAG, String.format(Locale.ROOT, "actually deleted: %d", deleteCount));
    }

    /**
     * Get selected albums
     * @param shareKey share key of the items
     * @return a SelectedAlbum List, empty list if go wrong
     */
    public List<SelectedAlbum> getSelectedAlbums(String shareKey) {
        if (TextUtils.isEmpty(shareKey)) {
            GalleryLog.error(TAG, "invalid share key");
            return new ArrayList<SelectedAlbum>();
        }

        return selectedAlbumDao().getSelectedAlbums(shareKey);
    }

    /**
     * Get paged selected albums
     *
     * @param shareKey share key of the items
     * @param start start offset
     * @param end end offset
     * @return a SelectedAlbum List, empty list if go wrong
     */
    public List<SelectedAlbum> getSelectedAlbums(String shareKey, int start, int end) {
        // Same range handling as getSelectedItems: start 0 and end 5 give offset 0 and limit 5.
        // The log text says share key even when the range is the problem.
        if (TextUtils.isEmpty(shareKey) || end < start) {
            GalleryLog.error(TAG, "invalid share key");
            return new ArrayList<SelectedAlbum>();
        }

        return selectedAlbumDao().getSelectedAlbums(shareKey, start, end - start);
    }
}
