/*
 * Adapts one engine, chosen in the constructor by MediaPlayerFactory.selectEngine, to the
 * IMediaPlayer interface. Nearly every call forwards straight to player, while the listener
 * setters, setDisplay and setSurface also record their argument. Calls the engine may lack, such
 * as subtitles, screenshots, properties and the three-argument setDataSource, catch at least
 * AbstractMethodError, log it and carry on, or return null or -1. getCurrentPosition and
 * getDuration keep their last good value for when the engine throws IllegalStateException.
 */
package com.huawei.wisevideo;

import android.content.Context;
import android.net.Uri;
import android.os.PersistableBundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.huawei.wiseplayerimp.IMediaPlayer;
import com.huawei.wiseplayerimp.ISqm;
import com.huawei.wisevideo.util.log.Logger;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

/**
 * Wraps the engine returned by MediaPlayerFactory.selectEngine. Listeners and display targets are
 * kept in fields so that attachListeners and applyDisplay can push them again onto whatever player
 * currently holds.
 */
public class BasePlayer implements IMediaPlayer {
    private static final String TAG = "BasePlayer";

    private static final String VERSION = String.valueOf(10236300);

    public IMediaPlayer.OnBufferingUpdateListener bufferingListener;

    public IMediaPlayer.OnCompletionListener completionListener;

    public IMediaPlayer.OnErrorListener errorListener;

    public IMediaPlayer.OnInfoListener infoListener;

    /**
     * Holds the most recent listener passed to setOnBufferingUpdateListener; the engine is handed
     * bufferingListener instead, as that method shows.
     */
    public IMediaPlayer.OnBufferingUpdateListener lastBufferingListener;

    /**
     * Forwarded by applyDisplay only when non-null; setNextMediaPlayer passes its argument to the
     * engine without storing it here.
     */
    public IMediaPlayer nextPlayer;

    public IMediaPlayer.OnPreparedListener preparedListener;

    /**
     * Dereferenced without a null check by every delegating method.
     */
    public IMediaPlayer player;

    public IMediaPlayer.OnSeekCompleteListener seekCompleteListener;

    public ISqm sqm;

    public IMediaPlayer.OnSubtitleUpdateListener subtitleListener;

    public SurfaceHolder surfaceHolder;

    public Surface surface;

    public IMediaPlayer.ScreenShotListener screenShotListener;

    public IMediaPlayer.OnVideoSizeChangedListener videoSizeListener;

    /**
     * Same caching scheme as currentPosition, used by getDuration.
     */
    private int duration = 0;

    /**
     * Last position read from the engine; it is returned unchanged when the engine throws
     * IllegalStateException, and it stays 0 until a read succeeds.
     */
    public int currentPosition = 0;

    public int reserved = 0;

    /**
     * All listener and display fields start null, so calling attachListeners before any setter
     * pushes null listeners, and calling applyDisplay then does nothing.
     */
    public BasePlayer(int enable) {
        Logger.i(TAG, "constructor contain ENGINE");
        this.player = MediaPlayerFactory.selectEngine(enable);
    }

    public static String getSdkVersion() {
        return VERSION;
    }

    private void subtitleUpdateListener(IMediaPlayer.OnSubtitleUpdateListener newListener) {
        Logger.i(TAG, "subtitleUpdateListener");
        // A null listener is skipped rather than forwarded, so this path never passes null to the
        // engine's subtitle setter.
        if (newListener != null) {
            try {
                this.player.setOnSubtitleUpdateListener(newListener);
            } catch (AbstractMethodError e) {
                Logger.e(TAG, "setOnSubtitleUpdateListener:" + e.getMessage());
            } catch (Error e2) {
                Logger.e(TAG, "setOnSubtitleUpdateListener Error error:" + e2.getMessage());
            } catch (Exception e3) {
                Logger.e(TAG, "setOnSubtitleUpdateListener Exception e:" + e3.getMessage());
            }
        }
    }

