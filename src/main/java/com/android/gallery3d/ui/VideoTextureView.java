/*
 * Plays a video file, or a byte range of one, onto this view's SurfaceTexture through a
 * MediaPlayer, and reports the first frame, completion, errors and surface loss to a
 * VideoDelegate. The player is prepared only once both a source path and a texture exist, so
 * setSource and onSurfaceTextureAvailable each try to prepare, and whichever runs second succeeds.
 * Public controls such as start, preview, pause, stop and release only post messages to a
 * main-looper handler, which then plays, pauses, stops and re-prepares, or releases, in posting
 * order. Playback asked for before preparation is remembered in a flag and resumed from
 * onPrepared. Discarded players are released on a thread pool shared by every instance.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.PriorityThreadFactory;
import com.huawei.gallery.livephoto.VideoControl;
import com.huawei.gallery.util.File;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * VideoTextureView for video play.
 */
public class VideoTextureView extends TextureView
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener, VideoControl {
    private static final String TAG = LogTags.getAppTag(VideoTextureView.class.getSimpleName());

    /**
     * Message codes handled by MyHandler; removeAllMessages clears each of them except
     * MSG_RELEASE.
     */
    private static final int MSG_AUTO_STOP = 3;

    private static final int MSG_STOP = 2;

    protected static final int MSG_START = 5;

    private static final int MSG_PAUSE = 4;

    private static final int MSG_PREVIEW = 6;

    private static final int MSG_RELEASE = 7;

    /**
     * Pool sizing for sThreadPool: one core thread, a second only once the 100-slot queue is full,
     * and an idle extra thread ends after ten seconds.
     */
    private static final int MAX_THREAD_SIZE = 2;

    private static final int THREAD_QUEUE_CAPACITY = 100;

    private static final int ALIVE_TIME = 10;

    /**
     * Marks an unset offset or length, and is the position reported when no player existed at
     * surface loss.
     */
    private static final int INVALID = -1;

    /**
     * Shared by all instances and created lazily under a class lock in init; volatile so the
     * double-checked null test sees a fully built pool.
     */
    private static volatile ThreadPoolExecutor sThreadPool;

    protected Handler mHandler;

    /**
     * True from the start of prepareMediaPlayer until onPrepared or a failure clears it; volatile
     * because isPreparing may read it from another thread.
     */
    protected volatile boolean mIsPreparing = false;

    private String mFilePath;

    private long mOffset;

    private long mLength;

    /**
     * Read only in setAudioStatus, so a change through setMute takes effect at the next
     * prepareMediaPlayer.
     */
    private boolean mIsMuted = true;

    private SurfaceTexture mSurfaceTexture = null;

    /**
     * Set on the first frame after a new surface or a preview, so the auto-stop timer and
     * onStartPlay fire once per run.
     */
    private boolean mIsFirstTextureUpdate = false;

    private boolean mIsLooping = false;

    private MediaPlayer mMediaPlayer;

    /**
     * True only between onPrepared and the next setSource, stop or release; play checks it before
     * touching the player.
     */
    private boolean mIsPrepared = false;

    /**
     * Set to true when playback is requested before the player is prepared,
     * so that playback starts once the player is prepared.
     */
    private boolean mIsPlayWhenReady = false;

    private VideoDelegate mVideoDelegate;

    /**
     * Null for plain start; after preview it holds the start position and the play duration, both
     * in milliseconds.
     */
    private int[] mPreviewTime;

    /**
     * Reused by centerTransform for each prepared video.
     */
    private Matrix mMatrix = new Matrix();

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setSurfaceTextureListener(this);
        // Messages go to the main looper whatever thread builds the view, so player commands from
        // the handler run on the UI thread.
        mHandler = new MyHandler(Looper.getMainLooper());

        if (sThreadPool == null) {
            synchronized (VideoTextureView.class) {
                if (sThreadPool == null) {
                    // When both pool threads are busy and the queue is full, the queue size is
                    // logged and the task runs on the calling thread instead, so the player is
                    // still released.
                    RejectedExecutionHandler policy = (runnable, executor) -> {
                        Optional.ofNullable(executor)
                                .map(executor1 -> executor1.getQueue())
                                .map(queue -> GalleryLog.warning(TAG,
                                        "rejectedExecution: queue length = " + queue.size()));
                        runnable.run();
                    };
                    LinkedBlockingQueue<Runnable> workQueue =
                            new LinkedBlockingQueue<Runnable>(THREAD_QUEUE_CAPACITY);
                    sThreadPool =
                            new ThreadPoolExecutor(1, MAX_THREAD_SIZE, ALIVE_TIME,
                                    TimeUnit.SECONDS, workQueue,
                                    new PriorityThreadFactory("textureView-pool",
                                            Process.THREAD_PRIORITY_BACKGROUND), policy);
                }
            }
        }
    }

    public void setLivePhotoDelegate(VideoDelegate videoDelegate) {
        mVideoDelegate = videoDelegate;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        GalleryLog.debug(TAG, this + " onSurfaceTextureAvailable");
        // The first texture is kept; on later callbacks the kept one is put back into the view, so
        // frames continue on the texture the player already draws to.
        if (mSurfaceTexture == null) {
            mSurfaceTexture = surface;
        } else {
            setSurfaceTexture(mSurfaceTexture);
        }
        // Covers setSource having been called before any texture existed.
        if (!mIsPrepared && !TextUtils.isEmpty(mFilePath)) {
            GalleryLog.info(TAG, this + " onSurfaceTextureAvailable: need prepare");
            prepareMediaPlayer();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        GalleryLog.debug(TAG, this + " onSurfaceTextureDestroyed");
        mIsFirstTextureUpdate = false;
        // Stays INVALID when there is no player, so the delegate can tell that no position was
        // read.
        int currentPosition = INVALID;
        if (mMediaPlayer != null) {
            // The position is read before seekTo(0) and the release, which would lose it.
            currentPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.seekTo(0);
            releaseInner();
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mVideoDelegate != null) {
            mVideoDelegate.onSurfaceTextureDestroyed(this, currentPosition);
        }
        // Returning false keeps TextureView from releasing the texture itself; it was released
        // above.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Only the first frame counts, so a preview's duration is measured from when a frame
        // actually shows rather than from the start request.
        if (!mIsFirstTextureUpdate) {
            mIsFirstTextureUpdate = true;
            if (mPreviewTime != null) {
                GalleryLog.debug(TAG,
                        this + "send message MSG_AUTO_STOP. delayTime = " + mPreviewTime[1]);
                // Example: preview(500, 1500) seeks to 500 ms, and 1500 ms after the first frame
                // MSG_AUTO_STOP pauses the player and reports completion.
                mHandler.sendEmptyMessageDelayed(MSG_AUTO_STOP, mPreviewTime[1]);
            }
            if (mVideoDelegate != null) {
                GalleryLog.info(TAG, this + " onSurfaceTextureUpdated: onStartPlay");
                mVideoDelegate.onStartPlay();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

    /**
     * Clears the preparation state and gives up the player; stop runs here on the main thread,
     * while release goes to the shared pool via MediaPlayerCloser.
     */
    private void releaseInner() {
        mIsPrepared = false;
        mIsPlayWhenReady = false;

        GalleryLog.debug(TAG, this + " [releaseInner] call by [quitLivePhoto].");
        mIsPrepared = false;
        mIsPlayWhenReady = false;
        // A texture the view still shows stays for the next setSource, and
        // onSurfaceTextureDestroyed frees it; one the view has let go of is freed here.
        if (mSurfaceTexture != null && !isAvailable()) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            sThreadPool.execute(new MediaPlayerCloser(mMediaPlayer));
            // Clearing the field makes the next prepareMediaPlayer build a new player and makes
            // onPrepared ignore callbacks from this one.
            mMediaPlayer = null;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        GalleryLog.warning(TAG, this + " onBufferingUpdate");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        GalleryLog.debug(TAG, this + " onCompletion");
        if (mVideoDelegate != null) {
            mVideoDelegate.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        GalleryLog.debug(TAG, this + " onError error code:  (" + what + ", " + extra + ")");
        if (mVideoDelegate != null) {
            mVideoDelegate.onError(this);
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // for it.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp == null) {
            GalleryLog.error(TAG, this + " onPrepared invalid media player!");
            return;
        }
        GalleryLog.info(TAG, this + " onPrepared: start");

        // A callback from a player that has since been released and replaced is ignored, so it
        // cannot mark the current player prepared.
        if (mMediaPlayer != mp) {
            GalleryLog.warning(TAG,
                    this + " onPrepared player has been change to " + mMediaPlayer);
            return;
        }
        if (TextUtils.isEmpty(mFilePath)) {
            GalleryLog.debug(TAG, this + " onPrepared filepath is null return");
            return;
        }

        // Applied before playback so that the first frame is already cropped.
        centerTransform(mp);

        mIsPrepared = true;
        mIsPreparing = false;
        // Resumes a play request that arrived while preparing; the message makes play run again on
        // the handler.
        if (mIsPlayWhenReady) {
            mHandler.sendEmptyMessage(MSG_START);
        }
    }

    /**
     * Needs both a path and a texture; builds and wires a new player the first time, otherwise
     * resets the existing one, then starts asynchronous preparation whose result arrives in
     * onPrepared.
     */
    private void prepareMediaPlayer() {
        if (TextUtils.isEmpty(mFilePath) || mSurfaceTexture == null) {
            GalleryLog.warning(TAG,
                    this + " prepareMediaPlayer: filePath is empty or surfaceTexture not ready");
            return;
        }
        mIsPreparing = true;
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            // The player draws into the view's texture through this Surface; the local wrapper is
            // released once it has been handed over.
            Surface surface = new Surface(mSurfaceTexture);
            mMediaPlayer.setSurface(surface);
            surface.release();
        } else {
            mMediaPlayer.reset();
        }
        // Audio settings are reapplied on every prepare, so mute changes made since the last one
        // take effect here.
        setAudioStatus();
        File file = new File(mFilePath);
        if (!file.exists()) {
            GalleryLog.warning(TAG, this + " prepareMediaPlayer: file not exist");
            mIsPreparing = false;
            return;
        }
        try (FileInputStream fis = new FileInputStream(file)) {
            // Both values must be set to read a byte range; setSource(path) passes INVALID for
            // both, so the whole file is used.
            if (mOffset != INVALID && mLength != INVALID) {
                mMediaPlayer.setDataSource(fis.getFD(), mOffset, mLength);
            } else {
                mMediaPlayer.setDataSource(fis.getFD());
            }
            // The stream is closed when the try block ends, after the player has taken the
            // descriptor.
            mMediaPlayer.prepareAsync();
        } catch (FileNotFoundException e) {
            GalleryLog.warning(TAG, this + " prepareMediaPlayer: FileNotFoundException");
            mIsPreparing = false;
        } catch (IllegalArgumentException e) {
            GalleryLog.warning(TAG, this + " IllegalArgumentException: IllegalArgumentException");
            mIsPreparing = false;
        } catch (IllegalStateException e) {
            GalleryLog.warning(TAG, this + " IllegalArgumentException: IllegalStateException");
            mIsPreparing = false;
        } catch (IOException e) {
            GalleryLog.warning(TAG, this + " prepareMediaPlayer: IOException");
            mIsPreparing = false;
        }
    }

    /**
     * Muted playback also forbids audio capture by other apps; unmuted playback uses the default
     * capture policy and full volume.
     */
    private void setAudioStatus() {
        if (mIsMuted) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_NONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mMediaPlayer.setAudioAttributes(audioAttributes);
            mMediaPlayer.setVolume(0, 0);
        } else {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mMediaPlayer.setAudioAttributes(audioAttributes);
            mMediaPlayer.setVolume(1, 1);
        }
    }

    /**
     * Runs on the handler; if the player is not yet prepared it only records the request, which
     * onPrepared turns back into MSG_START.
     */
    private void play() {
        GalleryLog.debug(TAG,
                this + "go to play. mIsPrepared = " + mIsPrepared + ", mIsLooping = " + mIsLooping);
        if (TextUtils.isEmpty(mFilePath)) {
            GalleryLog.warning(TAG, this + " play: filePath is empty");
            return;
        }
        if (!mIsPrepared) {
            GalleryLog.info(TAG, this + " play: not prepared");
            mIsPlayWhenReady = true;
            return;
        }
        mMediaPlayer.setLooping(mIsLooping);
        // A preview starts from its saved start position; plain start plays from wherever the
        // player currently is.
        if (mPreviewTime != null) {
            mMediaPlayer.seekTo(mPreviewTime[0]);
        }
        mMediaPlayer.start();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public boolean isPreparing() {
        return mIsPreparing;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        GalleryLog.warning(TAG, this + " onVideoSizeChanged");
    }

    /**
     * Clearing mIsPrepared makes play wait for the new preparation; with no texture yet,
     * onSurfaceTextureAvailable prepares later.
     */
    @Override
    public void setSource(String filepath, long offset, long length) {
        mFilePath = filepath;
        mOffset = offset;
        mLength = length;
        mIsPrepared = false;
        if (mSurfaceTexture != null) {
            prepareMediaPlayer();
        }
    }

    @Override
    public void setSource(String filepath) {
        setSource(filepath, INVALID, INVALID);
    }

    @Override
    public void setLooping(boolean isLooping) {
        mIsLooping = isLooping;
    }

    @Override
    public void setMute(boolean isMuted) {
        mIsMuted = isMuted;
    }

    /**
     * Cancels pending messages, including a pending auto-stop, and drops any preview window so
     * playback is not cut short.
     */
    @Override
    public void start() {
        GalleryLog.debug(TAG, this + " start: play media");
        removeAllMessages();
        mPreviewTime = null;
        mIsPlayWhenReady = false;
        mHandler.sendEmptyMessage(MSG_START);
    }

    /**
     * Only an earlier MSG_STOP is dropped, so a start or pause still queued runs before this stop.
     */
    @Override
    public void stop() {
        GalleryLog.debug(TAG, this + " touchUp stop play media");
        mHandler.removeMessages(MSG_STOP);
        mHandler.sendEmptyMessage(MSG_STOP);
    }

    /**
     * Also resets the first-frame flag so the auto-stop timer is armed again from the next frame
     * shown.
     */
    @Override
    public void preview(int startTime, int previewTime) {
        GalleryLog.info(TAG,
                this + " preview: startTime = " + startTime + ", previewTime = " + previewTime);
        removeAllMessages();
        mPreviewTime = new int[]{startTime, previewTime};
        mIsPlayWhenReady = false;
        mIsFirstTextureUpdate = false;
        mHandler.sendEmptyMessage(MSG_START);
    }

    /**
     * MSG_RELEASE is left queued so that a pending release still happens.
     */
    private void removeAllMessages() {
        mHandler.removeMessages(MSG_AUTO_STOP);
        mHandler.removeMessages(MSG_STOP);
        mHandler.removeMessages(MSG_START);
        mHandler.removeMessages(MSG_PAUSE);
        mHandler.removeMessages(MSG_PREVIEW);
    }

    @Override
    public void pause() {
        GalleryLog.info(TAG, this + " pause: start");
        removeAllMessages();
        mHandler.sendEmptyMessage(MSG_PAUSE);
    }

    @Override
    public void release() {
        GalleryLog.info(TAG, this + " release: start");
        removeAllMessages();
        mHandler.sendEmptyMessage(MSG_RELEASE);
    }

    /**
     * Scales the video to fill the view while keeping its aspect ratio, cropping the overflow
     * around the view's centre, since TextureView otherwise stretches the frame to the view size.
     */
    private void centerTransform(MediaPlayer mp) {
        try {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            float scaleX = viewWidth * 1.0f / mp.getVideoWidth();
            float scaleY = viewHeight * 1.0f / mp.getVideoHeight();
            // Example: a 1080x1920 view and a 1920x1080 video give scaleX 0.5625 and scaleY about
            // 1.778; scale is 1.778, so x is stretched by about 3.16 and y by 1, and the sides are
            // cropped.
            float scale = Math.max(scaleX, scaleY);
            int centerViewX = viewWidth / 2;
            int centerViewY = viewHeight / 2;
            // A zero view width or height gives a zero factor that would be divided by, so the
            // matrix is left as it was.
            if (scaleX != 0 && scaleY != 0) {
                mMatrix.setScale(scale / scaleX, scale / scaleY, centerViewX, centerViewY);
            }
            this.setTransform(mMatrix);
        } catch (IllegalStateException e) {
            GalleryLog.error(TAG, "IllegalStateException happens when center transform.");
        } catch (Exception e) {
            GalleryLog.error(TAG, "exception happens when center transform.");
        }
    }

    /**
     * For player management.
     */
    public interface VideoDelegate {
        /**
         * call when the surface texture is destroyed
         */
        void onSurfaceTextureDestroyed(VideoTextureView videoTextureView, int currentPosition);

        /**
         * call when live photo start
         */
        void onStartPlay();

        /**
         * call when live photo playback completion
         */
        void onCompletion(VideoTextureView videoTextureView);

        /**
         * call when live photo error
         */
        void onError(VideoTextureView videoTextureView);
    }

    /**
     * Runs every player command on the main looper in the order the commands were posted.
     */
    private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Stopping and then preparing again leaves the player ready for the next start;
                // onPrepared sets mIsPrepared back to true.
                case MSG_STOP:
                    GalleryLog.debug(TAG, this + " handle stop");
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                        // A stopped player must be prepared again before a later start or preview.
                        mIsPrepared = false;
                        mMediaPlayer.prepareAsync();
                    }
                    break;
                // Ends a preview by pausing rather than stopping, then tells the delegate the clip
                // completed.
                case MSG_AUTO_STOP:
                    if (mMediaPlayer != null) {
                        GalleryLog.debug(TAG, this + " MediaPlayer pause");
                        mMediaPlayer.pause();
                    }
                    if (mVideoDelegate != null) {
                        GalleryLog.debug(TAG, this + " onCompletion");
                        mVideoDelegate.onCompletion(VideoTextureView.this);
                    }
                    break;
                case MSG_START:
                    GalleryLog.debug(TAG, this + " handle start");
                    play();
                    break;
                case MSG_PAUSE:
                    GalleryLog.info(TAG, this + " handle pause");
                    if (mMediaPlayer != null) {
                        mMediaPlayer.pause();
                    }
                    break;
                case MSG_RELEASE:
                    GalleryLog.info(TAG, this + " handle release");
                    releaseInner();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Releases a player away from the main thread after releaseInner has stopped it and cleared
     * mMediaPlayer.
     */
    private static class MediaPlayerCloser implements Runnable {
        private MediaPlayer mediaplayer;

        private MediaPlayerCloser(MediaPlayer mediaplayer) {
            this.mediaplayer = mediaplayer;
        }

        @Override
        public void run() {
            if (mediaplayer != null) {
                mediaplayer.release();
                GalleryLog.debug(TAG,
                        this + " release mediaplayer." + mediaplayer);
            }
        }
    }
}
