/*
 * Wraps a WisePlayer created with 0 and muted at once, exposes it through PlayerEngine, and relays
 * its callbacks to a SeekCallback. setDataSource2 stores the context, uri and path and opens the
 * source immediately. prepare then registers this object for the player's six callbacks and calls
 * prepareAsync. Start, seek and the position, duration and playing queries stay inert until
 * onPrepared sets the prepared flag. Open and prepare failures are posted through a Handler, so
 * the callback gets them later as a message instead of inside the failing call. stop2 is one-way:
 * the stopped flag it sets is never cleared, so later source, surface, prepare, start, pause and
 * seek calls are ignored.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.impl.utils.FastPlayStateUtil;
import com.huawei.wiseplayerimp.IMediaPlayer;
import com.huawei.wisevideo.WisePlayer;

import java.lang.ref.WeakReference;

/**
 * Android播放器
 *
 */
public class AndroidMediaPlayer implements IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnErrorListener,
    IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener,
    IMediaPlayer.OnInfoListener, PlayerEngine {
    /**
     * Code that sendError puts in msg.what; MediaHandler reports it to seekWithFlags with the
     * unsupported flag false.
     */
    private static final int MEDIA_PLAYER_ERROR = 100;

    /**
     * Message code that MediaHandler reports to seekWithFlags with the unsupported flag true.
     */
    private static final int MEDIA_PLAYER_ERROR_UNREGISTER = -109;

    /**
     * Includes hashCode so log lines from several instances can be told apart.
     */
    private final String logTag = "<PREVIEW>AndroidPlayer_" + hashCode();

    /**
     * Created in the constructor and set to null only by a successful releasePlayer; every use
     * checks it for null first.
     */
    private WisePlayer wisePlayer;

    /**
     * Delivers sendError's messages; it keeps the constructor's listener, so a later setListener
     * does not change who receives them.
     */
    private final Handler handler;

    /**
     * Set once by stop2 and never cleared; checked by nearly every entry point.
     */
    private boolean stopped = false;

    private Context context;

    private Uri uri;

    private String filePath;

    /**
     * Set true by onPrepared and false by releasePlayer; canPlay requires it, so start, seek and
     * the queries do nothing until preparation completes.
     */
    private boolean prepared = false;

    /**
     * Set by markStarted after a successful start; pausePlayback requires it, so a pause before
     * any start is skipped.
     */
    private boolean started = false;

    /**
     * Ensures stop and reset run at most once.
     */
    private boolean released = false;

    private SeekCallback listener;

    /**
     * Sound stays off from construction until setMute2(false) is called.
     */
    public AndroidMediaPlayer(SeekCallback listener) {
        handler = new MediaHandler(listener, this);
        this.listener = listener;
        wisePlayer = new WisePlayer(0);
        wisePlayer.setMute(true);
    }

    /**
     * 设置数据源
     *
	 * @param context
	 * @param uri
     * @param filePath
     */
    @Override
    public void setDataSource2(Context context, Uri uri, String filePath) {
        if (stopped) {
            // 已stop则忽略操作
            return;
        }
        this.context = context;
        this.uri = uri;
        this.filePath = filePath;
        // The source is opened right here; prepare must still be called separately afterwards.
        openSource();
    }

    /**
     * 设置surface
     *
     * @param sh Surface
     * @throws IllegalStateException 异常
     */
    @Override
    public void setSurface(Surface sh) throws IllegalStateException {
        if (stopped) {
            // 已stop则忽略操作
            return;
        }

        if (wisePlayer != null) {
            LoggerEx.i(logTag, "setDisplay, sh=" + sh);
            wisePlayer.setSurface(sh);
        }
    }

    /**
     * 准备播放
     */
    @Override
    public void prepare() {
        if (stopped) {
            // 已stop则忽略操作
            return;
        }
        prepareInternal();
    }

    /**
     * 开始播放
     */
    @Override
    public void start2() {
        LoggerEx.i(logTag, "start");
        if (stopped) {
            // 已stop则忽略操作
            return;
        }
        startPlayback();
    }

    /**
     * 暂停播放
     *
     * @throws IllegalStateException 异常
     */
    @Override
    public void pause2() throws IllegalStateException {
        LoggerEx.i(logTag, "pause");
        if (stopped) {
            // 已stop则忽略操作
            return;
        }
        pausePlayback();
    }

    /**
     * 停止播放
     */
    @Override
    public void stop2() {
        LoggerEx.i(logTag, "stop");
        if (stopped) {
            // 已stop则忽略操作
            return;
        }
        // Set before releasing, so a repeated stop2 returns early even when releasePlayer fails
        // and keeps the player.
        stopped = true;
        releasePlayer();
        // The first stop2 always notifies onPlayerPrepared, whether or not the release succeeded.
        if (listener != null) {
            listener.onPlayerPrepared(this);
        }
    }

    /**
     * If canPlay is false or start throws, started stays false and the listener is not told.
     */
    private void startPlayback() {
        LoggerEx.d(logTag, "doStart() begin!");
        if (canPlay()) {
            try {
                wisePlayer.start();
                markStarted();
            } catch (Exception e) {
                LoggerEx.e(logTag, "", e);
            }
        }
        LoggerEx.d(logTag, "doStart() end!");
    }

    /**
     * Records the start and reports it through the listener's onPlayerRelease.
     */
    private void markStarted() {
        started = true;
        if (listener != null) {
            listener.onPlayerRelease(this);
        }
    }

    /**
     * 静音配置
     *
     * @param mute boolean
     */
    @Override
    public void setMute2(boolean mute) {
        // Not gated by stopped; after a successful release the null player turns this into a
        // no-op.
        if (wisePlayer != null) {
            wisePlayer.setMute(mute);
        }
    }

    private void openSource() {
        if (stopped) {
            // 已stop则忽略操作
            return;
        }
        // A null uri is reported asynchronously as MEDIA_PLAYER_ERROR instead of throwing.
        if (uri == null) {
            LoggerEx.w(logTag, "doSetDataSource() mUri is null!");
            sendError(null, MEDIA_PLAYER_ERROR);
            return;
        }
        LoggerEx.i(logTag, "doSetDataSource() begin, mUri= " + uri + " filePath= " + filePath);
        try {
            if (wisePlayer != null) {
                // For a file-scheme URI the separate filePath argument is opened, not the URI
                // itself; any other scheme, such as content, uses the context-and-URI form.
                if ("file".equals(uri.getScheme())) {
                    LoggerEx.i(logTag, "videolist file.");
                    wisePlayer.setDataSource(filePath);
                } else {
                    wisePlayer.setDataSource(context, uri, null, null);
                }
            }
        } catch (Throwable e) {
            sendError(e, MEDIA_PLAYER_ERROR);
        }
        LoggerEx.i(logTag, "doSetDataSource() end!");
    }

    private void pausePlayback() {
        LoggerEx.d(logTag, "doPause() begin!");
        // A pause without a prepared, started and not-stopped player is silently ignored.
        if (wisePlayer != null && prepared && started && !stopped) {
            try {
                wisePlayer.pause();
            } catch (Exception e) {
                LoggerEx.e(logTag, "", e);
            }
        }
        LoggerEx.d(logTag, "doPause() end!");
    }

    /**
     * Shared gate for start, seek and the position, duration and playing queries.
     */
    private boolean canPlay() {
        return (wisePlayer != null && prepared && !stopped);
    }

    private void releasePlayer() {
        LoggerEx.i(logTag, "doStop() begin!");

        // If stop or reset throws, the catch leaves wisePlayer set and released false, and
        // prepared is not cleared.
        if (wisePlayer != null && !released) {
            try {
                if (wisePlayer.isPlaying()) {
                    wisePlayer.stop();
                }
                wisePlayer.reset();
                // Clearing the reference makes setMute2 and the size getters return early or 0
                // from now on.
                wisePlayer = null;
                released = true;
                prepared = false;
            } catch (Throwable e) {
                LoggerEx.e(logTag, "doStop Throwable", e);
            }
        }

        LoggerEx.i(logTag, "doStop() end!");
    }

    /**
     * Listeners are registered here rather than in the constructor, so this object gets player
     * callbacks only once prepare has run. prepareAsync returns at once and readiness arrives
     * later through onPrepared.
     */
    private void prepareInternal() {
        if (stopped) {
            return;
        }
        LoggerEx.i(logTag, "doPrepare() begin!");
        if (wisePlayer != null) {
            try {
                wisePlayer.setOnPreparedListener(this);
                wisePlayer.setOnErrorListener(this);
                wisePlayer.setOnCompletionListener(this);
                wisePlayer.setOnSeekCompleteListener(this);
                wisePlayer.setOnVideoSizeChangedListener(this);
                wisePlayer.setOnInfoListener(this);
                wisePlayer.prepareAsync();
            } catch (Throwable e) {
                sendError(e, MEDIA_PLAYER_ERROR);
            }
        }
        LoggerEx.i(logTag, "doPrepare() end!");
    }

    /**
     * 获取视频当前播放位置
     *
     * @return 播放位置
     */
    @Override
    public long getCurrentPosition2() {
        // -1 means unavailable, both before preparation and when the player throws.
        try {
            if (canPlay()) {
                return wisePlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            LoggerEx.e(logTag, "", e);
        }
        return -1;
    }

    /**
     * 获取视频播放时长
     *
     * @return 播放时长
     */
    @Override
    public long getDuration2() {
        // Returns 0, not -1, when unavailable.
        try {
            if (canPlay()) {
                return wisePlayer.getDuration();
            }
        } catch (Exception e) {
            LoggerEx.e(logTag, "", e);
        }
        return 0;
    }

    /**
     * seek播放位置
     *
     * @param msec 播放位置
     */
    @Override
    public void seekTo3(long msec, int flag) {
        // The long position is cast to int, so values beyond Integer.MAX_VALUE milliseconds (about
        // 24.8 days) wrap around.
        seekWithMode((int) msec, flag);
    }

    private void seekWithMode(int msec, int mode) {
        LoggerEx.i(logTag, "doSeekWithMode() begin!, position:" + msec + ",mPrepared : " + prepared + ",mIsStoped : "
                + stopped + ",mode=" + mode);
        if (canPlay()) {
            try {
                wisePlayer.seekTo(msec, mode);
                // Records in the shared FastPlayStateUtil singleton whether this seek used mode 0;
                // it is reached only if seekTo did not throw.
                FastPlayStateUtil.getInstance().setKeyFrame(mode == 0, "doSeekWithMode");
            } catch (Exception e) {
                LoggerEx.e(logTag, "", e);
            }
        }
        LoggerEx.d(logTag, "doSeekWithMode() end!");
    }

    /**
     * 获取视频高度
     *
     * @return 视频高度
     */
    @Override
    public int getVideoHeight() {
        // Not gated by canPlay, so the size is read from the player even before preparation.
        return wisePlayer != null ? wisePlayer.getVideoHeight() : 0;
    }

    /**
     * 获取视频宽度
     *
     * @return 视频宽度
     */
    @Override
    public int getVideoWidth() {
        return wisePlayer != null ? wisePlayer.getVideoWidth() : 0;
    }

    /**
     * 判断是否正在播放
     *
     * @return boolean
     * @throws IllegalStateException 异常
     */
    @Override
    public boolean isPlaying() throws IllegalStateException {
        // An unplayable state and a thrown exception both yield false; nothing is rethrown.
        try {
            if (canPlay()) {
                return wisePlayer.isPlaying();
            }
        } catch (Exception e) {
            LoggerEx.e(logTag, "", e);
        }
        return false;
    }

    @Override
    public void setListener(SeekCallback listener) {
        // Replaces the receiver of player callbacks, but MediaHandler keeps the listener given to
        // the constructor.
        this.listener = listener;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        LoggerEx.i(logTag, "onError, what = " + what + ", extra = " + extra);
        // Marks the error unsupported when what is 102 or extra is 1004 or 1002; for example
        // what=1 with extra=1004 gives true.
        if (listener != null) {
            listener.seekWithFlags(this, what, extra,
                    (102 == what || 1004 == extra || 1002 == extra));
        }
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        LoggerEx.i(logTag, "onSeekComplete");
        if (listener != null) {
            // The position comes from the callback's player argument and is not gated by canPlay.
            listener.seekToPosition(this, mp.getCurrentPosition());
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
        LoggerEx.i(logTag, "onVideoSizeChanged width=" + width + ",height=" + height);
        if (listener != null) {
            listener.seekWithMode(this, width, height);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        LoggerEx.i(logTag, "onPrepared");
        // Setting prepared opens the canPlay gate; the listener learns of it through
        // onPlayerError.
        prepared = true;
        if (listener != null) {
            listener.onPlayerError(this);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        LoggerEx.i(logTag, "onCompletion");
        if (listener != null) {
            listener.attachPlayer(this);
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra, Object obj) {
        LoggerEx.i(logTag, "onInfo what:" + what + ", extra:" + extra);
        // Only the listed what codes map to listener calls; any other code, and every code when no
        // listener is set, is only logged.
        if (listener != null) {
            switch (what) {
                case 205:
                    listener.onPlayerPause(this);
                    break;
                case 204:
                    listener.onPlayerStart(this);
                    break;
                case 207:
                    listener.onPlayerReady(this);
                    break;
                case 201:
                    listener.onPlayerDetach(this);
                    break;
                case 202:
                    listener.onPlayerStop(this);
                    break;
                case 220:
                    listener.pausePlayback();
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Posts instead of calling the listener directly, so the listener runs on the handler's looper
     * after the current call returns. arg1 is always 1080 and arg2 is -1, which become the second
     * and third seekWithFlags arguments.
     */
    private void sendError(Throwable e, int what) {
        LoggerEx.e(logTag, "sendError", e);
        Message msg = new Message();

        msg.what = what;
        msg.arg1 = 1080;
        msg.arg2 = -1;
        handler.sendMessage(msg);
    }

    @Override
    public boolean finishPreviewFrame() {
        // This engine has no frame-finish action and returns false.
        return false;
    }

    /**
     * Static nested class that holds the player weakly, so queued messages do not keep it
     * reachable.
     */
    static class MediaHandler extends Handler {
        private SeekCallback listener;

        private WeakReference<AndroidMediaPlayer> playerRef;

        MediaHandler(SeekCallback listener, AndroidMediaPlayer player) {
            this.listener = listener;
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            if (listener == null) {
                return;
            }
            // player stays null once the instance has been collected, and the listener then
            // receives null.
            AndroidMediaPlayer player = null;
            if (this.playerRef != null) {
                player = this.playerRef.get();
            }
            // Example: sendError queues what=100, arg1=1080, arg2=-1, which arrives as
            // seekWithFlags(player, 1080, -1, false).
            if (MEDIA_PLAYER_ERROR == msg.what) {
                listener.seekWithFlags(player, msg.arg1, msg.arg2, false);
            } else if (MEDIA_PLAYER_ERROR_UNREGISTER == msg.what) {
                listener.seekWithFlags(player, msg.arg1, msg.arg2, true);
            } else if (5001 == msg.what) {
                listener.releaseCallback();
            }
        }
    }
}
