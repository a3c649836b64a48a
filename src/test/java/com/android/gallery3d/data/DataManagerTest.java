/*
 * Exercises the DataManager that the application object hands out, against FakeMediaProvider, an
 * in-memory SQLite files table registered under the "media" authority. Each test inserts rows
 * through the content resolver. It then resolves paths such as /local/all/<bucket> to sets and
 * /local/image/item/<id> to items. It checks paging order, reuse of instances, reload after a
 * change notification, lookup by content URI, the start-time filter of the camera album, and the
 * order a merge album produces.
 */
package com.android.gallery3d.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.album.LocalBucketAlbum;
import com.android.gallery3d.data.album.LocalCameraAlbum;
import com.android.gallery3d.data.album.LocalMergeAlbum;
import com.android.gallery3d.data.datainterface.ContentListener;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.data.image.UriImage;
import com.android.gallery3d.data.video.LocalVideo;
import com.android.gallery3d.data.video.UriVideo;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.ThreadPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The data model as the application wires it: the DataManager of GalleryAppImpl maps paths to
 * media sets and items of the media store (a fake "media" provider here), reuses them, and
 * reloads a set after a change notification.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    /**
     * Bucket id of the test album. BUCKET + 1 serves as a second bucket whose rows must stay out
     * of the first.
     */
    private static final int BUCKET = 1234;

    private GalleryApp mApp;
    private DataManager mDataManager;

    /**
     * A media store of one files table; images and videos are its rows of media_type 1 and 3.
     * It honours the "limit" parameter the sets put on their URIs.
     */
    public static class FakeMediaProvider extends ContentProvider {
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            // The database is in memory and lives only as long as this provider instance, so each
            // registration starts empty.
            mDb = SQLiteDatabase.create(null);
            // is_trashed defaults to 0, so rows inserted without that column still carry 0.
            mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, duration INTEGER,"
                    + " date_modified INTEGER, title TEXT, mime_type TEXT, datetaken INTEGER, date_added INTEGER,"
                    + " date_expires INTEGER, bucket_id INTEGER, bucket_display_name TEXT, _size INTEGER,"
                    + " width INTEGER, height INTEGER, _display_name TEXT, orientation INTEGER, media_type INTEGER,"
                    + " is_favorite INTEGER, is_trashed INTEGER DEFAULT 0, latitude DOUBLE, longitude DOUBLE)");
            return true;
        }

        /**
         * A path segment "images" maps to media_type = 1 and "video" maps to 3. Any other URI,
         * such as the Files URI, gets no type filter and sees every row.
         */
        private static String typeClause(Uri uri) {
            List<String> segments = uri.getPathSegments();
            if (segments.contains("images")) {
                return "media_type = 1";
            }
            return segments.contains("video") ? "media_type = 3" : null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("files");
            String type = typeClause(uri);
            if (type != null) {
                builder.appendWhere(type);
            }
            // The "limit" query parameter becomes the SQL LIMIT. A URI without it passes null,
            // which returns every matching row. Grouping and having are always null.
            return builder.query(mDb, projection, selection, args, null, null, sortOrder,
                    uri.getQueryParameter("limit"));
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/png, whatever row it points at.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id from SQLite is appended to the insert URI to form the returned URI.
            return Uri.withAppendedPath(uri, String.valueOf(mDb.insert("files", null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update ignore the URI and act on the whole files table, with only the
            // given selection to narrow them.
            return mDb.delete("files", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return mDb.update("files", values, selection, args);
        }
    }

    @Before
    public void setUp() {
        // Registers the fake before the DataManager is fetched, so the MediaStore URIs the sets
        // query reach this provider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        // The cast holds only because the application that Robolectric builds implements
        // GalleryApp.
        mApp = (GalleryApp) RuntimeEnvironment.getApplication();
        mDataManager = mApp.getDataManager();
    }

    private void addFile(int id, int bucketId, int mediaType, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        // Images get a .jpg path and videos an .mp4 one. Only videos (type 3) get a duration of
        // 5000.
        values.put("_data", "/storage/emulated/0/DCIM/f" + id + (mediaType == 1 ? ".jpg" : ".mp4"));
        values.put("_display_name", "f" + id);
        values.put("mime_type", mediaType == 1 ? "image/jpeg" : "video/mp4");
        values.put("media_type", mediaType);
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", "Trips");
        values.put("datetaken", dateTaken);
        values.put("duration", mediaType == 3 ? 5000 : 0);
        // Inserts through the Files URI. The fake applies no type filter to it and in any case
        // inserts into the one table.
        mApp.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    private static List<Long> ids(List<MediaItem> items) {
        List<Long> ids = new ArrayList<>();
        for (MediaItem item : items) {
            // getId() is widened to long so that the list compares equal to the List.of(...L)
            // literals.
            ids.add((long) item.getId());
        }
        return ids;
    }

    @Test
    public void bucketAlbumLoadsPagesReusesItemsAndReloadsAfterAChange() {
        // BUCKET gets three rows (images 1 and 3, video 2), while row 4 goes to the other bucket
        // and must be left out of the count.
        addFile(1, BUCKET, 1, 100);
        addFile(2, BUCKET, 3, 300);
        addFile(3, BUCKET, 1, 200);
        addFile(4, BUCKET + 1, 1, 400);

        // The lookup returns an Optional. orElse(null) lets the instanceof check fail on an
        // unresolved path instead of throwing.
        MediaSet album = mDataManager.getMediaSet("/local/all/" + BUCKET).orElse(null);
        assertTrue(album instanceof LocalBucketAlbum);
        assertEquals("Trips", album.getName());
        // Looking up the same path again gives the same set instance, not a new one.
        assertSame(album, mDataManager.getMediaSet("/local/all/" + BUCKET).orElse(null));
        // The version kept here is compared after the change notification below.
        long version = album.reload();
        assertEquals(3, album.getMediaItemCount());

        List<MediaItem> items = album.getMediaItem(0, 2);
        // Items come newest datetaken first: 300 (id 2), 200 (id 3), 100 (id 1). Start 0 with
        // count 2 takes the first two.
        assertEquals(List.of(2L, 3L), ids(items));
        assertTrue(items.get(0) instanceof LocalVideo);
        // A video row resolves under the /local/video/item/<id> path, not the image one.
        assertEquals("/local/video/item/2", items.get(0).getPath().toString());
        // Asking for 2 items from index 2 returns only the one row left.
        assertEquals(List.of(1L), ids(album.getMediaItem(2, 2)));
        // The item from the page is the same instance the manager returns for its path, so items
        // are shared, not rebuilt on each lookup.
        assertSame(items.get(1), mDataManager.getMediaObject("/local/image/item/3").orElse(null));

        // A one-element array lets the anonymous listener increment a count held by the enclosing
        // method.
        final int[] dirty = {0};
        // Sets hold their listeners weakly; the test keeps this one until it is removed below.
        ContentListener listener = new ContentListener() {
            @Override
            public void onContentDirty() {
                dirty[0]++;
            }
        };
        album.addContentListener(listener);
        // With no change since the last load, reload returns the same version.
        assertEquals(version, album.reload());
        addFile(5, BUCKET, 1, 500);
        // Notifying on the images URI is what marks the set dirty. The main looper has to be idled
        // for the observer callback to run before the count is checked.
        mApp.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dirty[0]);
        // The new row (datetaken 500) gives a fresh version, a count of 4, and a new first item,
        // id 5.
        assertNotEquals(version, album.reload());
        assertEquals(4, album.getMediaItemCount());
        assertEquals(5L, album.getMediaItem(0, 1).get(0).getId());
        // Removes the listener so that it does not outlive this test.
        album.removeContentListener(listener);
    }

    @Test
    public void itemsAreFoundByPathAndByUri() {
        addFile(7, BUCKET, 1, 100);
        MediaObject image = mDataManager.getMediaObject("/local/image/item/7").orElse(null);
        assertTrue(image instanceof LocalImage);
        // A missing row and an unknown source prefix both give an empty Optional.
        assertFalse(mDataManager.getMediaObject("/local/image/item/8").isPresent());
        assertFalse(mDataManager.getMediaObject("/nosuchsource/item/1").isPresent());

        Path path = mDataManager.findPathByUri(Uri.parse("content://media/external/images/media/7"), null);
        // The media store URI for id 7 resolves to the very Path instance of the item found by
        // path.
        assertSame(image.getPath(), path);
        // A URI from another authority gets a path whose object is a UriImage, and that object
        // reports the MIME type passed here.
        Path other = mDataManager.findPathByUri(Uri.parse("content://other.app/pictures/3"), "image/png");
        MediaObject uriImage = mDataManager.getMediaObject(other).orElse(null);
        assertTrue(uriImage instanceof UriImage);
        assertEquals("image/png", ((UriImage) uriImage).getMimeType());
    }

    @Test
    public void aVideoOfAnotherAppWithoutAFileGivesNoThumbnail() {
        // With the MIME type video/mp4, the same kind of foreign URI resolves to a UriVideo
        // instead.
        Path path = mDataManager.findPathByUri(Uri.parse("content://other.app/videos/3"), "video/mp4");
        MediaObject video = mDataManager.getMediaObject(path).orElse(null);
        assertTrue(video instanceof UriVideo);
        // The job runs on the caller's thread with the stub context. With no file behind the URI,
        // it returns null as the thumbnail.
        assertNull(((UriVideo) video).requestImage(MediaItem.TYPE_THUMBNAIL).run(ThreadPool.JOB_CONTEXT_STUB));
    }

    @Test
    public void cameraAlbumShowsWhatWasTakenSinceTheSessionStarted() {
        // The rows go into the bucket the camera album reads.
        int camera = MediaSetUtils.getCameraBucketId();
        addFile(11, camera, 1, 1000);
        addFile(12, camera, 1, 3000);
        addFile(13, camera, 3, 5000);
        MediaSet session = mDataManager.getMediaSet("/local/security/camera/album/42").orElse(null);
        assertTrue(session instanceof LocalCameraAlbum);
        // Before any start time is set, all three camera rows count.
        assertEquals(3, session.getMediaItemCount());
        // Rows taken at 1000 fall before the start of 2000 and drop out, leaving 3000 (id 12) and
        // 5000 (id 13).
        session.setStartTakenTime(2000);
        assertEquals(2, session.getMediaItemCount());
        // The newest row comes first, so 13 comes before 12.
        assertEquals(List.of(13L, 12L), ids(session.getMediaItem(0, 10)));
    }

    @Test
    public void mergeAlbumInterleavesItsAlbumsNewestFirst() {
        addFile(21, BUCKET, 1, 100);
        addFile(22, BUCKET, 1, 400);
        addFile(23, BUCKET + 1, 1, 300);
        addFile(24, BUCKET + 1, 1, 200);
        // A /local/image/<bucket> set holds only that bucket's image rows.
        MediaSet first = mDataManager.getMediaSet("/local/image/" + BUCKET).orElse(null);
        MediaSet second = mDataManager.getMediaSet("/local/image/" + (BUCKET + 1)).orElse(null);
        // The comparator sorts by ascending date. The expected order shows the merge still lists
        // newest first: 400 (22), 300 (23), 200 (24), 100 (21).
        Comparator<MediaItem> byDate = Comparator.comparingLong(MediaItem::getDateInMs);
        LocalMergeAlbum merged = new LocalMergeAlbum(Path.fromString("/local/all/hwpartner/Camera"), byDate,
                new MediaSet[] {first, second}, BUCKET, false);
        assertEquals("Camera", merged.getName());
        assertEquals(4, merged.getMediaItemCount());
        assertEquals(List.of(22L, 23L, 24L, 21L), ids(merged.getMediaItem(0, 4)));
        // Start 1 with count 2 skips 22 and returns the next two in merged order, 23 and 24.
        assertEquals(List.of(23L, 24L), ids(merged.getMediaItem(1, 2)));
    }
}
