/*
 * Timer task that SqmPlayer schedules every 30 seconds; it commits periodic playback statistics
 * while the player's isFirstStartTimer flag is true.
 */
package com.huawei.wisevideo;

import com.huawei.wisevideo.util.log.Logger;

import java.util.TimerTask;

/**
 * 数据采集周期Task
 */
class CollectTimerTask extends TimerTask {
    final SqmPlayer sqmPlayer;

    CollectTimerTask(SqmPlayer player) {
        sqmPlayer = player;
    }

    @Override
    public void run() {
        // The flag is shared with SqmPlayer, which sets it true by default.
        if (sqmPlayer.isFirstStartTimer) {
            sqmPlayer.playbackStats.commitPeriodic();
        } else {
            Logger.d("SQMPlayer", "isFirstStartTimer");
            sqmPlayer.isFirstStartTimer = false;
        }
    }
}
