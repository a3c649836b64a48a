/*
 * Drives the gallery's own media and album tables through the content resolver, then reads them
 * back through the data manager's paths. It covers single items, rotation, the timeline, the
 * common album set, the other albums, and copy, move and rename by paste. Each test inserts rows
 * on a worker through onWorker, resolves a path string to a media object or set, reloads it on the
 * worker and checks what it reports. dropRowObjects clears the path objects these tests touch
 * before and after each test, and the divide-by-side switch is restored in a finally block.
 */
package com.android.gallery3d.data;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.album.GalleryCommonEntityAlbum;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.data.albumset.GalleryEntityOtherAlbumSet;
import com.android.gallery3d.data.image.GalleryImage;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.storage.GalleryStorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's own table through the gallery source: its items by path, the timeline of all
 * photos and the album set of the gallery's albums. The gallery provider takes no calls on the
 * main thread, so the work runs on a worker.
 */
@RunWith(RobolectricTestRunner.class)
public class GallerySourceTest {
    /**
     * Highest row id whose item path is cleared around each test. No test here inserts more than
     * three photo rows directly, and the paste test's copy adds one more, so ids 1 to 5 cover
     * them.
     */
    private static final int ROWS_PER_TEST = 5;

    private GalleryApp mApp;

    /**
     * Paths keep their objects for the whole process, and each test's new table numbers its rows
     * from 1 again: the objects of those rows, and the sets read from the table (which keep the
     * resolver of the application that made them), are dropped before and after each test.
     */
    @Before
    @After
    public void dropRowObjects() {
        // Taken again on each call, so the field points at the current test's application before
        // any test method runs.
        mApp = (GalleryApp) RuntimeEnvironment.getApplication();
        for (int id = 1; id <= ROWS_PER_TEST; id++) {
            Path.fromString("/gallery/image/item/" + id).clearObject();
        }
        // The timeline, the common album set, its two sub-albums with bucket ids 4711 and 4712,
        // and the other albums are all cleared as well, since each may hold rows or a resolver
        // from the previous test.
        Path.fromString("/gallery/album/timebucket").clearObject();
        Path.fromString("/gallery/album/entity/common/1").clearObject();
        Path.fromString("/gallery/album/entity/common/1/4711").clearObject();
        Path.fromString("/gallery/album/entity/common/1/4712").clearObject();
        Path.fromString("/gallery/album/other").clearObject();
    }

    /**
     * Places the photo under the camera folder by name. Use the five-argument form when the file
     * must exist at a chosen path, as in the paste test.
     */
    private String addPhoto(String name, long taken, String albumId, int bucketId) throws Exception {
        return addPhoto("/storage/emulated/0/DCIM/Camera/" + name, name, taken, albumId, bucketId);
    }

