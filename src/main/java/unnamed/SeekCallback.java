/*
 * Combines position and playback-state callbacks with commands that attach a PlayerEngine, seek
 * it, and report its lifecycle from ready through detach.
 */
package unnamed;

import android.graphics.Bitmap;

public interface SeekCallback extends PositionCallback, PlaybackStateListener {

    void showPreviewFrame(int index, Bitmap bitmap);

    void attachPlayer(PlayerEngine surface);

    /**
     * The three seek variants add inputs step by step: a time in milliseconds, then a seek mode,
     * then whether the player is playing.
     */
    void seekToPosition(PlayerEngine mediaPlayer, int timeMs);

    void seekWithMode(PlayerEngine mediaPlayer, int timeMs, int seekMode);

    void seekWithFlags(PlayerEngine mediaPlayer, int timeMs, int seekMode, boolean isPlaying);

    /**
     * These last three calls affect the callback itself, not any one player.
     */
    void notifySlowDownReset();

    void onPlayerReady(PlayerEngine playerSurface);

    void onPlayerStart(PlayerEngine playerSurface);

    void onPlayerPause(PlayerEngine playerSurface);

    void onPlayerStop(PlayerEngine playerSurface);

    void onPlayerError(PlayerEngine playerSurface);

    void onPlayerPrepared(PlayerEngine playerSurface);

    void onPlayerRelease(PlayerEngine playerSurface);

    void onPlayerDetach(PlayerEngine playerSurface);

    void pausePlayback();

    void resetCallback();

    void releaseCallback();
}
