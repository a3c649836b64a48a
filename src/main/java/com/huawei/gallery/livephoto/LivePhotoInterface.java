/*
 * A player contract driven by click, long-press, release and page enter or leave events, with
 * three play-state constants.
 */
package com.huawei.gallery.livephoto;

public interface LivePhotoInterface {
    int LONG_CLICK = 2; // 长按播放状态
    int SLIDE = 1; // 滑动预览状态
    int DIRECT_PLAY = 3; // 直接播放状态

    boolean isPlaying();

    void onClick();

    void onClickUp();

    void onEnter(boolean isFirstIn);

    void onLeave();

    void onLongClick();

    void start();

    void stop();
}
