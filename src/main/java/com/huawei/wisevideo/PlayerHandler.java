/*
 * Runs SqmPlayer's logo view operations on the main looper, since they touch views. Codes map as 4
 * create, 3 close, 2 show, 5 layout, 6 remove; any other code is ignored.
 */
package com.huawei.wisevideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.wisevideo.util.log.Logger;

class PlayerHandler extends Handler {
    final SqmPlayer sqmPlayer;

    PlayerHandler(SqmPlayer sqmPlayer, Looper looper) {
        super(looper);
        this.sqmPlayer = sqmPlayer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Logger.d("SQMPlayer", "mHandler handleMessage what:" + msg.what);
        switch (msg.what) {
            case 4:
                sqmPlayer.createLogo();
                break;
            case 3:
                sqmPlayer.closeLogo();
                break;
            case 2:
                sqmPlayer.showLogo();
                break;
            case 5:
                sqmPlayer.layoutLogo();
                break;
            case 6:
                sqmPlayer.removeLogo();
                break;
            default:
                break;
        }
    }
}
