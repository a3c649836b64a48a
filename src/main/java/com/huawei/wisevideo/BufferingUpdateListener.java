/*
 * Forwards the engine's buffering percentage to the listener the app registered on SqmPlayer,
 * capping it at the preview end while a preview is active. In preview it also calls
 * checkSeekProgress on each update, so buffering events can end the preview or restart the stopped
 * monitor.
 */
package com.huawei.wisevideo;

import com.huawei.wiseplayerimp.IMediaPlayer;

/**
 * 播放缓存进度回调侦听器
 */
class BufferingUpdateListener implements IMediaPlayer.OnBufferingUpdateListener {
    final SqmPlayer sqmPlayer;

    BufferingUpdateListener(SqmPlayer sqmPlayer) {
        this.sqmPlayer = sqmPlayer;
    }

    /**
     * user call back, limited to the preview length while previewing
     *
     * @param mp player
     * @param percent percent
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (sqmPlayer.lastBufferingListener != null) {
            // Example: duration 100000 ms, preview end 30000 ms, percent 50 gives 5000000 >
            // 3000000, so 30000 * 100 / 100000 = 30 is reported instead of 50.
            if (sqmPlayer.isPreview()
                && sqmPlayer.getDuration() * percent > sqmPlayer.getPreviewEndPosition() * 100) {
                sqmPlayer.lastBufferingListener.onBufferingUpdate(mp,
                    sqmPlayer.getPreviewEndPosition() * 100 / sqmPlayer.getDuration());
            } else {
                sqmPlayer.lastBufferingListener.onBufferingUpdate(mp, percent);
            }
        }

        if (sqmPlayer.isPreview()) {
            sqmPlayer.checkSeekProgress();
        }
    }
}
