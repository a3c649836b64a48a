package com.android.gallery3d.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * A video view plays the source it is given on the texture it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTextureViewTest {
    /**
     * Released while it stays on screen, the view plays the next source it is given.
     */
    @Test
    public void aViewReleasedOnScreenPlaysItsNextSource() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File video = File.createTempFile("clip", ".mp4");
        video.deleteOnExit();
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        VideoTextureView view = new VideoTextureView(RuntimeEnvironment.getApplication());
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.onSurfaceTextureAvailable(texture, 100, 100);

        view.setSource(video.getPath());
        view.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());

        view.release();
        shadowOf(Looper.getMainLooper()).idle();
        view.setSource(video.getPath());
        view.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
    }

    /**
     * Stopped, the view plays its source again on the next start.
     */
    @Test
    public void aStoppedViewPlaysAgainOnStart() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // As on a device, a call in a state that does not allow it puts the player in error.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        File video = File.createTempFile("clip", ".mp4");
        video.deleteOnExit();
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        VideoTextureView view = new VideoTextureView(RuntimeEnvironment.getApplication());
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.onSurfaceTextureAvailable(texture, 100, 100);
        view.setSource(video.getPath());
        view.start();
        shadowOf(Looper.getMainLooper()).idle();

        view.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.isPlaying());
        view.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
    }

    /**
     * The view is preparing only until its player is prepared, or until it finds its file missing.
     */
    @Test
    public void aViewStopsPreparingOncePreparedOrItsFileIsMissing() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File video = File.createTempFile("clip", ".mp4");
        video.deleteOnExit();
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        VideoTextureView view = new VideoTextureView(RuntimeEnvironment.getApplication());
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.onSurfaceTextureAvailable(texture, 100, 100);

        view.setSource(video.getPath());
        assertTrue(view.isPreparing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.isPreparing());

        view.setSource(video.getPath() + ".missing");
        assertFalse(view.isPreparing());
    }
}
