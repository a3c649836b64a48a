/*
 * SeekCallback that relays engine events to the PreviewTextureView's playerListener and updates
 * the view's shared fields along the way. Errors set play state 4, and repeat errors while in that
 * state are dropped. onPlayerReady sets 2, and onPlayerError sets 1, mutes player2 and refreshes
 * the resolution. pausePlayback only sets playerType to 2, and resetCallback sets isReady before
 * forwarding. Forwarding is skipped when playerListener is null, but the state changes still
 * apply.
 */
package unnamed;

import android.graphics.Bitmap;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

class PlayerEventForwarder implements SeekCallback {
    final PreviewTextureView manager;

    PlayerEventForwarder(PreviewTextureView manager) {
        this.manager = manager;
    }

    @Override
    public void seekToPosition(PlayerEngine mp, int position) {
        if (this.manager.playerListener != null) {
            this.manager.playerListener.seekToPosition(mp, position);
        }
    }

    @Override
    public void seekWithFlags(PlayerEngine mp, int frameWidth, int frameHeight, boolean unSupportedVideo) {
        LoggerEx.w(this.manager.logTag,
            "onError what=" + frameWidth + ",extra=" + frameHeight + ",unSupport=" + unSupportedVideo);
        // Only the first error is forwarded: two errors in a row set state 4 once and forward
        // once.
        if (this.manager.getPlayState() == 4) {
            LoggerEx.w(this.manager.logTag, "onError already in error state!");
            return;
        }
        this.manager.setPlayerState(4);
        if (this.manager.playerListener != null) {
            this.manager.playerListener.seekWithFlags(mp, frameWidth, frameHeight, unSupportedVideo);
        }
    }

    @Override
    public void attachPlayer(PlayerEngine mp) {
        if (this.manager.playerListener != null) {
            this.manager.playerListener.attachPlayer(mp);
        }
    }

    @Override
    public void onPlayerReady(PlayerEngine mp) {
        this.manager.setPlayerState(2);
        if (this.manager.playerListener != null) {
            this.manager.playerListener.onPlayerReady(mp);
        }
    }

    @Override
    public void onPlayerStart(PlayerEngine mp) {
        if (this.manager.playerListener != null) {
            this.manager.playerListener.onPlayerStart(mp);
        }
    }

    @Override
    public void onPlayerPause(PlayerEngine mp) {
        if (this.manager.playerListener != null) {
            this.manager.playerListener.onPlayerPause(mp);
        }
    }

    @Override
    public void onPlayerDetach(PlayerEngine mp) {
        if (this.manager.playerListener != null) {
            this.manager.playerListener.onPlayerDetach(mp);
        }
    }

    @Override
    public void onPlayerStop(PlayerEngine mp) {
        if (this.manager.playerListener != null) {
            this.manager.playerListener.onPlayerStop(mp);
        }
    }

    @Override
    public void onPlayerError(PlayerEngine mp) {
        // Mutes the view's player2, which need not be mp.
        this.manager.setPlayerState(1);
        if (this.manager.player2 != null) {
            this.manager.player2.setMute2(true);
        }
        // Resolution is stored as height times width; for example 720 and 1280 give 921600.
        this.manager.videoInfo.setResolution(this.manager.videoHeight * this.manager.videoWidth);
        if (this.manager.smoothSeekHelper != null) {
            this.manager.smoothSeekHelper.setVideoInfo(this.manager.videoInfo);
        }
        if (this.manager.playerListener != null) {
            this.manager.playerListener.onPlayerError(mp);
        }
    }

    @Override
    public void onPlayerPrepared(PlayerEngine mp) {
        if (this.manager.playerListener != null) {
            this.manager.playerListener.onPlayerPrepared(mp);
        }
    }

    @Override
    public void seekWithMode(PlayerEngine mp, int videoWidth, int videoHeight) {
        // Ignores the passed dimensions and reads them again from player2, which must be non-null
        // whenever a listener is set.
        if (this.manager.playerListener != null) {
            this.manager.playerListener.seekWithMode(mp, this.manager.player2.getVideoWidth(),
                this.manager.player2.getVideoHeight());
        }
    }

    @Override
    public void onPlayerRelease(PlayerEngine mp) {
        if (this.manager.playerListener != null) {
            this.manager.playerListener.onPlayerRelease(mp);
        }
    }

    @Override
    public void releaseCallback() {
        if (this.manager.playerListener != null) {
            this.manager.playerListener.releaseCallback();
        }
    }

    @Override
    public void showPreviewFrame(int result, Bitmap bitmap) {
        LoggerEx.i(this.manager.logTag, "onScreenShotFinished, result = " + result + ", bitmap = " + bitmap);
        if (this.manager.playerListener != null) {
            this.manager.playerListener.showPreviewFrame(result, bitmap);
        }
    }

    @Override
    public void pausePlayback() {
        LoggerEx.i(this.manager.logTag, "onSwitchFFVPlayer: mPlayerType = " + this.manager.playerType);
        // Nothing is forwarded for this event.
        this.manager.playerType = 2;
    }

    @Override
    public void resetCallback() {
        LoggerEx.i(this.manager.logTag, "onSwitchSoftCodec: mPlayerType = " + this.manager.playerType
            + ",needRebuildSurface=" + this.manager.isReady + ",player state=" + this.manager.playState);
        // Set to true before the reset is forwarded.
        this.manager.isReady = true;
        if (this.manager.playerListener != null) {
            this.manager.playerListener.resetCallback();
        }
    }

    @Override
    public void onPositionChanged(long position) {
        // The smooth-seek helper sees the position before the external listener does.
        if (this.manager.smoothSeekHelper != null) {
            this.manager.smoothSeekHelper.onPositionChanged(position);
        }
        if (this.manager.playerListener != null) {
            this.manager.playerListener.onPositionChanged(position);
        }
    }

    @Override
    public void onPosition(long position) {
        if (this.manager.playerListener != null) {
            this.manager.playerListener.onPosition(position);
        }
    }

    @Override
    public void notifySlowDownReset() {
    }
}
