/*
 * Adapts the platform MediaPlayer to the IMediaPlayer interface. Each call is forwarded to one
 * owned MediaPlayer. Its seven callbacks arrive at a single inner listener, which translates codes
 * through static lookup maps and passes them to the caller's listeners, giving the weakly held
 * outer player as the source. Alongside this it reports events to an optional ISqm sink: prepare
 * time, seek completion, buffering outside seeks, first rendered frame, completion and errors. A
 * saved surface plus a render mode decide whether video output is attached, and the last non-muted
 * volumes let mute be undone.
 */
package com.huawei.wisevideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.huawei.wiseplayerimp.IMediaPlayer;
import com.huawei.wiseplayerimp.ISqm;
import com.huawei.wisevideo.util.common.ApiLevelUtils;
import com.huawei.wisevideo.util.common.Constants;
import com.huawei.wisevideo.util.common.StringUtils2;
import com.huawei.wisevideo.util.common.SystemInfoUtil;
import com.huawei.wisevideo.util.log.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

/**
 * Each instance owns the one MediaPlayer created in its constructor; that field is never
 * reassigned, so the instance cannot be used again after release.
 */
class AndroidMediaPlayer implements IMediaPlayer {
    // MediaPlayer "what" error codes to player error codes
    private static final Map<Integer, Integer> errorCodeMap = new MediaErrorCodeMap();

    // MediaPlayer "extra" error codes to player extra codes
    private static final Map<Integer, Integer> extraErrorCodeMap = new ExtraErrorCodeMap();

    // MediaPlayer info codes to player info codes
    private static final Map<Integer, Integer> infoCodeMap = new InfoCodeMap();

    // player scaling modes to MediaPlayer scaling modes
    private static final Map<Integer, Integer> scalingModeMap = new ScalingModeMap();

    /**
     * Caller callbacks stay null until their setter runs, and PlayerEventListener skips forwarding
     * while the matching field is null.
     */
    private OnCompletionListener completionListener;

    private OnErrorListener errorListener;

    private OnPreparedListener preparedListener;

    private OnBufferingUpdateListener bufferingUpdateListener;

    private OnVideoSizeChangedListener videoSizeChangedListener;

    private OnInfoListener infoListener;

    private OnSeekCompleteListener seekCompleteListener;

    /**
     * Passed as the source argument to every caller callback; once it is cleared, forwarding
     * stops, though SQM reporting before that check still happens.
     */
    private WeakReference<IMediaPlayer> playerRef;

    private MediaPlayer mediaPlayer;

    /**
     * One object receives all seven MediaPlayer callback types; attachListeners registers it.
     */
    private PlayerEventListener eventListener = new PlayerEventListener();

    /**
     * Set by seekTo and preciseSeek and cleared in onSeekComplete; while true, onInfo does not
     * report buffering start or end to SQM.
     */
    private boolean seeking;

    /**
     * Optional sink for playback statistics; when null, every sqmCountCallback call is skipped.
     */
    private ISqm sqmListener;

    /**
     * Elapsed-realtime milliseconds when a prepare began, or 0 when no measurement is pending;
     * onPrepared recomputes the duration only when this is non-zero.
     */
    private long prepareStartTime;

    /**
     * Last measured prepare time; onPrepared reports this stored value again when no start time is
     * pending.
     */
    private long prepareDuration;

    /**
     * Only recorded by setLooping; read by isLooping and onCompletion.
     */
    private boolean looping;

    // last non-muted volumes, restored when mute is turned off
    private float leftVolume;

    private float rightVolume;

    /**
     * Render mode; 1 keeps video output detached, while any other value lets setDisplay,
     * setSurface and property 5006 attach the saved surface. getProperties(5006) returns it.
     */
    public int surfaceMode = 0;

    /**
     * Last non-null surface from setDisplay or setSurface, kept even while mode 1 has output
     * detached so it can be reattached later.
     */
    public Surface surface = null;

