/*
 * Receives the engine MediaPlayerFactory creates for an NfmPlayer and makes it the owner's current
 * engine and engine type.
 */
package com.huawei.wisevideo;

import com.huawei.wiseplayerimp.IMediaPlayer;
import com.huawei.wisevideo.util.log.Logger;

class PlayerEngineListener implements MediaPlayerFactory.PlayerCallback {
    final NfmPlayer owner;

    PlayerEngineListener(NfmPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onPlayerCreated(int engine, IMediaPlayer iMediaPlayer) {
        Logger.i("NFMPlayer", "setEngineType : " + engine);
        synchronized (owner.engineLock) {
            owner.engineType = engine;
        }
        // The engine reference is replaced outside the lock; only engineType is guarded by
        // engineLock.
        owner.player = iMediaPlayer;

        if (owner.sqm != null) {
            owner.sqm.sqmCountCallback(9, engine);
        }
    }
}
