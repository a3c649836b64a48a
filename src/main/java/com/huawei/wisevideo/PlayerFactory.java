/*
 * Creates the public player: NfmPlayer when the FFMPEG SDK type's value is "ffmpeg", otherwise
 * SqmPlayer, both with the given engine type.
 */
package com.huawei.wisevideo;

import com.huawei.wiseplayerimp.IMediaPlayer;
import com.huawei.wisevideo.util.common.Constants;

final class PlayerFactory {
    static IMediaPlayer createPlayer(int type) {
        if (Constants.SdkType.FFMPEG.getVal().equals("ffmpeg")) {
            return new NfmPlayer(type);
        }
        return new SqmPlayer(type);
    }
}
