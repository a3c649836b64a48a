/*
 * Runs a ThirdPartyDownTask for one cloud photo on a plain activity, with Wi-Fi faked as the
 * active network. doDownLoadFinishTask is overridden to catch the map from unique id to local path
 * and the failure flag. The download finish for the photo is reported straight after startTask,
 * before the main looper has run, and the looper is then advanced two seconds. The photo must be
 * handed on with its local path and no failure. CloudPhoto is a gallery image built from an
 * all-null cursor row that reports only a unique id.
 */
package com.huawei.gallery.photoshare.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.GalleryImage;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Photos of the cloud handed to another app: each is downloaded, and once all are in, the task
 * gets each photo's local file.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyShareMediaDownloadHelperTest {
    @Test
    public void aPhotoThatArrivesBeforeTheProgressDialogShowsIsHandedOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Fakes the active network as Wi-Fi with internet access.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        List<MediaItem> items = Collections.singletonList(new CloudPhoto());
        Map<String, String> handedOn = new HashMap<>();
        // Starts as true, so only a call with isDownFailed false turns it; the array lets the
        // anonymous class write to it.
        boolean[] failed = {true};
        ThirdPartyShareMediaDownloadHelper.ThirdPartyDownTask task =
                new ThirdPartyShareMediaDownloadHelper.ThirdPartyDownTask(activity, items,
                        new ThirdPartyShareMediaDownloadHelper(activity, 0, 0)) {
                    @Override
                    public void doDownLoadFinishTask(Map<String, String> downloadedFileMap, boolean isDownFailed) {
                        handedOn.putAll(downloadedFileMap);
                        failed[0] = isDownFailed;
                    }
                };
        // startTask gets the title and the count text resources for the progress dialog.
        task.startTask(R.string.cloudmediaitem_download_short, R.string.dialog_cloudmediaitem_download_count_content);

        // The cloud answers on its own thread, before the main looper has shown the dialog.
        FileData photo = new FileData();
        photo.setUniqueId("cloud-1");
        photo.setAlbumId("default-album-1");
        photo.setHash("hash-1");
        photo.setLocalRealPath("/storage/emulated/0/DCIM/Camera/IMG_1.jpg");
        // Reported before the looper runs, so this finish arrives while the dialog has only been
        // posted.
        task.downloadFinish(photo, 0, 0);
        // Runs everything the main looper has due within the next two seconds, including the
        // dialog and the hand-on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(failed[0]);
        // The map is keyed by unique id, with the FileData's local real path as the value.
        assertEquals(Collections.singletonMap("cloud-1", "/storage/emulated/0/DCIM/Camera/IMG_1.jpg"), handedOn);
    }

    /** A photo the cloud holds under its unique id, its download asked for elsewhere. */
    private static class CloudPhoto extends GalleryImage {
        /**
         * The path names item 7001, and no such row is inserted: the object is built straight from
         * the cursor given here.
         */
        CloudPhoto() {
            super(Path.fromString("/gallery/image/item/7001"), (GalleryApp) RuntimeEnvironment.getApplication(),
                    emptyRow());
        }

        /**
         * One row of nulls over the copied projection, with the cursor already on it, so the image
         * can read its fields from the current row.
         */
        private static MatrixCursor emptyRow() {
            MatrixCursor cursor = new MatrixCursor(GalleryMediaItem.copyProjection());
            cursor.addRow(new Object[cursor.getColumnCount()]);
            cursor.moveToFirst();
            return cursor;
        }

        /**
         * The unique id the task reports for this item; it is the same "cloud-1" the FileData
         * carries and the key expected in the handed-on map.
         */
        @Override
        public String getUniqueId() {
            return "cloud-1";
        }
    }
}
