/*
 * Wraps one engine player that PlayerFactory makes for the given engine type, and passes nearly
 * every IMediaPlayer call straight through to it. The wrapper adds calls for mute, preview
 * interval, preview frame end and seek with mode, each sent as an engine property. It also keeps a
 * muted flag: setMute records it, and each setDataSource overload sends it again once the inner
 * call returns. The static init needs no instance; it sets the log level and starts one of two
 * engine back ends, chosen by the SDK type constant.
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
import com.huawei.wiseplayerimp.OnStartupListener;
import com.huawei.wisevideo.entity.InitParam;
import com.huawei.wisevideo.util.common.Constants;
import com.huawei.wisevideo.util.log.Logger;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

/**
 * The player apps create: it takes the player PlayerFactory builds for the SDK flavour and
 * forwards every call to it. Engine type 0 plays through Android's MediaPlayer, 2 and 3 through
 * the native engine. Seek with mode, mute, preview interval and preview frame end are properties 5017 to 5020.
 */
public class WisePlayer implements IMediaPlayer {
    private static final String TAG = "WisePlayer";

    /**
     * Sent with two values: the position in ms, then the mode.
     */
    private static final int PROPERTY_SEEK_WITH_MODE = 5017;

    private static final int PROPERTY_MUTE = 5018;

    /**
     * Sent with one int, the interval in ms as the caller gives it.
     */
    private static final int PROPERTY_PREVIEW_TIME_INTERVAL = 5019;

    private static final int PROPERTY_PREVIEW_FRAME_FINISH = 5020;

    private final IMediaPlayer player;

    /**
     * Applied again after each data source, since the engine is only created then.
     */
    private boolean muted = false;

    public WisePlayer(int engineType) {
        // The engine type goes to PlayerFactory unchanged, and this inner player is never replaced
        // afterwards.
        player = PlayerFactory.createPlayer(engineType);
    }

    /**
     * Initialises the SDK once per process: log level and the engine libraries.
     */
    public static void init(Context context, int logLevel, String logPath, boolean isDynamicLoad,
        OnStartupListener listener) {
        Logger.setLevel(logLevel);
        Logger.i(TAG, "init, log path " + logPath);
        InitParam initParam = new InitParam(logLevel, isDynamicLoad);
        // Compares the SDK type constant's value with "ffmpeg": a match starts NfmPlayer, any
        // other value SqmPlayer, and both get null as the third argument.
        if (Constants.SdkType.FFMPEG.getVal().equals("ffmpeg")) {
            NfmPlayer.init(context, initParam, null, listener);
        } else {
            SqmPlayer.init(context, initParam, null, listener);
        }
    }

    public void setMute(boolean mute) {
        // Stored as well as sent, so the next data source set through this wrapper gets the mute
        // again.
        muted = mute;
        player.setProperties(PROPERTY_MUTE, mute);
    }

    public void setPreviewTimeInterval(int intervalMs) {
        player.setProperties(PROPERTY_PREVIEW_TIME_INTERVAL, intervalMs);
    }

    public void setPreviewFrameFinish(boolean finish) {
        player.setProperties(PROPERTY_PREVIEW_FRAME_FINISH, finish);
    }

    /**
     * Seeks with a mode: 0 to the key frame before the position, other modes as the engine
     * defines them.
     */
    public void seekTo(long msec, int mode) {
        // Both values go through one property call, position first and mode second; the int seekTo
        // override further down takes no mode.
        player.setProperties(PROPERTY_SEEK_WITH_MODE, msec, mode);
    }

    private void reapplyMute() {
        // Only a true flag is sent again, so setMute(false) has no later effect here; reset and
        // release leave the flag unchanged, so a reused wrapper stays muted on its next source.
        if (muted) {
            player.setProperties(PROPERTY_MUTE, true);
        }
    }

    @Override
    public void addSubtitleSource(String path) {
        player.addSubtitleSource(path);
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        // Duration and position are ints as IMediaPlayer declares them; the wrapper does no unit
        // conversion.
        return player.getDuration();
    }