    /**
     * Volumes start at 1 so that unmuting before any setVolume call restores full volume;
     * listeners are attached right after the MediaPlayer is created.
     */
    AndroidMediaPlayer(final IMediaPlayer player) {
        seeking = false;
        prepareDuration = 0;
        looping = false;
        leftVolume = 1;
        rightVolume = 1;
        Logger.i("AndroidMediaPlayer", "AndroidMediaPlayer created");
        playerRef = new WeakReference<IMediaPlayer>(player);
        mediaPlayer = new MediaPlayer();

        attachListeners();
    }

    /**
     * Only logs; no subtitle source is added.
     */
    @Override
    public void addSubtitleSource(final String path) {
        Logger.i("AndroidMediaPlayer", "addSubtitleSource");
    }

    @Override
    public int getCurrentPosition() {
        Logger.d("AndroidMediaPlayer", "getCurrentPosition");
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        Logger.i("AndroidMediaPlayer", "getDuration");
        return mediaPlayer.getDuration();
    }

    /**
     * Returns an empty array for any timestamp.
     */
    @Override
    public float[] getHdrDynamicMetaDataLut(final long curTimeStamp)
            throws IllegalStateException {
        Logger.i("AndroidMediaPlayer", "unsupport getHdrDynamicMetadata");
        return new float[0];
    }

    /**
     * Returns null when ApiLevelUtils reports the advanced API as unavailable, so callers must
     * handle null.
     */
    @Override
    public PersistableBundle getMetrics() {
        Logger.i("AndroidMediaPlayer", "getMedtrics");
        if (ApiLevelUtils.isAdvancedApiSupported()) {
            return mediaPlayer.getMetrics();
        }

        Logger.w("AndroidMediaPlayer", " current android sdk unsupport getMedtrics ");
        return null;
    }

    /**
     * When PlaybackParams are unsupported, this returns 1 whatever speed was requested, because
     * setPlaySpeed also does nothing there.
     */
    @Override
    public float getPlaySpeed() throws IllegalStateException {
        Logger.i("AndroidMediaPlayer", "getPlaySpeed");
        if (ApiLevelUtils.isPlaybackParamsSupported()) {
            return mediaPlayer.getPlaybackParams().getSpeed();
        }

        Logger.w("AndroidMediaPlayer", " current android sdk unsupport getPlaybackParams ");
        return 1;
    }

    /**
     * Keys 6006 and 6007 give video width and height, 7001 a JSON track list, 7003 and 7004 the
     * selected video and audio track index, and 5006 the render mode. Any other key, or a failure
     * while reading tracks, yields null.
     */
    @Override
    public Object getProperties(final int key) {
        Logger.i("AndroidMediaPlayer", " getProperties " + key);
        Object object = null;
        switch (key) {
            case 6006:
                object = mediaPlayer.getVideoWidth();
                break;
            case 6007:
                object = mediaPlayer.getVideoHeight();
                break;
            case 7001:
                // JSON list of the audio and video tracks
                try {
                    final StringBuffer sb = new StringBuffer();
                    // isAddSplit puts a comma only before the second and later entries.
                    boolean isAddSplit = false;
                    sb.append("[");
                    // trackId is the position in getTrackInfo, which is the index selectTrack
                    // (property 7002) expects; skipped track types still use up an index. For
                    // example, tracks [video, subtitle, audio "eng"] give [{"index":"0",
                    // "type":1},{"index":"2", "type":2, "language":"eng"}].
                    for (int trackId = 0; trackId < mediaPlayer.getTrackInfo().length; trackId++) {
                        final MediaPlayer.TrackInfo ti = mediaPlayer.getTrackInfo()[trackId];
                        if (ti.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                            if (isAddSplit) {
                                sb.append(",");
                            }
                            sb.append("{\"index\":\"" + trackId + "\", \"type\":"
                                    + MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO + ", \"language\":\""
                                    + ti.getLanguage() + "\"}");
                            isAddSplit = true;
                        } else if (ti.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                            if (isAddSplit) {
                                sb.append(",");
                            }
                            sb.append("{\"index\":\"" + trackId + "\", \"type\":"
                                    + MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO + "}");
                            isAddSplit = true;
                        } else {
                            Logger.d("AndroidMediaPlayer", "No treatment");
                        }
                    }
                    sb.append("]");
                    object = sb.toString();

                    Logger.d("AndroidMediaPlayer", " mediaplayer streamId  : " + object);
                } catch (Throwable e) {
                    // Any Throwable raised while listing tracks reports fixed codes through
                    // notifyError and leaves the result null.
                    notifyError();
                }
                break;
            case 7003:
                object = getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO);
                break;
            case 7004:
                object = getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                break;
            case 5006:
                object = surfaceMode;
                break;
            default:
                break;
        }

