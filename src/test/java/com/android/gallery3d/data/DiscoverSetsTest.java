/*
 * Fills the gallery's own media, face, person and image-category tables through the content
 * resolver. It then reads the discover sets back through the DataManager. Every provider insert
 * and every set call passes through TestGallery.onWorker, which returns the call's result. The
 * tests check one face album per named person, one things album per category, and a place album
 * split into day groups.
 */
package com.android.gallery3d.data;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryFace;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryThings;
import com.android.gallery3d.data.discover.DiscoverLocalClassifySetBase;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.data.GroupAlbum;
import com.huawei.gallery.feature.galleryvision.themerecognize.ThemeRecognizerCommon;
import com.huawei.gallery.media.GalleryMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The discover sets of the gallery source: the people set makes one album per named person out
 * of the face tags, the things set one album per recognized category that has photos; a place
 * album groups its photos by day for its timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverSetsTest {
    /**
     * The cast holds only because the test application implements GalleryApp, so its resolver and
     * DataManager are the app's own.
     */
    private final GalleryApp mApp = (GalleryApp) RuntimeEnvironment.getApplication();

    private void insert(Uri uri, ContentValues values) throws Exception {
        // Wrapped in onWorker like the reads, and the returned Uri is dropped.
        onWorker(() -> mApp.getContentResolver().insert(uri, values));
    }

    @Test
    public void peopleSetHasAnAlbumPerNamedPerson() throws Exception {
        ContentValues photo = new ContentValues();
        photo.put("_data", "/storage/emulated/0/DCIM/Camera/anna.jpg");
        photo.put("media_type", 1);
        photo.put("mime_type", "image/jpeg");
        // The hash "h1" links this photo to the face row below. That row's tag_id links in turn to
        // the person row named "Anna".
        photo.put("hash", "h1");
        insert(GalleryMedia.URI, photo);
        ContentValues face = new ContentValues();
        face.put("hash", "h1");
        face.put("face_id", "f1");
        face.put("tag_id", "7");
        face.put("file_type", 1);
        insert(GalleryFace.URI, face);
        ContentValues person = new ContentValues();
        person.put("tag_id", "7");
        // group_tag is what getGroupId() reports for the album built from this person.
        person.put("group_tag", "7");
        person.put("tag_name", "Anna");
        person.put("photo_count", 1);
        insert(GalleryFaceAlbum.URI, person);

        MediaSet people = onWorker(() -> mApp.getDataManager().getMediaSet("/gallery/album/category/face")
                .orElse(null));
        assertTrue(people instanceof DiscoverLocalClassifySetBase);
        // reloadMediaSet builds the child albums of the set. The one person yields a single
        // DiscoverLocalCategoryFace named by tag_name.
        List<MediaSet> persons = onWorker(((DiscoverLocalClassifySetBase) people)::reloadMediaSet);
        assertEquals(1, persons.size());
        assertTrue(persons.get(0) instanceof DiscoverLocalCategoryFace);
        assertEquals("Anna", persons.get(0).getName());
        assertEquals("7", ((DiscoverLocalCategoryFace) persons.get(0)).getGroupId());
    }

    @Test
    public void placeAlbumGroupsItsPhotosByDay() throws Exception {
        long day = 24L * 60 * 60 * 1000;
        // The second photo is exactly one day after the first, and the third is one minute after
        // the second. The day_mode values below put the first photo alone in one day and the other
        // two together in the next.
        long[] times = {1796900000000L, 1796900000000L + day, 1796900000000L + day + 60000};
        String[] days = {"20261210", "20261211", "20261211"};
        for (int i = 0; i < times.length; i++) {
            ContentValues photo = new ContentValues();
            photo.put("_data", "/storage/emulated/0/DCIM/Camera/paris" + i + ".jpg");
            photo.put("media_type", 1);
            photo.put("mime_type", "image/jpeg");
            // All three photos share the same coordinates, so they land in the one place album
            // requested below.
            photo.put("latitude", 48.8584);
            photo.put("longitude", 2.2945);
            photo.put("datetaken", times[i]);
            photo.put("showDateToken", times[i]);
            photo.put("day_mode", days[i]);
            photo.put("local_media_id", i + 1);
            insert(GalleryMedia.URI, photo);
        }
        MediaSet place = onWorker(() -> mApp.getDataManager().getMediaSet("/gallery/album/place/488_22").orElse(null));
        // The message prints the set when it is not a GroupAlbum, including when the lookup gave
        // null.
        assertTrue(String.valueOf(place), place instanceof GroupAlbum);
        List<AbsGroupData> groups = onWorker(((GroupAlbum) place)::getGroupDataList);
        // Two distinct day_mode values give two groups. The first group holds the 2 photos of the
        // later day, so the newer day is listed first.
        assertEquals(2, groups.size());
        assertEquals(2, groups.get(0).getCount());
        // Asking for up to 10 items in that first group returns only its 2 photos.
        assertEquals(2, onWorker(() -> ((GroupAlbum) place).getMediaItem(0, 10, 0, groups.get(0))).size());
    }

    @Test
    public void thingsSetHasAnAlbumPerCategoryWithPhotos() throws Exception {
        ContentValues photo = new ContentValues();
        photo.put("_data", "/storage/emulated/0/DCIM/Camera/hill.jpg");
        photo.put("media_type", 1);
        photo.put("mime_type", "image/jpeg");
        photo.put("hash", "h2");
        // category_id 2 and hash "h2" tie this photo to the category row inserted next.
        photo.put("category_id", 2);
        photo.put("relative_bucket_id", "11");
        insert(GalleryMedia.URI, photo);
        ContentValues landscape = new ContentValues();
        landscape.put("hash", "h2");
        landscape.put("category_id", 2);
        // Without this row in the category table, the photo's own category_id is not enough for
        // the test's expected album.
        insert(ThemeRecognizerCommon.IMAGE_COLLECTION_URI, landscape);

        MediaSet things = onWorker(() -> mApp.getDataManager().getMediaSet("/gallery/album/category/things")
                .orElse(null));
        List<MediaSet> categories = onWorker(((DiscoverLocalClassifySetBase) things)::reloadMediaSet);
        assertEquals(1, categories.size());
        assertTrue(categories.get(0) instanceof DiscoverLocalCategoryThings);
        // The child path is the path of the things set plus the category id.
        assertEquals("/gallery/album/category/things/2", categories.get(0).getPath().toString());
        // The expected name is read from the app's resources, so the check follows whatever locale
        // the test runs in.
        assertEquals(mApp.getResources().getString(R.string.photoshare_classify_landscape),
                categories.get(0).getName());
    }
}
