/*
 * Runnable that logs a FfmpegMediaPlayer's current position, or none once its player is gone;
 * pause2 posts it.
 */
package unnamed;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

class PauseLogTask implements Runnable {
    final FfmpegMediaPlayer player;

    PauseLogTask(FfmpegMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        LoggerEx.i(player.logTag,
            "pause pos=" + (player.wisePlayer != null ? player.wisePlayer.getCurrentPosition() : "none"));
    }
}
