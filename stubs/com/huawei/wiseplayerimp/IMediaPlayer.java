/*
 * Stand-in for the video SDK's player interface (com.huawei.wiseplayerimp.IMediaPlayer): the
 * calls and callbacks that the wisevideo players implement and hand to their listeners.
 */

package com.huawei.wiseplayerimp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

/**
 * A media player engine with MediaPlayer-like calls, properties by key and listener callbacks.
 */
public interface IMediaPlayer {
    void addSubtitleSource(String path);

    int getCurrentPosition();

    int getDuration();

    float[] getHdrDynamicMetaDataLut(long pts) throws IllegalStateException;

    PersistableBundle getMetrics();

    float getPlaySpeed() throws IllegalStateException;

    Object getProperties(int key);

    int getVideoHeight();

    int getVideoWidth();

    boolean isLooping();

    boolean isPlaying() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void prepare() throws IllegalStateException, IOException;

    void prepareAsync() throws IllegalStateException, IOException;

    void release();

    void reset();

    void seekTo(int msec) throws IllegalStateException;

    void setDataSource(String path) throws IllegalStateException, IllegalArgumentException, IOException,
        SecurityException;

    void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies)
        throws IllegalStateException, IllegalArgumentException, IOException, SecurityException;

    void setDataSource(String[] urlArray) throws IllegalStateException, IllegalArgumentException, IOException,
        SecurityException;

    void setDataSource(String path, String paramKey, int paramValue) throws IllegalStateException,
        IllegalArgumentException, SecurityException;

    void setDisplay(SurfaceHolder holder) throws IllegalStateException;

    void setLooping(boolean looping);

    void setNextMediaPlayer(IMediaPlayer next) throws IllegalArgumentException;

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnGLComponentLoadedListener(OnGLComponentLoadedListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnSubtitleUpdateListener(OnSubtitleUpdateListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setPlaySpeed(float speed) throws IllegalStateException, IllegalArgumentException;

    void setPlayView(View view) throws IllegalStateException;

    int setProperties(int key, Object... values);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setScreenShotListener(ScreenShotListener listener);

    void setSqm(ISqm sqm);

    void setSurface(Surface surface) throws IllegalStateException;

    void setVideoScalingMode(int mode);

    void setVolume(float left, float right);

    void setWakeMode(Context context, int mode);

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnGLComponentLoadedListener {
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra, Object obj);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnSubtitleUpdateListener {
        void onSubtitleUpdate(IMediaPlayer mp, Parcelable[] text);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    interface ScreenShotListener {
        void onScreenShotFinished(int result, Bitmap bitmap);
    }
}
