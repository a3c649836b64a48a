/*
 * Plays a video into this TextureView's own Surface so that preview frames can be read back as
 * Bitmaps. When the SurfaceTexture becomes available, a Surface is wrapped around it and
 * startNewPlayer builds a fresh engine, attaches the Surface and prepares it; if no uri has been
 * set yet, the prepare is deferred until setPlayParams supplies one. The integer playState gates
 * the calls: seeking needs state 1 or 2, getFrameAtTime needs state 2, stop sets 3 and errors set
 * 4. Seeks go through SmoothSeekHelper when it exists and straight to the engine otherwise, and
 * updateScreenSize sizes the view to the video's aspect ratio.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.himovie.fastpreviewframe.abilityutils.CastUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.abilityutils.StringUtils;
import com.huawei.himovie.fastpreviewframe.api.bean.VideoInfo;
import com.huawei.himovie.fastpreviewframe.api.intfc.IVideoPreview;
import com.huawei.himovie.fastpreviewframe.impl.utils.ScreenUtils;
import com.huawei.himovie.fastpreviewframe.impl.utils.VideoUriUtils;
import com.huawei.himovie.fastpreviewframe.impl.utils.ViewUtils;
import com.huawei.hvi.ability.util.concurrent.ThreadPoolUtil;

import java.io.IOException;

public class PreviewTextureView extends TextureView implements TextureView.SurfaceTextureListener, IVideoPreview {
    final String logTag = "<PREVIEW>FrameVideoView_" + hashCode();

    private Context context;

    /**
     * Default width and height, used by the pixel-count check in seekTo and by applyVideoScale
     * until setVideoSize supplies positive values.
     */
    int videoWidth = 1280;

    int videoHeight = 720;
    /**
     * createPlayer builds an AndroidMediaPlayer only for 1; setParams always resets this to 2, so
     * the FfmpegMediaPlayer branch is taken after params are set.
     */
    int playerType = 2;
    /**
     * Cached duration; -1 or any non-positive value makes getDuration ask the engine again. stop
     * and startNewPlayer reset it.
     */
    long duration2 = -1;
    int playState = -1;
    private String filePath;
    private int screenWidth = 0;
    private int screenHeight = 0;

    private Uri uri;
    SeekCallback playerListener;

    /**
     * Last known position, returned by getCurrentPosition when the engine throws and set to the
     * target of each accepted seek.
     */
    private long lastPosition = 0;
    VideoInfo videoInfo;
    private Surface surface;
    SmoothSeekHelper smoothSeekHelper;

    /**
     * Starts as a no-op engine, so calls made before the first surface arrives have no effect.
     */
    PlayerEngine player2 = new EmptyPlayer();
    /**
     * Set when prepare ran without a uri; setPlayParams clears it and runs prepare again.
     */
    private boolean pendingPrepare = false;

    boolean isReady = false;


    public PreviewTextureView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Stops playback and releases the Surface built in onSurfaceCreated; the SurfaceTexture itself
     * is left to the TextureView.
     */
    private void resetState() {
        LoggerEx.i(logTag, "surfaceDestroyed()...");
        stop();

        if (surface != null) {
            surface.release();
            surface = null;
        }
        LoggerEx.i(logTag, "surfaceDestroyed() end...");
    }

    private void onSurfaceCreated(SurfaceTexture surfaceTexture) {
        LoggerEx.i(logTag, "surfaceCreated()...");


        // A new Surface is built on each available texture, and a new engine is started for it
        // right away.
        surface = new Surface(surfaceTexture);

        startNewPlayer();
    }

    /**
     * Only reports whether a Surface currently exists.
     */
    public boolean notifySlowDown2() {
        return surface != null;
    }


    /**
     * One forwarder is shared by every engine this view creates; it is passed both to the engine
     * constructor and to setListener.
     */
    private final SeekCallback playerCallback = new PlayerEventForwarder(this);

    private void init(Context context) {
        this.context = context;
        // Registering itself as the listener is what drives onSurfaceCreated and resetState.
        setSurfaceTextureListener(this);
        requestFocus();
    }

    /**
     * setParams runs first, so a deferred prepare sees the new uri; the prepare goes to the engine
     * already attached to the Surface.
     */
    public void setPlayParams(VideoInfo playItem, SeekCallback playerListener) {
        setParams(playItem);
        this.playerListener = playerListener;
        if (pendingPrepare) {
            LoggerEx.w(logTag, "setPlayParams wait uri! surface valid=" + (surface != null));
            pendingPrepare = false;
            this.prepare();
        }
    }


    private void createPlayer() {
        LoggerEx.i(logTag, "createNewPlayer mPlayerType = " + playerType);
        if (playerType == 1) {
            player2 = new AndroidMediaPlayer(playerCallback);
        } else {
            player2 = new FfmpegMediaPlayer(3);
        }
        player2.setListener(playerCallback);

        // After stop has set the helper to null, a new one is built; otherwise the existing helper
        // is pointed at the new engine.
        if (smoothSeekHelper == null) {
            smoothSeekHelper = new SmoothSeekHelper(player2);
        } else {
            smoothSeekHelper.setSeekPlayer(player2);
        }
    }


    /**
     * A null info leaves the previous parameters in place; an empty path is stored as "".
     */
    private void setParams(VideoInfo info) {
        if (info == null) {
            LoggerEx.w(logTag, "setParams playItem is null!");
            return;
        }

        videoInfo = info;
        filePath = StringUtils.isEmpty(info.getPath()) ? "" : info.getPath();
        uri = info.getUri();
        playerType = 2;

        LoggerEx.i(logTag, "setParams video suffix:" + info.getSuffix()
            + ",uri:" + (uri != null ? VideoUriUtils.transformPathForPrint(uri.toString()) : "none")
            + ",playerType:" + playerType + ",codec" + info.getCodec() + ",mFilePath="
            + VideoUriUtils.transformPathForPrint(filePath));
    }


    @Override
    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (!isPlayState(2)) {
            LoggerEx.e(logTag, "getFrameAtTime error millis=" + timeUs + ",mode=" + option + ",state=" + playState);
            return null;
        }
        LoggerEx.i(logTag, "getFrameAtTime millis=" + timeUs + ",mode=" + option);

        Bitmap Bitmap = getBitmap();
        if (Bitmap != null) {
            LoggerEx.i(logTag, "getFrameAtTime end succ, width=" + Bitmap.getWidth() + ",height=" + Bitmap.getHeight());
        }
        return Bitmap;
    }


    @Override
    public boolean notifySeekRenderTimeOut() {
        if (!isPlayState(2)) {
            return false;
        }
        return player2.finishPreviewFrame();
    }


    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        LoggerEx.i(logTag, "onSurfaceTextureDestroyed");
        resetState();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        LoggerEx.i(logTag, "onSurfaceTextureSizeChanged width = " + width + ",height = " + height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        LoggerEx.i(logTag, "onSurfaceTextureAvailable width = " + width + ",height = " + height
            + ",surface hashcode=" + (surfaceTexture != null ? surfaceTexture.hashCode() : "none"));

        onSurfaceCreated(surfaceTexture);
    }

    @Override
    public void start() {
        if (!isPlayState(1)) {
            return;
        }
        try {
            player2.start2();
        } catch (Exception e) {
            LoggerEx.e(logTag, "start", e);
        }
        ThreadPoolUtil.emergencySubmit(new PauseTask(this));
    }

    @Override
    public void stop() {
        if (isPlayState(3)) {
            return;
        }
        setPlayerState(3);
        if (smoothSeekHelper != null) {
            smoothSeekHelper.release();
            smoothSeekHelper = null;
        }
        lastPosition = 0;
        duration2 = -1;
        player2.setListener(null);
        player2.stop2();
    }

    final void setPlayerState(int state) {
        LoggerEx.i(logTag, "setPlayerSate from " + playState + " to " + state);
        playState = state;
    }

    public int getPlayState() {
        return playState;
    }

    private boolean isPlayState(int state) {
        return state == playState;
    }

    /**
     * True for every state other than 1 and 2, e.g. the initial -1, the 0 set in startNewPlayer,
     * the 3 set by stop and the 4 set by notifyError.
     */
    private boolean isNotPlayable() {
        return playState != 1 && playState != 2;
    }


    @Override
    public void pause() {
        if (!isPlayState(3)) {
            long position = 0;
            try {
                position = player2.getCurrentPosition2();
                LoggerEx.i(logTag, "pause position=" + position
                        + ",last=" + lastPosition + ",duration=" + duration2 + ",isPlay=" + player2.isPlaying());
                if (position > 0) {
                    lastPosition = position;
                }
                player2.pause2();
            } catch (Exception e) {
                LoggerEx.e(logTag, "pause", e);
            }
        }
    }

    /**
     * Puts the view in state 0, detaches and stops the old engine, resets the cached values, then
     * creates, attaches and prepares a new one; any exception ends in notifyError with state 4.
     */
    public void startNewPlayer() {
        LoggerEx.i(logTag,
            "startNew uri valid=" + (uri != null) + ",surface valid=" + (surface != null));

        try {
            setPlayerState(0);

            if (player2 != null) {
                player2.setListener(null);
                player2.stop2();
            }
            pendingPrepare = false;
            lastPosition = 0;
            duration2 = -1;
            createPlayer();
            player2.setSurface(surface);
            prepare();
        } catch (Exception e) {
            LoggerEx.e(logTag, "startNew", e);
            notifyError();
        }
        LoggerEx.i(logTag, "startNew end");
    }

    /**
     * Setting the data source and preparing fail separately; if the source cannot be set, prepare
     * is not attempted.
     */
    private void prepare() {
        if (uri != null) {
            LoggerEx.i(logTag,
                "prepare ,mUri=" + VideoUriUtils.transformPathForPrint(uri.toString()) + ", mFilePath = "
                    + VideoUriUtils.transformPathForPrint(filePath));
            try {
                player2.setDataSource2(context.getApplicationContext(), uri, filePath);
            } catch (Exception e) {
                LoggerEx.e(logTag, "prepare setDataSource error", e);
                notifyError();
                return;
            }

            try {
                player2.prepare();
            } catch (Exception e) {
                LoggerEx.e(logTag, "prepare error", e);
                notifyError();
            }
        } else {
            // setPlayParams checks this flag and reruns prepare once a uri is available.
            pendingPrepare = true;
            LoggerEx.e(logTag, "prepare Uri not set");
        }
    }


    @Override
    public void seekTo(long millis) {
        if (isNotPlayable()) {
            return;
        }
        try {
            LoggerEx.i(logTag, "seekTo pos=" + millis + ",duration=" + duration2
                    + ",last=" + lastPosition + ",smoothSeekHelper valid=" + (smoothSeekHelper != null));
            long duration = getDuration();
            if (duration > 0) {
                seekInternal(millis, 0);
                lastPosition = millis;
            }
        } catch (Exception e) {
            LoggerEx.e(logTag, "", e);
        }
    }


    @Override
    public void stopSeek() {
        if (isNotPlayable()) {
            return;
        }
        if (smoothSeekHelper != null) {
            smoothSeekHelper.stopSeek2(player2.hashCode());
        }
    }

    @Override
    public void notifySlowDown() {
        if (isNotPlayable()) {
            return;
        }
        if (smoothSeekHelper != null) {
            smoothSeekHelper.notifySlowDown2();
        }
    }


    @Override
    public void notifySettleScroll() {
        if (isNotPlayable()) {
            return;
        }
        if (smoothSeekHelper != null) {
            smoothSeekHelper.notifySettleScroll2(player2.hashCode());
        }
    }


    private void seekInternal(long millis, int option) {
        // The helper receives the engine's hashCode along with the target, while the direct path
        // calls seekTo3 on the engine.
        if (smoothSeekHelper != null) {// 快慢进
            smoothSeekHelper.seekTo2(millis, option, player2.hashCode());
        } else {// 直接定位
            player2.seekTo3(millis, option);
        }
    }

    @Override
    public void seekTo(long millis, int option) {
        if (isNotPlayable()) {
            return;
        }
        try {
            // 8294400 = 3840 x 2160 pixels
            if ((long) videoWidth * videoHeight > 8294400) {
                LoggerEx.w(logTag, "seekTo pos=" + millis + ",mode=" + option
                        + ",duration=" + duration2 + ",last=" + lastPosition + ",large than 4K, use keyFrame seek");
                // This reuses the single-argument seekTo, which passes option 0 instead of the
                // caller's option.
                seekTo(millis);
            } else {
                LoggerEx.i(logTag, "seekTo pos=" + millis + ",mode=" + option
                        + ",duration=" + duration2 + ",last=" + lastPosition);
                long duration = getDuration();
                if (duration > 0) {
                    seekInternal(millis, option);
                    lastPosition = millis;
                }
            }
        } catch (Exception e) {
            LoggerEx.e(logTag, "", e);
        }
    }


    @Override
    public long getCurrentPosition() {
        try {
            long position = player2.getCurrentPosition2();
            if (position >= 0) {
                lastPosition = position;
            }
        } catch (Exception e) {
            LoggerEx.e(logTag, "getCurrentPosition Exception", e);
        }
        return lastPosition;
    }

    @Override
    public long getDuration() {
        // Only a positive value is cached, so an engine that reports 0, as EmptyPlayer does, is
        // asked again on every call and seeks stay disabled.
        if (duration2 > 0) {
            LoggerEx.d(logTag, "getDuration =" + duration2);
            return duration2;
        }
        duration2 = player2.getDuration2();
        LoggerEx.i(logTag, "getDuration real=" + duration2);
        return duration2;
    }

    public void setVideoSize(int width, int height) {
        // Non-positive sizes are ignored, so the previous size, by default 1280 x 720, stays in
        // use.
        if (width <= 0 || height <= 0) {
            LoggerEx.w(logTag, "initVideoSize, width=" + width + ", height=" + height);
        } else {
            videoWidth = width;
            videoHeight = height;
        }
    }


    public void updateScreenSize(boolean ignoreSameSize) {
        // activity is null when the context is not an Activity, and then the multi-window check is
        // skipped.
        Activity activity = CastUtils.cast(context, Activity.class);
        boolean isInMultiWindow = false;
        if (activity != null && activity.isInMultiWindowMode()) {
            isInMultiWindow = true;
        }

        // screen size
        View view = ViewUtils.findViewById(activity, android.R.id.content);
        if (null != view) {
            // With ignoreSameSize, an unchanged content size returns early and skips
            // applyVideoScale.
            if (ignoreSameSize && screenWidth > 0 && view.getWidth() == screenWidth
                && view.getHeight() == screenHeight) {
                LoggerEx.w(
                    logTag, "from content view ignore screen:WxH = " + screenWidth + "x" + screenHeight + ",isInMultiWindow="
                        + isInMultiWindow + ",ignoreDuplicate=" + ignoreSameSize);
                return;
            }

            screenWidth = view.getWidth();
            // The status bar height is subtracted only outside multi-window mode when
            // ScreenUtils.isHideNortchSwitchOpen() is true.
            if (ScreenUtils.isHideNortchSwitchOpen() && !isInMultiWindow) {
                screenHeight = view.getHeight() - ScreenUtils.getStatusBarHeight();
            } else {
                screenHeight = view.getHeight();
            }
            LoggerEx.i(logTag, "from content view screen:WxH = " + screenWidth + "x" + screenHeight + ",isInMultiWindow="
                + isInMultiWindow + ",ignoreDuplicate=" + ignoreSameSize);
        } else {
            // Fallback when no content view is found: the size comes from display metrics, with a
            // different flag for the height depending on the same switch.
            screenWidth = ScreenUtils.getDisplayMetricsWidthRawly(context, true);
            if (ScreenUtils.isHideNortchSwitchOpen()) {
                screenHeight = ScreenUtils.getDisplayMetricsHeightRawly(context, false);
            } else {
                screenHeight = ScreenUtils.getDisplayMetricsHeightRawly(context, true);
            }
            LoggerEx.i(logTag, "from device size view screen:WxH = " + screenWidth + "x" + screenHeight + ",isInMultiWindow="
                + isInMultiWindow + ",ignoreDuplicate=" + ignoreSameSize);
        }

        LoggerEx.i(logTag, new StringBuilder("setScreenSize()...").append("video:WxH = ").append(videoWidth)
            .append('x').append(videoHeight).append("; screen:WxH = ").append(screenWidth).append('x')
            .append(screenHeight).append(" isInMultiWindow=").append(isInMultiWindow));
        applyVideoScale();
    }

    /**
     * Fits the video's aspect ratio into the screen box and rounds the scaled side up; for example
     * a 1280 x 720 video on a 1080 x 1920 screen gives 1080 x ceil(607.5) = 1080 x 608.
     */
    private void applyVideoScale() {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        int w = screenWidth;
        int h = screenHeight;
        // Comparing cross products avoids division; for a 1280 x 720 video on a 2400 x 1080
        // screen, 1382400 is not greater than 1728000, so the width becomes ceil(1080 * 1280 /
        // 720) = 1920.
        if (videoWidth * h > w * videoHeight) { // video is wider than the screen: fit to the screen width
            h = (int) Math.ceil((1.0 * w * videoHeight) / videoWidth);
        } else {
            w = (int) Math.ceil((1.0 * h * videoWidth) / videoHeight);
        }
        setVideoScale(w, h);
    }


    public void setVideoScale(int width, int height) {
        LoggerEx.i(logTag, "setVideoScale WxH=" + width + "x" + height);
        // getLayoutParams returns null until the view has been given layout params, so this needs
        // the view to be added to a parent first.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        lp.width = width;
        setLayoutParams(lp);
    }

    private void notifyError() {
        // State 4 blocks later seeks and starts, and the error reaches the listener through
        // seekWithFlags with the current engine and fixed arguments.
        setPlayerState(4);
        if (playerListener != null) {
            playerListener.seekWithFlags(player2, 1080, -1, false);
        } else {
            LoggerEx.w(logTag, "mPlayerListener is null!");
        }
    }


    /**
     * Stops the engine, releases the Surface and sets state 3, so a later stop() returns at
     * once.
     */
    public void release() {
        LoggerEx.i(logTag, "release");
        stop();
        if (surface != null) {
            surface.release();
            surface = null;
        }

        setPlayerState(3);
        // After this, notifyError only logs because there is no listener left to tell.
        playerListener = null;
        LoggerEx.i(logTag, "release end");
    }

    /**
     * Engine whose methods do nothing and whose getters return 0 or false; its private constructor
     * lets only the enclosing class create it, for the initial player2 value.
     */
    static class EmptyPlayer implements PlayerEngine {

        private EmptyPlayer() {
        }

        @Override
        public void setListener(SeekCallback listener) {

        }

        @Override
        public void setMute2(boolean isMute) {

        }

        @Override
        public boolean finishPreviewFrame() {
            return false;
        }

        @Override
        public void setSurface(Surface surface) throws IllegalStateException {

        }

        @Override
        public void setDataSource2(Context context, Uri uri, String filePath)
                throws IOException, IllegalArgumentException, IllegalStateException {

        }

        @Override
        public void prepare() throws IOException, IllegalStateException {

        }

        @Override
        public void seekTo3(long position, int option) {

        }

        @Override
        public long getCurrentPosition2() {
            return 0;
        }

        @Override
        public long getDuration2() {
            return 0;
        }

        @Override
        public int getVideoWidth() {
            return 0;
        }

        @Override
        public int getVideoHeight() {
            return 0;
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public void start2() {

        }

        @Override
        public void pause2() {

        }

        @Override
        public void stop2() {

        }
    }
}
