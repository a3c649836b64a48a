package com.android.gallery3d.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.providers.media.MediaProvider;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.MediaSyncerService;
import com.huawei.gallery.service.MediaMountReceiver;
import com.huawei.gallery.service.MediaMountService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * What the tests do around the app, as the device and its user do: the media store that indexes a
 * folder of the test's own, the user past the welcome page with the media permissions granted, the
 * storage announced as mounted (the media sync copies the photos into the gallery), the wait for
 * the app's background work, and the calls to the gallery provider, which takes none on the main
 * thread.
 */
public final class TestGallery {
    /** How long a test waits at the most for the app's background work. */
    public static final long WAIT_MS = 30000;

    private static final long STEP_MS = 100;

    private static final int SETTLE_STEPS = 20;

    private static final String[] SYNC_THREADS = {"media syncer thread", "media mount thread"};

    private TestGallery() {
    }

    /**
     * Runs the work on a worker and gives its result (the gallery provider takes no calls on the
     * main thread); what the work throws comes as an ExecutionException.
     */
    public static <T> T onWorker(Callable<T> work) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get();
        } finally {
            worker.shutdownNow();
        }
    }

    /**
     * Waits until done holds, or WAIT_MS at the most, asking every 100 ms.
     */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(STEP_MS);
        }
    }

    /**
     * Lets the main looper run 2 s of the app's time while its background work goes on.
     */
    public static void settle() throws InterruptedException {
        settle(SETTLE_STEPS);
    }

    /**
     * Lets the main looper run the given steps of 100 ms while the app's background work goes on.
     */
    public static void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            Thread.sleep(STEP_MS);
        }
    }

    /**
     * The manifest's media store stand-in serves "media", in place of Robolectric's own fake, and
     * indexes the folder; stopMediaSync forgets it.
     */
    public static void serveMediaStore(File folder) {
        System.setProperty(MediaProvider.SETTING_MEDIA_DIR, folder.getPath());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * The user has passed the welcome page and granted the media permissions; gives the application.
     */
    public static Application userReady() {
        Application application = RuntimeEnvironment.getApplication();
        SharePreferenceUtils.putBoolean(application, "user-welcome-page-record", "key-show-welcome-page", false);
        shadowOf(application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        return application;
    }

    /**
     * Writes a black JPEG of 64x48 pixels to the file and gives the file.
     */
    public static File jpeg(File file) throws IOException {
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * The storage (the folder) is announced as mounted, as at boot, and the gallery's media sync
     * copies the media store's photos in; waits until the gallery holds the given number of photos.
     * Robolectric registers manifest receivers by their actions only: the broadcast, with its file
     * data, goes to the receiver by name.
     */
    public static void mount(File folder, int photos) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        application.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(folder))
                .setClass(application, MediaMountReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> onWorker(() -> GalleryMediaUtils.query("media_type = ?", new String[] {"1"}, null))
                .size() >= photos);
    }

    /**
     * Stops the media sync and waits for its threads (a sync still running would write into the
     * next test's gallery provider), and the media store forgets its folder.
     */
    public static void stopMediaSync() throws InterruptedException {
        MediaMountService.getInstance().stopAsyncService();
        MediaSyncerService.getInstance().stopAsyncService();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (String name : SYNC_THREADS) {
                if (name.equals(thread.getName())) {
                    thread.join(WAIT_MS);
                }
            }
        }
        System.clearProperty(MediaProvider.SETTING_MEDIA_DIR);
    }
}
