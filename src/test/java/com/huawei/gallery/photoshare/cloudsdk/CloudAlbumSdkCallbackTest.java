/*
 * Reproduces the order of events in the cloud album sync where a file batch from the SDK is still
 * waiting to be handled when the end of the download pass comes. A local row for cloud photo "u1"
 * is inserted, and the callback's static executor is filled with tasks that block on a latch. The
 * sync start, the batch and the end call are then made in that order. The row must still exist
 * once the pool is released and the end call returns.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import static com.android.gallery3d.app.TestGallery.WAIT_MS;
import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The gallery's side of the cloud album sync: the file batches that the SDK hands over and the
 * end of the download pass.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAlbumSdkCallbackTest {
    /**
     * How many blocking tasks are queued on the callback's pool before the batch arrives.
     */
    private static final int WORKERS = 4;

    @Test
    public void aCloudPhotoListedInABatchStillBeingHandledIsKeptAtTheEndOfThePass() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues photo = new ContentValues();
        photo.put("_data", "/storage/emulated/0/DCIM/Camera/hill.jpg");
        photo.put("_display_name", "hill.jpg");
        photo.put("media_type", 1);
        // local_media_id -1 together with a uniqueId and albumId gives the row of the cloud photo
        // the batch will list.
        photo.put("local_media_id", -1);
        photo.put("uniqueId", "u1");
        photo.put("albumId", "default-album-1");
        photo.put("dirty", 0);
        onWorker(() -> context.getContentResolver().insert(GalleryMedia.URI, photo));
        FileData listed = new FileData();
        // The listed file matches the row by unique id and album id.
        listed.setUniqueId("u1");
        listed.setAlbumId("default-album-1");
        listed.setFileName("hill.jpg");
        listed.setOtype("0");

        // the batch's worker waits behind the callback's busy pool, as when the SDK is quicker
        Field pool = CloudAlbumSdkCallback.class.getDeclaredField("sExecutor");
        // sExecutor is private and static, so it is read by reflection with a null instance.
        pool.setAccessible(true);
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < WORKERS; i++) {
            ((ExecutorService) pool.get(null)).execute(() -> {
                try {
                    // Each task holds its thread until the latch is counted down.
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        CloudAlbumSdkCallback callback = new CloudAlbumSdkCallback();
        // The sync start runs on the worker, because it touches the database.
        onWorker(() -> {
            callback.onStartSyncSimplifyInfo(false);
            return null;
        });
        // The batch is handed over on the test thread, and its handling queues behind the busy
        // pool.
        callback.onGeneralFilesUpdated(Collections.singletonList(listed), 1, 1, false, 0, null);
        // The end call runs on its own thread; the first join gives it two seconds to finish or
        // block before the pool is freed.
        Thread end = new Thread(() -> callback.onDownloadSyncGeneralSuccess(null));
        end.start();
        end.join(TimeUnit.SECONDS.toMillis(2));
        // Releasing the latch lets the queued batch work run; the second join then waits up to
        // WAIT_MS for the end call.
        busy.countDown();
        end.join(WAIT_MS);

        // Exactly one row with uniqueId "u1" remains, so the listed photo was kept through the end
        // of the pass.
        assertEquals(1, (int) onWorker(() -> GalleryMediaUtils.queryCount("uniqueId = ?", new String[] {"u1"})));
    }
}