    @Override
    public void addSubtitleSource(String path) {
        // Same guarded pattern as subtitleUpdateListener: a missing or failing engine method is
        // logged and the subtitle path is dropped.
        try {
            this.player.addSubtitleSource(path);
        } catch (AbstractMethodError e) {
            Logger.e(TAG, "addSubtitleSource:" + e.getMessage());
        } catch (Error e2) {
            Logger.e(TAG, "addSubtitleSource Error error:" + e2.getMessage());
        } catch (Exception e3) {
            Logger.e(TAG, "addSubtitleSource Exception e:" + e3.getMessage());
        }
    }

    /**
     * Replays the stored display targets onto the engine, skipping any that are null; the holder
     * goes before the surface, so when both are set the surface is applied last.
     */
    public void applyDisplay() {
        SurfaceHolder surfaceHolder2 = this.surfaceHolder;
        if (surfaceHolder2 != null) {
            this.player.setDisplay(surfaceHolder2);
        }
        Surface surface2 = this.surface;
        if (surface2 != null) {
            this.player.setSurface(surface2);
        }
        IMediaPlayer iMediaPlayer = this.nextPlayer;
        if (iMediaPlayer != null) {
            this.player.setNextMediaPlayer(iMediaPlayer);
        }
    }

    /**
     * Pushes every stored listener to the engine, null ones included; only the subtitle listener
     * is skipped when null, through subtitleUpdateListener. The engine gets the ISqm passed here,
     * not the sqm field.
     */
    public void attachListeners(ISqm sqm2) {
        this.player.setSqm(sqm2);
        this.player.setOnErrorListener(this.errorListener);
        this.player.setOnPreparedListener(this.preparedListener);
        this.player.setOnBufferingUpdateListener(this.bufferingListener);
        this.player.setOnVideoSizeChangedListener(this.videoSizeListener);
        this.player.setOnInfoListener(this.infoListener);
        this.player.setOnSeekCompleteListener(this.seekCompleteListener);
        this.player.setOnCompletionListener(this.completionListener);
        subtitleUpdateListener(this.subtitleListener);
        applyScreenShotListener(this.screenShotListener);
    }

    @Override
    public int getCurrentPosition() {
        try {
            // Example: a read of 5000 stores 5000; if the next read throws IllegalStateException,
            // 5000 is returned again.
            this.currentPosition = this.player.getCurrentPosition();
        } catch (IllegalStateException e) {
            Logger.e(TAG, "getCurrentPosition:" + e.getMessage());
        }
        return this.currentPosition;
    }

    @Override
    public int getDuration() {
        try {
            this.duration = this.player.getDuration();
        } catch (IllegalStateException e) {
            Logger.e(TAG, "getDuration:" + e.getMessage());
        }
        return this.duration;
    }

    @Override
    public float[] getHdrDynamicMetaDataLut(long pts) throws IllegalStateException {
        // No guard here: engine exceptions, AbstractMethodError included, reach the caller, unlike
        // in getProperties.
        return this.player.getHdrDynamicMetaDataLut(pts);
    }

    @Override
    public PersistableBundle getMetrics() {
        return this.player.getMetrics();
    }

    @Override
    public float getPlaySpeed() throws IllegalStateException {
        return this.player.getPlaySpeed();
    }

    @Override
    public Object getProperties(int key) {
        // An engine without this method yields null, so callers cannot tell an unsupported key
        // from a null value.
        try {
            return this.player.getProperties(key);
        } catch (AbstractMethodError e) {
            Logger.e(TAG, " unsupport key: " + key);
            return null;
        }
    }

    @Override
    public int getVideoHeight() {
        return this.player.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return this.player.getVideoWidth();
    }

    @Override
    public boolean isLooping() {
        return this.player.isLooping();
    }

    @Override
    public boolean isPlaying() throws IllegalStateException {
        return this.player.isPlaying();
    }

    @Override
    public void pause() throws IllegalStateException {
        Logger.i(TAG, "pause");
        this.player.pause();
    }

    @Override
    public void prepare() throws IllegalStateException, IOException {
        Logger.i(TAG, "prepare");
        // Engine exceptions such as IllegalStateException or IOException propagate to the caller
        // unchanged.
        this.player.prepare();
    }

