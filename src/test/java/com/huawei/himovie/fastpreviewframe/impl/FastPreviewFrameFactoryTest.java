/*
 * Runs the preview frame component end to end under Robolectric. A shadowed media retriever serves
 * the test video's metadata, plus one frame every 500 ms. The component is attached to middle and
 * bottom containers in a real activity. The test then runs the main looper while background
 * extraction fills the strip, and checks that frames are cached and shown, that a seek moves the
 * strip, and that a frame can be read at a given time. The second test checks that a video set
 * right after switchVideo gets its start position as its history position.
 */
package com.huawei.himovie.fastpreviewframe.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.app.GalleryAppImpl;

import com.huawei.himovie.fastpreviewframe.api.bean.FrameViewInitParam;
import com.huawei.himovie.fastpreviewframe.api.bean.VideoInfo;
import com.huawei.himovie.fastpreviewframe.api.intfc.IFastPreviewFrame;
import com.huawei.himovie.fastpreviewframe.impl.utils.ImageCacheManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The photo browser's video track as the viewer sets it up: the SDK initialised by the application,
 * the component made by the factory in a middle and a bottom container, a local video given to it; the strip's
 * frames are extracted, cached and shown, a seek moves the strip, and a frame is read at a time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class FastPreviewFrameFactoryTest {
    /**
     * The shadowed retriever's metadata and frames are registered under this path, and the same
     * path is given to the component, so the component's reads find them.
     */
    private static final String PATH = "/sdcard/DCIM/Camera/VID_20240101_120000.mp4";

    /**
     * 30 000 ms. It is also written as the duration metadata string and used as the loop bound
     * when frames are registered.
     */
    private static final int DURATION_MS = 30000;

    @After
    public void tearDown() {
        // The cache records are process-wide.
        ImageCacheManager.getInstance().onDestroy();
    }

    @Test
    public void trackShowsCachedFramesAndMovesOnSeek() throws InterruptedException {
        DataSource source = DataSource.toDataSource(PATH);
        // The shadow retriever answers only for a data source registered here, and, like the real
        // retriever, it returns metadata as strings.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // Frame times are registered in microseconds, hence ms * 1000; stepping from 0 to 30 000
        // ms by 500 ms registers 61 frames.
        for (long ms = 0; ms <= DURATION_MS; ms += 500) {
            ShadowMediaMetadataRetriever.addFrame(source, ms * 1000, Bitmap.createBitmap(128, 72, Bitmap.Config.ARGB_8888));
        }
        // setup() takes the activity through create, start and resume, so the views added below
        // can be attached and laid out.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout middle = new FrameLayout(activity);
        FrameLayout bottom = new FrameLayout(activity);
        root.addView(middle);
        root.addView(bottom);
        activity.setContentView(root);

        IFastPreviewFrame frame = FastPreviewFrameFactory.createFastPreviewFrame();
        assertTrue(frame.initView(new FrameViewInitParam().setContext(activity)
                .setMiddleContainer(middle).setBottomContainer(bottom)));
        VideoInfo info = new VideoInfo();
        info.setPath(PATH);
        info.setDuration(DURATION_MS);
        frame.setVideoInfo(info, false);

        // The strip of a 30 s video has 15 frames; each is extracted and cached in the background.
        for (int i = 0; i < 100 && frame.getFileProviderFilePath().size() < 15; i++) {
            // Each pass runs 100 ms of main-looper work, then sleeps so the background extraction
            // threads can make progress; the loop gives up after 100 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The strip counts as complete only once 15 cached frame paths are listed.
        assertEquals(15, frame.getFileProviderFilePath().size());
        // shownFrames walks the bottom container's views, so a positive count means at least one
        // strip image has a bitmap set.
        assertTrue(shownFrames(bottom) > 0);

        // The first visible item's offset is compared before and after a seek to 10 s, with half a
        // second of main-looper time between them for the strip to move.
        int offset = frame.getOffsetOfFirstVisibleItem();
        frame.seekToFrame(10000, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotEquals(offset, frame.getOffsetOfFirstVisibleItem());

        // A frame is registered at exactly 10 000 ms, so the retriever has one to return for that
        // time.
        assertNotNull(frame.getFrameAtTime(10000, 1));
    }

    @Test
    public void videoSetAfterASwitchStartsAtItsStartPosition() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // These containers are never added to a view hierarchy; initView still accepts them.
        FrameLayout middle = new FrameLayout(activity);
        FrameLayout bottom = new FrameLayout(activity);
        IFastPreviewFrame frame = FastPreviewFrameFactory.createFastPreviewFrame();
        assertTrue(frame.initView(new FrameViewInitParam().setContext(activity)
                .setMiddleContainer(middle).setBottomContainer(bottom)));
        VideoInfo first = new VideoInfo();
        first.setPath(PATH);
        first.setDuration(DURATION_MS);
        frame.switchVideo(first);

        // A video set directly after a switch is sought to its own start position.
        VideoInfo next = new VideoInfo();
        next.setPath("/sdcard/DCIM/Camera/VID_20240102_120000.mp4");
        next.setDuration(DURATION_MS);
        next.setStartPosition(10000);
        frame.setVideoInfo(next, false);
        // The history position is 10 000 rather than 0, which shows that the VideoInfo passed in
        // was sought to its own start position.
        assertEquals(10000, next.getHistoryPosition());
    }

    /**
     * Counts, depth first, the ImageViews under a view whose drawable is a BitmapDrawable; any
     * other view without children counts 0.
     */
    private static int shownFrames(View view) {
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() instanceof BitmapDrawable ? 1 : 0;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += shownFrames(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
