/*
 * Provides a placeholder player that accepts every IMediaPlayer call and does nothing with it. One
 * shared instance is handed out through getInstance, and MediaPlayerFactory.selectEngine returns
 * it after recording the chosen engine type. Most methods only write a log line naming the
 * unsupported call, and the getters return fixed neutral values instead of real playback state, so
 * callers get predictable results without any media being loaded. Apart from the singleton there
 * are no fields, so calls in any order leave nothing changed.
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

final class DummyMediaPlayer implements IMediaPlayer {
    /**
     * The single instance is created eagerly when the class loads; since the object carries no
     * state, every caller shares the same inert player.
     */
    private static final IMediaPlayer instance = new DummyMediaPlayer();

    /**
     * Private so that getInstance is the only way to obtain the player.
     */
    private DummyMediaPlayer() {
    }

    static IMediaPlayer getInstance() {
        return instance;
    }

    public void addSubtitleSource(String path) {
        Logger.w("DummyMediaPlayer", "unSupport addSubtitleSource");
    }

    /**
     * Reports position 0 because nothing is ever loaded; together with getDuration returning 0, a
     * caller sees an empty timeline.
     */
    public int getCurrentPosition() {
        Logger.w("DummyMediaPlayer", "unSupport getCurrentPosition");
        return 0;
    }

    public int getDuration() {
        Logger.w("DummyMediaPlayer", "unSupport getDuration");
        return 0;
    }

    /**
     * Returns an empty array rather than null and logs nothing, so callers can read its length
     * without a null check.
     */
    public float[] getHdrDynamicMetaDataLut(long pointerToDynamicMetaData) throws IllegalStateException {
        return new float[0];
    }

    /**
     * Unlike the numeric getters this returns null, so callers must handle a missing bundle.
     */
    public PersistableBundle getMetrics() {
        Logger.w("DummyMediaPlayer", "unSupport getMetrics");
        return null;
    }

    /**
     * Returns 1.0f, normal speed, so speed arithmetic done by callers stays neutral; the log text
     * names getPlaybackParams rather than this method.
     */
    public float getPlaySpeed() throws IllegalStateException {
        Logger.w("DummyMediaPlayer", "unSupport getPlaybackParams");
        return 1.0f;
    }

    /**
     * Logs at info level rather than warning, and yields null for every key.
     */
    public Object getProperties(int key) {
        Logger.i("DummyMediaPlayer", "unSupport getProperties " + key);
        return null;
    }

    public int getVideoHeight() {
        Logger.w("DummyMediaPlayer", "unSupport getVideoHeight");
        return 0;
    }

    public int getVideoWidth() {
        Logger.w("DummyMediaPlayer", "unSupport getVideoWidth");
        return 0;
    }

    public boolean isLooping() {
        Logger.w("DummyMediaPlayer", "unSupport isLooping");
        return false;
    }

    /**
     * Returns false without logging, so frequent polling of the playback state does not flood the
     * log.
     */
    public boolean isPlaying() throws IllegalStateException {
        return false;
    }

    public void pause() throws IllegalStateException {
        Logger.w("DummyMediaPlayer", "unSupport pause");
    }

    public void prepare() throws IllegalStateException, IOException {
        Logger.w("DummyMediaPlayer", "unSupport prepare");
    }

    public void prepareAsync() throws IllegalStateException {
        Logger.w("DummyMediaPlayer", "unSupport prepareAsync");
    }

    /**
     * Nothing is held, so release and reset have nothing to free and the same instance keeps
     * answering afterwards.
     */
    public void release() {
        Logger.w("DummyMediaPlayer", "unSupport release");
    }

    public void reset() {
        Logger.w("DummyMediaPlayer", "unSupport reset");
    }

    public void seekTo(int msec) throws IllegalStateException {
        Logger.w("DummyMediaPlayer", "unSupport seekTo");
    }

    /**
     * Every setDataSource overload ignores its arguments, so no path or Uri is ever opened and no
     * IOException is raised.
     */
    public void setDataSource(String path) throws IllegalStateException, IllegalArgumentException, IOException, SecurityException {
        Logger.w("DummyMediaPlayer", "unSupport setDataSource");
    }

    public void setDisplay(SurfaceHolder sh) throws IllegalStateException {
        Logger.w("DummyMediaPlayer", "unSupport setDisplay");
    }

    public void setLooping(boolean looping) {
        Logger.w("DummyMediaPlayer", "unSupport setLooping");
    }

    /**
     * The given player is not stored, so chaining to a next player has no effect.
     */
    public void setNextMediaPlayer(IMediaPlayer imp) throws IllegalArgumentException {
        Logger.w("DummyMediaPlayer", "unSupport setNextMediaPlayer");
    }

    /**
     * Listener setters drop the listener, so no buffering, completion, error, info, prepared,
     * seek, subtitle or size callback is ever delivered.
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        Logger.w("DummyMediaPlayer", "unSupport setOnBufferingUpdateListener");
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        Logger.w("DummyMediaPlayer", "unSupport setOnCompletionListener");
    }

    public void setOnErrorListener(OnErrorListener listener) {
        Logger.w("DummyMediaPlayer", "unSupport setOnErrorListener");
    }

    public void setOnInfoListener(OnInfoListener listener) {
        Logger.w("DummyMediaPlayer", "unSupport setOnInfoListener");
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        Logger.w("DummyMediaPlayer", "unSupport setOnPreparedListener");
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        Logger.w("DummyMediaPlayer", "unSupport setOnSeekCompleteListener");
    }

    public void setOnSubtitleUpdateListener(OnSubtitleUpdateListener listener) {
        Logger.w("DummyMediaPlayer", "unSupport setOnSubtitleUpdateListener");
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        Logger.w("DummyMediaPlayer", "unSupport setOnVideoSizeChangedListener");
    }

    /**
     * The requested speed is discarded, so getPlaySpeed keeps returning 1.0f afterwards.
     */
    public void setPlaySpeed(float speed) throws IllegalStateException, IllegalArgumentException {
        Logger.w("DummyMediaPlayer", "unSupport setPlaybackParams");
    }

    public void setPlayView(View view) throws IllegalStateException {
        Logger.w("DummyMediaPlayer", "unSupport setPlayView");
    }

    /**
     * Returns 1 for every key and logs at info level; callers comparing against a result code
     * always see this fixed value.
     */
    public int setProperties(int key, Object... objects) {
        Logger.i("DummyMediaPlayer", "unSupport setProperties " + key);
        return 1;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        Logger.w("DummyMediaPlayer", "unSupport setScreenOnWhilePlaying");
    }

    public void setScreenShotListener(ScreenShotListener screenShotListener) {
        Logger.i("DummyMediaPlayer", "unSupport setScreenShotListener");
    }

    public void setSqm(ISqm sqm) {
        Logger.w("DummyMediaPlayer", "unSupport setSqm");
    }

    public void setSurface(Surface surface) throws IllegalStateException {
        Logger.w("DummyMediaPlayer", "unSupport setSurface");
    }

    public void setOnGLComponentLoadedListener(OnGLComponentLoadedListener listener) {
        Logger.i("DummyMediaPlayer", "unSupport setScreenShotListener");
    }

    public void setVideoScalingMode(int mode) {
        Logger.w("DummyMediaPlayer", "unSupport setVideoScalingMode");
    }

    public void setVolume(float leftVolume, float rightVolume) {
        Logger.w("DummyMediaPlayer", "unSupport setVolume");
    }

    public void setWakeMode(Context context, int mode) {
        Logger.w("DummyMediaPlayer", "unSupport setWakeMode");
    }

    /**
     * start, pause and stop only log, so isPlaying stays false whatever order they are called in.
     */
    public void start() throws IllegalStateException {
        Logger.w("DummyMediaPlayer", "unSupport start");
    }

    public void stop() throws IllegalStateException {
        Logger.w("DummyMediaPlayer", "unSupport stop");
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies) throws IllegalStateException, IllegalArgumentException, IOException, SecurityException {
        Logger.w("DummyMediaPlayer", "unSupport setDataSource");
    }

    public void setDataSource(String[] path) throws IllegalStateException, IllegalArgumentException, IOException, SecurityException {
        Logger.w("DummyMediaPlayer", "unSupport setDataSource");
    }

    public void setDataSource(String path, String fileName, int bufferSize) throws IllegalStateException, IllegalArgumentException, SecurityException {
        Logger.w("DummyMediaPlayer", "unSupport setDataSource");
    }
}
