/*
 * Inserts rows into the share table and the share file table through the resolver on a worker,
 * then looks them up through the data manager. The /photoshare/all set is reloaded and its
 * sub-albums are searched by name. Single albums are resolved by /photoshare/all/share/<id>,
 * compared by identity, and read for their owner and file counts. addFileToAlbum is checked to
 * raise the share's stored countNum.
 */
package com.android.gallery3d.data;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.album.PhotoShareAlbum;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shared cloud albums through the photoshare source: the set of all of them lists one album
 * per share of the share table, and each album is found again by its share id.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoShareSourceTest {
    /**
     * Inserts one share row with the given id and name, owner "owner-" plus the id, and a count of
     * 0.
     */
    private static void addShare(GalleryApp app, String shareId, String name) throws Exception {
        // Paths outlive a test: forget an album that an earlier test made for the same share id.
        Path.fromString("/photoshare/all/share/" + shareId).clearObject();
        ContentValues values = new ContentValues();
        values.put("shareId", shareId);
        values.put("shareName", name);
        values.put("ownerId", "owner-" + shareId);
        values.put("type", 0);
        values.put("countNum", 0);
        // Fixed type, count and creation time.
        values.put("createTime", 1000L);
        onWorker(() -> app.getContentResolver().insert(GalleryShareInfo.URI, values));
    }

    @Test
    public void sharedAlbumsAreListedAndFoundByShareId() throws Exception {
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        addShare(app, "s1", "Family");
        addShare(app, "s2", "Trip");
        DataManager dataManager = app.getDataManager();
        MediaSet all = onWorker(() -> dataManager.getMediaSet("/photoshare/all").orElse(null));
        onWorker(all::reload);
        // Each of the two share rows gives one album.
        assertEquals(2, all.getSubMediaSetCount());
        MediaSet family = null;
        // Keeps the album named Family. If none has that name, family stays null and the path
        // check throws.
        for (int i = 0; i < all.getSubMediaSetCount(); i++) {
            MediaSet album = all.getSubMediaSet(i).orElse(null);
            if ("Family".equals(album.getName())) {
                family = album;
            }
        }
        assertEquals("/photoshare/all/share/s1", family.getPath().toString());
        // Resolving the share path returns the very object that the set listed.
        assertSame(family, onWorker(() -> dataManager.getMediaSet("/photoshare/all/share/s1").orElse(null)));
        // The owner read from the album's share info is the one addShare derived from s2.
        assertEquals("owner-s2", ((PhotoShareAlbum) onWorker(() -> dataManager
                .getMediaSet("/photoshare/all/share/s2").orElse(null))).getAlbumInfo().getShareInfo().getOwnerId());
        // No share row has id s3, so the path resolves to an empty Optional.
        assertFalse(onWorker(() -> dataManager.getMediaSet("/photoshare/all/share/s3").isPresent()));
    }

    @Test
    public void aSharedAlbumCountsOnlyItsOwnFiles() throws Exception {
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        addShare(app, "s1", "Family");
        addShare(app, "s2", "Trip");
        ContentValues file = new ContentValues();
        // The file row names only share s1 through its shareId.
        file.put("shareId", "s1");
        file.put("fileName", "a.jpg");
        file.put("fileType", 1);
        onWorker(() -> app.getContentResolver().insert(GalleryShareFileInfo.URI, file));
        DataManager dataManager = app.getDataManager();
        MediaSet family = onWorker(() -> dataManager.getMediaSet("/photoshare/all/share/s1").orElse(null));
        MediaSet trip = onWorker(() -> dataManager.getMediaSet("/photoshare/all/share/s2").orElse(null));
        assertEquals(1, (int) onWorker(family::getMediaItemCount));
        // Trip has no file rows, so its count is 0 although Family's file exists.
        assertEquals(0, (int) onWorker(trip::getMediaItemCount));
    }

    @Test
    public void filesAddedTwiceToASharedAlbumAddUpInItsCount() throws Exception {
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        addShare(app, "s1", "Family");
        PhotoShareAlbum family = (PhotoShareAlbum) onWorker(() -> app.getDataManager()
                .getMediaSet("/photoshare/all/share/s1").orElse(null));
        // Each call adds one file path. The share row starts with countNum 0 from addShare.
        onWorker(() -> family.getAlbumInfo().addFileToAlbum(new String[] {"/sdcard/DCIM/a.jpg"}));
        onWorker(() -> family.getAlbumInfo().addFileToAlbum(new String[] {"/sdcard/DCIM/b.jpg"}));
        // Reads the first share row with id s1 back from the table, and its countNum must have
        // grown by one per call, to 2.
        assertEquals(2, (int) onWorker(() -> GalleryShareInfo.query("shareId=?", new String[] {"s1"}, null)
                .get(0).getValues().getAsInteger("countNum")));
    }
}
