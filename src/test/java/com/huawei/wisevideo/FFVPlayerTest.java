package com.huawei.wisevideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.huawei.wiseplayerimp.IMediaPlayer;
import com.huawei.wisevideo.util.common.WisePlayerCreateException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ffmpeg engine's side of the player factory: which engine the factory creates, and how the
 * native engine's events reach the listeners as the SDK's codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FFVPlayerTest {
    private static final int MEDIA_BUFFERING_UPDATE = 3;

    private static final int MEDIA_ERROR = 100;

    private static final int MEDIA_INFO = 200;

    @After
    public void tearDown() {
        MediaPlayerFactory.selectEngine(-1);
    }

    @Test
    public void nativeEventsReachListenersAsPlayerCodes() {
        IMediaPlayer creator = DummyMediaPlayer.getInstance();
        FFVPlayer player = new FFVPlayer(RuntimeEnvironment.getApplication(), creator, 1);
        List<int[]> infos = new ArrayList<>();
        List<int[]> errors = new ArrayList<>();
        player.setOnInfoListener((mp, what, extra, obj) -> {
            assertSame(creator, mp);
            return infos.add(new int[] {what, extra});
        });
        player.setOnErrorListener((mp, what, extra) -> errors.add(new int[] {what, extra}));
        List<Integer> buffered = new ArrayList<>();
        player.setOnBufferingUpdateListener((mp, percent) -> buffered.add(percent));
        WeakReference<FFVPlayer> ref = new WeakReference<>(player);

        // Video and audio decoder not found (820, 821) are the ffmpeg map's 202 and 201.
        FFVPlayer.postEventFromNative(ref, MEDIA_INFO, 820, 0, null);
        FFVPlayer.postEventFromNative(ref, MEDIA_INFO, 821, 0, null);
        // A network error (-106) is 1001; a native code the map lacks is 1006; both as what 102.
        FFVPlayer.postEventFromNative(ref, MEDIA_ERROR, -106, 0, null);
        FFVPlayer.postEventFromNative(ref, MEDIA_ERROR, -999, 0, null);
        // Buffering progress reaches its own listener as a percentage.
        FFVPlayer.postEventFromNative(ref, MEDIA_BUFFERING_UPDATE, 50, 0, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, infos.size());
        assertArrayEquals(new int[] {202, 0}, infos.get(0));
        assertArrayEquals(new int[] {201, 0}, infos.get(1));
        assertEquals(2, errors.size());
        assertArrayEquals(new int[] {102, 1001}, errors.get(0));
        assertArrayEquals(new int[] {102, 1006}, errors.get(1));
        assertEquals(Collections.singletonList(50), buffered);
    }

    @Test
    public void factoryRefusesFfmpegWithoutItsLibrariesAndFallsBackToAndroid() throws Exception {
        Uri movie = Uri.parse("/sdcard/DCIM/clip.mov");
        List<Object[]> created = new ArrayList<>();
        MediaPlayerFactory.PlayerCallback callback = (type, player) -> created.add(new Object[] {type, player});

        // Asked for by name, the ffmpeg engine fails while its libraries are not loaded.
        MediaPlayerFactory.selectEngine(2);
        boolean refused = false;
        try {
            MediaPlayerFactory.createPlayer(RuntimeEnvironment.getApplication(), movie, 0, null, callback);
        } catch (WisePlayerCreateException e) {
            refused = true;
        }
        assertTrue(refused);

        // Auto-detection would pick ffmpeg for a .mov, but without the libraries it takes Android's.
        MediaPlayerFactory.selectEngine(-1);
        MediaPlayerFactory.createPlayer(RuntimeEnvironment.getApplication(), movie, 0, null, callback);
        // Type 3 (the preview's engine) skips the check and is reported as an ffmpeg player.
        MediaPlayerFactory.selectEngine(3);
        MediaPlayerFactory.createPlayer(RuntimeEnvironment.getApplication(), movie, 0, null, callback);

        assertEquals(2, created.size());
        assertEquals(0, created.get(0)[0]);
        assertTrue(created.get(0)[1] instanceof AndroidMediaPlayer);
        assertEquals(2, created.get(1)[0]);
        assertTrue(created.get(1)[1] instanceof FFVPlayer);
    }
}
