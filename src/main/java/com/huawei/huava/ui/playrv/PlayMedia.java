package com.huawei.huava.ui.playrv;

public interface PlayMedia {
    /**
     * Playback length cap in milliseconds. 5000 ms is 5 seconds.
     */
    int MAX_MS_PLAY_DURATION = 5000;

    boolean isPlayMedia();

    boolean canBePlay();

    int getStartMsec();

    int getPlayMsec();

    void setPlayParameter(int startMsec, int playMsec);

    /**
     * Clear the play parameters, such as startMsec and playMsec.
     */
    void clearPlayParameter();
}
