/*
 * Declares video playback controls: a whole-file or offset-and-length source, looping, mute,
 * start, pause, stop, release, preview and a playing check.
 */
package com.huawei.gallery.livephoto;

public interface VideoControl {
    void pause();

    void release();

    void setLooping(boolean looping);

    void setMute(boolean mute);

    void setSource(String path);

    void setSource(String path, long offset, long length);

    void start();

    void stop();

    void preview(int position, int ltime);

    boolean isPlaying();
}
