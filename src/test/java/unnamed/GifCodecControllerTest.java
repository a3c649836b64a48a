/*
 * Exercises GifCodecController against Robolectric's MediaMetadataRetriever shadow. One test
 * decodes a registered frame and checks its scaled size, plus the JPEG and .nomedia files left on
 * disk. The other fills ImageCacheManager's shared history with three folders and checks that
 * trimCache deletes the oldest ones. The manager is a process-wide singleton, so setUp and
 * tearDown both clear it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.huawei.himovie.fastpreviewframe.abilityutils.AppContext;
import com.huawei.himovie.fastpreviewframe.impl.utils.GifUtils;
import com.huawei.himovie.fastpreviewframe.impl.utils.ImageCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.TreeMap;

/**
 * Preview frames of a video: decoded at a time, scaled, cached as JPEG files, and the cache trimmed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifCodecControllerTest {
    private static final String PATH = "/sdcard/DCIM/Camera/VID_20240101_120000.mp4";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final GifCodecController controller = new GifCodecController();

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Another test's preview may have recorded its cache files in the shared manager.
        ImageCacheManager.getInstance().onDestroy();
        DataSource source = DataSource.toDataSource(PATH);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // The fake video is 30000 ms long and 1280 by 720. Its frame is keyed at 2,000,000
        // microseconds, which is 2 s, for the decode at 2000 below.
        ShadowMediaMetadataRetriever.addFrame(source, 2000000L, Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
    }

    @After
    public void tearDown() {
        // Releasing the controller and clearing the manager keeps this test's cache records out of
        // the next test.
        controller.release();
        ImageCacheManager.getInstance().onDestroy();
    }

    @Test
    public void frameIsDecodedScaledAndCached() {
        controller.setDataSource(PATH);
        // Asking for 320 by 180 from a 1280 by 720 frame is a quarter each way, so the aspect
        // ratio is kept.
        Bitmap frame = controller.decodeBitmapByTime(PATH, 320, 180, 2000, false);

        assertNotNull(frame);
        assertEquals(320, frame.getWidth());
        assertEquals(180, frame.getHeight());
        // The frame is also written to a file named from path, size and time. A .nomedia file
        // beside it keeps Android's media scanning out of that folder.
        assertTrue(new File(GifUtils.buildTargetFileUri(PATH, 320, 180, 2000)).exists());
        assertTrue(new File(GifUtils.getDecodeFileDir(PATH), ".nomedia").exists());
        // A request for a file other than the open one gets nothing.
        assertNull(controller.decodeBitmapByTime("/sdcard/other.mp4", 320, 180, 2000, false));
    }

    @Test
    public void cacheIsTrimmedOldestFirstToTheLowMark() throws IOException {
        File oldest = videoDir("a", 12 * 1024);
        File older = videoDir("b", 12 * 1024);
        File newest = videoDir("c", 1024);
        // The map is changed in place, so the manager must hand out its own map. TreeMap keys 1, 2
        // and 3 order the folders oldest first.
        TreeMap<Long, String> records = ImageCacheManager.getInstance().getPlayHistoryRecords();
        records.put(1L, oldest.getPath());
        records.put(2L, older.getPath());
        records.put(3L, newest.getPath());
        // Sizes are in the KB that videoDir takes: 12288 + 12288 + 1024 = 25600, which is 25 *
        // 1024. After the trim only c's 1024 is left.
        ImageCacheManager.getInstance().setCacheSize(25 * 1024);

        controller.trimCache();

        assertFalse(oldest.exists());
        assertFalse(older.exists());
        assertTrue(newest.exists());
        assertEquals(1024, ImageCacheManager.getInstance().getCacheSize());
        assertEquals(1, records.size());
    }

    private File videoDir(String name, long sizeKb) throws IOException {
        File dir = folder.newFolder(name);
        try (RandomAccessFile file = new RandomAccessFile(new File(dir, "0x0_0.jpg"), "rw")) {
            // setLength gives a file of sizeKb KB without writing any data, so the 12 MB files
            // cost little.
            file.setLength(sizeKb * 1024);
        }
        return dir;
    }
}