    @Override
    public float[] getHdrDynamicMetaDataLut(long pts) throws IllegalStateException {
        return player.getHdrDynamicMetaDataLut(pts);
    }

    @Override
    public PersistableBundle getMetrics() {
        return player.getMetrics();
    }

    @Override
    public float getPlaySpeed() throws IllegalStateException {
        return player.getPlaySpeed();
    }

    @Override
    public Object getProperties(int key) {
        return player.getProperties(key);
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public boolean isLooping() {
        return player.isLooping();
    }

    @Override
    public boolean isPlaying() throws IllegalStateException {
        return player.isPlaying();
    }

    @Override
    public void pause() throws IllegalStateException {
        player.pause();
    }

    @Override
    public void prepare() throws IllegalStateException, IOException {
        player.prepare();
    }

    @Override
    public void prepareAsync() throws IllegalStateException, IOException {
        player.prepareAsync();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        player.seekTo(msec);
    }

    @Override
    public void setDataSource(String path) throws IllegalStateException, IllegalArgumentException, IOException,
        SecurityException {
        // Mute is re-applied only after the inner call returns; if that call throws, no mute
        // property is sent.
        player.setDataSource(path);
        reapplyMute();
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies)
        throws IllegalStateException, IllegalArgumentException, IOException, SecurityException {
        player.setDataSource(context, uri, headers, cookies);
        reapplyMute();
    }

    @Override
    public void setDataSource(String[] urlArray) throws IllegalStateException, IllegalArgumentException,
        IOException, SecurityException {
        player.setDataSource(urlArray);
        reapplyMute();
    }

    @Override
    public void setDataSource(String path, String paramKey, int paramValue) throws IllegalStateException,
        IllegalArgumentException, SecurityException {
        // This overload declares no IOException, but mute is re-applied the same way.
        player.setDataSource(path, paramKey, paramValue);
        reapplyMute();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) throws IllegalStateException {
        player.setDisplay(holder);
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public void setNextMediaPlayer(IMediaPlayer next) throws IllegalArgumentException {
        // A WisePlayer peer is unwrapped, so the engine is linked to the other wrapper's engine
        // player; any other IMediaPlayer is passed on as it is.
        player.setNextMediaPlayer(next instanceof WisePlayer ? ((WisePlayer) next).player : next);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        player.setOnErrorListener(listener);
    }

    @Override
    public void setOnGLComponentLoadedListener(OnGLComponentLoadedListener listener) {
        player.setOnGLComponentLoadedListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        player.setOnInfoListener(listener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnSubtitleUpdateListener(OnSubtitleUpdateListener listener) {
        player.setOnSubtitleUpdateListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setPlaySpeed(float speed) throws IllegalStateException, IllegalArgumentException {
        player.setPlaySpeed(speed);
    }

    @Override
    public void setPlayView(View view) throws IllegalStateException {
        player.setPlayView(view);
    }

    @Override
    public int setProperties(int key, Object... values) {
        // The values array is passed on as the varargs array itself, not wrapped in another array,
        // so the engine sees the caller's arguments.
        return player.setProperties(key, values);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setScreenShotListener(ScreenShotListener listener) {
        player.setScreenShotListener(listener);
    }

    @Override
    public void setSqm(ISqm sqm) {
        player.setSqm(sqm);
    }

    /**
     * Surface, display holder and play view all go to the engine; the wrapper keeps none of them.
     */
    @Override
    public void setSurface(Surface surface) throws IllegalStateException {
        player.setSurface(surface);
    }

    @Override
    public void setVideoScalingMode(int mode) {
        player.setVideoScalingMode(mode);
    }

    @Override
    public void setVolume(float left, float right) {
        // Volume is separate from the muted flag: setVolume(0, 0) does not set it, and volume is
        // not re-applied on a new data source.
        player.setVolume(left, right);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    @Override
    public void start() throws IllegalStateException {
        // start, pause and stop pass any IllegalStateException from the engine through unchanged.
        player.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        player.stop();
    }
}