    @Override
    public void prepareAsync() throws IllegalStateException, IOException {
        Logger.i(TAG, "prepareAsync");
        this.player.prepareAsync();
    }

    @Override
    public void release() {
        // Releases the engine only; stored listeners, display targets and cached positions stay in
        // their fields.
        this.player.release();
    }

    @Override
    public void reset() {
        Logger.i(TAG, "reset");
        this.player.reset();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        Logger.i(TAG, "seekTo");
        this.player.seekTo(msec);
    }

    @Override
    public void setDataSource(String path) throws IllegalStateException, IllegalArgumentException, IOException, SecurityException {
        Logger.i(TAG, "setDataSource path");
        this.player.setDataSource(path);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) throws IllegalStateException {
        Logger.i(TAG, "setDisplay");
        // Recorded before forwarding so that applyDisplay can replay it; clearSurface drops it
        // again.
        this.surfaceHolder = sh;
        this.player.setDisplay(sh);
    }

    @Override
    public void setLooping(boolean looping) {
        this.player.setLooping(looping);
    }

    @Override
    public void setNextMediaPlayer(IMediaPlayer next) throws IllegalArgumentException {
        // Not stored in nextPlayer, so applyDisplay does not repeat it.
        this.player.setNextMediaPlayer(next);
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener newBufferingListener) {
        Logger.i(TAG, "setOnBufferingUpdateListener");
        // Only the first non-null listener is kept as bufferingListener, and that one is what the
        // engine is given; later listeners only update lastBufferingListener. Example: calling
        // with A and then B stores A and B, yet the engine receives A both times. A null first
        // call leaves the field null, so the next listener fills it.
        if (this.bufferingListener == null) {
            this.bufferingListener = newBufferingListener;
        }
        this.lastBufferingListener = newBufferingListener;
        this.player.setOnBufferingUpdateListener(this.bufferingListener);
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener newComletionListener) {
        Logger.i(TAG, "setOnCompletionListener");
        this.completionListener = newComletionListener;
        // Unlike the buffering listener, each call replaces the stored completion listener.
        this.player.setOnCompletionListener(newComletionListener);
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener newErrorListener) {
        Logger.i(TAG, "setOnErrorListener");
        this.errorListener = newErrorListener;
        this.player.setOnErrorListener(newErrorListener);
    }