        return object;
    }

    @Override
    public int getVideoHeight() {
        Logger.i("AndroidMediaPlayer", "getVideoHeight");
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        Logger.i("AndroidMediaPlayer", "getVideoWidth");
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public boolean isPlaying() throws IllegalStateException {
        Logger.i("AndroidMediaPlayer", "isPlaying ?");
        return mediaPlayer.isPlaying();
    }

    @Override
    public void pause() throws IllegalStateException {
        Logger.i("AndroidMediaPlayer", "pause");
        mediaPlayer.pause();
    }

    /**
     * Blocks until prepared and measures the elapsed time itself, reporting SQM event 1 with it.
     * The start time is then zeroed, so any later onPrepared reuses prepareDuration instead of
     * measuring again.
     */
    @Override
    public void prepare() throws IllegalStateException, IOException {
        prepareStartTime = SystemClock.elapsedRealtime();
        Logger.i("AndroidMediaPlayer", "prepare");
        mediaPlayer.prepare();
        prepareDuration = SystemClock.elapsedRealtime() - prepareStartTime;
        prepareStartTime = 0;

        if (sqmListener != null) {
            sqmListener.sqmCountCallback(1, prepareDuration);
        }
    }

    /**
     * Only records the start time; onPrepared computes the duration. For example, a start at 5000
     * ms and a callback at 5320 ms reports 320.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        Logger.i("AndroidMediaPlayer", "prepareAsync");
        prepareStartTime = SystemClock.elapsedRealtime();
        mediaPlayer.prepareAsync();
    }

    @Override
    public void release() {
        Logger.i("AndroidMediaPlayer", "release");
        mediaPlayer.release();
    }

    @Override
    public void reset() {
        Logger.i("AndroidMediaPlayer", "reset");
        mediaPlayer.reset();
    }

    /**
     * Marks a seek in progress so buffering caused by it is not counted until onSeekComplete
     * clears the flag.
     */
    @Override
    public void seekTo(final int time) throws IllegalStateException {
        Logger.i("AndroidMediaPlayer", "seekTo time :" + time);
        seeking = true;
        mediaPlayer.seekTo(time);
    }

    /**
     * DASH URLs are rejected before the MediaPlayer is touched, leaving its state unchanged.
     */
    @Override
    public void setDataSource(final String path) throws IllegalStateException, IllegalArgumentException,
            IOException, SecurityException {
        Logger.i("AndroidMediaPlayer", "setDataSource path");
        if (isDashSource(path)) {
            throw new IllegalArgumentException("not support dash");
        }
        mediaPlayer.setDataSource(path);
    }

    /**
     * Headers and cookies are passed only when the advanced API is available; otherwise they are
     * dropped and only the URI is set.
     */
    @Override
    public void setDataSource(final Context context, final Uri uri,
                              final Map<String, String> map,
                              final List<HttpCookie> list) throws IllegalStateException, IllegalArgumentException,
            IOException, SecurityException {
        Logger.i("AndroidMediaPlayer", "setDataSource uri");
        if (isDashSource(uri.toString())) {
            throw new IllegalArgumentException("not support dash");
        }

        if (ApiLevelUtils.isAdvancedApiSupported()) {
            mediaPlayer.setDataSource(context, uri, map, list);
            return;
        }

        Logger.w("AndroidMediaPlayer", " current android sdk unsupport setDataSource with headers and cookies");
        mediaPlayer.setDataSource(context, uri);
    }

    /**
     * Only the first URL is used, so the array must hold at least one element.
     */
    @Override
    public void setDataSource(final String[] urlArray) throws IllegalStateException, IllegalArgumentException,
            IOException, SecurityException {
        Logger.i("AndroidMediaPlayer", "setDataSource urlArray");
        if (isDashSource(urlArray[0])) {
            throw new IllegalArgumentException("not support dash");
        }
        mediaPlayer.setDataSource(urlArray[0]);
    }

    /**
     * Only logs; no data source is set.
     */
    @Override
    public void setDataSource(final String playParamsName, final String playParams, final int type) throws IllegalStateException, IllegalArgumentException,
            SecurityException {
        Logger.i("AndroidMediaPlayer", "unSupport setDataSource playParam");
    }

    /**
     * A null holder is ignored. Otherwise its surface is saved, and it is attached only when
     * render mode is not 1.
     */
    @Override
    public void setDisplay(final SurfaceHolder surfaceHolder) throws IllegalStateException {
        Logger.i("AndroidMediaPlayer", "setDisplay");
        if (surfaceHolder != null) {
            surface = surfaceHolder.getSurface();
            if (surfaceMode != 1) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
        }
    }

    /**
     * Only the flag is stored; onCompletion uses it to decide whether to notify completion.
     */
    @Override
    public void setLooping(final boolean isOn) {
        Logger.i("AndroidMediaPlayer", "setLooping looping:" + isOn);
        looping = isOn;
    }

    /**
     * Chaining needs the other wrapper's own MediaPlayer, so any other IMediaPlayer type is
     * rejected.
     */
    @Override
    public void setNextMediaPlayer(final IMediaPlayer player) throws IllegalArgumentException {
        if (!(player instanceof AndroidMediaPlayer)) {
            Logger.w("AndroidMediaPlayer", "wrong next media player type");
            throw new IllegalArgumentException("wrong next media player type");
        }
        final AndroidMediaPlayer mp = (AndroidMediaPlayer) player;
        mediaPlayer.setNextMediaPlayer(mp.mediaPlayer);
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Only logs; the listener is not stored, so it never receives callbacks.
     */
    @Override
    public void setOnGLComponentLoadedListener(final OnGLComponentLoadedListener listener) {
        Logger.i("AndroidMediaPlayer", "setOnSubtitleUpdateListener");
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(final IMediaPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    /**
     * Only logs; the listener is not stored.
     */
    @Override
    public void setOnSubtitleUpdateListener(final IMediaPlayer.OnSubtitleUpdateListener listener) {
        Logger.i("AndroidMediaPlayer", "setOnSubtitleUpdateListener");
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    /**
     * allowDefaults leaves the unset parameters at their defaults, so only speed changes. On older
     * platforms the request is logged and ignored.
     */
    @Override
    public void setPlaySpeed(final float speed) throws IllegalStateException, IllegalArgumentException {
        Logger.i("AndroidMediaPlayer", "setPlaySpeed");
        if (ApiLevelUtils.isPlaybackParamsSupported()) {
            PlaybackParams pp = new PlaybackParams();
            pp.allowDefaults();
            pp.setSpeed(speed);
            mediaPlayer.setPlaybackParams(pp);
            return;
        }

        Logger.w("AndroidMediaPlayer", " current android sdk unsupport setPlaybackParams ");
    }

    /**
     * Only logs; the view is not used.
     */
    @Override
    public void setPlayView(final View view) {
        Logger.i("AndroidMediaPlayer", "setPlayView");
    }

    /**
     * Returns 0 only after a track switch (7002) or a render-mode change (5006). Every other path,
     * including applied mute and precise-seek requests, bad arguments and unknown keys, returns 1.
     */
    @Override
    public int setProperties(final int key, final Object... value) {
        Logger.i("AndroidMediaPlayer", "setProperties " + key + " saveSurface:"  + surface);
        switch (key) {
            // Mute flag, applied only when value[0] is a Boolean.
            case 5018:
                if (value[0] instanceof Boolean) {
                    setMute((boolean) value[0]);
                }
                return 1;
            // Expects exactly a Long position in milliseconds and an Integer seek mode; anything
            // else is ignored.
            case 5017:
                if (value.length == 2 && value[0] instanceof Long && value[1] instanceof Integer) {
                    preciseSeek((long) value[0], (int) value[1]);
                }
                return 1;
            // Track index as used in the 7001 list.
            case 7002:
                if (value.length != 1 || !(value[0] instanceof  Integer)) {
                    return 1;
                }
                selectTrack((int) value[0]);
                break;
            case 5006:
                if (value.length != 1 || !(value[0] instanceof  Integer)) {
                    return 1;
                }

                // render mode 1 detaches the surface, any other mode reattaches the saved one
                synchronized (this) {
                    surfaceMode = (int) value[0];
                    if (surfaceMode == 1) {
                        mediaPlayer.setSurface(null);
                    } else if (surface != null) {
                        mediaPlayer.setSurface(surface);
                    }
                }
                break;
            default:
                return 1;
        }
        return 0;
    }

    @Override
    public void setScreenOnWhilePlaying(final boolean screenOn) {
        Logger.i("AndroidMediaPlayer", "setScreenOnWhilePlaying : " + screenOn);
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * Only logs; the listener is not stored.
     */
    @Override
    public void setScreenShotListener(final IMediaPlayer.ScreenShotListener listener) {
        Logger.i("AndroidMediaPlayer", "Don't deal with setScreenShotListener");
    }

    @Override
    public void setSqm(final ISqm sqm) {
        Logger.i("AndroidMediaPlayer", "setSqm");
        sqmListener = sqm;
    }

    /**
     * A null surface is ignored and does not clear the saved one; the new surface is attached only
     * when render mode is not 1.
     */
    @Override
    public void setSurface(final Surface surface) throws IllegalStateException {
        Logger.i("AndroidMediaPlayer", "setSurface");
        if (surface != null) {
            this.surface = surface;
            if (surfaceMode != 1) {
                mediaPlayer.setSurface(this.surface);
            }

        }
    }

    /**
     * Player modes 301 and 302 become MediaPlayer modes 1 and 2 (scale to fit, and scale to fit
     * with cropping); any other mode is ignored.
     */
    @Override
    public void setVideoScalingMode(final int mode) {
        Logger.i("AndroidMediaPlayer", "setVideoScalingMode : " + mode);
        if (scalingModeMap.containsKey(mode)) {
            int scalingMode = scalingModeMap.get(mode);
            Logger.i("AndroidMediaPlayer", "setVideoScalingMode scalingMode: " + scalingMode);
            mediaPlayer.setVideoScalingMode(scalingMode);
        } else {
            Logger.d("AndroidMediaPlayer", " no VideoScalingMode");
        }
    }

    /**
     * Both channels are clamped to 0..1 before use. For example, (1.5, -0.2) becomes (1.0, 0.0)
     * and is remembered because one channel is non-zero.
     */
    @Override
    public void setVolume(final float leftVolume, final float rightVolume) {
        Logger.i("AndroidMediaPlayer", "setVolume : leftVolume: " + leftVolume + ", rightVolume: " + rightVolume);
        float lv = clampVolume(leftVolume);
        float rv = clampVolume(rightVolume);
        // A pair that is 0 on both channels, as mute sends, is applied but not remembered, so
        // unmuting restores the earlier audible level.
        if (lv != 0 || rv != 0) {
            this.leftVolume = lv;
            this.rightVolume = rv;
        }
        mediaPlayer.setVolume(lv, rv);
    }

    @Override
    public void setWakeMode(final Context context, final int mode) {
        Logger.i("AndroidMediaPlayer", "setWakeMode : " + mode);
        mediaPlayer.setWakeMode(context, mode);
    }

    @Override
    public void start() throws IllegalStateException {
        Logger.i("AndroidMediaPlayer", "start");
        mediaPlayer.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        Logger.i("AndroidMediaPlayer", "stop");
        mediaPlayer.stop();
    }

    /**
     * Reports fixed codes 102 and 1008 to the caller's error listener, with no SQM event; used
     * when a track query fails.
     */
    private void notifyError() {
        final OnErrorListener elistener = errorListener;
        if (playerRef != null && playerRef.get() != null && elistener != null) {
            Logger.e("AndroidMediaPlayer", "notify onError errorCode not support select audio");
            elistener.onError(playerRef.get(), 102, 1008);
        }
    }

    /**
     * Each callback copies its listener field into a local before the null check and call, so a
     * concurrent setter cannot null it in between. Exceptions from caller listeners are caught and
     * logged rather than passed back into MediaPlayer.
     */
    class PlayerEventListener implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
            MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
        private PlayerEventListener() {
        }

        @Override
        public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
            Logger.i("AndroidMediaPlayer", "onBufferingUpdate " + percent);
            try {
                final IMediaPlayer.OnBufferingUpdateListener blistener = bufferingUpdateListener;
                if (playerRef != null && playerRef.get() != null && blistener != null) {
                    Logger.d("AndroidMediaPlayer", "notify onBufferingUpdate");
                    blistener.onBufferingUpdate(playerRef.get(), percent);
                } else {
                    Logger.d("AndroidMediaPlayer", "no onBufferingUpdate listener");
                }
            } catch (Exception e) {
                Logger.e("AndroidMediaPlayer", "onBufferingUpdate error:" + e.getMessage());
            }
        }

        /**
         * With SQM set, event 6 carries the looping flag, and while looping the caller is not
         * notified. Without SQM the completion listener is always notified.
         */
        @Override
        public void onCompletion(final MediaPlayer mp) {
            Logger.i("AndroidMediaPlayer", "onCompletion isLooping:" + looping);
            try {
                if (sqmListener != null) {
                    sqmListener.sqmCountCallback(6, looping);
                    if (looping) {
                        return;
                    }
                }

                final IMediaPlayer.OnCompletionListener clistener = completionListener;
                if (playerRef != null && playerRef.get() != null && clistener != null) {
                    Logger.d("AndroidMediaPlayer", "notify onCompletion");
                    clistener.onCompletion(playerRef.get());
                } else {
                    Logger.w("AndroidMediaPlayer", "no onCompletion listener");
                }
            } catch (Exception e) {
                Logger.e("AndroidMediaPlayer", "onCompletion error:" + e.getMessage());
            }
        }

        /**
         * Codes are mapped separately, with fallbacks of 102 for what and 1006 for extra. For
         * example, what 100 with extra -110 becomes 101 and 1005. Returning false makes
         * MediaPlayer go on to call onCompletion.
         */
        @Override
        public boolean onError(final MediaPlayer mp, final int what,
                final int extra) {
            Logger.e("AndroidMediaPlayer", "onError  what:" + what + " extra:" + extra);
            try {
                int errorCode;
                if (errorCodeMap.containsKey(what)) {
                    errorCode = errorCodeMap.get(what);
                } else {
                    errorCode = 102;
                }

                int errorExtra;
                if (extraErrorCodeMap.containsKey(extra)) {
                    errorExtra = extraErrorCodeMap.get(extra);
                } else {
                    errorExtra = 1006;
                }

                if (sqmListener != null) {
                    // In this branch, mapped extras 1004 or 1002 and MEDIA_ERROR_UNKNOWN are all
                    // reported to SQM as 1004, and the caller's listener is skipped. Other errors
                    // here reach the listener without any SQM event.
                    if (Constants.SdkType.FFMPEG.getVal().equals("ffmpeg")) {
                        if (errorExtra == 1004
                                || errorExtra == 1002
                                || what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                            sqmListener.sqmCountCallback(7, 1004);
                            return false;
                        }
                    } else {
                        sqmListener.sqmCountCallback(7, errorExtra);
                    }
                }

                final IMediaPlayer.OnErrorListener elistener = errorListener;
                if (playerRef != null && playerRef.get() != null && elistener != null) {
                    Logger.e("AndroidMediaPlayer", "notify onError errorCode:" + errorCode
                            + " extraCode:" + errorExtra);
                    return elistener.onError(playerRef.get(), errorCode, errorExtra);
                } else {
                    Logger.w("AndroidMediaPlayer", "no onError listener");
                }
            } catch (Exception e) {
                Logger.e("AndroidMediaPlayer", "onError error:" + e.getMessage());
            }

            return false;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Logger.i("AndroidMediaPlayer", "onInfo what: " + what + " extra: " + extra);
            try {
                if (sqmListener != null) {
                    // buffering caused by a seek is not counted as a stall
                    if (!seeking) {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            sqmListener.sqmCountCallback(3, "");
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            sqmListener.sqmCountCallback(4, "");
                        } else {
                            Logger.d("AndroidMediaPlayer", "onInfo");
                        }
                    }

                    // First-frame rendering is reported even during a seek.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        sqmListener.sqmCountCallback(10, "");
                    }
                }

                final IMediaPlayer.OnInfoListener infoListener1 = infoListener;
                if (playerRef != null && playerRef.get() != null && infoListener1 != null) {
                    // Unmapped info codes become 212, and the platform extra value is passed
                    // through unchanged.
                    int infoCode;
                    if (infoCodeMap.containsKey(what)) {
                        infoCode = infoCodeMap.get(what);
                    } else {
                        infoCode = 212;
                    }
                    Logger.d("AndroidMediaPlayer", "notify onInfo infoCode: " + infoCode);
                    return infoListener1.onInfo(playerRef.get(), infoCode, extra, null);
                } else {
                    Logger.w("AndroidMediaPlayer", "no onInfo listener");
                }
            } catch (Exception e) {
                Logger.e("AndroidMediaPlayer", "onInfo error:" + e.getMessage());
            }

            return false;
        }

        /**
         * A pending start time from prepareAsync is turned into a duration and cleared; otherwise
         * the duration stored by the last synchronous prepare is reported again.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.i("AndroidMediaPlayer", "onPrepared");
            try {
                if (sqmListener != null) {
                    if (prepareStartTime != 0) {
                        prepareDuration = SystemClock.elapsedRealtime() - prepareStartTime;
                        prepareStartTime = 0;
                    }

                    sqmListener.sqmCountCallback(1, prepareDuration);
                }

                final IMediaPlayer.OnPreparedListener plistener = preparedListener;
                if (playerRef != null && playerRef.get() != null && plistener != null) {
                    Logger.d("AndroidMediaPlayer", "notify onPrepared");
                    plistener.onPrepared(playerRef.get());
                } else {
                    Logger.w("AndroidMediaPlayer", "no onPrepared listener");
                }
            } catch (Exception e) {
                Logger.e("AndroidMediaPlayer", "onPrepared error:" + e.getMessage());
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Logger.i("AndroidMediaPlayer", "onSeekComplete");
            try {
                // Cleared first so that buffering info after the seek is counted again, even if
                // the caller's listener throws.
                seeking = false;
                if (sqmListener != null) {
                    sqmListener.sqmCountCallback(2, "");
                }

                final IMediaPlayer.OnSeekCompleteListener olistener = seekCompleteListener;
                if (playerRef != null && playerRef.get() != null && olistener != null) {
                    Logger.d("AndroidMediaPlayer", "notify onSeekComplete");
                    olistener.onSeekComplete(playerRef.get());
                } else {
                    Logger.w("AndroidMediaPlayer", "no onSeekComplete listener");
                }
            } catch (Exception e) {
                Logger.e("AndroidMediaPlayer", "onSeekComplete error:" + e.getMessage());
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Logger.i("AndroidMediaPlayer", "onVideoSizeChanged width:" + width + ", height:" + height);
            try {
                IMediaPlayer.OnVideoSizeChangedListener olistener = videoSizeChangedListener;
                if (playerRef != null && playerRef.get() != null && olistener != null) {
                    Logger.d("AndroidMediaPlayer", "notify onVideoSizeChanged");
                    olistener.onVideoSizeChanged(playerRef.get(), width, height);
                } else {
                    Logger.w("AndroidMediaPlayer", "no onVideoSizeChanged listener");
                }
            } catch (Exception e) {
                Logger.e("AndroidMediaPlayer", "onVideoSizeChanged error:" + e.getMessage());
            }
        }
    }

    /**
     * The same eventListener handles every callback type.
     */
    private void attachListeners() {
        mediaPlayer.setOnBufferingUpdateListener(eventListener);
        mediaPlayer.setOnPreparedListener(eventListener);
        mediaPlayer.setOnCompletionListener(eventListener);
        mediaPlayer.setOnSeekCompleteListener(eventListener);
        mediaPlayer.setOnInfoListener(eventListener);
        mediaPlayer.setOnErrorListener(eventListener);
        mediaPlayer.setOnVideoSizeChangedListener(eventListener);
    }

    /**
     * Failures are only logged and never reach the error listener.
     */
    private void selectTrack(int trackId) {
        try {
            Logger.d("AndroidMediaPlayer", "switch stream id : " + trackId);
            // elsewhere the position is restored by seeking after the track switch
            if (SystemInfoUtil.isVendorDevice()
                    && (Build.VERSION.SDK_INT > Build.VERSION_CODES.N
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)) {
                mediaPlayer.selectTrack(trackId);
            } else {
                Logger.d("AndroidMediaPlayer", "android version : " + Build.VERSION.SDK_INT);
                // This seeks the MediaPlayer directly, not through seekTo, so seeking stays false
                // and any buffering it causes is reported to SQM.
                int curPos = mediaPlayer.getCurrentPosition();
                mediaPlayer.selectTrack(trackId);
                mediaPlayer.seekTo(curPos);
            }
        } catch (Throwable e) {
            Logger.e("AndroidMediaPlayer", "selectTrack:", e);
        }
    }

    /**
     * Returns the boxed track index, or null after notifying a fixed error when the query throws.
     */
    private Object getSelectedTrack(int trackType) {
        Object selectedTrack = null;
        try {
            selectedTrack = mediaPlayer.getSelectedTrack(trackType);
        } catch (Throwable e) {
            notifyError();
        }
        return selectedTrack;
    }

    /**
     * API 26 and later honour seekMode. Older platforms fall back to seekTo, and the int cast
     * wraps positions above Integer.MAX_VALUE milliseconds.
     */
    private void preciseSeek(long msec, int seekMode) {
        Logger.i("AndroidMediaPlayer", "precise seek success seekMode: " + seekMode
                + " msec: " + msec + " sdkversion:" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seeking = true;
            mediaPlayer.seekTo(msec, seekMode);
        } else {
            seekTo((int) msec);
        }
    }

    /**
     * Unmuting replays the last audible pair through setVolume, which clamps it again.
     */
    private void setMute(boolean isMute) {
        Logger.d("AndroidMediaPlayer", "setMute");
        if (isMute) {
            setVolume(0, 0);
        } else {
            setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * The type comes from the parsed URI through StringUtils2, which may look beyond the file
     * extension.
     */
    private boolean isDashSource(String url) {
        Constants.VideoType type = StringUtils2.getVideoType(Uri.parse(url));
        return (type == Constants.VideoType.DASH);
    }

    /**
     * NaN fails both comparisons and is returned unchanged.
     */
    private float clampVolume(float value) {
        if (value > 1.0) {
            return 1.0f;
        }

        if (value < 0.0) {
            return 0.0f;
        }
        return value;
    }
}
