package com.huawei.wisevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A local video file played as the preview player does it: WisePlayer(0) over the player factory's
 * Android engine, with Robolectric's MediaPlayer underneath.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WisePlayerTest {
    private static final String PATH = "/sdcard/DCIM/Camera/VID_20240101_120000.mp4";

    private MediaPlayer engine;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        WisePlayer.init(context, 1, context.getFilesDir() + "/log", false, null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(12000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> engine = player);
    }

    @Test
    public void localFilePlaysWithMappedCallbacks() throws Exception {
        WisePlayer player = new WisePlayer(0);
        player.setDataSource(PATH);
        List<Integer> prepared = new ArrayList<>();
        List<int[]> infos = new ArrayList<>();
        List<int[]> errors = new ArrayList<>();
        player.setOnPreparedListener(mp -> prepared.add(mp.getDuration()));
        player.setOnInfoListener((mp, what, extra, obj) -> infos.add(new int[] {what, extra}));
        player.setOnErrorListener((mp, what, extra) -> errors.add(new int[] {what, extra}));
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, prepared.size());
        assertEquals(12000, (int) prepared.get(0));
        player.start();
        assertTrue(player.isPlaying());

        // MediaPlayer info codes reach the listener as the SDK's codes: buffering start 701 is 204.
        shadowOf(engine).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        shadowOf(engine).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(2, infos.size());
        assertEquals(204, infos.get(0)[0]);
        assertEquals(205, infos.get(1)[0]);

        // Server died with an IO extra: 100/-1004 are reported as 101/1001.
        shadowOf(engine).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(1, errors.size());
        assertEquals(101, errors.get(0)[0]);
        assertEquals(1001, errors.get(0)[1]);
    }

    @Test
    public void unknownErrorSwitchesToFfmpegEngineAndReportsWhenItCannotLoad() throws Exception {
        WisePlayer player = new WisePlayer(0);
        player.setDataSource(PATH);
        List<int[]> errors = new ArrayList<>();
        player.setOnErrorListener((mp, what, extra) -> errors.add(new int[] {what, extra}));
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();

        // An unknown MediaPlayer error is not passed on: the player moves to the ffmpeg engine,
        // whose native libraries are not loaded here, so that switch is reported as 102/1006.
        shadowOf(engine).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(1, errors.size());
        assertEquals(102, errors.get(0)[0]);
        assertEquals(1006, errors.get(0)[1]);
    }

    @After
    public void tearDown() {
        // The engine choice is process-wide; go back to auto-detection.
        MediaPlayerFactory.selectEngine(-1);
    }
}