    /**
     * Inserts one JPEG image row with a fixed 4096-byte size and returns the new row's id, taken
     * as the last segment of the returned URI. Item paths are built from that id as
     * /gallery/image/item/<id>.
     */
    private String addPhoto(String data, String name, long taken, String albumId, int bucketId)
            throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", data);
        values.put("_display_name", name);
        values.put("mime_type", "image/jpeg");
        values.put("media_type", 1);
        values.put("_size", 4096L);
        // Derived from the taken time. For example, 1000 gives 1000, and the timeline test's three
        // times all give 0, since each is a multiple of 100000.
        values.put("local_media_id", (int) (taken % 100000));
        values.put("datetaken", taken);
        values.put("showDateToken", taken);
        values.put("albumId", albumId);
        values.put("bucket_id", bucketId);
        // The same bucket number is stored both as an int and as its string form.
        values.put("relative_bucket_id", String.valueOf(bucketId));
        // The insert runs on a worker because the gallery provider refuses calls on the main
        // thread.
        Uri row = onWorker(() -> mApp.getContentResolver().insert(GalleryMedia.URI, values));
        return row.getLastPathSegment();
    }

    @Test
    public void galleryItemIsReadFromItsRow() throws Exception {
        String id = addPhoto("IMG_0002.jpg", 1000L, "album-1", 11);
        // The item path resolves to an Optional, and orElse(null) makes an unknown path fail the
        // instanceof check below rather than throw here.
        MediaObject item = onWorker(() -> mApp.getDataManager().getMediaObject("/gallery/image/item/" + id)
                .orElse(null));
        assertTrue(item instanceof GalleryImage);
        assertEquals("IMG_0002.jpg", ((GalleryImage) item).getDisplayName());
        assertEquals(4096L, ((GalleryImage) item).getSize());
        // The item's id must equal the numeric row id that the path was built from.
        assertEquals(Integer.parseInt(id), ((GalleryImage) item).getId());
        MediaDetails details = onWorker(item::getDetails);
        assertEquals("/storage/emulated/0/DCIM/Camera/IMG_0002.jpg", details.getDetail(200));
        assertEquals(4096L, details.getDetail(5));
        // No row has id 99999, so resolving that path gives an empty Optional instead of an
        // object.
        assertFalse(onWorker(() -> mApp.getDataManager().getMediaObject("/gallery/image/item/99999").isPresent()));
    }

    @Test
    public void rotateLeftTurnsThePhotoInItsRow() throws Exception {
        String id = addPhoto("IMG_0003.jpg", 1000L, "album-1", 11);
        Path path = Path.fromString("/gallery/image/item/" + id);
        onWorker(() -> {
            // Turning left is passed as -90 degrees. From the row's unset rotation, the test
            // expects this to be read back as 270.
            mApp.getDataManager().rotate(path, -90);
            return null;
        });
        path.clearObject(); // read again from its row, as the reopened viewer does
        MediaObject item = onWorker(() -> mApp.getDataManager().getMediaObject(path).orElse(null));
        // -90 reduced into the 0 to 359 range gives 270.
        assertEquals(270, ((GalleryImage) item).getRotation());
    }

    @Test
    public void timelineListsAllPhotosNewestFirst() throws Exception {
        // Taken times in milliseconds, with second 100000 ms after first and third far later, so
        // newest first is third, second, first.
        String first = addPhoto("a.jpg", 1000000000000L, "album-1", 11);
        String second = addPhoto("b.jpg", 1000000100000L, "album-1", 11);
        String third = addPhoto("c.jpg", 1100000000000L, "album-2", 12);
        MediaSet timeline = onWorker(() -> mApp.getDataManager().getMediaSet("/gallery/album/timebucket")
                .orElse(null));
        // The timebucket path resolves to the timeline album type, which lists photos from both
        // albums.
        assertTrue(timeline instanceof GalleryMediaTimegroupAlbum);
        // reload runs before counting so the set reads the three rows just inserted.
        onWorker(timeline::reload);
        assertEquals(3, (int) onWorker(timeline::getMediaItemCount));
        List<String> paths = new ArrayList<>();
        // Asks for up to 10 items from position 0, and gets only the three that exist. The suffix
        // of each item path is its row id, matching the ids addPhoto returned.
        for (MediaItem item : onWorker(() -> timeline.getMediaItem(0, 10))) {
            paths.add(item.getPath().getSuffix());
        }
        assertEquals(List.of(third, second, first), paths);
    }

    @Test
    public void albumSetListsTheGalleryAlbumsWithTheirPhotos() throws Exception {
        ContentValues album = new ContentValues();
        album.put("albumId", "album-trips");
        album.put("relativeBucketId", "4711");
        album.put("albumName", "Trips");
        album.put("lPath", "/DCIM/Trips");
        // shown among the common albums also when albums are divided by side
        album.put("sideStatus", 2);
        // The album row ties albumId "album-trips" to relative bucket 4711, the values the two
        // photos below carry.
        onWorker(() -> mApp.getContentResolver().insert(GalleryAlbum.URI, album));
        addPhoto("a.jpg", 1000L, "album-trips", 4711);
        addPhoto("b.jpg", 2000L, "album-trips", 4711);
        MediaSet set = onWorker(() -> mApp.getDataManager().getMediaSet("/gallery/album/entity/common/1")
                .orElse(null));
        // The set is reloaded on the worker before its sub-sets are counted.
        onWorker(set::reload);
        int count = onWorker(set::getSubMediaSetCount);
        GalleryCommonEntityAlbum trips = null;
        // Keeps the last common entity album among the sub-sets. If there is none, trips stays
        // null and the name check throws.
        for (int i = 0; i < count; i++) {
            MediaSet sub = set.getSubMediaSet(i).orElse(null);
            if (sub instanceof GalleryCommonEntityAlbum) {
                trips = (GalleryCommonEntityAlbum) sub;
            }
        }
        assertEquals("Trips", trips.getName());
        // An effectively final copy, because trips is reassigned in the loop and so cannot be used
        // inside the lambda.
        GalleryCommonEntityAlbum found = trips;
        // The album counts the two photos stored with its album id and bucket.
        assertEquals(2, (int) onWorker(found::getMediaItemCount));
    }

    /**
     * With the albums divided by side, the common albums of the other side go to the other albums:
     * naming them for their row leaves an album shown while empty in their list.
     */
    @Test
    public void theOtherAlbumsKeepAnEmptyShownAlbumWhenNamed() throws Exception {
        ContentValues album = new ContentValues();
        album.put("albumId", "album-trips");
        album.put("relativeBucketId", "4711");
        album.put("albumName", "Trips");
        album.put("lPath", "/DCIM/Trips");
        onWorker(() -> mApp.getContentResolver().insert(GalleryAlbum.URI, album));
        addPhoto("a.jpg", 1000L, "album-trips", 4711);
        // The same ContentValues is reused for the second album. Each put replaces the earlier
        // value, and emptyShow is the only new key.
        album.put("albumId", "album-new");
        album.put("relativeBucketId", "4712");
        album.put("albumName", "New");
        album.put("lPath", "/DCIM/New");
        album.put("emptyShow", 1);
        onWorker(() -> mApp.getContentResolver().insert(GalleryAlbum.URI, album));
        // The switch is static and applies to every later lookup, so the finally block turns it
        // off again even when an assertion fails.
        BucketHelper.setDivideSideStatus(true);
        try {
            MediaSet set = onWorker(() -> mApp.getDataManager().getMediaSet("/gallery/album/entity/common/1")
                    .orElse(null));
            onWorker(set::reload);
            // The common set is reloaded and its sub-sets counted before the other albums are
            // fetched.
            onWorker(set::getSubMediaSetCount);
            GalleryEntityOtherAlbumSet others = (GalleryEntityOtherAlbumSet) onWorker(() -> mApp.getDataManager()
                    .getMediaSet("/gallery/album/other").orElse(null));
            // The count is checked both before and after the names are read, so reading the names
            // must leave it at 2. The names hold only Trips, the album with a photo, while the
            // emptyShow album New is counted but not named.
            assertEquals(2, others.getMediaItemCount());
            assertEquals("Trips", onWorker(others::getmAlbumOtherNamesconnect));
            assertEquals(2, others.getMediaItemCount());
        } finally {
            BucketHelper.setDivideSideStatus(false);
        }
    }

    /**
     * Counts the media rows matching a selection, asking only for _id. A null cursor counts as
     * zero, and the cursor is closed by try-with-resources.
     */
    private int countRows(String where, String[] args) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = mApp.getContentResolver().query(GalleryMedia.URI, new String[] {"_id"}, where,
                    args, null)) {
                return cursor == null ? 0 : cursor.getCount();
            }
        });
    }

    @Test
    public void pasteCopiesThenMovesAPhotoIntoTheTargetFolder() throws Exception {
        File source = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0009.jpg");
        source.getParentFile().mkdirs();
        // Writes four bytes so that a real file exists at the row's _data path for paste to copy
        // and move.
        Files.write(source.toPath(), new byte[] {1, 2, 3, 4});
        String id = addPhoto(source.getAbsolutePath(), "IMG_0009.jpg", 1000L, "album-1", 11);
        Path path = Path.fromString("/gallery/image/item/" + id);
        DataManager dataManager = mApp.getDataManager();
        // initPaste takes a list of paths, here the single photo.
        ArrayList<Path> paths = new ArrayList<>(List.of(path));

        Bundle copy = new Bundle();
        // State 1 copies: after the paste, the asserts below expect the source to remain and a new
        // row to point at the copied file.
        copy.putInt("key-pastestate", 1);
        // A target relative to external storage, which becomes Pictures/Copies/IMG_0009.jpg there.
        copy.putString("key-targetpath", "Pictures/Copies");
        assertTrue(onWorker(() -> dataManager.initPaste(copy, null, paths, null)));
        onWorker(() -> {
            dataManager.paste(path, copy, null);
            return null;
        });
        File copied = new File(Environment.getExternalStorageDirectory(), "Pictures/Copies/IMG_0009.jpg");
        assertTrue(copied.exists());
        assertTrue(source.exists());
        assertEquals(1, countRows("_data = ?", new String[] {copied.getAbsolutePath()}));

        Bundle move = new Bundle();
        // State 2 moves. getCurrentPasteState must report it once initPaste has run.
        move.putInt("key-pastestate", 2);
        move.putString("key-targetpath", "Pictures/Moved");
        onWorker(() -> dataManager.initPaste(move, null, paths, null));
        assertEquals(2, dataManager.getCurrentPasteState());
        onWorker(() -> {
            dataManager.paste(path, move, null);
            return null;
        });
        File moved = new File(Environment.getExternalStorageDirectory(), "Pictures/Moved/IMG_0009.jpg");
        assertTrue(moved.exists());
        // After the move the source file is gone.
        assertFalse(source.exists());
        // The original row id now carries the moved path, so the move updates the existing row
        // rather than adding one.
        assertEquals(1, countRows("_id = ? AND _data = ?", new String[] {id, moved.getAbsolutePath()}));

        // an album's rename moves its photos into the renamed folder, which it names by its full path
        path.clearObject(); // read again from its moved row
        // The rename target is a full path under the inner gallery storage, not a relative one.
        // The asserts expect it to resolve under the external storage directory, where the earlier
        // targets went.
        String storage = GalleryStorageManager.getInstance().getInnerGalleryStorage().getPath();
        Bundle rename = new Bundle();
        rename.putInt("key-pastestate", 2);
        rename.putString("key-targetpath", storage + "/Pictures/Renamed");
        onWorker(() -> dataManager.initPaste(rename, null, paths, null));
        onWorker(() -> {
            dataManager.paste(path, rename, null);
            return null;
        });
        // The file leaves Pictures/Moved for Pictures/Renamed.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/Renamed/IMG_0009.jpg").exists());
        assertFalse(moved.exists());
    }
}
