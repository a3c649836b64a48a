/*
 * Puts a native media player behind the IMediaPlayer interface. Public calls are forwarded to
 * native methods through the handle in mNativeContext, and most of them become logged no-ops when
 * the native library is not loaded or the player has been stopped. Native code reports events
 * through the static postEventFromNative, which turns them into Messages for PlayerEventHandler on
 * the main looper. That handler calls the registered listeners, passing the weakly held creator as
 * the player. Changing the surface or the play mode tears the native player down and rebuilds it
 * on the same source. The position, speed, audio track and subtitle saved in fields beforehand are
 * then restored across the prepared and seek-complete events, in that order.
 */
package com.huawei.wisevideo;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.huawei.hvi.foundation.utils.MathUtils;
import com.huawei.wiseplayerimp.IMediaPlayer;
import com.huawei.wiseplayerimp.ISqm;
import com.huawei.wisevideo.entity.HdrVideoType;
import com.huawei.wisevideo.entity.TrackType;
import com.huawei.wisevideo.util.common.FfmpegLibLoader;
import com.huawei.wisevideo.util.common.SharedUriConverter;
import com.huawei.wisevideo.util.common.StringUtils2;
import com.huawei.wisevideo.util.log.Logger;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FFVPlayer implements IMediaPlayer {
    /**
     * Service type passed to native_setup. Only TYPE_PLAYER gets an FfmpegAudioThread in prepare,
     * and events for TYPE_RETRIEVER are dropped in postEventFromNative.
     */
    public static final int TYPE_PLAYER = 1;

    public static final int TYPE_RETRIEVER = 2;

    public static final int TYPE_PLAYER_FRAME_BY_FRAME = 4;

    private static final String TAG = "FFVPlayer";

    private static final String ERR_LIB_NOT_LOAD = "library has not been loaded";

    /**
     * Event codes arrive from native as the what argument of postEventFromNative and are reused as
     * Message.what. The codes 701 to 822 arrive as arg1 of MEDIA_INFO instead. All these values
     * are distinct, so PlayerEventHandler can dispatch on one switch.
     */
    private static final int MEDIA_PREPARED = 1;

    private static final int MEDIA_PLAYBACK_COMPLETE = 2;

    private static final int MEDIA_BUFFERING_UPDATE = 3;

    private static final int MEDIA_SEEK_COMPLETE = 4;

    private static final int MEDIA_SET_DISPLAY_SIZE = 5;

    private static final int MEDIA_SWITCH_TRACK_COMPLETE = 6;

    private static final int MEDIA_INFO_BUFFERING_START = 701;

    private static final int MEDIA_INFO_BUFFERING_END = 702;

    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 703;

    private static final int MEDIA_INFO_VIDEO_RENDERING_ACCURATE_SEEK = 704;

    private static final int MEDIA_INFO_VIDEO_DECODER_NOT_FOUND = 820;

    private static final int MEDIA_INFO_AUDIO_DECODER_NOT_FOUND = 821;

    private static final int MEDIA_INFO_VIDEO_SOFTWARE_DECODER = 822;

    private static final int MEDIA_INFO_SUBTITLE_LIST = 805;

    private static final int MEDIA_INFO_SUBTITLE_PARSE_FAILED = 806;

    private static final int MEDIA_INFO_SUBTITLE_SELECT_FAILED = 807;

    private static final int MEDIA_INFO_SUBTITLE_DESELECT_FAILED = 808;

    private static final int MEDIA_ERROR = 100;

    private static final int MEDIA_INFO = 200;

    private static final int MEDIA_DOWNLOAD_ERROR = 618;

    private static final int MEDIA_TRACK_TYPE_VIDEO = 1;

    private static final int MEDIA_TRACK_TYPE_AUDIO = 2;

    /**
     * Native error codes, carried as the extra of a MEDIA_ERROR event; handleError turns them into
     * listener codes through ERROR_CODE_EXTRA_MAP.
     */
    private static final int INVALID_OPERATION = -100;

    private static final int NO_INIT = -10;

    private static final int ERROR_DECODER_NOT_FOUND = -104;

    private static final int ERROR_DECODE = -105;

    private static final int ERROR_NETWORK = -106;

    private static final int ERROR_URL_RESOURCE_NOT_AVAILABLE = -101;

    private static final int ERROR_NATIVE_WINDOW_LOCK = -107;

    private static final int ERROR_FILE_FORMAT_NOT_SUPPORT = -108;

    /**
     * Looked up with the native extra code; any extra that is not a key is reported as 1006.
     */
    private static final Map<Integer, Integer> ERROR_CODE_EXTRA_MAP = new ErrorCodeMap();

    /**
     * Used only for the decoder-not-found info codes 820 and 821, which handleInfoSubcode maps to
     * 202 and 201.
     */
    private static final Map<Integer, Integer> INFO_CODE_EXTRA_MAP = new InfoCodeMap();

    /**
     * Inclusive range accepted by setPlaySpeed; rates outside it are logged and ignored.
     */
    private static final float MAX_PLAY_SPEED_RATE = 2.0F;

    private static final float MIN_PLAY_SPEED_RATE = 0.5F;

    private static final float DEFAULT_PLAY_SPEED = 1.0F;

    private OnSubtitleUpdateListener subtitleListener = null;

    /**
     * Player object handed to listeners as the source of each callback; callbacks are skipped once
     * it has been collected.
     */
    private WeakReference<IMediaPlayer> mCreater;

    private OnPreparedListener mOnPreparedListener;

    private OnCompletionListener mOnCompletionListener;

    private OnBufferingUpdateListener mOnBufferingUpdateListener;

    private OnSeekCompleteListener mOnSeekCompleteListener;

    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    private OnErrorListener mOnErrorListener;

    private OnInfoListener mOnInfoListener;

    /**
     * Created in prepare for TYPE_PLAYER, started on the first native start, muted and flushed
     * around seeks, and interrupted and dropped in stop.
     */
    private FfmpegAudioThread mAudioThread = null;

    /**
     * Native player handle, passed to the instance native methods; it is logged right after
     * native_setup fills it.
     */
    private long mNativeContext; // accessed by native methods

    /**
     * Bound to the main looper, so listener callbacks run on the main thread whatever thread
     * native code posts from.
     */
    private PlayerEventHandler mEventHandler = null;

    private Context mContext;

    /**
     * Null until the first surface arrives; once set, later surface changes rebuild the native
     * player instead of just swapping the surface.
     */
    private Surface mSurface;

    private boolean isLooping = false;

    /**
     * Recorded only when setMute finds an audio thread; start and seek completion skip restoring
     * full volume while it is true.
     */
    private boolean isMute = false;

    private int mServiceType;

    /**
     * True until the first native start after prepare or stop launches the audio thread; later
     * starts only restore its volume.
     */
    private boolean bFirst = true;

    /**
     * Set by stop; while true, isFFVPlayerRunning is false and most calls do nothing.
     * saveInformationBeforeSwitch clears it again after rebuilding.
     */
    private boolean mIsStoped = false;

    /**
     * Position saved before a rebuild; non-zero means a restore is pending, which defers start and
     * replaces the prepared callback with a seek.
     */
    private int lastPosition = 0;

    /**
     * Makes the next restore or start-position seek use mode 3 instead of seekTo; the seek that
     * consumes it clears it.
     */
    private boolean accurateSeek = false;

    /**
     * Speed saved before a rebuild and reapplied on the first seek completion afterwards.
     */
    private float lastSpeed = 1.0F;

    /**
     * Audio track index saved before a rebuild when there is more than one audio track; -1 means
     * nothing to restore.
     */
    private int selectTrack = -1;

    /**
     * Subtitle id saved before a rebuild; -1 means nothing to restore.
     */
    private int lastSubtitleId = -1;

    /**
     * Set in handlePrepared during a restore so that handleSeekComplete knows the completed seek
     * is the restore seek.
     */
    private boolean needSeek = false;

    /**
     * Set when start is called while a restore is pending; handleSeekComplete then calls start
     * once the restore seek has finished.
     */
    private boolean needStart = false;

    /**
     * Position to seek to on the first start; cleared after use so later starts begin where
     * playback is.
     */
    private int startPosition = 0;

    FFVPlayer mFFVPlayer;

    private ISqm mISqm;

    private SharedUriConverter mSharedUriCvter;

    /**
     * Play mode set through property 5006; mode 1 plays without a surface and stops surface
     * changes from rebuilding the player.
     */
    private int playMode = 0;

    /**
     * Source path or URL reopened on rebuild; empty when the source was opened through a file
     * descriptor, in which case lastContext and lastUri are used.
     */
    private String playUrl;

    private Context lastContext = null;

    private Uri lastUri = null;

    static {
        // Registers the class with native code once per class load, and only if the library is
        // present; otherwise native calls later in this class are skipped by the load checks.
        if (FfmpegLibLoader.isFfmpegLoaded()) {
            FFVPlayer.native_init("com/huawei/wisevideo/FFVPlayer");
        } else {
            Logger.e(TAG, "static/isLibHttpError()," + FFVPlayer.ERR_LIB_NOT_LOAD);
        }
    }

    FFVPlayer(Context context, IMediaPlayer creater, int serviceType) {
        this(context, creater, serviceType, 0);
    }

    /**
     * startPosition is not applied here; it is consumed by the first call to start.
     */
    FFVPlayer(Context context, IMediaPlayer creater, int serviceType, int startPosition) {
        Logger.i(TAG, "FFVPlayer create");
        mContext = context;
        mServiceType = serviceType;
        this.startPosition = startPosition;
        mEventHandler = new PlayerEventHandler();
        mCreater = new WeakReference<IMediaPlayer>(creater);
        mFFVPlayer = this;

        if (FfmpegLibLoader.isFfmpegLoaded()) {
            // The weak reference given to native code comes back as weakRef in
            // postEventFromNative, so native code does not keep this player alive.
            native_setup(mServiceType, new WeakReference<FFVPlayer>(this));
            Logger.i(TAG, " create mNativeContext:" + mNativeContext);
        } else {
            Logger.e(TAG, FFVPlayer.ERR_LIB_NOT_LOAD);
        }
        mSharedUriCvter = new SharedUriConverter();
    }

    @Override
    public void addSubtitleSource(String path) {
    }

    /**
     * Reached through property 6000 when the id is 100000 or more than one value is passed.
     */
    public void deletePlaySubtitle() {
        Logger.w(TAG, " deletePlaySubtitle start");
        if (isFFVPlayerRunning()) {
            native_deletePlaySubtitle(mNativeContext);
        } else {
            Logger.e(TAG, "deletePlaySubtitle()/" + ERR_LIB_NOT_LOAD);
        }
    }

    public void deleteSelectSubtitle(int id) {
        Logger.w(TAG, " deleteSelectSubtitle start");
        if (isFFVPlayerRunning()) {
            native_deSelectSubtitle(mNativeContext, id);
        } else {
            Logger.e(TAG, "deleteSelectSubtitle()/" + ERR_LIB_NOT_LOAD);
        }
    }

    /**
     * Returns what native_getAudioData returns, or -1 when the library is missing or the player is
     * stopped.
     */
    public int getAudioData(byte[] pucBuf, int unSize, int aLCodecId) {
        int nRet = -1;
        if (isFFVPlayerRunning()) {
            nRet = native_getAudioData(mNativeContext, pucBuf, unSize, aLCodecId);
        } else {
            Logger.e(TAG, "getAudioData()/" + ERR_LIB_NOT_LOAD);
        }
        return nRet;
    }

    /**
     * Native code fills the out arrays; false is returned without touching them when the player is
     * not running.
     */
    public boolean getAudioStreamInfo(int streamIndex, int[] outSampleRate, int[] outChannels, byte[] outExtraData) {
        boolean nRet = false;
        if (isFFVPlayerRunning()) {
            nRet = native_getAudioStreamInfo(mNativeContext, streamIndex, outSampleRate, outChannels, outExtraData);
        } else {
            Logger.e(TAG, "getAudioStreamInfo()/" + ERR_LIB_NOT_LOAD);
        }
        return nRet;
    }

    /**
     * The native long position is cast to int; failures and a stopped player give 0, and
     * saveInformationBeforeSwitch treats 0 as no restore needed.
     */
    @Override
    public int getCurrentPosition() {
        Logger.d(TAG, "getCurrentPosition");
        long nRet = 0;
        if (isFFVPlayerRunning()) {
            try {
                nRet = native_getPosition(mNativeContext);
            } catch (Exception e) {
                Logger.e(TAG, "getCurrentPosition:" + e.getMessage());
                return 0;
            }
            return (int) nRet;
        } else {
            Logger.e(TAG, "getCurrentPosition()/" + ERR_LIB_NOT_LOAD + " or mIsStoped=" + mIsStoped);
        }

        return (int) nRet;
    }

    /**
     * Duration is cast to int like the position; 0 means unknown, failed or stopped.
     */
    @Override
    public int getDuration() {
        Logger.i(TAG, "getDuration");
        long nRet = 0;
        if (isFFVPlayerRunning()) {
            try {
                nRet = native_getDuration(mNativeContext);
            } catch (Exception e) {
                Logger.e(TAG, "getDuration:" + e.getMessage());
                return 0;
            }
            return (int) nRet;
        } else {
            Logger.d(TAG, "getDuration()/" + ERR_LIB_NOT_LOAD + " or mIsStoped=" + mIsStoped);
        }
        return (int) nRet;
    }

    /**
     * An empty array, not null, signals that no lookup table was read.
     */
    @Override
    public float[] getHdrDynamicMetaDataLut(long pts) throws IllegalStateException {
        if (isFFVPlayerRunning()) {
            return nativeGetHdrDynamicMetaDataLut(mNativeContext, pts);
        } else {
            Logger.w(TAG, "getHdrDynamicMetadata()/" + ERR_LIB_NOT_LOAD);
        }
        return new float[0];
    }

    @Override
    public PersistableBundle getMetrics() {
        Logger.i(TAG, "getMetrics");
        return null;
    }

    /**
     * Native code keeps the rate in thousandths: 1500 comes back as 1.5. Only the library check
     * guards this, so it still reads the rate right before a rebuild's stop.
     */
    @Override
    public float getPlaySpeed() throws IllegalStateException {
        Logger.i(TAG, "getPlaySpeed");
        if (isLibLoaded()) {
            return native_getPlayRate(mNativeContext) / 1000.0F;
        } else {
            Logger.e(TAG, "getPlayRate()/" + ERR_LIB_NOT_LOAD);
            return DEFAULT_PLAY_SPEED;
        }
    }

    @Override
    public Object getProperties(int nPropertyID) {
        Logger.i(TAG, " getProperties:" + nPropertyID);
        switch (nPropertyID) {
            case 7004: // selected audio track
                return native_getSelectedTrack(mNativeContext, MEDIA_TRACK_TYPE_AUDIO);

            case 7003: // selected video track
                return native_getSelectedTrack(mNativeContext, MEDIA_TRACK_TYPE_VIDEO);

            case 6006: // display width
                return native_getDisplayWidth(mNativeContext);

            case 6007: // display height
                return native_getDisplayHeight(mNativeContext);

            case 7001: // track info
                return native_getTrackInfo(mNativeContext);

            case 6001: // selected subtitle
                return getSubtitle();
            case 6002: // subtitle list
                return getSubtitleList();
            case 6008: // HDR video type
                // The native integer is converted to HdrVideoType through its valueOf.
                return HdrVideoType.valueOf(nativeGetHdrVideoType(mNativeContext));
            case 5006: // play mode
                return playMode;
            default:
                return null;
        }
    }

    @Override
    public int getVideoHeight() {
        Logger.i(TAG, "getVideoHeight");
        int nRet = 0;
        if (isFFVPlayerRunning()) {
            nRet = native_getVideoHeight(mNativeContext);
            Logger.d(TAG, "getVideoSourceHeight: " + nRet);
        } else {
            Logger.e(TAG, "getVideoSourceHeight()/" + ERR_LIB_NOT_LOAD);
        }
        return nRet;
    }

    public int getVideoStreamFPS() {
        if (isFFVPlayerRunning()) {
            return native_getVideoStreamFPS(mNativeContext);
        } else {
            Logger.e(TAG, "getVideoStreamFPS()/" + ERR_LIB_NOT_LOAD);
            return 0;
        }
    }

    @Override
    public int getVideoWidth() {
        Logger.i(TAG, "getVideoWidth");
        int nRet = 0;
        if (isFFVPlayerRunning()) {
            nRet = native_getVideoWidth(mNativeContext);
            Logger.d(TAG, "getVideoSourceWidth: " + nRet);
        } else {
            Logger.e(TAG, "getVideoSourceWidth()/" + ERR_LIB_NOT_LOAD);
        }
        return nRet;
    }

    @Override
    public boolean isLooping() {
        return isLooping;
    }

    /**
     * Exceptions from native code are reported as not playing.
     */
    @Override
    public boolean isPlaying() throws IllegalStateException {
        Logger.i(TAG, "isPlaying ?");
        boolean bRet = false;
        if (isFFVPlayerRunning()) {
            try {
                bRet = native_isPlaying(mNativeContext);
            } catch (Exception e) {
                Logger.e(TAG, "isPlaying:" + e.getMessage());
                return false;
            }
        } else {
            Logger.e(TAG, "isPlaying()/" + ERR_LIB_NOT_LOAD);
        }
        return bRet;
    }

    /**
     * Called by PlayerEventHandler with the creator as mp and the subtitle entries from a
     * MEDIA_INFO_SUBTITLE_LIST event.
     */
    public void onSubtitleUpdate(IMediaPlayer mp, Parcelable[] text) {
        if (this.subtitleListener != null) {
            this.subtitleListener.onSubtitleUpdate(mp, text);
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        Logger.i(TAG, "pause");
        if (isFFVPlayerRunning()) {
            native_pause(mNativeContext);

        } else {
            Logger.e(TAG, "pause()/" + ERR_LIB_NOT_LOAD);
        }
    }

    /**
     * Each call replaces mAudioThread with a new thread that is not yet running; start launches it
     * on the first start after this.
     */
    @Override
    public void prepare() throws IllegalStateException, IOException {
        Logger.i(TAG, "prepare");
        if (isLibLoaded()) {
            if (mServiceType == TYPE_PLAYER) {
                mAudioThread = new FfmpegAudioThread(mContext, this);
                mAudioThread.setPriority(Thread.MAX_PRIORITY);
            }
            native_prepare(mNativeContext);

        } else {
            Logger.e(TAG, "prepare()/" + ERR_LIB_NOT_LOAD);
        }
    }

    /**
     * Runs the same steps as prepare; MEDIA_PREPARED from native code leads to handlePrepared on
     * the main thread.
     */
    @Override
    public void prepareAsync() throws IOException, IllegalStateException {
        Logger.i(TAG, "prepareAsync");
        if (isLibLoaded()) {
            if (mServiceType == TYPE_PLAYER) {
                mAudioThread = new FfmpegAudioThread(mContext, this);
                mAudioThread.setPriority(Thread.MAX_PRIORITY);
            }
            native_prepare(mNativeContext);

        } else {
            Logger.e(TAG, "prepareAsync()/" + ERR_LIB_NOT_LOAD);
        }
    }

    /**
     * Only drops references; native_stop and native_finalize are called from stop alone.
     */
    @Override
    public void release() {
        Logger.i(TAG, "release");
        mFFVPlayer = null;
        mSharedUriCvter = null;
    }

    @Override
    public void reset() {
        Logger.i(TAG, "reset");
    }

    /**
     * The audio thread is silenced and flushed so stale samples from before the seek are not
     * played; handleSeekComplete brings the volume back unless muted.
     */
    @Override
    public void seekTo(int msec) throws IllegalStateException {
        Logger.i(TAG, "seekTo msec:" + msec);
        if (isFFVPlayerRunning()) {
            native_seekTo(mNativeContext, msec);
            if (mAudioThread != null) {
                mAudioThread.setVolume(0.0f, 0.0f);
                mAudioThread.requestFlush();
            }

        } else {
            Logger.e(TAG, "seekTo()/" + ERR_LIB_NOT_LOAD);
        }
    }

    /**
     * playUrl is kept so that a later surface or play-mode switch can reopen the same source; the
     * trailing 1 is the source type passed to native code.
     */
    @Override
    public void setDataSource(String path) throws IllegalStateException, IllegalArgumentException, IOException, SecurityException {
        Logger.i(TAG, "setDataSource path");

        if (!isLibLoaded()) {
            Logger.e(TAG, "setDataSource()/" + ERR_LIB_NOT_LOAD);
            throw new IllegalStateException(ERR_LIB_NOT_LOAD);
        }

        playUrl = path;
        native_setDataSource(mNativeContext, path, 1);
        Logger.d(TAG, "native_setDataSource:" + path);
    }

    /**
     * Only the first URL is used; an empty array throws ArrayIndexOutOfBoundsException before
     * native code is reached.
     */
    @Override
    public void setDataSource(String[] urls) throws IllegalStateException, IllegalArgumentException, IOException, SecurityException {
        Logger.i(TAG, "setDataSource uri");

        if (!isLibLoaded()) {
            Logger.e(TAG, "setDataSource()/" + ERR_LIB_NOT_LOAD);
            throw new IllegalStateException(ERR_LIB_NOT_LOAD);
        }

        playUrl = urls[0];
        native_setDataSource(mNativeContext, urls[0], 1);
        Logger.d(TAG, "native_setDataSource:" + urls[0]);
    }

    @Override
    public void setDataSource(String localUrl, String dashUrl, int playType)
        throws IllegalStateException, IllegalArgumentException, SecurityException {
        Logger.w(TAG, "unSupport setDataSource playParam");
    }

    /**
     * Headers and cookies are not passed on; only the resolved path, URL string or file descriptor
     * reaches native code.
     */
    @Override
    public void setDataSource(Context cont, Uri uri, Map<String, String> headers, List<HttpCookie> cookies)
        throws IllegalStateException, IllegalArgumentException, IOException, SecurityException {
        Logger.i(TAG, "setDataSource uri");

        if (!isLibLoaded()) {
            Logger.e(TAG, "setDataSource()/" + ERR_LIB_NOT_LOAD);
            throw new IllegalStateException(ERR_LIB_NOT_LOAD);
        }
        // Cleared first so a failed resolution leaves playUrl empty rather than holding the
        // previous source.
        playUrl = "";

        // 判断是否为分享的URI
        if (mSharedUriCvter != null && mSharedUriCvter.isSharedUri(uri)) {
            // 为分享的URI, 通过文件路径方式获取文件详情
            try {
                playUrl = mSharedUriCvter.resolvePath(cont, uri, false);
            } catch (SecurityException e) {
                throw e;
            }
        } else {
            // 为普通的URI
            playUrl = uri.toString();
        }

        // An empty path means the shared URI could not be turned into a path, so the source is
        // opened through a descriptor. The context and URI are kept because rebuilds reopen the
        // descriptor from them.
        if (playUrl.isEmpty()) {
            lastContext = cont;
            lastUri = uri;
            processFd(cont, uri);
        } else {
            native_setDataSource(mNativeContext, playUrl, 1);
        }
        Logger.d(TAG, "native_setDataSource:" + playUrl);
    }

    /**
     * Opens the URI through the converter and hands the descriptor with its range to native code;
     * nothing happens when the converter has been released.
     */
    private void processFd(Context cont, Uri uri) throws IllegalStateException, IllegalArgumentException, IOException, SecurityException {
        try {
            if (mSharedUriCvter != null) {
                final AssetFileDescriptor afd = mSharedUriCvter.openFileDescriptor(cont, uri);

                final FileDescriptor fd = afd.getFileDescriptor();
                // An invalid descriptor is closed before throwing so it does not leak.
                if (!fd.valid()) {
                    afd.close();
                    throw new IllegalArgumentException("get file descriptor failed");
                }

                try {
                    // A negative declared length means the length is unknown, so offset 0 and the
                    // largest accepted length are sent instead of the descriptor's own range.
                    if (afd.getDeclaredLength() < 0L) {
                        // unknown length: pass the largest length the native side accepts
                        native_setFdSource(mNativeContext, fd, 0L, 0x07ffffffffffffffL, 1);
                    } else {
                        native_setFdSource(mNativeContext, fd, afd.getStartOffset(), afd.getDeclaredLength(), 1);
                    }
                } finally {
                    // Runs whether or not the native call throws, so the descriptor is closed on
                    // both paths.
                    afd.close();
                }

            } else {
                Logger.i(TAG, "mSharedUriCvter is null");
            }
        } catch (SecurityException e) {
            Logger.d(TAG, "SecurityException" + e.getMessage());
            throw e;
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) throws IllegalStateException {
        // Only a non-null holder's surface is used; a null holder is logged and leaves the current
        // surface in place.
        Logger.i(TAG, "setDisplay sh:" + sh + " mSurface:" + mSurface);
        if (sh != null) {
            setNativeSurface(sh.getSurface());
        } else {
            Logger.e(TAG, "setDisplay surface is null");
        }
    }

    /**
     * Stored only; handlePlayComplete reads it to decide between the quality callback and the
     * completion listener.
     */
    @Override
    public void setLooping(boolean isLoop) {
        Logger.i(TAG, "setLooping");
        this.isLooping = isLoop;
    }

    @Override
    public void setNextMediaPlayer(IMediaPlayer next) throws IllegalArgumentException {
        Logger.i(TAG, "setNextMediaPlayer");
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnGLComponentLoadedListener(OnGLComponentLoadedListener listener) {
        Logger.i(TAG, "unSupport setScreenShotListener");
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnSubtitleUpdateListener(OnSubtitleUpdateListener listener) {
        subtitleListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    /**
     * The rate goes to native code in thousandths: 1.25 becomes 1250. A rate of 2.5 or 0.4 is
     * logged and nothing changes.
     */
    @Override
    public void setPlaySpeed(float speedRate) throws IllegalStateException, IllegalArgumentException {
        Logger.i(TAG, "setPlaySpeed");
        if (speedRate < MIN_PLAY_SPEED_RATE || speedRate > MAX_PLAY_SPEED_RATE) {
            Logger.d(TAG, "Call setPlayRate but rate is not audioeffect. Rate:" + speedRate);
        } else {
            if (isFFVPlayerRunning()) {
                try {
                    native_setPlayRate(mNativeContext, (int) (speedRate * 1000.0f));
                } catch (Exception e) {
                    Logger.e(TAG, "setPlayRate:" + e.getMessage());
                }
            } else {
                Logger.e(TAG, "setPlayRate()/" + ERR_LIB_NOT_LOAD);
            }
        }
    }

    @Override
    public void setPlayView(View playView) {
        Logger.w(TAG, "unSupport setPlayView");
    }

    /**
     * Returns 1 for every property except 7002, whose result comes from native_selectTrack;
     * unknown ids and wrongly typed values are ignored.
     */
    @Override
    public int setProperties(int nPropertyID, Object... values) {
        Logger.i(TAG, " setProperties:" + nPropertyID);
        int nRet = 1;
        switch (nPropertyID) {
            case 7002: // audio track index
                nRet = processAudioTrack(values[0]);
                break;

            case 6000: // play subtitle
                if (values[0] instanceof Integer) {
                    // A single id other than 100000 switches to that subtitle; 100000 or extra
                    // values stop subtitle display instead.
                    if (values.length == 1 && ((Integer) values[0]) != 100000) {
                        switchSubtitle(((Integer) values[0]).intValue());
                    } else {
                        deletePlaySubtitle();
                    }
                }
                break;
            case 6003: // deselect subtitle
                // Deselecting needs exactly one Integer id other than 100000; anything else is
                // ignored.
                if (values[0] instanceof Integer && values.length == 1 && ((Integer) values[0]) != 100000) {
                    deleteSelectSubtitle(((Integer) values[0]).intValue());
                }
                break;
            case 5018: // mute
                setMute(values[0]);
                break;
            // The interval must be a Long in milliseconds and the frame-finish flag a Boolean;
            // other types are ignored by the helpers.
            case 5019: {
                Logger.i(TAG, "setPreviewTimeInterval,WP_SET_PREVIEW_TIME_INTERVAL");
                setPreviewTimeInterval(values[0]);
            }
                break;
            case 5020: {
                Logger.i(TAG, "setPreviewFrameFinish,WP_SET_PREVIEW_FRAME_FINISH");
                setPreviewFrameFinish(values[0]);
            }
                break;
            case 5006: // play mode
                nRet = processPlayMode(values[0]);
                break;
            // Needs exactly two values, a Long position and an Integer mode; other counts are
            // ignored here.
            case 5017: // seek with mode
                Logger.i(TAG, "FFVPlayer support precise seek,support keyframe seek");
                if (values.length == 2) {
                    processSeeKTo(values[0], values[1]);
                }
                break;

            default:
                break;

        }
        return nRet;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        Logger.i(TAG, "setScreenOnWhilePlaying" + " : " + screenOn);
    }

    @Override
    public void setScreenShotListener(ScreenShotListener listener) {
        Logger.i(TAG, "unSupport setScreenShotListener");
    }

    @Override
    public void setSqm(ISqm sqm) {
        Logger.i(TAG, "setSqm");
        mISqm = sqm;
    }

    @Override
    public void setSurface(Surface surface) throws IllegalStateException {
        Logger.i(TAG, "setSurface");
        if (surface != null) {
            setNativeSurface(surface);
        } else {
            Logger.e(TAG, "setSurface surface is null");
        }
    }

    @Override
    public void setVideoScalingMode(int mode) {
        Logger.i(TAG, "setVideoScalingMode : " + mode);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        Logger.i(TAG, "setVolume : leftVolume: " + leftVolume + ", rightVolume: " + rightVolume);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        Logger.i(TAG, "setWakeMode : " + mode);
    }

    @Override
    public void start() throws IllegalStateException {
        Logger.i(TAG, "start");
        // A non-zero lastPosition means a rebuild is being restored; starting now would play
        // before the restore seek, so handleSeekComplete calls start later.
        if (lastPosition != 0) {
            needStart = true;
            return;
        }

        // The start position is applied once, before native_start: mode 3 if an accurate seek was
        // requested, otherwise a plain seek.
        if (startPosition > 0) {
            if (accurateSeek) {
                seekToByMode(startPosition, 3);
                accurateSeek = false;
            } else {
                seekTo(startPosition);
            }
            // Set again so that the audio thread launch and volume setup in the first-start branch
            // below run for this start.
            bFirst = true;
            startPosition = 0;
        }

        if (isLibLoaded()) {
            native_start(mNativeContext);

            // The audio thread is started only here, after native_start, and gets full volume
            // unless muted.
            if (bFirst) {
                bFirst = false;
                Logger.i(TAG, "start() / try mAudioThread.start()");
                if (mAudioThread != null) {
                    mAudioThread.start();
                    if (!isMute) {
                        mAudioThread.setVolume(1.0F, 1.0F);
                    }
                }
                Logger.i(TAG, "start() / mAudioThread.start() OK");

            } else if (mAudioThread != null && !isMute) {
                mAudioThread.setVolume(1.0F, 1.0F);
            }

        } else {
            Logger.e(TAG, "start()/" + ERR_LIB_NOT_LOAD);
        }
    }

    /**
     * Clears bFirst so the next start launches the new audio thread, and sets mIsStoped so later
     * calls are skipped until saveInformationBeforeSwitch clears it.
     */
    @Override
    public void stop() throws IllegalStateException {
        Logger.i(TAG, "stop");
        if (isFFVPlayerRunning()) {
            bFirst = true;
            mIsStoped = true;
            stopAudioThread();
            native_stop(mNativeContext);
            Logger.d(TAG, "stop()/native_stop end.");
            // native_finalize is called right after native_stop, so a stopped player cannot be
            // restarted without native_init and native_setup.
            native_finalize(mNativeContext);
            Logger.d(TAG, "stop()/native_finalize end.");
        } else {
            Logger.e(TAG, "stop()/" + ERR_LIB_NOT_LOAD);
        }
    }

    /**
     * Static entry point for native code. weakRef is the reference passed to native_setup, and
     * events for a collected player or a retriever are dropped before anything is posted.
     */
    public static void postEventFromNative(Object weakRef, int what, int arg1, int arg2, Object obj) {
        Logger.i(TAG, "postEventFromNative()..." + what + ", " + arg1 + ", " + arg2);
        final FFVPlayer player = ((WeakReference<FFVPlayer>) weakRef).get();
        if (player == null || player.mServiceType == TYPE_RETRIEVER) {
            return;
        }
        switch (what) {
            case MEDIA_PREPARED: // 1
            case MEDIA_PLAYBACK_COMPLETE:  // 2
                Logger.i(TAG, "MEDIA_PREPARED what:" + what);
                Message msgpre = player.mEventHandler.obtainMessage(what);
                player.mEventHandler.sendMessage(msgpre);
                break;

            case MEDIA_BUFFERING_UPDATE:  // 3
            case MEDIA_SEEK_COMPLETE: {  // 4
                Message msgseek = player.mEventHandler.obtainMessage(what);
                // arg1 is boxed to Integer; handleSeekComplete only notifies its listener when obj
                // is an Integer.
                msgseek.obj = arg1;
                player.mEventHandler.sendMessage(msgseek);
                break;
            }

            case MEDIA_SET_DISPLAY_SIZE: { // 5
                Logger.i(TAG, "MEDIA_SET_DISPLAY_SIZE");
                Message msgsize = player.mEventHandler.obtainMessage(what);
                // Width and height travel as a map because a Message's obj holds one value.
                Map<String, Integer> dict = new HashMap<String, Integer>();
                dict.put("width", arg1);
                dict.put("height", arg2);
                msgsize.obj = dict;
                Logger.i(TAG, "MEDIA_SET_DISPLAY_SIZE width:" + arg1 + ", height:" + arg2);
                player.mEventHandler.sendMessage(msgsize);
                break;
            }

            case MEDIA_SWITCH_TRACK_COMPLETE: { // 6
                Message msgAudio = player.mEventHandler.obtainMessage(what);
                player.mEventHandler.sendMessage(msgAudio);
                break;
            }

            // The download error is posted with extra 1001, which is not a key of
            // ERROR_CODE_EXTRA_MAP, so handleError reports it as 1006.
            case MEDIA_DOWNLOAD_ERROR: { // 618
                Message msgdu = player.mEventHandler.obtainMessage(what);
                Map<String, Integer> dict = new HashMap<String, Integer>();
                dict.put("what", 102);
                dict.put("extra", 1001);
                msgdu.obj = dict;
                player.mEventHandler.sendMessage(msgdu);
                break;
            }
            case MEDIA_ERROR: { // 100
                Message msg = player.mEventHandler.obtainMessage(what);
                Map<String, Integer> dict = new HashMap<String, Integer>();
                dict.put("what", what);
                // arg1 is the native error code; for example -106 becomes listener code 1001 in
                // handleError.
                dict.put("extra", arg1);
                msg.obj = dict;
                player.mEventHandler.sendMessage(msg);
                break;
            }
            case MEDIA_INFO: { // 200
                // Info events carry their sub-code in arg1, which handleInfo uses as the Message
                // what.
                handleInfo(arg1, player, obj);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Some sub-codes are forwarded to the handler; others, such as 1, 700 and 800 to 802, are only
     * logged.
     */
    private static void handleInfo(int what, FFVPlayer player, Object obj) {
        String info = null;
        if (player != null && player.mEventHandler != null) {
            switch (what) {
                case 1:
                    info = "Unspecified mediakey player info.";
                    break;

                case MEDIA_INFO_BUFFERING_START: // 701
                    Message msgstart = player.mEventHandler.obtainMessage(what);
                    player.mEventHandler.sendMessage(msgstart);
                    info = "MediaPlayer is temporarily pausing playback internally in order to buffer more data.";
                    break;

                case MEDIA_INFO_BUFFERING_END: // 702
                    Message msgend = player.mEventHandler.obtainMessage(what);
                    player.mEventHandler.sendMessage(msgend);
                    info = "MediaPlayer is resuming playback after filling buffers.";
                    break;

                case 700:
                    info = "The video is too complex for the decoder: it can't decode frames fast enough.";
                    break;

                case MEDIA_INFO_VIDEO_RENDERING_START: // 703
                    msgstart = player.mEventHandler.obtainMessage(what);
                    player.mEventHandler.sendMessage(msgstart);
                    info = "MediaPlayer is just pushed the very first video frame for rendering.";
                    break;

                case MEDIA_INFO_VIDEO_RENDERING_ACCURATE_SEEK: //704
                    Message msgaccurseek = player.mEventHandler.obtainMessage(what);
                    player.mEventHandler.sendMessage(msgaccurseek);
                    info = "MediaPlayer is just pushed the very continue video frame for rendering.";
                    break;

                case 802:
                    info = "A new set of metadata is available.";
                    break;

                case 800:
                    info = "Bad interleaving means that a mediakey has been improperly interleaved or not interleaved at all, e.g has all the video samples first then all the audio ones.";
                    break;

                case 801:
                    info = "The mediakey cannot be seeked (e.g live stream)";
                    break;

                case MEDIA_INFO_VIDEO_SOFTWARE_DECODER: // 822
                    msgend = player.mEventHandler.obtainMessage(what);
                    player.mEventHandler.sendMessage(msgend);
                    info = "MediaPlayer is just pushed the very continue video frame for rendering.";
                    break;

                // Both decoder-not-found codes go to handleInfoSubcode, which maps 820 to 202 and
                // 821 to 201.
                case MEDIA_INFO_VIDEO_DECODER_NOT_FOUND:
                case MEDIA_INFO_AUDIO_DECODER_NOT_FOUND: // 821
                    Message msgNotSupport = player.mEventHandler.obtainMessage(what);
                    player.mEventHandler.sendMessage(msgNotSupport);
                    break;

                case MEDIA_INFO_SUBTITLE_DESELECT_FAILED:
                case MEDIA_INFO_SUBTITLE_SELECT_FAILED:
                case MEDIA_INFO_SUBTITLE_PARSE_FAILED:
                case MEDIA_INFO_SUBTITLE_LIST:
                    // The subtitle codes are split out to subtitleMessageProcess, which also
                    // passes obj along for the subtitle list.
                    subtitleMessageProcess(what, player, obj);
                    break;

                default:
                    break;
            }

            if (info != null) {
                Logger.d(TAG, "postEventFromNative()/Info: " + info);
            }
        }
    }

    /**
     * Static so it can be called without a player; it needs only the library, not a native player.
     */
    public static void switchLogLevel(int logLevel) {
        Logger.i(TAG, "switchLogLevel()");
        if (FfmpegLibLoader.isFfmpegLoaded()) {
            FFVPlayer.native_switchLogLevel(logLevel);
        } else {
            Logger.e(TAG, "switchLogLevel()/" + ERR_LIB_NOT_LOAD);
        }
    }

    /**
     * Returns the native result for an Integer index, else 1, including when the player is not
     * running.
     */
    private int processAudioTrack(Object value) {
        if (value instanceof Integer) {
            if (isFFVPlayerRunning()) {
                return native_selectTrack(mNativeContext, ((Integer) value).intValue());
            } else {
                Logger.e(TAG, "selectTrack()/" + ERR_LIB_NOT_LOAD);
            }
        }
        return 1;
    }

    /**
     * Without an audio thread, before prepare or after stop, the request is dropped and isMute
     * keeps its old value.
     */
    private void setMute(Object value) {
        if (value instanceof Boolean) {
            boolean mute = (Boolean) value;
            if (mAudioThread != null) {
                if (mute) {
                    mAudioThread.setVolume(0.0f, 0.0f);
                } else {
                    mAudioThread.setVolume(1.0f, 1.0f);
                }
                isMute = mute;
            }
        }
    }

    /**
     * Each call rebuilds the native player at the current position. Mode 1 rebuilds without a
     * surface and any other mode reattaches the last surface, for example after leaving mode 1.
     */
    private int processPlayMode(Object value) {
        if (value instanceof Integer) {
            playMode = ((Integer) value).intValue();
            // play mode 1 plays without a surface
            if (playMode == 1) {
                switchPlayMode(null);
            } else {
                switchPlayMode(mSurface);
            }
        }
        return 1;
    }

    /**
     * The Long position is truncated with intValue, so values beyond the int range wrap. Modes
     * outside 0 to 3 are rejected with a warning.
     */
    private void processSeeKTo(Object object1, Object object2) {
        if (object1 instanceof Long && object2 instanceof Integer) {
            int msec = ((Long) object1).intValue();
            int mode = ((Integer) object2).intValue();
            if (mode < 0 || mode > 3) {
                Logger.w(TAG, "FFVPlayer seekToByMode, mode is invalid.");
                return;
            }
            // mode 3 is the accurate seek
            if (mode == 3) {
                accurateSeek = true;
            }
            seekToByMode(msec, mode);
        }
    }

    /**
     * Most public calls gate on this; the load-only check is used where a call must work after
     * stop, such as prepare, start and data source setup.
     */
    private boolean isFFVPlayerRunning() {
        return isLibLoaded() && !mIsStoped;
    }

    private boolean isLibLoaded() {
        return FfmpegLibLoader.isFfmpegLoaded();
    }

    private void setPreviewFrameFinish(Object value) throws IllegalStateException {
        if (value instanceof Boolean) {
            boolean status = (Boolean) value;
            Logger.i(TAG, "setPreviewFrameFinish status:" + status);
            if (isFFVPlayerRunning()) {
                native_setPreviewFrameFinish(mNativeContext, status);
            } else {
                Logger.e(TAG, "setPreviewFrameFinish()/" + ERR_LIB_NOT_LOAD);
            }
        }
    }

    private void setPreviewTimeInterval(Object value) throws IllegalStateException {
        if (value instanceof Long) {
            long msec = ((Long) value).longValue();
            Logger.i(TAG, "setPreviewTimeInterval msec:" + msec);
            if (isFFVPlayerRunning()) {
                native_setPreviewTimeInterval(mNativeContext, msec);
            } else {
                Logger.e(TAG, "setPreviewTimeInterval()/" + ERR_LIB_NOT_LOAD);
            }
        }
    }

    /**
     * Throws IllegalStateException when the library is missing, unlike most other calls, which
     * just log.
     */
    private void setNativeSurface(Surface surface) throws IllegalStateException {
        if (!isLibLoaded()) {
            Logger.e(TAG, "setNativeSurface()/" + ERR_LIB_NOT_LOAD);
            throw new IllegalStateException(ERR_LIB_NOT_LOAD);
        }
        // The first surface is handed straight to the native player with no rebuild.
        if (mSurface == null) {
            mSurface = surface;
            Logger.d(TAG, " setNativeSurface mNativeContext:" + mNativeContext);
            native_setSurface(mNativeContext, mSurface);
        } else {
            mSurface = surface;
            // In mode 1 the surface is only recorded, and the native player keeps running without
            // it until the mode changes.
            if (playMode != 1) {
                // Changing the surface rebuilds the player: state is saved, the native player is
                // recreated on the same source, given the new surface and prepared. The restore
                // then continues in handlePrepared and handleSeekComplete.
                saveInformationBeforeSwitch();
                try {
                    if (!StringUtils2.isEmpty(playUrl)) {
                        native_setDataSource(mNativeContext, playUrl, 1);
                    } else if (lastContext != null && lastUri != null) {
                        processFd(lastContext, lastUri);
                    } else {
                        Logger.e(TAG, "playUrl is empty and lastContent and lastUri is null");
                    }

                    native_setSurface(mNativeContext, mSurface);
                    prepareAsync();
                } catch (SecurityException e) {
                    Logger.d(TAG, "SecurityException:" + e.getMessage());
                    // Both failure kinds reach the caller as IllegalStateException carrying the
                    // original message.
                    throw new IllegalStateException(e.getMessage());
                } catch (Exception e) {
                    Logger.e(TAG, "setNativeSurface:" + e.getMessage());
                    throw new IllegalStateException(e.getMessage());
                }
            }
        }
    }

    /**
     * Unlike setNativeSurface, failures here are logged and swallowed, and playback is started
     * right after preparing.
     */
    private void switchPlayMode(Surface surface) {
        if (isLibLoaded()) {
            saveInformationBeforeSwitch();
            try {
                // Set before rebuilding so the restore seek in handlePrepared uses mode 3.
                accurateSeek = true;
                if (!StringUtils2.isEmpty(playUrl)) {
                    native_setDataSource(mNativeContext, playUrl, 1);
                } else if (lastContext != null && lastUri != null) {
                    processFd(lastContext, lastUri);
                } else {
                    Logger.e(TAG, "playUrl is empty and lastContent and lastUri is null");
                }
                native_setSurface(mNativeContext, surface);
                prepareAsync();
                // With a saved position this only sets needStart, and playback begins once the
                // restore seek completes; at position 0 it starts at once.
                start();
            } catch (SecurityException e) {
                Logger.d(TAG, "SecurityException:" + e.getMessage());
            } catch (Exception e) {
                Logger.d(TAG, "Exception:" + e.getMessage());
            }
        }
    }

    /**
     * Saves the state a rebuild loses, then stops, finalizes and re-creates the native player.
     * mIsStoped is cleared so the following calls run again.
     */
    private void saveInformationBeforeSwitch() {
        // Only a zero value is overwritten, so a second switch before the restore finishes keeps
        // the first saved position.
        if (lastPosition == 0) {
            lastPosition = getCurrentPosition();
        }
        lastSpeed = getPlaySpeed();
        // The selected audio track is saved only when there are two or more audio tracks.
        if (getAudioTrackCount() > 1) {
            Logger.d(TAG, "get select track");
            selectTrack = native_getSelectedTrack(mNativeContext, MEDIA_TRACK_TYPE_AUDIO);
        }
        Logger.d(TAG, "setNativeSurface lastPosition:" + lastPosition + " lastSpeed:" + lastSpeed);
        // The selected-subtitle string is split on the vertical bar and its first field taken as
        // the id; for "3|x" the id is 3, and an unparsable field gives -1.
        Object value = getProperties(6001);
        if (value instanceof String) {
            String subtitleListStr = (String) value;
            if (!subtitleListStr.isEmpty()) {
                String[] subtitleList = subtitleListStr.split("\\|");
                if (subtitleList.length > 0) {
                    lastSubtitleId = MathUtils.parseInt(subtitleList[0], -1);
                }
                Logger.d(TAG, "lastSubtitleId: " + lastSubtitleId);
            }
        }
        // stop runs while mIsStoped is still false so the old native player is actually stopped
        // and finalized before a new one is set up.
        stop();
        mIsStoped = false;
        native_init("com/huawei/wisevideo/FFVPlayer");
        native_setup(mServiceType, new WeakReference<FFVPlayer>(this));
    }

    /**
     * Counts the audio entries parsed from the native track info string; 0 when there is no track
     * info.
     */
    private int getAudioTrackCount() {
        Object value = getProperties(7001);
        if (value != null) {
            String trackInfoStr = (String) value;
            String[] audioList = StringUtils2.parseTrackArray(trackInfoStr, TrackType.AUDIO_TYPE);
            return audioList.length;
        }
        return 0;
    }

    /**
     * Same muting and flushing as seekTo, with a mode passed to native code; mode 3 is the
     * accurate seek.
     */
    private void seekToByMode(int msec, int mode) throws IllegalStateException {
        Logger.d(TAG, "seekToByMode msec:" + msec + " mode:" + mode);
        if (isFFVPlayerRunning()) {
            native_seekToByMode(mNativeContext, msec, mode);
            if (mAudioThread != null) {
                mAudioThread.setVolume(0.0f, 0.0f);
                mAudioThread.requestFlush();
            }
        } else {
            Logger.e(TAG, "seekToByMode()/" + ERR_LIB_NOT_LOAD);
        }
    }

    private void switchSubtitle(int id) {
        Logger.w(TAG, " switchSubtitle id:" + id);
        if (isFFVPlayerRunning()) {
            native_switchSubtitle(mNativeContext, id);
        } else {
            Logger.e(TAG, "switchSubtitle()/" + ERR_LIB_NOT_LOAD);
        }
    }

    /**
     * An empty array, not null, is returned when the player is not running.
     */
    private String[] getSubtitleList() {
        Logger.i(TAG, "getSubtitleList");
        if (isFFVPlayerRunning()) {
            return native_getSubtitleList(mNativeContext);
        } else {
            Logger.e(TAG, "getSubtitleList()/" + ERR_LIB_NOT_LOAD);
            return new String[0];
        }
    }

    /**
     * Returns null when not running or when native code has no selection;
     * saveInformationBeforeSwitch then keeps lastSubtitleId at -1.
     */
    private String getSubtitle() {
        Logger.i(TAG, "getSubtitle");
        String getSubtitle = null;
        if (isFFVPlayerRunning()) {
            getSubtitle = native_getSelectSubtitle(mNativeContext);
            Logger.d(TAG, "getSubtitle: " + getSubtitle);
        } else {
            Logger.e(TAG, "getSubtitle()/" + ERR_LIB_NOT_LOAD);
        }
        return getSubtitle;
    }

    /**
     * Failure codes post empty messages and are logged; the subtitle list posts obj, which
     * handleSubtitleUpdate casts to Parcelable[].
     */
    private static void subtitleMessageProcess(int what, FFVPlayer player, Object obj) {
        String info = null;
        switch (what) {
            case MEDIA_INFO_SUBTITLE_DESELECT_FAILED:
                Message msgSubtitleDeselectFailed = player.mEventHandler.obtainMessage(what);
                player.mEventHandler.sendMessage(msgSubtitleDeselectFailed);
                info = "Subtitle deselect failed";
                break;

            case MEDIA_INFO_SUBTITLE_SELECT_FAILED:
                Message msgSubtitleSelectFailed = player.mEventHandler.obtainMessage(what);
                player.mEventHandler.sendMessage(msgSubtitleSelectFailed);
                info = "Subtitle select failed";
                break;

            case MEDIA_INFO_SUBTITLE_PARSE_FAILED:
                Message msgSubtitleParseFailed = player.mEventHandler.obtainMessage(what);
                player.mEventHandler.sendMessage(msgSubtitleParseFailed);
                info = "Subtitle parse failed";
                break;

            case MEDIA_INFO_SUBTITLE_LIST:
                Message msgSubtitleList = player.mEventHandler.obtainMessage(what);
                msgSubtitleList.obj = obj;
                player.mEventHandler.sendMessage(msgSubtitleList);
                break;

            default:
                break;
        }

        if (info != null) {
            Logger.d(TAG, "postEventFromNative()/Info: " + info);
        }
    }

    /**
     * The reference is dropped even if the thread never started, so the next prepare creates a new
     * thread.
     */
    private void stopAudioThread() {
        Logger.d(TAG, "stopAudioThread()...");
        if (mAudioThread != null && mAudioThread.isAlive()) {
            Logger.i(TAG, "stopAudioThread() / try mAudioThread.interrupt()");
            mAudioThread.interrupt();
        }
        mAudioThread = null;
    }

    /**
     * native_init takes the class in JNI slash form and is called again for each rebuild, just
     * before native_setup.
     */
    private static native void native_init(String path);
    private native void native_setup(int type, Object playerThis);

    private native void native_setDataSource(long nativeContext, String filePath, int fileSourceType)
        throws IOException, IllegalArgumentException, IllegalStateException;

    private native void native_setFdSource(long nativeContext, Object fdSource, long offset, long length, int fdSourceType)
        throws IOException, IllegalArgumentException, IllegalStateException;

    private native void native_setSurface(long nativeContext, Surface surface) throws IllegalStateException;

    private native void native_prepare(long nativeContext) throws IOException, IllegalStateException;

    private native void native_start(long nativeContext) throws IllegalStateException;

    private native void native_pause(long nativeContext) throws IllegalStateException;

    private native void native_stop(long nativeContext) throws IllegalStateException;

    private native boolean native_isPlaying(long nativeContext) throws IllegalStateException;

    private native long native_getPosition(long nativeContext) throws IllegalStateException;

    private native void native_seekTo(long nativeContext, long position) throws IllegalStateException;

    private native void native_seekToByMode(long nativeContext, long position, int mode) throws IllegalStateException;

    private native long native_getDuration(long nativeContext) throws IllegalStateException;

    private native int native_getVideoWidth(long nativeContext) throws IllegalStateException;

    private native int native_getVideoHeight(long nativeContext) throws IllegalStateException;

    private native int native_getVideoStreamFPS(long nativeContext) throws IllegalStateException;

    private native int native_getAudioData(long nativeContext, byte[] outData, int outSize, int streamIndex) throws IllegalStateException;

    private native boolean native_getAudioStreamInfo(long nativeContext, int streamIndex, int[] outSampleRate, int[] outChannels,
                                                     byte[] outExtraData)
        throws IllegalStateException;

    private native String native_getTrackInfo(long nativeContext);

    private native int native_getSelectedTrack(long nativeContext, int trackType);

    private native int native_selectTrack(long nativeContext, int index);

    private native int native_getPlayRate(long nativeContext) throws IllegalStateException;

    private native void native_setPlayRate(long nativeContext, int rate) throws IllegalStateException;

    private native int native_getDisplayWidth(long nativeContext) throws IllegalStateException;

    private native int native_getDisplayHeight(long nativeContext) throws IllegalStateException;

    private native String native_getSelectSubtitle(long nativeContext);

    private native void native_switchSubtitle(long nativeContext, int index);

    private native void native_deSelectSubtitle(long nativeContext, int trackid);

    private native void native_deletePlaySubtitle(long nativeContext);

    private native String[] native_getSubtitleList(long nativeContext);

    private native void native_setPreviewTimeInterval(long nativeContext, long msec) throws IllegalStateException;

    private native float[] nativeGetHdrDynamicMetaDataLut(long nativeContext, long pts) throws IllegalStateException;

    private native int nativeGetHdrVideoType(long nativeContext) throws IllegalStateException;

    private native void native_setPreviewFrameFinish(long nativeContext, boolean status) throws IllegalStateException;

    private static native void native_switchLogLevel(int logLevel);

    private native void native_finalize(long nativeContext) throws IllegalStateException;

    /**
     * Handles both top-level events and info sub-codes, whose values are kept distinct so one
     * switch serves both.
     */
    class PlayerEventHandler extends Handler {
        PlayerEventHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEDIA_PREPARED:
                    handlePrepared();
                    break;

                case MEDIA_PLAYBACK_COMPLETE:
                    handlePlayComplete();
                    break;

                case MEDIA_SEEK_COMPLETE:
                    handleSeekComplete(msg);
                    break;

                case MEDIA_INFO_BUFFERING_START:
                    handleBufferingStart();
                    break;

                case MEDIA_INFO_BUFFERING_END:
                    handleBufferingEnd();
                    break;

                // Both error kinds carry a what and extra map, so handleError reads them the same
                // way.
                case MEDIA_ERROR:
                case MEDIA_DOWNLOAD_ERROR:
                    handleError(msg);
                    break;

                case MEDIA_INFO_VIDEO_RENDERING_START:
                    handleRenderingStart();
                    break;

                case MEDIA_SET_DISPLAY_SIZE:
                    handleSizeChange(msg);
                    break;
                case MEDIA_INFO_SUBTITLE_DESELECT_FAILED:
                    handleSubTitleDeselectFailed();
                    break;
                case MEDIA_INFO_SUBTITLE_SELECT_FAILED:
                    handleSubTitleSelectFailed();
                    break;
                case MEDIA_INFO_SUBTITLE_PARSE_FAILED:
                    handleSubTitleParseFailed();
                    break;
                case MEDIA_INFO_SUBTITLE_LIST:
                    handleSubtitleUpdate(msg);
                    break;
                case MEDIA_INFO_VIDEO_DECODER_NOT_FOUND:
                case MEDIA_INFO_AUDIO_DECODER_NOT_FOUND: {
                    handleInfoSubcode(msg);
                    break;
                }
                default:
                    // Codes 704, 822, 6 and 3 are handled in handleOtherEvent; any other code is
                    // dropped there.
                    handleOtherEvent(msg);
                    break;

            }
        }

        private void handleOtherEvent(Message msg) {
            switch (msg.what) {
                case MEDIA_INFO_VIDEO_RENDERING_ACCURATE_SEEK:
                    handleRenderingAccurateSeek();
                    break;

                case MEDIA_INFO_VIDEO_SOFTWARE_DECODER:
                    handleVideoSoftWareDecoder();
                    break;
                case MEDIA_SWITCH_TRACK_COMPLETE:
                    handleSelectTrackComplete();
                    break;
                case MEDIA_BUFFERING_UPDATE:
                    // Percent from arg1 is forwarded only when it arrived boxed as an Integer and
                    // the creator still exists.
                    if (mCreater != null && mCreater.get() != null && mOnBufferingUpdateListener != null
                        && msg.obj instanceof Integer) {
                        mOnBufferingUpdateListener.onBufferingUpdate(mCreater.get(), (Integer) msg.obj);
                    }
                    break;

                default:
                    break;
            }
        }

        private void handleVideoSoftWareDecoder() {
            Logger.d(TAG, "handleVideoSoftWareDecoder recv MEDIA_INFO_VIDEO_SOFTWARE_DECODER");
            if (mCreater != null && mCreater.get() != null && mOnInfoListener != null) {
                mOnInfoListener.onInfo(mCreater.get(), 222, 0, null);
            }

        }

        private void handleRenderingAccurateSeek() {
            Logger.d(TAG, "handleRenderingAccurateSeek recv MEDIA_INFO_VIDEO_RENDERING_ACCURATE_SEEK");
            if (mCreater != null && mCreater.get() != null && mOnInfoListener != null) {
                mOnInfoListener.onInfo(mCreater.get(), 221, 0, null);
            }

        }

        /**
         * Looks up the reported code, for example 820 gives 202; a code missing from the map is
         * reported as 212.
         */
        private void handleInfoSubcode(Message msg) {
            Logger.w(TAG, "handleInfoSubcode :" + msg.what);
            if (mCreater != null && mCreater.get() != null && mOnInfoListener != null) {
                int infoCode = 212;
                if (INFO_CODE_EXTRA_MAP.containsKey(msg.what)) {
                    infoCode = INFO_CODE_EXTRA_MAP.get(msg.what);
                }
                Logger.d(TAG, "infoCode:" + infoCode);
                mOnInfoListener.onInfo(mCreater.get(), infoCode, 0, null);
            }
        }

        private void handleSubTitleParseFailed() {
            Logger.i(TAG, "handleBufferingEnd recv MEDIA_INFO_SUBTITLE_PARSE_FAILED");
            if (mCreater != null && mCreater.get() != null && mOnInfoListener != null) {
                mOnInfoListener.onInfo(mCreater.get(), 215, 0, null);
            }

        }

        private void handleSubTitleSelectFailed() {
            Logger.i(TAG, "handleBufferingEnd recv MEDIA_INFO_SUBTITLE_SELECT_FAILED");
            if (mCreater != null && mCreater.get() != null && mOnInfoListener != null) {
                mOnInfoListener.onInfo(mCreater.get(), 216, 0, null);
            }

        }

        private void handleSubTitleDeselectFailed() {
            Logger.i(TAG, "handleBufferingEnd recv MEDIA_INFO_SUBTITLE_DESELECT_FAILED");
            if (mCreater != null && mCreater.get() != null && mOnInfoListener != null) {
                mOnInfoListener.onInfo(mCreater.get(), 217, 0, null);
            }

        }

        /**
         * obj is cast to Parcelable[]; a subtitle list posted with another type would throw
         * ClassCastException here.
         */
        private void handleSubtitleUpdate(Message msg) {
            if (mCreater != null && mCreater.get() != null && subtitleListener != null) {
                onSubtitleUpdate(mCreater.get(), (Parcelable[]) msg.obj);
            }
        }

        private void handleSizeChange(Message msg) {
            Logger.i(TAG, "handleSizeChange recv MEDIA_SET_DISPLAY_SIZE");
            Integer width;
            Integer height;
            if (mCreater != null && mCreater.get() != null && mOnVideoSizeChangedListener != null) {
                Logger.d(TAG, "notify onVideoSizeChanged");
                // Both dimensions must be present; a map missing either is logged and not
                // reported.
                if (msg.obj instanceof Map) {
                    @SuppressWarnings("unchecked") Map<String, Integer> dict = (Map<String, Integer>) msg.obj;
                    width = dict.get("width");
                    height = dict.get("height");
                    Logger.i(TAG, "handleMessage()/width:" + width + ", height:" + height);

                    if (width != null && height != null) {
                        mOnVideoSizeChangedListener.onVideoSizeChanged(mCreater.get(), width, height);
                    }
                }
            } else {
                Logger.w(TAG, "no onVideoSizeChanged listener");
            }
        }

        private void handleRenderingStart() {
            Logger.i(TAG, "handleRenderingStart recv MEDIA_INFO_VIDEO_RENDERING_START");
            if (mCreater != null && mCreater.get() != null && mOnInfoListener != null) {
                mOnInfoListener.onInfo(mCreater.get(), 207, 0, null);
            }

        }

        /**
         * The listener always gets 102 as what; the extra is mapped, for example -104 gives 1004,
         * and an unmapped extra gives 1006.
         */
        private void handleError(Message msg) {
            Logger.w(TAG, "handleError recv MEDIA_ERROR");

            if (mCreater != null && mCreater.get() != null && mOnErrorListener != null) {
                if (msg.obj instanceof Map) {
                    @SuppressWarnings("unchecked") Map<String, Integer> dict = (Map<String, Integer>) msg.obj;
                    Integer what = dict.get("what");
                    Integer extra = dict.get("extra");

                    if (what != null && extra != null) {
                        int errorCode = 1006;
                        if (ERROR_CODE_EXTRA_MAP.containsKey(extra)) {
                            errorCode = ERROR_CODE_EXTRA_MAP.get(extra);
                        }
                        Logger.e(TAG, "handleError errorCode:" + errorCode);
                        mOnErrorListener.onError(mCreater.get(), 102, errorCode);
                    }
                }
            }

        }

        /**
         * Restores the audio volume first, then finishes any pending rebuild restore before the
         * normal seek-complete notification.
         */
        private void handleSeekComplete(Message msg) {
            Logger.i(TAG, "handleSeekComplete recv MEDIA_SEEK_COMPLETE");
            if (mAudioThread != null) {
                if (!isMute) {
                    mAudioThread.setVolume(1.0f, 1.0f);
                }
            }

            if (mCreater != null && mCreater.get() != null) {
                // This branch runs once, on the restore seek. It reapplies speed, track and
                // subtitle and clears the saved position so later seeks take the normal path.
                if (lastPosition != 0 && needSeek) {
                    setPlaySpeed(lastSpeed);
                    needSeek = false;
                    // Selecting the saved track triggers a second seek to the saved position. Its
                    // completion arrives with lastPosition already 0, so that completion is the
                    // one that notifies onSeekComplete.
                    if (selectTrack > -1) {
                        Logger.d(TAG, "select track with save id");
                        setProperties(7002, selectTrack);
                        if (accurateSeek) {
                            seekToByMode(lastPosition, 3);
                            accurateSeek = false;
                        } else {
                            seekTo(lastPosition);
                        }
                        selectTrack = -1;
                    }
                    lastPosition = 0;
                    lastSpeed = DEFAULT_PLAY_SPEED;
                    if (lastSubtitleId != -1) {
                        setProperties(6000, lastSubtitleId);
                        lastSubtitleId = -1;
                    }
                    // Without a deferred start the restore seek ends silently, with no
                    // onSeekComplete callback.
                    if (!needStart) {
                        return;
                    }
                }
                // Runs the start that was deferred while lastPosition was non-zero; lastPosition
                // is 0 by now, so start goes ahead.
                if (needStart) {
                    start();
                    needStart = false;
                    return;
                }
                Logger.d(TAG, "notify onSeekComplete");
                if (msg.obj instanceof Integer && mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(mCreater.get());
                }
            } else {
                Logger.w(TAG, "no onSeekComplete listener");
            }
        }

        private void handleSelectTrackComplete() {
            Logger.i(TAG, "handleSelectTrackComplete recv MEDIA_SELECT_TRACK_COMPLETE");
            if (mCreater != null && mCreater.get() != null && mOnInfoListener != null) {
                mOnInfoListener.onInfo(mCreater.get(), 219, 0, null);
            }
        }

        private void handleBufferingEnd() {
            Logger.i(TAG, "handleBufferingEnd recv MEDIA_INFO_BUFFERING_END");
            if (mCreater != null && mCreater.get() != null && mOnInfoListener != null) {
                mOnInfoListener.onInfo(mCreater.get(), 205, 0, null);
            }
        }

        private void handleBufferingStart() {
            Logger.i(TAG, "handleBufferingStart recv MEDIA_INFO_BUFFERING_START");
            if (mCreater != null && mCreater.get() != null && mOnInfoListener != null) {
                mOnInfoListener.onInfo(mCreater.get(), 204, 0, null);
            }
        }

        /**
         * Clears any saved position so the next start is not deferred. When looping with a quality
         * callback set, that callback is told instead of the completion listener.
         */
        private void handlePlayComplete() {
            Logger.i(TAG, "handlePlayComplete recv MEDIA_PLAYBACK_COMPLETE");
            lastPosition = 0;
            if (mISqm != null && isLooping) {
                mISqm.sqmCountCallback(6, isLooping);
            } else if (mCreater != null && mCreater.get() != null && mOnCompletionListener != null) {
                Logger.d(TAG, "notify onCompletion");
                mOnCompletionListener.onCompletion(mCreater.get());
            } else {
                Logger.w(TAG, "no onCompletion listener");
            }
        }

        /**
         * During a restore the prepared listener is not called, because the caller already saw the
         * source prepared; the saved position is sought instead, with needSeek marking that seek
         * for handleSeekComplete.
         */
        private void handlePrepared() {
            Logger.i(TAG, "handlePrepared recv MEDIA_PREPARED");
            if (mCreater != null && mCreater.get() != null) {
                Logger.d(TAG, "notify onPrepared");
                if (lastPosition != 0) {
                    needSeek = true;
                    if (accurateSeek) {
                        seekToByMode(lastPosition, 3);
                        accurateSeek = false;
                    } else {
                        seekTo(lastPosition);
                    }
                } else if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mCreater.get());
                }
            } else {
                Logger.w(TAG, "no onPrepared listener");
            }
            // The quality callback is counted on each prepared event, including the ones caused by
            // rebuilds.
            if (mISqm != null) {
                mISqm.sqmCountCallback(1, 0);
            }
        }
    }
}
