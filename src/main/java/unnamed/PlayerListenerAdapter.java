/*
 * Adapter that routes player engine callbacks into the owning preview-frame object, logging many
 * of them under the owner's log tag. Several callbacks do nothing. The rest work on owner state:
 * readiness cancels the owner's ready timeout and signals the preview listener, size changes
 * resize the frame video view, position updates go to the bottom view, and a reset marks the
 * surface for rebuilding.
 */
package unnamed;

import android.graphics.Bitmap;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

class PlayerListenerAdapter implements SeekCallback {
    final FastPreviewFrameImpl player;

    PlayerListenerAdapter(FastPreviewFrameImpl owner) {
        this.player = owner;
    }

    @Override
    public void attachPlayer(PlayerEngine player) {
        LoggerEx.w(FastPreviewFrameImpl.getLogTag(this.player), "onCompletion");
    }

    @Override
    public void pausePlayback() {
    }

    @Override
    public void onPlayerReady(PlayerEngine player) {
        LoggerEx.i(FastPreviewFrameImpl.getLogTag(this.player), "onVideoRenderingStart");
        // Cancels the pending ready timeout first, then reuses notifySlowDownReset to send event 1
        // to the preview listener.
        this.player.cancelReadyTimeout();
        this.notifySlowDownReset();
    }

    @Override
    public void onPlayerStart(PlayerEngine player) {
    }

    @Override
    public void onPlayerPause(PlayerEngine player) {
    }

    @Override
    public void onPlayerStop(PlayerEngine player) {
    }

    @Override
    public void onPlayerError(PlayerEngine player) {
        LoggerEx.i(FastPreviewFrameImpl.getLogTag(this.player), "onPrepared ");
        // Hands control to the owner's onPrepared.
        this.player.onPrepared();
    }

    @Override
    public void onPlayerPrepared(PlayerEngine player) {
    }

    @Override
    public void onPlayerDetach(PlayerEngine player) {
    }

    @Override
    public void seekWithFlags(PlayerEngine player, int seekMode, int currentPos, boolean bPlayAfterSeek) {
        // Stops the frame video view if one exists; with none, the call does nothing.
        if (this.player.frameVideoView != null) {
            this.player.frameVideoView.stop();
        }

    }

    @Override
    public void seekToPosition(PlayerEngine player, int width) {
        LoggerEx.i(FastPreviewFrameImpl.getLogTag(this.player), "onSeekComplete pos=" + width);
    }

    @Override
    public void seekWithMode(PlayerEngine player, int width, int height) {
        LoggerEx.i(FastPreviewFrameImpl.getLogTag(this.player), "onVideoSizeChanged width=" + width + ",height=" + height);
        if (this.player.frameVideoView != null) {
            // Size and scale both take the reported width and height before the screen size is
            // recomputed with false.
            this.player.frameVideoView.setVideoSize(width, height);
            this.player.frameVideoView.setVideoScale(width, height);
            this.player.frameVideoView.updateScreenSize(false);
        }

    }

    @Override
    public void onPlayerRelease(PlayerEngine player) {
        LoggerEx.i(FastPreviewFrameImpl.getLogTag(this.player), "onRealVideoStart");
    }

    @Override
    public void onPositionChanged(long position) {
        // Forwards the position unchanged to the owner's bottom view.
        this.player.bottomView.onPositionChanged(position);
    }

    @Override
    public void resetCallback() {
        // The log shows the flag's value before it is set, so a repeated call logs true.
        LoggerEx.i(FastPreviewFrameImpl.getLogTag(this.player), "onSwitchSoftCodec, needRebuildSurface=" + this.player.needRebuildSurface);
        this.player.needRebuildSurface = true;
    }

    @Override
    public void notifySlowDownReset() {
        LoggerEx.i(FastPreviewFrameImpl.getLogTag(this.player), "onReadyForScroll");
        // Event 1 is sent with null data, and only when a preview listener is registered.
        if (this.player.previewFrameListener != null) {
            this.player.previewFrameListener.onEventFromSDK(1, null);
        }

    }

    @Override
    public void showPreviewFrame(int position, Bitmap bitmap) {
    }

    @Override
    public void releaseCallback() {
    }

    @Override
    public void onPosition(long position) {
        this.player.bottomView.onPosition(position);
    }
}
