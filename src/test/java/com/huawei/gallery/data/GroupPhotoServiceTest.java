package com.huawei.gallery.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.huawei.gallery.classify.GalleryFaceAlbum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The group photo service, started the way the discover feature starts it, rebuilds the group albums from the
 * face tags: a group whose people no longer appear together enough is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPhotoServiceTest {
    private static <T> T onWorker(Callable<T> work) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get();
        } finally {
            worker.shutdownNow();
        }
    }

    private static int groups() throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                    GalleryFaceAlbum.URI, new String[] {"tag_id"}, "album_type = 1", null, null)) {
                return cursor.getCount();
            }
        });
    }

    @Test
    public void aGroupWithoutItsPhotosIsRemoved() throws Exception {
        ContentValues group = new ContentValues();
        group.put("album_type", 1);
        group.put("tag_id", "1|2");
        group.put("group_tag", "1|2");
        group.put("tag_name", "");
        onWorker(() -> RuntimeEnvironment.getApplication().getContentResolver().insert(GalleryFaceAlbum.URI, group));
        assertEquals(1, groups());

        // As the discover feature starts it (DiscoverFeatureImpl.startGroupPhotoService).
        GroupPhotoService.getInstance().startAsyncService(
                new Intent(RuntimeEnvironment.getApplication(), GroupPhotoService.class));
        for (int i = 0; i < 100 && groups() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, groups());
    }
}
