/*
 * Runnable that SqmPlayer schedules every 500 ms during a preview; once the engine is playing and
 * the reported position reaches the preview end, it completes the preview. Exceptions are caught
 * and logged, because an exception escaping a scheduled executor task would cancel its later runs.
 */
package com.huawei.wisevideo;

import com.huawei.wisevideo.util.log.Logger;

/**
 * Completes the preview once the play position reaches the preview end.
 */
class SeekMonitorTask implements Runnable {
    final SqmPlayer sqmPlayer;

    SeekMonitorTask(SqmPlayer player) {
        sqmPlayer = player;
    }

    @Override
    public void run() {
        try {
            if (sqmPlayer.player != null && sqmPlayer.player.isPlaying()) {
                if (sqmPlayer.getCurrentPosition() >= sqmPlayer.getPreviewEndPosition()) {
                    sqmPlayer.completePreview();
                }
            }
        } catch (Exception ex) {
            Logger.w("SQMPlayer", "seek progress monitor error " + ex.getMessage());
        }
    }
}
