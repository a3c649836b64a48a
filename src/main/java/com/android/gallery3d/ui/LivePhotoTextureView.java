/*
 * Plays the video segment stored inside a live-photo file on this view's surface texture. Playback
 * starts once the texture is available and stops on a touch press, on completion or on quit. open
 * finds the video's byte range through LivePhotoPolicy, hands that range to a new MediaPlayer and
 * prepares it asynchronously; onPrepared then seeks to the stored start point, applies the mute
 * setting and starts. Stop requests go through a main-looper Handler to releaseInner, which passes
 * the old player to a background thread for release. DisplayEngine is switched into live-photo
 * mode on start and back out on each stop path.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.SyncParams;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.feature.livephoto.LivePhotoPolicy;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;

import java.io.FileDescriptor;
import java.io.IOException;

public class LivePhotoTextureView extends TextureView
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener {
    private static final String TAG = LogTags.getAppTag("LivePhotoTextureView");
    // Handler message codes
    private static final int MSG_STOP_PLAY = 2;
    private static final int MSG_START_PLAY = 5;
    private static final int MSG_SET_SCENE = 6;
    /**
     * When true, open returns at once without building a player; toggled only through
     * setIgnorePlay.
     */
    private boolean mIgnorePlay;
    /**
     * Makes the delegate's onStartPlay fire once per texture lifetime, on the first rendered
     * frame; cleared when the texture is destroyed.
     */
    private boolean mIsFirstTextureUpdate;
    private boolean mIsMuted;
    private boolean mIsPlaying;
    private MediaItem mItem;
    /**
     * Receives onStartPlay at the first frame and onCompletion each time stop runs; null means
     * nobody is notified.
     */
    private LivePhotoDelegate mLivePhotoDelegate;
    /**
     * Null whenever no playback is set up: releaseInner nulls it after handing it off, and
     * initMediaPlayer builds a new one only while it is null.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * The first texture passed to onSurfaceTextureAvailable, kept so it can be reattached to the
     * view and wrapped as the player's output Surface.
     */
    private SurfaceTexture mSurfaceTexture;
    private Handler mHandler;
    /**
     * -1 tells onPrepared to read play info and seek before starting; onPrepared sets it to 0, and
     * quit and a new texture reset it to -1.
     */
    private int mStartPosition;

    public void setItem(MediaItem item) {
        mItem = item;
    }

    public interface LivePhotoDelegate {
        void onCompletion();

        void onStartPlay();
    }

    public LivePhotoTextureView(Context context) {
        this(context, null);
    }

    public LivePhotoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsPlaying = false;
        mIgnorePlay = false;
        mIsMuted = false;
        mSurfaceTexture = null;
        mStartPosition = -1;
        mIsFirstTextureUpdate = false;
        setSurfaceTextureListener(this);
        // Bound to the main looper, so queued start, stop and scene messages always run on the UI
        // thread, whatever thread posts them.
        mHandler = new MyHandler(Looper.getMainLooper());
    }

    private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message message) {
            int what = message.what;
            switch (what) {
                case MSG_START_PLAY:
                    GalleryLog.d(TAG, "handle start");
                    LivePhotoTextureView.this.open();
                    return;
                case MSG_STOP_PLAY:
                    GalleryLog.d(TAG, "handle stop");
                    LivePhotoTextureView.this.releaseInner();
                    return;
                case MSG_SET_SCENE:
                    GalleryLog.d(TAG, "handle set scene");
                    DisplayEngine.setScene(DisplayEngine.SceneAction.EXIT_LIVE_PHOTO);
                    return;
                default:
                    super.handleMessage(message);
                    return;
            }
        }
    }

    public void setLivePhotoDelegate(LivePhotoDelegate livePhotoDelegate) {
        mLivePhotoDelegate = livePhotoDelegate;
    }

    public void setIgnorePlay(boolean ignorePlay) {
        mIgnorePlay = ignorePlay;
    }

    public void setIsMuted(boolean isMuted) {
        mIsMuted = isMuted;
    }

    /**
     * The first availability stores the texture and starts playback. If a texture is already held,
     * that kept texture is put back on the view instead and playback is not restarted.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        GalleryLog.d(TAG, "onSurfaceTextureAvailable");
        if (mSurfaceTexture == null) {
            mSurfaceTexture = surface;
            mStartPosition = -1;
            open();
            return;
        }
        setSurfaceTexture(mSurfaceTexture);
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surfacetexture, int width, int height) {
        GalleryLog.d(TAG, "onSurfaceTextureSizeChanged");
    }

    /**
     * Rewinds and releases any player, then releases and forgets the kept texture, so the next
     * availability goes through open again.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfacetexture) {
        GalleryLog.d(TAG, "onSurfaceTextureDestroyed");
        mIsFirstTextureUpdate = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(0);
            releaseInner();
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        return true;
    }

    /**
     * Playback counts as visible only once a frame reaches the texture, so the delegate hears
     * onStartPlay here rather than in onPrepared.
     */
    public void onSurfaceTextureUpdated(SurfaceTexture surfacetexture) {
        if (!mIsFirstTextureUpdate) {
            mIsFirstTextureUpdate = true;
            if (mLivePhotoDelegate != null) {
                mLivePhotoDelegate.onStartPlay();
            }
        }
        GalleryLog.w(TAG, "onSurfaceTextureUpdated");
    }

    /**
     * Precondition: mSurfaceTexture is non-null, which open checks first. A failed setDataSource
     * is only logged; setup continues with the listeners and surface.
     */
    private void initMediaPlayer(long length, long dataOffset, FileInputStream inputStream) {
        if (mMediaPlayer != null) {
            return;
        }
        GalleryLog.d(TAG, "create media player begin");
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        try {
            mMediaPlayer.setDataSource(inputStream.getFD(), dataOffset, length);
        } catch (IOException exception) {
            GalleryLog.d(TAG, "set dataSource failed");
        }
        mMediaPlayer.setAudioStreamType(3);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        // The Surface wraps the kept texture only to pass it to the player; this method's
        // reference is released right after setSurface.
        Surface surface = new Surface(mSurfaceTexture);
        mMediaPlayer.setSurface(surface);
        surface.release();
    }

    private void open() {
        FileInputStream inputStream = null;
        String filePath = null;
        long offset = -1;
        long size = -1;

        if (mIgnorePlay) {
            GalleryLog.d(TAG, "ignore play for the first time.");
            return;
        } else if (mSurfaceTexture == null || mItem == null) {
            GalleryLog.w(TAG, "fail to open player surface or item is null");
            return;
        } else {
            // Any old player is released first, because initMediaPlayer returns early while a
            // player still exists.
            releaseInner();
            try {
                filePath = mItem.getFilePath();
                FileDescriptor inputDescriptor = mItem.getFileDescriptor();
                // A file path is preferred; the descriptor is the fallback, and with neither there
                // is nothing to play.
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    inputStream = new FileInputStream(file);
                } else if (inputDescriptor == null) {
                    GalleryLog.d(TAG, "file path and FD both are null");
                    return;
                } else {
                    inputStream = new FileInputStream(inputDescriptor);
                }
                // The first element of the returned offsets is where the video starts; zero or
                // less means no usable embedded video.
                offset = LivePhotoPolicy.getLivePhotoFeatureInstance().getVideoOffset(filePath)[0];
                if (offset <= 0) {
                    GalleryLog.d(TAG, "get videoOffset is illegal.");
                    return;
                }
                // The video length is the bytes reported available, minus the offset, minus the
                // trailing extra info. Example: 5,000,000 available, offset 3,000,000, extra info
                // 100 gives 1,999,900 bytes.
                size = (((long) inputStream.available()) - offset)
                        - ((long) LivePhotoPolicy.getLivePhotoFeatureInstance().getExtInfoLength());
                if (size < 0) {
                    GalleryLog.d(TAG, "offset is illegal.");
                    return;
                }
                initMediaPlayer(size, offset, inputStream);
                // Returns immediately; playback begins in onPrepared once the player reports
                // ready.
                mMediaPlayer.prepareAsync();
            } catch (IllegalArgumentException ie) {
                GalleryLog.e(TAG, "unable to play.");
            } catch (SecurityException se) {
                GalleryLog.e(TAG, "unable to play.");
            } catch (IllegalStateException ise) {
                GalleryLog.e(TAG, "unable to play.");
            } catch (IOException ioe) {
                GalleryLog.e(TAG, "unable to play.");
            } catch (Exception ex) {
                GalleryLog.w(TAG, "unexpected exception ");
            } finally {
                Utils.closeSilently(inputStream);
                if (mItem != null) {
                    mItem.closeParcelFileDescriptor();
                }
            }
        }
    }

    /**
     * The scene is left at once. Pending scene messages are dropped, and any queued stop is
     * replaced by one fresh stop, so releaseInner runs once on the main looper. The delegate is
     * told synchronously, before that release has happened.
     */
    private void stop() {
        GalleryLog.d(TAG, "touchUp stop play media");
        DisplayEngine.setScene(DisplayEngine.SceneAction.EXIT_LIVE_PHOTO);
        mHandler.removeMessages(MSG_SET_SCENE);
        mHandler.removeMessages(MSG_STOP_PLAY);
        mHandler.sendEmptyMessage(MSG_STOP_PLAY);
        if (mLivePhotoDelegate != null) {
            mLivePhotoDelegate.onCompletion();
        }
    }

    /**
     * Resetting the start position makes the next prepare read play info and seek again.
     */
    public void quit() {
        mStartPosition = -1;
        stop();
    }

    /**
     * Safe to call when no player exists; it then only clears the playing flag. stop() runs on the
     * caller's thread and release() on a new thread.
     */
    private void releaseInner() {
        mIsPlaying = false;
        GalleryLog.d(TAG, "[releaseInner] call by [quitLivePhoto].");
        if (mMediaPlayer != null) {
            DisplayEngine.setScene(DisplayEngine.SceneAction.EXIT_LIVE_PHOTO);
            mMediaPlayer.stop();
            new Thread(new MediaPlayerCloser(mMediaPlayer)).start();
            mMediaPlayer = null;
        }
    }

    /**
     * Returns false in all cases, so the event is never consumed; only action code 0 triggers
     * quit.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            GalleryLog.e(TAG, "event is null");
            return false;
        } else if (event.getAction() != 0) {
            return false;
        } else {
            quit();
            return false;
        }
    }

    public void onBufferingUpdate(MediaPlayer mediaplayer, int percent) {
        GalleryLog.w(TAG, "onBufferingUpdate");
    }

    /**
     * quit posts the release and notifies the delegate; the scene is then set to exit again
     * directly.
     */
    public void onCompletion(MediaPlayer mediaplayer) {
        GalleryLog.d(TAG, "onCompletion");
        mIsPlaying = false;
        quit();
        DisplayEngine.setScene(DisplayEngine.SceneAction.EXIT_LIVE_PHOTO);
    }

    /**
     * Drops callbacks from a player that has been replaced or released since its prepareAsync
     * call.
     */
    public void onPrepared(MediaPlayer player) {
        if (player == null || mMediaPlayer != player) {
            GalleryLog.w(TAG, "onPrepared player has been change to " + mMediaPlayer);
            return;
        } else if (mItem == null) {
            GalleryLog.d(TAG, "onPrepared mItem is null return");
            return;
        } else {
            // On the first prepare after a reset, mStartPosition goes from -1 to 0, and the player
            // seeks to the first play-info value. If play info is missing or lacks two values, it
            // returns without starting and leaves the player prepared but idle.
            if (mStartPosition < 0) {
                mStartPosition = 0;
                int[] playInfo = LivePhotoPolicy.getLivePhotoFeatureInstance()
                        .readPlayInfo(mItem.getFilePath());
                if (playInfo == null || playInfo.length != 2) {
                    GalleryLog.d(TAG, "bad file cann't find play info. ");
                    return;
                }
                player.seekTo(playInfo[0]);
            }
            // Failure to apply sync params is only logged; playback still starts.
            try {
                SyncParams params = new SyncParams();
                params.setSyncSource(10);
                player.setSyncParams(params);
            } catch (IllegalArgumentException ex) {
                GalleryLog.d(TAG, "setSyncParams SYNC_SOURCE_MUTE success");
            } catch (Exception ex) {
                GalleryLog.d(TAG, "illegal data");
            }
            // Muting sets both channel volumes to 0; otherwise both are restored to full volume,
            // so an earlier mute does not carry over.
            if (mIsMuted) {
                player.setVolume(0.0f, 0.0f);
            } else {
                player.setVolume(1.0f, 1.0f);
            }
            player.start();
            DisplayEngine.setScene(DisplayEngine.SceneAction.ENTER_LIVE_PHOTO);
            mIsPlaying = true;
            return;
        }
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
        GalleryLog.w(TAG, "onVideoSizeChanged");
    }

    private static class MediaPlayerCloser implements Runnable {
        private MediaPlayer mediaplayer;

        private MediaPlayerCloser(MediaPlayer player) {
            mediaplayer = player;
        }

        public void run() {
            if (mediaplayer != null) {
                mediaplayer.release();
                GalleryLog.d(TAG, "release mediaplayer." + mediaplayer);
            }
        }
    }
}
