/*
 * Adapts a WisePlayer of a caller-chosen type to PlayerEngine and relays its callbacks, plus
 * screenshot results and position reports, to a SeekCallback. setListener attaches the player
 * listeners. It must run before preparation completes for onPrepared to reach this object and
 * unlock seeking. Unlike AndroidMediaPlayer, most calls go straight to the player without a
 * prepared check, and failures from setDataSource2 and prepare propagate to the caller. stop2
 * detaches the listeners, notifies and drops the callback, then stops and releases the player.
 * After that, the queries return their defaults.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Surface;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.impl.utils.FastPlayStateUtil;
import com.huawei.hvi.ability.util.StringUtils;
import com.huawei.hvi.ability.util.concurrent.ThreadPoolUtil;
import com.huawei.wiseplayerimp.IMediaPlayer;
import com.huawei.wisevideo.WisePlayer;

import java.io.IOException;

public class FfmpegMediaPlayer implements IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnErrorListener,
    IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener,
    IMediaPlayer.ScreenShotListener, IMediaPlayer.OnInfoListener, PlayerEngine {
    /**
     * Package-visible so PauseLogTask can log under it; includes hashCode to separate instances.
     */
    final String logTag = "<PREVIEW>FfmpegPlayer_" + hashCode();

    /**
     * Package-visible for PauseLogTask; set to null by stop2.
     */
    WisePlayer wisePlayer;

    private boolean stopped = false;

    /**
     * Cleared by stop2, so callbacks that arrive after stopping reach no listener.
     */
    private SeekCallback listener = null;

    /**
     * Set by onPrepared and cleared by stop2; only seekTo3 checks it.
     */
    private boolean prepared = false;

    /**
     * type is passed straight to WisePlayer; AndroidMediaPlayer always uses 0.
     */
    public FfmpegMediaPlayer(int type) {
        wisePlayer = new WisePlayer(type);
    }

    /**
     * Sets the given object as the player's prepared, completion, seek, size, error and info
     * listener; stop2 passes null to detach them.
     */
    private void setPlayerListeners(FfmpegMediaPlayer player) {
        if (wisePlayer != null) {
            wisePlayer.setOnPreparedListener(player);
            wisePlayer.setOnCompletionListener(player);
            wisePlayer.setOnSeekCompleteListener(player);
            wisePlayer.setOnVideoSizeChangedListener(player);
            wisePlayer.setOnErrorListener(player);
            wisePlayer.setOnInfoListener(player);
        }
    }

    @Override
    public void setListener(SeekCallback listener) {
        this.listener = listener;
        setPlayerListeners(this);
    }

    @Override
    public void setDataSource2(Context context, Uri uri, String filePath) throws IOException, IllegalArgumentException,
        IllegalStateException {
        if (wisePlayer != null) {
            LoggerEx.i(logTag, "setDataSource() begin");
            long start = System.currentTimeMillis();
            if (filePath != null && StringUtils.str2LowerCase(filePath).startsWith("content://") && uri != null) {
                wisePlayer.setDataSource(context, uri, null, null);
            } else if (filePath != null) {
                wisePlayer.setDataSource(filePath);
            }
            LoggerEx.i(logTag, "setDataSource() end cost(ms)=" + (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void setSurface(Surface sh) throws IllegalStateException {
        if (stopped) {
            return;
        }
        LoggerEx.i(logTag, "setSurface, sf = " + sh);
        if (wisePlayer != null) {
            wisePlayer.setSurface(sh);
        }
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        LoggerEx.i(logTag, "prepare");
        if (wisePlayer != null) {
            // No stopped or listener check: if setListener never ran, preparation still starts but
            // onPrepared does not reach this object.
            wisePlayer.prepareAsync();
        }
    }

    @Override
    public void start2() {
        LoggerEx.i(logTag, "start");
        if (wisePlayer != null) {
            // onPlayerRelease is sent as soon as start returns.
            wisePlayer.start();
            if (listener != null) {
                listener.onPlayerRelease(this);
            }
        }
    }

    @Override
    public void pause2() {
        LoggerEx.i(logTag, "pause isStopped=" + stopped);
        if (wisePlayer != null) {
            wisePlayer.pause();
            // PauseLogTask logs the position 10 ms later on the main thread.
            ThreadPoolUtil.postToMainDelayed(new PauseLogTask(this), 10);
        }
    }

    @Override
    public synchronized void stop2() {
        LoggerEx.i(logTag, "stop mIsStop=" + stopped);
        if (stopped) {
            return;
        }
        stopped = true;
        if (wisePlayer != null) {
            // Detaching first keeps player callbacks raised during stop and release away from this
            // object; the listener is notified through onPlayerPrepared and then dropped.
            setPlayerListeners(null);
            if (listener != null) {
                listener.onPlayerPrepared(this);
            }
            listener = null;
            prepared = false;
            try {
                wisePlayer.stop();
                wisePlayer.release();
            } catch (Exception e) {
                LoggerEx.e(logTag, "stop exception", e);
            }
        }
        // Nulled even when stop or release threw above.
        wisePlayer = null;
        LoggerEx.i(logTag, "stop release end");
    }

    @Override
    public long getCurrentPosition2() {
        // -1 after stop or without a player; unlike AndroidMediaPlayer there is no prepared check.
        return !stopped && wisePlayer != null ? wisePlayer.getCurrentPosition() : -1;
    }

    @Override
    public long getDuration2() {
        return !stopped && wisePlayer != null ? wisePlayer.getDuration() : 0;
    }

    @Override
    public synchronized void seekTo3(long msec, int flag) {
        LoggerEx.d(logTag, "seekTo with mode, " + " msec = " + msec + ",mode=" + flag + ",isStopped=" + stopped
            + ",hashCode=" + hashCode() + ",mPrepared=" + prepared + ",wisePlayer hashcode="
            + (wisePlayer != null ? wisePlayer.hashCode() : "none"));
        // The listener hears the target through onPosition before the seek is issued; an
        // unprepared or stopped player only logs an error. The position is cast to int.
        if (!stopped && prepared && wisePlayer != null) {
            if (listener != null) {
                listener.onPosition(msec);
            }
            wisePlayer.seekTo((int) msec, flag);
            // Records in the shared FastPlayStateUtil whether mode 0 was used.
            FastPlayStateUtil.getInstance().setKeyFrame(flag == 0, "mode seekTo");
        } else {
            LoggerEx.e(logTag, "seekTo with mode, " + " msec = " + msec + ",mode=" + flag + ",isStopped=" + stopped
                + ",hashCode=" + hashCode() + ",mPrepared=" + prepared + ",wisePlayer hashcode="
                + (wisePlayer != null ? wisePlayer.hashCode() : "none"));
        }
    }

    @Override
    public int getVideoHeight() {
        return !stopped && wisePlayer != null ? wisePlayer.getVideoHeight() : 0;
    }

    @Override
    public int getVideoWidth() {
        return !stopped && wisePlayer != null ? wisePlayer.getVideoWidth() : 0;
    }

    @Override
    public boolean isPlaying() {
        return !stopped && wisePlayer != null ? wisePlayer.isPlaying() : false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        LoggerEx.i(logTag, "onPrepared setPreviewTimeInterval=" + 1500 + ",isStopped=" + stopped);
        // A prepare completing after stop is ignored, so prepared stays false.
        if (stopped) {
            return;
        }
        prepared = true;
        // Applies a fixed preview interval of 1500.
        wisePlayer.setPreviewTimeInterval(1500);
        if (listener != null) {
            // Readiness is reported through the listener's onPlayerError.
            listener.onPlayerError(this);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        LoggerEx.i(logTag, "onCompletion isStopped=" + stopped);
        if (listener != null) {
            listener.attachPlayer(this);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        LoggerEx.i(logTag, "onSeekComplete isStopped=" + stopped);
        if (listener != null) {
            // Reports this engine's own position, cast to int.
            listener.seekToPosition(this, (int) getCurrentPosition2());
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
        LoggerEx.i(logTag, "onVideoSizeChanged, width = " + width + ", height = " + height + ",isStopped=" + stopped);
        if (listener != null) {
            listener.seekWithMode(this, width, height);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        LoggerEx.i(logTag, "onError, what = " + what + ", extra = " + extra + ",isStopped=" + stopped);
        if (listener != null) {
            // Marked unsupported only for extra 1004; for example extra=1002 gives false here but
            // true in AndroidMediaPlayer.
            listener.seekWithFlags(this, what, extra, (1004 == extra));
        }
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra, Object obj) {
        // Info arriving after stop is dropped. Otherwise the position is read once and passed to
        // onPositionChanged for codes 221 and 207, and 207 also calls onPlayerReady.
        if (!stopped && wisePlayer != null) {
            long currentPosition = wisePlayer.getCurrentPosition();
            LoggerEx.i(logTag, "onInfo what = " + what + ", extra = " + extra + ",position=" + currentPosition);
            if (listener != null) {
                if (what == 221) {
                    listener.onPositionChanged(currentPosition);
                } else if (what == 207) {
                    listener.onPositionChanged(currentPosition);
                    listener.onPlayerReady(this);
                } else if (what == 204) {
                    listener.onPlayerStart(this);
                } else if (what == 205) {
                    listener.onPlayerPause(this);
                } else if (what == 219) {
                    listener.releaseCallback();
                } else if (what == 202) {
                    listener.onPlayerStop(this);
                } else if (what == 201) {
                    listener.onPlayerDetach(this);
                } else if (what == 222) {
                    listener.resetCallback();
                }
            }
        } else {
            LoggerEx.w(logTag, "onInfo player stopped!");
        }
        return false;
    }

    @Override
    public void setMute2(boolean mute) {
        if (!stopped && wisePlayer != null) {
            wisePlayer.setMute(mute);
        }
    }

    @Override
    public boolean finishPreviewFrame() {
        // Returns false in every case, even after flagging the frame as finished.
        if (!stopped && wisePlayer != null) {
            LoggerEx.i(logTag, "notifySeekRenderTimeOut");
            wisePlayer.setPreviewFrameFinish(true);
        }
        return false;
    }

    @Override
    public void onScreenShotFinished(int result, Bitmap bitmap) {
        LoggerEx.i(logTag, "onScreenShotFinished, result = " + result + ", bitmap = " + bitmap + ",isStopped="
            + stopped);
        // Passes the result code and bitmap on unchanged.
        if (listener != null) {
            listener.showPreviewFrame(result, bitmap);
        }
    }
}
