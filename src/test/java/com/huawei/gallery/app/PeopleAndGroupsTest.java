/*
 * Builds gallery rows through the content resolver and drives the person and group screens in
 * Robolectric. Each test uses the application that setUp grants media permissions to. addPerson
 * links two media rows to face rows by hash, and links those faces to one face album row by tag id
 * "1", the id that ends FACE_PATH. Loading runs asynchronously, so the tests poll: they advance
 * the main looper in virtual time and sleep the test thread, for at most 100 rounds. The merge
 * test writes its own two face albums and reads back which tag ids share the first one's group.
 */
package com.huawei.gallery.app;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.TestGallery;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.gallery.people.NameEditActivity;
import com.huawei.photos.R;

import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.classifymerge.ClassifyDataOperator;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A person's photos and a group's photos open as the discover tab and the tag albums start them
 * (a person's album lists the photos that hold their face); without the album's path they close.
 * Two people merged are one person, both their faces' tags kept under the first one's group.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleAndGroupsTest {
    /**
     * Album path of face tag 1; its trailing id matches the tag_id that addPerson writes for the
     * face rows and the person row.
     */
    private static final String FACE_PATH = "/gallery/album/category/face/1";

    private Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        // Grants the permissions that AbstractGalleryActivity reports as media permissions to the
        // test application, before any activity is built.
        shadowOf(mApplication).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
    }

    private void insert(Uri uri, ContentValues values) throws Exception {
        // Every insert goes through onWorker, and this helper throws whatever onWorker throws.
        onWorker(() -> mApplication.getContentResolver().insert(uri, values));
    }

    /**
     * Adds the person Anna (face tag 1) with two photos of her face.
     */
    private void addPerson() throws Exception {
        for (int i = 0; i < 2; i++) {
            ContentValues photo = new ContentValues();
            // Two photos, anna0.jpg and anna1.jpg, both in bucket "11"; the loop index keeps their
            // path, hash and date token distinct.
            photo.put("_data", "/storage/emulated/0/DCIM/Camera/anna" + i + ".jpg");
            photo.put("media_type", 1);
            photo.put("hash", "h" + i);
            photo.put("relative_bucket_id", "11");
            photo.put("showDateToken", 1700000000000L + i);
            insert(GalleryMedia.URI, photo);
            ContentValues face = new ContentValues();
            // The face row reaches its photo only through the hash h0 or h1, and reaches its
            // person through tag_id "1".
            face.put("hash", "h" + i);
            face.put("face_id", "f" + i);
            face.put("tag_id", "1");
            insert(GalleryFace.URI, face);
        }
        ContentValues person = new ContentValues();
        person.put("tag_id", "1");
        // The person is its own group: group_tag and tag_id are both "1".
        person.put("group_tag", "1");
        person.put("tag_name", "Anna");
        insert(GalleryFaceAlbum.URI, person);
    }

    @Test
    public void aPersonShowsTheirPhotos() throws Exception {
        addPerson();
        Intent intent = new Intent(mApplication, PeopleDetailAlbumActivity.class)
                .putExtra("media-path", FACE_PATH).putExtra("get-content", false);
        // setup() takes the activity through create, start and resume before its content fragment
        // is read.
        PeopleDetailAlbumActivity activity =
                Robolectric.buildActivity(PeopleDetailAlbumActivity.class, intent).setup().get();
        Fragment album = activity.mContent;
        assertTrue(String.valueOf(album), album instanceof PeopleDetailAlbumHost);
        PeopleDetailAlbumHost host = (PeopleDetailAlbumHost) album;
        // The loader fills asynchronously, so its size is polled. Each round advances the main
        // looper by 100 ms of virtual time and sleeps 50 ms so other threads can progress. After
        // 100 rounds, about five seconds of real sleep, the assertion below fails instead of
        // hanging.
        for (int i = 0; i < 100 && host.mDataLoader.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(2, host.mDataLoader.size());
        // An album that got its path stays open, unlike the group screen started without one.
        assertFalse(activity.isFinishing());
    }

    /**
     * A person's Change cover opens the cover chooser on their photos; the one tapped and confirmed
     * in its preview comes back by its path, which the person's edit screen keeps as the cover.
     */
    @Test
    public void aPersonsCoverChooserHandsBackTheTappedPhoto() throws Exception {
        addPerson();
        // The editor gets the person's album path under name-edit.
        Intent edit = new Intent(mApplication, NameEditActivity.class).putExtra("name-edit", FACE_PATH);
        NameEditActivity editor = Robolectric.buildActivity(NameEditActivity.class, edit).setup().get();
        editor.findViewById(R.id.ll_cover).performClick();
        // Change cover is started for a result, so the request is taken from the editor's shadow
        // and its intent opens the chooser.
        ShadowActivity.IntentForResult choose = shadowOf(editor).getNextStartedActivityForResult();
        PeopleDetailAlbumActivity chooser =
                Robolectric.buildActivity(PeopleDetailAlbumActivity.class, choose.intent).setup().get();
        View photo = null;
        // The first thumbnail appears only after the chooser's data loads; it is polled like the
        // loader above, and photo stays null if it never appears.
        for (int i = 0; i < 100 && photo == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            photo = chooser.findViewById(R.id.iv_thumbnail);
        }
        // The file name is read from the thumbnail's image request before the tap, so the returned
        // photo can be checked to be this one and not just any of the person's photos.
        String tapped = ((ImageRequest) photo.getTag(R.id.id_tag_image_request)).getSourceFile().getName();
        photo.performClick();
        // Each settle follows a click so that its effects are in place before the next step.
        TestGallery.settle();
        chooser.findViewById(R.id.head_actionmode_right_action).performClick();
        TestGallery.settle();

        assertTrue(chooser.isFinishing());
        Intent result = shadowOf(chooser).getResultIntent();
        // The returned media-path is resolved through the DataManager to its item, whose file name
        // is compared with the tapped one.
        MediaItem picked = (MediaItem) ((GalleryApp) mApplication).getDataManager()
                .getMediaObject(result.getStringExtra("media-path")).orElse(null);
        assertEquals(tapped, new File(picked.getFilePath()).getName());
        // Handing the chooser's result code and intent to the editor, as the answer to its own
        // request, lets the editor store the cover.
        shadowOf(editor).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), result);
        // The stored cover for tag "1" must be exactly the path that the chooser returned.
        assertEquals(result.getStringExtra("media-path"), GalleryUtils.getChooseCoverPath("1", mApplication));
    }

    @Test
    public void mergingTwoPeopleKeepsBothTheirTags() throws Exception {
        // Two people, each its own group; the merge needs no photos or faces here.
        for (String tag : new String[] {"112", "12"}) {
            ContentValues person = new ContentValues();
            person.put("tag_id", tag);
            person.put("group_tag", tag);
            insert(GalleryFaceAlbum.URI, person);
        }

        List<String> tags = onWorker(() -> {
            // Merges the two face albums, with 112 listed first, under the name Anna.
            ClassifyDataOperator.merge(mApplication, ((GalleryApp) mApplication).getDataManager(),
                    Arrays.asList(Path.fromString("/gallery/album/category/face/112"),
                            Path.fromString("/gallery/album/category/face/12")), "Anna");
            List<String> merged = new ArrayList<>();
            // Reads every tag_id whose group_tag is "112", sorted by tag_id as text, so "112"
            // sorts before "12".
            try (Cursor cursor = mApplication.getContentResolver().query(GalleryFaceAlbum.URI,
                    new String[] {"tag_id"}, "group_tag = ?", new String[] {"112"}, "tag_id")) {
                while (cursor.moveToNext()) {
                    merged.add(cursor.getString(0));
                }
            }
            return merged;
        });

        // Both tags under group "112" means the merge kept the first path's group and moved the
        // second person into it.
        assertEquals(Arrays.asList("112", "12"), tags);
    }

    @Test
    public void aGroupShowsItsPhotosNotAsASinglePhoto() {
        Intent intent = new Intent(mApplication, GroupPhotoDetailActivity.class).putExtra("media-path", FACE_PATH);
        GroupPhotoDetailActivity activity =
                Robolectric.buildActivity(GroupPhotoDetailActivity.class, intent).create().get();
        Fragment album = activity.mContent;
        assertTrue(String.valueOf(album), album instanceof PeopleDetailAlbumHost);
        // The default true makes the check fail when the argument is missing, so the host must
        // receive fromSinglePhoto explicitly set to false.
        assertFalse(album.getArguments().getBoolean("fromSinglePhoto", true));
    }

    @Test
    public void aGroupWithoutItsPathCloses() {
        // The intent carries only local-only and no media-path.
        Intent intent = new Intent(mApplication, GroupPhotoDetailActivity.class).putExtra("local-only", true);
        ActivityController<GroupPhotoDetailActivity> controller =
                Robolectric.buildActivity(GroupPhotoDetailActivity.class, intent).create();
        // create() alone is enough for the activity to decide to finish.
        assertTrue(controller.get().isFinishing());
        // A device destroys it next, without starting or resuming it.
        controller.destroy();
    }
}
