/*
 * Declares playback controls an implementation supplies: seeking by milliseconds with an optional
 * offset, start, pause and stop, position and duration queries, frame bitmaps, and notification
 * hooks.
 */
package com.huawei.himovie.fastpreviewframe.api.intfc;

import android.graphics.Bitmap;

public interface IVideoPreview {
    void seekTo(long positionMs, int offsetMs);
    
    void stopSeek();
    
    void seekTo(long positionMs);
    
    void notifySettleScroll();
    
    void pause();
    
    void start();
    
    long getCurrentPosition();
    
    long getDuration();
    
    Bitmap getFrameAtTime(long positionMs, int displayHeight);
    
    void stop();
    
    void notifySlowDown();
    
    boolean notifySeekRenderTimeOut();
}
