/*
 * Checks two virtual albums of the gallery source, and the photo-mode album set. Photos go into
 * the media table with an optional recycle flag, in either a plain album or one marked hidden.
 * Each set is resolved by path and reloaded on a worker through reloaded, and its count and items
 * are compared with the inserted row ids. The photo-mode test then marks one row as a moving
 * picture and waits for the set's background build before checking the album it makes.
 */
package com.android.gallery3d.data;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.album.GalleryHiddenAlbum;
import com.android.gallery3d.data.album.GalleryRecycleAlbum;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The virtual albums of the gallery source: the recycle bin holds the recycled rows and the hidden
 * album the rows of hidden albums.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryVirtualAlbumsTest {
    /**
     * Set when each test instance is created, and shared by the helpers of that instance.
     */
    private final GalleryApp mApp = (GalleryApp) RuntimeEnvironment.getApplication();

    /**
     * Inserts an image row in bucket 11 and returns its row id. recycleFlag may be null, which
     * leaves the photo unrecycled; then recycledTime is stored as null too, and otherwise as 5000.
     */
    private String addPhoto(String name, String albumId, Integer recycleFlag) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", "/storage/emulated/0/DCIM/" + name);
        values.put("_display_name", name);
        values.put("mime_type", "image/jpeg");
        values.put("media_type", 1);
        values.put("datetaken", 1000000000000L);
        values.put("showDateToken", 1000000000000L);
        values.put("albumId", albumId);
        // Uses the name's length, so the first test's three photos get 9, 12 and 10.
        values.put("local_media_id", name.length());
        values.put("bucket_id", 11);
        values.put("relative_bucket_id", "11");
        values.put("recycleFlag", recycleFlag);
        values.put("recycledTime", recycleFlag == null ? null : 5000L);
        Uri row = onWorker(() -> mApp.getContentResolver().insert(GalleryMedia.URI, values));
        // Drops any object that a path with this id still holds from an earlier test, so the new
        // row is read fresh.
        Path.fromString("/gallery/image/item/" + row.getLastPathSegment()).clearObject();
        return row.getLastPathSegment();
    }

    /**
     * Resolves a set path on a worker and reloads it there. An unknown path yields null, and
     * reload then throws.
     */
    private MediaSet reloaded(String path) throws Exception {
        MediaSet set = onWorker(() -> mApp.getDataManager().getMediaSet(path).orElse(null));
        onWorker(set::reload);
        return set;
    }

    @Test
    public void recycledAndHiddenPhotosShowInTheirAlbums() throws Exception {
        ContentValues hidden = new ContentValues();
        hidden.put("albumId", "secret");
        hidden.put("albumName", "Secret");
        hidden.put("lPath", "/DCIM/Secret");
        hidden.put("hide", 1);
        // The hide flag marks album "secret" as hidden, so rows with that album id belong to the
        // hidden album.
        onWorker(() -> mApp.getContentResolver().insert(GalleryAlbum.URI, hidden));
        addPhoto("shown.jpg", "album-1", null);
        // A non-null recycle flag of 2 with a recycled time puts this row in the recycle bin.
        String recycled = addPhoto("recycled.jpg", "album-1", 2);
        String secret = addPhoto("secret.jpg", "secret", null);

        MediaSet recycleBin = reloaded("/gallery/album/virtual/recycle/single");
        assertTrue(recycleBin instanceof GalleryRecycleAlbum);
        // Only the recycled row counts. The shown and secret photos carry no recycle flag.
        assertEquals(1, (int) onWorker(recycleBin::getMediaItemCount));
        List<MediaItem> binItems = onWorker(() -> recycleBin.getMediaItem(0, 10));
        // Item ids are numbers, while addPhoto returns the URI segment as a string.
        assertEquals(recycled, String.valueOf(binItems.get(0).getId()));
        assertTrue(binItems.get(0).isRecycleItem());

        MediaSet hiddenAlbum = reloaded("/gallery/album/virtual/hidden/single");
        assertTrue(hiddenAlbum instanceof GalleryHiddenAlbum);
        List<MediaItem> hiddenItems = onWorker(() -> hiddenAlbum.getMediaItem(0, 10));
        // Only the photo stored with the hidden album's id is listed.
        assertEquals(1, hiddenItems.size());
        assertEquals(secret, String.valueOf(hiddenItems.get(0).getId()));
    }

    /**
     * A photo-mode album is made from its path's last segment, the mode's name: the moving
     * pictures have theirs.
     */
    @Test
    public void aMovingPictureIsListedInItsPhotoModeAlbum() throws Exception {
        String moving = addPhoto("moving.jpg", "album-1", null);
        ContentValues live = new ContentValues();
        // The row is marked with a special file type and a hash after insertion, through an update
        // matched by its _id.
        live.put("special_file_type", 50);
        live.put("hash", "moving-hash");
        onWorker(() -> mApp.getContentResolver().update(GalleryMedia.URI, live, "_id = ?", new String[] {moving}));

        // The set builds its albums in the background and takes them on its next reload.
        MediaSet modes = reloaded("/gallery/album/photomode/common/1");
        // Polls every 50 ms until the background build ends, then reloads again so the set takes
        // the albums it built.
        while (modes.isLoading()) {
            Thread.sleep(50);
        }
        onWorker(modes::reload);
        assertEquals(1, (int) onWorker(modes::getSubMediaSetCount));
        MediaSet album = onWorker(() -> modes.getSubMediaSet(0).get());
        // The album's name comes from the moving-picture string resource.
        assertEquals(mApp.getResources().getString(R.string.capture_mode_moving_picture), album.getName());
        assertEquals(1, (int) onWorker(album::getMediaItemCount));
    }
}