    @Override
    public void setOnGLComponentLoadedListener(IMediaPlayer.OnGLComponentLoadedListener listener) {
        Logger.i(TAG, "setOnGLComponentLoadedListener");
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        Logger.i(TAG, "setOnInfoListener");
        this.infoListener = listener;
        this.player.setOnInfoListener(listener);
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener newPreparedListener) {
        Logger.i(TAG, "setOnPreparedListener");
        this.preparedListener = newPreparedListener;
        this.player.setOnPreparedListener(newPreparedListener);
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        Logger.i(TAG, "setOnSeekCompleteListener");
        this.seekCompleteListener = listener;
        this.player.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnSubtitleUpdateListener(IMediaPlayer.OnSubtitleUpdateListener onSubtitleUpdateListener) {
        Logger.i(TAG, "setOnSubtitleUpdateListener");
        // Stored even when null, but subtitleUpdateListener then skips the engine, so the engine
        // keeps whatever subtitle listener it had.
        this.subtitleListener = onSubtitleUpdateListener;
        subtitleUpdateListener(onSubtitleUpdateListener);
    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener newVideoSizeListener) {
        Logger.i(TAG, "setOnVideoSizeChangedListener");
        this.videoSizeListener = newVideoSizeListener;
        this.player.setOnVideoSizeChangedListener(newVideoSizeListener);
    }

    @Override
    public void setPlaySpeed(float speed) throws IllegalStateException, IllegalArgumentException {
        this.player.setPlaySpeed(speed);
    }

    @Override
    public void setPlayView(View playView) throws IllegalStateException {
        Logger.i(TAG, "setPlayView");
        this.player.setPlayView(playView);
    }

    @Override
    public int setProperties(int key, Object... values) {
        Logger.i(TAG, "setProperties:" + key);
        try {
            // -1 signals that the engine lacks setProperties; any other value comes from the
            // engine itself.
            return this.player.setProperties(key, values);
        } catch (AbstractMethodError e) {
            Logger.e(TAG, "unsupport key:" + key);
            return -1;
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        this.player.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * Storing the listener first means attachListeners hands it to a later engine as well.
     */
    @Override
    public void setScreenShotListener(IMediaPlayer.ScreenShotListener newScreenShotListener) {
        Logger.i(TAG, "setScreenShotListener");
        this.screenShotListener = newScreenShotListener;
        applyScreenShotListener(newScreenShotListener);
    }

    /**
     * Only stores the value. The engine receives an ISqm solely through attachListeners.
     */
    @Override
    public void setSqm(ISqm sqm2) {
        Logger.i(TAG, "setSqm");
        this.sqm = sqm2;
    }

    @Override
    public void setSurface(Surface surface2) throws IllegalStateException {
        Logger.i(TAG, "setSurface");
        // Recorded so that applyDisplay can pass it to the engine again.
        this.surface = surface2;
        this.player.setSurface(surface2);
    }

    @Override
    public void setVideoScalingMode(int mode) {
        this.player.setVideoScalingMode(mode);
    }

    @Override
    public void setVolume(float left, float right) {
        this.player.setVolume(left, right);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        this.player.setWakeMode(context, mode);
    }

    @Override
    public void start() throws IllegalStateException {
        Logger.i(TAG, "start");
        this.player.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        Logger.i(TAG, "stop");
        this.player.stop();
    }

    /**
     * Headers and cookies pass straight to the engine. Nothing is stored, so applyDisplay and
     * attachListeners do not replay the source.
     */
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies) throws IllegalStateException, IllegalArgumentException, IOException, SecurityException {
        Logger.i(TAG, "setDataSource uri");
        this.player.setDataSource(context, uri, headers, cookies);
    }

    @Override
    public void setDataSource(String[] urlArray) throws IllegalStateException, IllegalArgumentException, IOException, SecurityException {
        Logger.i(TAG, "setDataSource urlArray");
        // Only the first element is used, so the rest are ignored; an empty array throws
        // ArrayIndexOutOfBoundsException.
        this.player.setDataSource(urlArray[0]);
    }

    @Override
    public void setDataSource(String path, String paramKey, int paramValue) throws IllegalStateException, IllegalArgumentException, SecurityException {
        Logger.i(TAG, "setDataSource playParam");
        try {
            // Failures are logged and swallowed, so unlike the other setDataSource overloads this
            // one reports no exception to the caller.
            this.player.setDataSource(path, paramKey, paramValue);
        } catch (AbstractMethodError e) {
            Logger.e(TAG, "setDataSource AbstractMethodError:" + e.getMessage());
        } catch (Error e2) {
            Logger.e(TAG, "setDataSource Error error:" + e2.getMessage());
        } catch (Exception e3) {
            Logger.e(TAG, "setDataSource Exception e:" + e3.getMessage());
        }
    }

    /**
     * Forgets the stored display targets without touching the engine, so a later applyDisplay
     * skips both.
     */
    public void clearSurface() {
        this.surfaceHolder = null;
        this.surface = null;
    }

    /**
     * Unlike subtitleUpdateListener, this also passes a null listener through to the engine.
     */
    private void applyScreenShotListener(IMediaPlayer.ScreenShotListener listener) {
        Logger.i(TAG, "screenShotListener");
        try {
            this.player.setScreenShotListener(listener);
        } catch (AbstractMethodError e) {
            Logger.e(TAG, "screenShotListener:" + e.getMessage());
        } catch (Error e2) {
            Logger.e(TAG, "screenShotListener Error error:" + e2.getMessage());
        } catch (Exception e3) {
            Logger.e(TAG, "screenShotListener Exception e:" + e3.getMessage());
        }
    }
}
