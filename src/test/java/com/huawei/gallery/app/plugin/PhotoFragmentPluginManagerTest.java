/*
 * Opens a photo in the single photo viewer and hands its content view and activity to a new plugin
 * manager. The first test gives the manager a host and a plain JPEG, then checks that it keeps the
 * host, adds no extra button, and passes on the back press and the share click. The second writes
 * a file laid out as an auto beauty photo and taps the plugin button while refreshing it. It then
 * waits for the worker threads by name and checks that the file and the item both report the back
 * image in front.
 */
package com.huawei.gallery.app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.SinglePhotoActivity;
import com.huawei.gallery.autobeauty.AutoBeautyState;
import com.huawei.gallery.autobeauty.ParseImageFile;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The viewer's plug-ins: loaded for the device, they leave a plain photo without an extra button
 * and let its back press and actions through.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoFragmentPluginManagerTest {
    @Test
    public void aPlainPhotoIsLeftToTheViewer() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO);
        File photo = new File(application.getCacheDir(), "plain.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 bitmap compressed as JPEG gives a real, decodable file for the viewer to
            // open.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/jpeg")
                .setClass(application, SinglePhotoActivity.class);
        SinglePhotoActivity activity = Robolectric.buildActivity(SinglePhotoActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Looks the item up through the activity's data manager by the file's uri and MIME type;
        // orElse(null) leaves it null if nothing is found.
        MediaItem item = (MediaItem) activity.getDataManager().getMediaObject(
                activity.getDataManager().findPathByUri(Uri.fromFile(photo), "image/jpeg")).orElse(null);

        // The host hands out the activity's action bar and does nothing when plugin mode is left.
        PhotoFragmentPluginManager.PluginHost host = new PhotoFragmentPluginManager.PluginHost() {
            @Override
            public GalleryActionBar getGalleryActionBar() {
                return activity.getGalleryActionBar();
            }

            @Override
            public void onLeavePluginMode(int requestCode, Intent data) {
            }
        };
        PhotoFragmentPluginManager manager = new PhotoFragmentPluginManager();
        manager.init((ViewGroup) activity.findViewById(android.R.id.content), activity, host, null);
        assertSame(host, manager.getHost());
        // All three false results mean the manager takes nothing over for a plain photo: no
        // button, no back handling and no share interception.
        assertFalse(manager.updatePhotoExtraButton(new PhotoExtraButton(activity), item));
        assertFalse(manager.onBackPressed());
        assertFalse(manager.onInterceptActionItemClick(Action.SHARE));
    }

    /**
     * The viewer's auto beauty button, tapped: the photo's other image comes to the front, and the
     * button's refresh while that runs leaves the item in the state its file now has.
     */
    @Test
    public void anAutoBeautyPhotoRefreshedWhileSwitchingKeepsItsFilesState() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO);
        File photo = new File(application.getCacheDir(), "beauty.jpg");
        // The file holds the front bytes, then the back bytes, then the back image's length as a
        // four-byte int (ByteBuffer writes big-endian by default), then an eight-byte ASCII tag:
        // 10 + 8 + 4 + 8 = 30 bytes, with 8 as the stored length.
        byte[] back = "original".getBytes(StandardCharsets.US_ASCII);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("beautified".getBytes(StandardCharsets.US_ASCII));
            out.write(back);
            out.write(ByteBuffer.allocate(4).putInt(back.length).array());
            out.write("AUTOBEAU".getBytes(StandardCharsets.US_ASCII));
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/jpeg")
                .setClass(application, SinglePhotoActivity.class);
        SinglePhotoActivity activity = Robolectric.buildActivity(SinglePhotoActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoFragmentPluginManager manager = new PhotoFragmentPluginManager();
        manager.init((ViewGroup) activity.findViewById(android.R.id.content), activity, null, null);
        BeautyItem item = new BeautyItem(photo.getPath());
        PhotoExtraButton button = new PhotoExtraButton(activity);
        button.setId(R.id.plugin_button);

        // The tap starts the switch, and the refresh right after it overlaps that switch, which is
        // the case under test.
        assertTrue(manager.onEventsHappens(item, button));
        assertTrue(manager.updatePhotoExtraButton(button, item));
        // Joins the buffer exchange thread, then briefly any state task already running. Idling
        // the looper runs what those threads posted, and the second, longer join covers a state
        // task started during that idle.
        join("ExchangeBufferListener", 5000);
        join("ObtainAutoBeautyStateTask", 500);
        shadowOf(Looper.getMainLooper()).idle();
        join("ObtainAutoBeautyStateTask", 5000);
        shadowOf(Looper.getMainLooper()).idle();

        // The item began at FRONT, so one switch, with no stale refresh written over it, leaves
        // both the file and the item at BACK.
        assertEquals(AutoBeautyState.BACK, ParseImageFile.isFront(photo.getPath()));
        assertEquals(AutoBeautyState.BACK, item.getAutoBeautyState());
    }

    /**
     * Thread.getAllStackTraces lists only live threads, so a thread that has ended or never
     * started costs no wait. Every live thread with that name is joined in turn, each for up to
     * millis.
     */
    private static void join(String threadName, long millis) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (threadName.equals(thread.getName())) {
                thread.join(millis);
            }
        }
    }

    /** A photo taken with auto beauty, its beautified image in front as the camera leaves it. */
    private static class BeautyItem extends MediaItem {
        private final String mFilePath;
        /**
         * switchAutoBeauty flips this value and setAutoBeautyState overwrites it, so the final
         * value shows which of the two wrote last.
         */
        private Enum mState = AutoBeautyState.FRONT;

        BeautyItem(String filePath) {
            super(Path.fromString("/local/image/item/9001"), 1L);
            mFilePath = filePath;
        }

        @Override
        public boolean isAutoBeautyImage() {
            return true;
        }

        @Override
        public String getFilePath() {
            return mFilePath;
        }

        @Override
        public Enum getAutoBeautyState() {
            return mState;
        }

        @Override
        public void setAutoBeautyState(Enum state) {
            mState = state;
        }

        @Override
        public void switchAutoBeauty() {
            mState = mState == AutoBeautyState.FRONT ? AutoBeautyState.BACK : AutoBeautyState.FRONT;
        }

        @Override
        public ThreadPool.Job<Bitmap> requestImage(int type) {
            return null;
        }

        @Override
        public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
            return null;
        }
    }
}
