/*
 * Receives the engine chosen by MediaPlayerFactory and installs it in SqmPlayer. It records the
 * engine type under mPropertyLock, the lock setProperties also takes to decide whether to queue a
 * property. Once a non-null engine is installed, the queued properties are replayed, and the type
 * is then reported to the sqm callback.
 */
package com.huawei.wisevideo;

import com.huawei.wiseplayerimp.IMediaPlayer;
import com.huawei.wiseplayerimp.ISqm;
import com.huawei.wisevideo.util.log.Logger;

class EngineCallback implements MediaPlayerFactory.PlayerCallback {
    final SqmPlayer sqmPlayer;

    EngineCallback(SqmPlayer sqmPlayer) {
        this.sqmPlayer = sqmPlayer;
    }

    /**
     * engine type callback
     *
     * @param type type
     * @param mediaPlayer player
     */
    @Override
    public void onPlayerCreated(int type, IMediaPlayer mediaPlayer) {
        Logger.i("SQMPlayer", "engineType:" + type + " iMediaPlayer:" + mediaPlayer + " iSqm:"
            + sqmPlayer.sqm);
        // Setting engineType away from -1 stops setProperties from queueing further keys.
        synchronized (sqmPlayer.mPropertyLock) {
            sqmPlayer.engineType = type;
        }
        sqmPlayer.player = mediaPlayer;
        if (mediaPlayer != null) {
            // Runs only after player is assigned, so the replayed properties reach the new engine.
            sqmPlayer.applyPendingProperties();
        } else {
            Logger.w("SQMPlayer", "iMediaPlayer is null");
        }

        ISqm sqm = sqmPlayer.sqm;
        if (sqm != null) {
            sqm.sqmCountCallback(9, type);
        }
    }
}
