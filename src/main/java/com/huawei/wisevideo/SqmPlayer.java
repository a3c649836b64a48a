/*
 * Wraps an engine player chosen by MediaPlayerFactory and adds play-url resolution, preview
 * limits, playback statistics and a logo overlay. A url string, or a media id with an
 * authentication url, only marks a pending prepare; prepare or prepareAsync then runs a
 * PrepareTask that requests play urls in the background, hands them to setDataSource(String[]) and
 * repeats the same prepare call. Other sources create the engine at once. Properties set before
 * the engine exists are queued until EngineCallback reports it, and logo work is posted to
 * mHandler on the main thread.
 */
package com.huawei.wisevideo;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.himovie.fastpreviewframe.R;
import com.huawei.hvi.foundation.utils.MathUtils;
import com.huawei.wiseplayerimp.ICache;
import com.huawei.wiseplayerimp.IMediaPlayer;
import com.huawei.wiseplayerimp.ISqm;
import com.huawei.wiseplayerimp.OnStartupListener;
import com.huawei.wisevideo.entity.DataSourceOptions;
import com.huawei.wisevideo.entity.InitParam;
import com.huawei.wisevideo.entity.OP001Param;
import com.huawei.wisevideo.util.common.ApiLevelUtils;
import com.huawei.wisevideo.util.common.CacheManager2;
import com.huawei.wisevideo.util.common.Constants;
import com.huawei.wisevideo.util.common.Op001Cache;
import com.huawei.wisevideo.util.common.PlayInfoRequester;
import com.huawei.wisevideo.util.common.PlaybackStats;
import com.huawei.wisevideo.util.common.SdkInit;
import com.huawei.wisevideo.util.common.SdkUpdateUtils;
import com.huawei.wisevideo.util.common.StringUtils2;
import com.huawei.wisevideo.util.common.SystemInfoUtil;
import com.huawei.wisevideo.util.common.WisePlayerCreateException;
import com.huawei.wisevideo.util.hianalytics.HiAnalyticsHelper;
import com.huawei.wisevideo.util.log.Logger;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SqmPlayer extends BasePlayer implements ISqm {
    private static final String TAG = "SQMPlayer";

    /**
     * Set only by init and shared by every instance; while it is null the setDataSource overloads
     * that check it throw WisePlayerCreateException and PrepareTask returns no urls.
     */
    private static Context mContext;

    /**
     * Taken from InitParam in init; gates SdkInit.init for the base SDK type and whether
     * checkUpdate does anything.
     */
    private static boolean isDynamicLoadSo;

    /**
     * Created anew by each PrepareTask run and null before the first one; its success flag is what
     * isPreview reads, so preview rules follow the latest url request.
     */
    private PlayInfoRequester playInfoRequester;

    private PrepareTask prepareTask;

    private View mPlayView;

    private ImageView logoImageView;

    /**
     * Single-thread scheduler for SeekMonitorTask; stopSeekMonitor shuts it down and nulls it, and
     * startSeekMonitor builds a new one on demand.
     */
    private ScheduledExecutorService seekMonitorListener;

    /**
     * Handle of the scheduled monitor; null means no monitor is scheduled, which startSeekMonitor
     * and checkSeekProgress rely on.
     */
    private ScheduledFuture<?> monitorFuture;

    /**
     * Wrapper of the player linked by setNextMediaPlayer; kept so onPlayComplete can start that
     * player's statistics when this one finishes.
     */
    private SqmPlayer sigNextPlayer;

    /**
     * array url
     */
    private String[] urlArray;

    /**
     * Starts as the path, url string or media id and is replaced by the resolved or cached play
     * url, and later by the url picked by onStartPlay or onCdnInfo.
     */
    private String dataSource;

    /**
     * The source as first given (path or media id); it keys the preloader, forms the vod info, and
     * is the url-cache key removed on a media error.
     */
    private String lastDataSource;

    private DataSourceOptions dataSourceOptions;

    private String authUrl = "";

    /**
     * Taken from dataSourceOptions when PrepareTask runs; stays 0 when no options were given.
     */
    private int scenario = 0;

    /**
     * Built with whatever mContext holds when the instance is created, so init should run before
     * players are constructed.
     */
    PlaybackStats playbackStats = new PlaybackStats(mContext);

    /**
     * Set on completion or preview end; start uses it to open a fresh play session, and
     * completePreview uses it to run its work only once.
     */
    private boolean playbackEnded = false;

    /**
     * The value identifying the source of the video, the value is urlType.
     *
     * @see com.huawei.wisevideo.util.common.Constants.UrlType
     */
    private Constants.UrlType urlType = Constants.UrlType.URL;

    /**
     * True when the source still needs url resolution; the next prepare or prepareAsync consumes
     * it and starts PrepareTask instead of preparing the engine.
     */
    private boolean hasPendingPrepare = false;

    /**
     * Set for url-string and media-id sources; it is one of the conditions for showing the logo
     * and for relaying it out on a surface change.
     */
    private boolean isHMMediaInfo = false;

    private boolean isLayoutLogo = false;

    private boolean isCloseLogo = false;

    /**
     * Set by the first start; later starts re-post the show-logo message, and seekTo completes a
     * preview only after a start.
     */
    private boolean isStart = false;

    /**
     * Set when the engine reports rendering start (callback type 10); the logo stays hidden until
     * then.
     */
    private boolean isRenderStart = false;

    /**
     * Makes repeated string, uri or media-id setDataSource calls no-ops; reset clears it, and
     * prepareWithUrls and the cache path clear it so the resolved urls can be applied.
     */
    private boolean dataSourceSet = false;

    /**
     * Records that a synchronous prepare triggered url resolution, so rePrepare calls prepare
     * again once urls arrive.
     */
    private boolean isPlaySync = false;

    /**
     * Same as isPlaySync for prepareAsync.
     */
    private boolean isPlayAsync = false;

    /**
     * Elapsed-realtime stamp taken when url resolution starts; 0 means no resolution is pending
     * timing.
     */
    private long prepareRequestTime = 0L;

    /**
     * Time from the resolution stamp until the engine prepare was issued; commitPrepareTime adds
     * it to the engine's prepare time once and then clears it.
     */
    private long requestPlayUrlTime = 0L;

    /**
     * Set through property 5006; the logo is shown only while it is 0.
     */
    private int playMode = 0;

    /**
     * -1 until EngineCallback reports an engine; while -1, the queueable property keys go into
     * mPendingProperties. Written under mPropertyLock.
     */
    int engineType = -1;

    /**
     * True after a seek at or beyond the preview end; getCurrentPosition then reports the preview
     * end instead of the engine position.
     */
    private boolean isPreviewing = false;

    /**
     * Looping requested outside preview, kept so applyVodInfo can re-apply it to a newly created
     * engine.
     */
    private boolean isLooping = false;

    // properties set before the engine is created, applied once it is ready
    private Map<Integer, Object[]> mPendingProperties = new LinkedHashMap<>();

    /**
     * Guards engineType against the pending-property check, and also serializes completePreview,
     * which can be reached from the monitor thread, a seek and a buffering callback.
     */
    final Object mPropertyLock = new Object();

    private EventHandler eventHandler = null;

    /**
     * Hosts EventHandler; started in the constructor and quit in release.
     */
    private HandlerThread eventThread = new HandlerThread("Event_handler_thread");

    /**
     * Collect timer, at most one at a time; only accessed while holding object.
     */
    private Timer timer = null;

    private Object object = new Object();

    boolean isFirstStartTimer = true;

    /**
     * Passed to every createPlayer call so the created engine is installed through
     * onPlayerCreated.
     */
    private MediaPlayerFactory.PlayerCallback mEngineCallback = new EngineCallback(this);

    /*
     * ui show handler
     */
    Handler mHandler = new PlayerHandler(this, Looper.getMainLooper());

    /**
     * Shared cache of resolved play urls, keyed by the original url string or media id.
     */
    private CacheManager2 cacheManager;

    /**
     * The engine from selectEngine is installed at once; createPlayer may later replace it through
     * the engine callback.
     */
    public SqmPlayer(int engine) {
        super(engine);
        Logger.i(TAG, "constructor contain ENGINE");

        player = MediaPlayerFactory.selectEngine(engine);
        eventThread.start();

        // getLooper blocks until the thread's looper exists and gives null if the thread has died;
        // without a handler, position reporting and looping restarts are skipped.
        Looper looper = eventThread.getLooper();
        if (looper != null) {
            eventHandler = new EventHandler(looper);
        } else {
            Logger.e(TAG, "failed to getLooper.");
        }
        initEventCallback();

        cacheManager = CacheManager2.getInstance();
    }

    /**
     * Set this mediaplayer to pause the playback.
     *
     * @throws IllegalStateException If invoked from erroneous state.
     */
    @Override
    public void pause() throws IllegalStateException {
        Logger.i(TAG, "pause");
        // Play time is paused before the engine pauses, and the collect timer is stopped with a
        // final periodic commit so the figures up to the pause are sent.
        playbackStats.pausePlayTime();
        player.pause();
        stopCollectTimer(true);
    }

    /**
     * This synchronous is used to prepare the mediaplayer, please use setDataSource before use it.
     * if there is a playUrl request, this method will be invoked automatically.
     *
     * @throws IllegalStateException If setDataSource is not set.
     * @throws IOException If an I/O error occurred.
     */
    @Override
    public void prepare() throws IllegalStateException, IOException {
        Logger.i(TAG, "prepare");
        // With a pending resolution this call returns before the engine is prepared; PrepareTask
        // later calls prepare again with the flag cleared, which reaches the engine.
        if (hasPendingPrepare) {
            isPlaySync = true;
            hasPendingPrepare = false;
            prepareUrl();
        } else {
            // On that second call, the time since resolution started is kept. Example: stamp 10000
            // and now 10350 give requestPlayUrlTime 350.
            if (prepareRequestTime != 0) {
                requestPlayUrlTime = SystemClock.elapsedRealtime() - prepareRequestTime;
                prepareRequestTime = 0;
            }
            player.prepare();
            // Cleared so a later rePrepare does not repeat a synchronous prepare.
            isPlaySync = false;
        }
    }

    /**
     * This asynchronous is used to prepare the mediaplayer, please use setDataSource before use it.
     * if there is a playUrl request, this method will be invoked automatically.
     *
     * @throws IllegalStateException If setDataSource is not set.
     * @throws IOException If an I/O error occurred.
     */
    @Override
    public void prepareAsync() throws IllegalStateException, IOException {
        Logger.i(TAG, "prepareAsync");
        // Same two-step flow as prepare, remembered through isPlayAsync so rePrepare repeats
        // prepareAsync.
        if (hasPendingPrepare) {
            isPlayAsync = true;
            hasPendingPrepare = false;
            prepareUrl();
        } else {
            if (prepareRequestTime != 0) {
                requestPlayUrlTime = SystemClock.elapsedRealtime() - prepareRequestTime;
                prepareRequestTime = 0;
            }
            player.prepareAsync();
            isPlayAsync = false;
        }
    }

    /**
     * Releases resources associated with this mediaplayer object. It is considered good practice to call
     * this method when you're done using the mediaplayer.
     */
    @Override
    public void release() {
        Logger.i(TAG, "SQMPlayer release");
        // Tasks and handler messages are cleared first, so the remove-logo message queued below is
        // not wiped by that clearing.
        releaseTasks();
        eventThread.quit();
        playbackStats.pausePlayTime();

        playbackStats.endPlayTime();
        playbackStats.endBuffering();

        // A release before completion is recorded with end info (0, 1) before the play-end report
        // is committed.
        if (!playbackEnded) {
            playbackStats.setEndInfo(0, 1);
        }
        playbackStats.commitPlayEnd();
        mHandler.sendEmptyMessage(6);
        player.release();
        playbackStats.reset();
        dataSource = null;
        lastDataSource = null;
        playbackEnded = false;
        isRenderStart = false;
        isLooping = false;
        hasPendingPrepare = false;
        clearSurface();
        nextPlayer = null;
        mPendingProperties.clear();
        stopSeekMonitor();
        setPreviewing(false);
        bufferingListener = null;
        // The timer is stopped without a final periodic commit, because the play-end report has
        // already been sent.
        stopCollectTimer(false);
    }

    /**
     * Reset the MediaPlayer to its uninitialized state. After calling
     * this method, you will have to initialize it again by setting the
     * data source and calling prepare().
     */
    @Override
    public void reset() {
        Logger.i(TAG, "reset");
        // Clears queued work before resetting the engine, then returns every flag to its initial
        // value so a new data source can be set and prepared.
        releaseTasks();
        player.reset();
        playbackStats.reset();
        mHandler.sendEmptyMessage(6);
        surfaceHolder = null;
        surface = null;
        mPlayView = null;
        nextPlayer = null;
        playbackEnded = false;
        isCloseLogo = false;
        prepareRequestTime = 0;
        requestPlayUrlTime = 0;
        engineType = -1;
        urlType = Constants.UrlType.URL;
        isHMMediaInfo = false;
        isStart = false;
        isRenderStart = false;
        isLayoutLogo = false;
        playMode = 0;
        dataSourceSet = false;
        isPlaySync = false;
        isPlayAsync = false;
        dataSource = null;
        lastDataSource = null;
        urlArray = null;
        isLooping = false;
        hasPendingPrepare = false;
        stopSeekMonitor();
        stopCollectTimer(false);
    }

    /**
     * Seeks to specified time position.
     *
     * @param msec The offset in milliseconds from the start to seek to.
     * @throws IllegalStateException If the internal player engine has not been initialized.
     */
    @Override
    public void seekTo(int msec) throws IllegalStateException {
        Logger.i(TAG, "seekTo");
        playbackStats.endBuffering();
        // 如果seek到可体验长度之外，则认为是播放结束
        if (isPreview() && msec >= getPreviewEndPosition()) {
            Logger.d(TAG, "seek to preview duration");
            setPreviewing(true);
            player.seekTo(getPreviewEndPosition());
            if (isStart && !playbackEnded) {
                completePreview();
            }
        } else {
            // A seek inside the preview window clears the previewing flag so positions come from
            // the engine again.
            setPreviewing(false);
            player.seekTo(msec);
        }
    }

    public static void init(Context context, InitParam initParam, OnSDKUpdateListener onSDKUpdateListener,
        OnStartupListener onStartupListener) throws IllegalArgumentException {
        Logger.d(TAG, "SQMPlayer init");

        // Stores the context for every player; this must happen before setDataSource or url
        // resolution.
        mContext = context;
        isDynamicLoadSo = initParam.isDynamicLoad();
        // SdkInit runs only when the full SDK type, or the base type under dynamic loading, equals
        // "ffmpeg"; on an unsupported API level the startup listener gets result 0 at once.
        if (ApiLevelUtils.isSupported()) {
            if (Constants.SdkType.FULL.getVal().equals("ffmpeg")
                || (isDynamicLoadSo && Constants.SdkType.BASE.getVal().equals("ffmpeg"))) {
                SdkInit.init(context, initParam, onSDKUpdateListener, onStartupListener);
            }
        } else {
            if (onStartupListener != null) {
                onStartupListener.onResult(0, "", 0);
            }
        }

        // Both calls only warm up the device id and the OP001 cache for later reports.
        SystemInfoUtil.getUuid(context);

        Op001Cache.getInstance(context);
    }

    /**
     * Set the data source (file-path or http/rtsp URL) to use.
     *
     * @param path the DataSource object.
     * @throws IllegalStateException If it is called in an invalid state
     * @throws SecurityException If access denied
     * @throws IOException If setDataSource fails.
     */
    @Override
    public void setDataSource(String path)
        throws IllegalStateException, IllegalArgumentException, IOException, SecurityException,
        WisePlayerCreateException {
        Logger.i(TAG, "setDataSource path");
        // A second call before reset is ignored apart from the log.
        if (dataSourceSet) {
            Logger.e(TAG, "path is already set");
            return;
        }

        if (mContext == null) {
            throw new WisePlayerCreateException("context is null, please invoke init");
        }

        dataSource = path;

        playbackStats.setSdkVersion(BasePlayer.getSdkVersion());

        // A source that StringUtils2 treats as a url string defers engine creation until prepare
        // resolves it; any other path creates the engine now.
        if (checkUrlString(path)) {
            hasPendingPrepare = true;
            lastDataSource = path;
            dataSourceSet = true;
            return;
        }
        setDataSourceInternal(mContext, Uri.parse(path), null, null);
    }

    /**
     * set the data source.
     *
     * @param uri the Content URI of the data you want to play.
     * @param headers The headers associated with the media. It can be used as an http headers
     * @throws IllegalStateException If it is called in an invalid state.
     * @throws SecurityException An exception thrown by any security manager.
     * @throws IOException setDataSource fails.
     */
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies)
        throws IllegalStateException, IllegalArgumentException, IOException, SecurityException,
        WisePlayerCreateException {
        Logger.i(TAG, "setDataSource uri");
        if (dataSourceSet) {
            Logger.e(TAG, "uri is already set");
            return;
        }

        // For url strings only the string is kept, so the given headers and cookies are not used
        // for that source.
        dataSource = uri.toString();

        playbackStats.setSdkVersion(BasePlayer.getSdkVersion());

        if (checkUrlString(uri.toString())) {
            hasPendingPrepare = true;
            lastDataSource = uri.toString();
            dataSourceSet = true;
            return;
        }

        setDataSourceInternal(context, uri, headers, cookies);
    }

    /**
     * Sets the data source by media id and authentication url. The play urls are requested when preparing.
     *
     * @param mediaId media id
     * @param authUrl authentication url
     * @param scenario the service scenario
     */
    @Override
    public void setDataSource(String mediaId, String authUrl, int scenario)
        throws IllegalStateException, IllegalArgumentException, SecurityException,
        WisePlayerCreateException {
        Logger.i(TAG, "setDataSource playParam");
        if (dataSourceSet) {
            Logger.e(TAG, "playParam is already set");
            return;
        }

        // The options carry only the scenario; setAuthDataSource does the rest.
        DataSourceOptions.Builder builder = new DataSourceOptions.Builder();
        builder.setScenario(scenario);
        DataSourceOptions options = builder.builder();

        setAuthDataSource(mediaId, authUrl, options);
    }

    /**
     * Marks the source as URL_JSON and defers url resolution to prepare, unless cached urls for
     * this media id can be used at once.
     */
    public void setAuthDataSource(String mediaId, String authUrl, DataSourceOptions options)
        throws IllegalArgumentException {
        if (dataSourceSet) {
            Logger.e(TAG, "playParam is already set");
            return;
        }
        Logger.d(TAG, "set authentication url");

        urlType = Constants.UrlType.URL_JSON;
        this.authUrl = authUrl;
        dataSourceOptions = options;
        dataSource = mediaId;

        playbackStats.setSdkVersion(BasePlayer.getSdkVersion());
        playbackStats.setAuthUrl(authUrl);

        if (!isHMMediaInfo) {
            isHMMediaInfo = true;
        }

        lastDataSource = mediaId;
        dataSourceSet = true;
        hasPendingPrepare = true;

        // without an access token, cached play urls can be used directly
        if (options == null || StringUtils2.isEmpty(options.getAccessToken())) {
            // On a cache hit the url request is skipped: pending prepare and dataSourceSet are
            // cleared so setDataSource(String[]) can create the engine now; any failure there
            // becomes IllegalArgumentException.
            String[] urlList = cacheManager.getUrls(dataSource);
            if (urlList != null && urlList.length > 0) {
                Logger.i(TAG, "use cache play url");
                dataSource = urlList[0];
                playbackStats.setPlayUrl(dataSource);
                playbackStats.markUrlCached();
                playbackStats.setPreviewFlag("0");
                playbackStats.setMediaId(mediaId);
                hasPendingPrepare = false;
                dataSourceSet = false;
                try {
                    setDataSource(urlList);
                } catch (Exception ex) {
                    Logger.w(TAG, "use cache:" + ex.getMessage());
                    throw new IllegalArgumentException();
                }
            }
        }
    }

    /**
     * Set the data source(url array) to use.
     *
     * @param urlArray the DataSource array object.
     * @throws IllegalStateException If it is called in an invalid state
     * @throws SecurityException If access denied
     * @throws IOException If setDataSource fails.
     */
    @Override
    public void setDataSource(String[] urlArray) throws IllegalStateException, IllegalArgumentException,
        IOException, SecurityException, WisePlayerCreateException {
        Logger.i(TAG, "setDataSource urlArray");

        // Not guarded by dataSourceSet; the array must hold at least one url, since element 0 is
        // read right away.
        if (mContext == null) {
            throw new WisePlayerCreateException("context is null, please invoke init");
        }

        this.urlArray = urlArray;
        dataSource = urlArray[0];

        playbackStats.setSdkVersion(BasePlayer.getSdkVersion());

        // A single url goes through the string path, which may defer again if it is a url string;
        // several urls create the engine from the first and pass the whole array.
        if (urlArray.length == 1) {
            setDataSource(urlArray[0]);
        } else {
            MediaPlayerFactory.createPlayer(mContext, Uri.parse(urlArray[0]), reserved, this, mEngineCallback);

            if (player == null) {
                throw new WisePlayerCreateException("mIMediaPlayer is null");
            }
            playbackStats.setPlayUrl(dataSource);
            playbackStats.startPlaySession();

            // Passing this parses the player's own string form; CDN info is recorded only if it
            // splits into exactly two parts on "|".
            onCdnInfo(this);
            // Vod info and looping are set before the engine's setDataSource so they apply to this
            // source.
            applyVodInfo();
            if (WisePlayerCache.getPreLoader() != null) {
                WisePlayerCache.getPreLoader().setURL(lastDataSource, dataSource);
            }
            player.setDataSource(urlArray);
            applyDisplay();
        }
    }

    /**
     * 检查SDK更新.
     */
    public static void checkUpdate() {
        if (!ApiLevelUtils.isSupported()) {
            Logger.w(TAG, "current android api not support checkUpdate");
            return;
        }
        // Without dynamic loading there is nothing to check, so the call does nothing.
        if (isDynamicLoadSo) {
            SdkUpdateUtils.checkUpdate();
        }
    }

    /**
     * SDK升级.
     */
    public static void update() {
        if (!ApiLevelUtils.isSupported()) {
            Logger.w(TAG, "current android api not support update");
            return;
        }
        SdkUpdateUtils.update();
    }

    /**
     * 取消下载.
     *
     * @return boolean
     */
    public static boolean cancelUpdate() {
        // On an unsupported API level nothing is downloading, and true is returned.
        if (!ApiLevelUtils.isSupported()) {
            Logger.w(TAG, "current android api not support cancelUpdate");
            return true;
        }
        return SdkUpdateUtils.cancelUpdate();
    }

    /**
     * Seamless switching is set between two players.
     *
     * @param player the next player which will play after this player.
     * @throws IllegalArgumentException If the next player is invalid
     */
    @Override
    public void setNextMediaPlayer(IMediaPlayer player) throws IllegalArgumentException {
        Logger.i(TAG, "setNextMediaPlayer");
        // Only another SqmPlayer is linked; its engine becomes this engine's next player, and any
        // other type is ignored.
        if (player instanceof SqmPlayer) {
            sigNextPlayer = (SqmPlayer) player;
            nextPlayer = sigNextPlayer.player;
            this.player.setNextMediaPlayer(nextPlayer);
        }
    }

    /**
     * Sets the view for video playback: SurfaceView or TextureView.
     *
     * @param view View
     */
    @Override
    public void setPlayView(View view) throws IllegalStateException {
        Logger.i(TAG, "setPlayView");
        if (view == null) {
            Logger.w(TAG, "setPlayView view is null");
            return;
        }
        // A SurfaceView is bound through its holder and a TextureView through a new Surface on its
        // texture; if that constructor throws IllegalArgumentException, the view is not kept and
        // no logo is created.
        if (view instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) view;
            setDisplay(surfaceView.getHolder());
        } else if (view instanceof TextureView) {
            TextureView textureView = (TextureView) view;
            try {
                setSurface(new Surface(textureView.getSurfaceTexture()));
            } catch (IllegalArgumentException ex) {
                Logger.e(TAG, "setSurface:" + ex.getMessage());
                return;
            }
        } else {
            Logger.w(TAG, "setPlayView: please set available view");
            return;
        }

        mPlayView = view;

        // Logo creation is posted to the main thread because it adds a view to the play view's
        // parent.
        mHandler.sendEmptyMessage(4);
    }

    /**
     * set surface holder to sink the video track to
     *
     * @param holder the SurfaceHolder to bind it to
     */
    @Override
    public void setDisplay(SurfaceHolder holder) throws IllegalStateException {
        Logger.i(TAG, "setDisplay");
        surfaceHolder = holder;
        player.setDisplay(holder);
    }

    /**
     * Sets the player to be looping or non-looping.
     *
     * @param looping Whether the player should be looping or non-looping
     */
    @Override
    public void setLooping(boolean looping) {
        Logger.d(TAG, "setLooping:" + looping);
        // Preview forces non-looping so playback stops at the preview end; the requested value is
        // not stored in that case.
        if (isPreview()) {
            super.setLooping(false);
        } else {
            isLooping = looping;
            super.setLooping(looping);
        }
    }

    /**
     * Gets the duration of the file.
     *
     * @return The duration in milliseconds
     */
    @Override
    public int getDuration() {
        // In preview a non-zero duration from the url request wins over the engine's duration.
        if (isPreview() && playInfoRequester.getDuration() != 0) {
            return playInfoRequester.getDuration();
        }
        return super.getDuration();
    }

    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds.
     */
    @Override
    public int getCurrentPosition() {
        if (isPreviewing) {
            return getPreviewEndPosition();
        }
        return super.getCurrentPosition();
    }

    /**
     * Gets the current properties.
     *
     * @param key the type of the properties
     * @return Object
     */
    @Override
    public Object getProperties(int key) {
        // Key 6004 returns the preview end and 5015 the playback statistics; every other key goes
        // to BasePlayer.
        if (key == 6004) {
            return getPreviewEndPosition();
        }
        if (key == 5015) {
            return playbackStats.getStats();
        }
        return super.getProperties(key);
    }

    /**
     * Set the properties for mediaplayer, which can be called before prepare.
     * Some properties are saved until the engine has been created.
     *
     * @param key the type of the properties
     * @param args the values of the properties
     * @return result
     */
    @Override
    public int setProperties(int key, Object... args) {
        Logger.i(TAG, "setProperties:" + key);
        // A single Integer for 5010 becomes the video type, which is later passed to createPlayer
        // as reserved.
        if (key == 5010 && args != null && args.length == 1 && (args[0] instanceof Integer)) {
            reserved = (Integer) args[0];
            playbackStats.setVideoType(reserved);
            Logger.d(TAG, "videoType = " + reserved);
        }

        // Keys 5002, 5003, 5012 and 5013 skip straight to the queue check; 5006, 5009 and 5010
        // reach it through the switch; every other key is handled at once.
        if (key != 5002 && key != 5003 && key != 5012 && key != 5013) {
            if (key == 5017) {
                // On engine type 1 a two-argument 5017 is turned into an ordinary seekTo;
                // otherwise 5017 is forwarded to the engine.
                if (engineType == 1) {
                    Logger.i(TAG, "dmpplayer does not support precise seek,support keyframe seek");
                    if (args.length == 2) {
                        onSeekRequest(args[0], args[1]);
                        return 0;
                    }
                }
                return specialProcessProperties(key, args);
            }

            if (key == 6005) {
                // 6005 sets a media-id data source from its arguments and is then forwarded as
                // well.
                setDataSourceArgs(args);
                return specialProcessProperties(key, args);
            }

            switch (key) {
                case 5006:
                case 5009:
                case 5010:
                    break;
                // 5007 and 5008 only act on the logo and return -1 without reaching the engine.
                case 5007:
                    mHandler.sendEmptyMessage(3);
                    return -1;
                case 5008:
                    onSurfaceChanged();
                    return -1;
                default:
                    return specialProcessProperties(key, args);
            }
        }

        // Checked under the lock EngineCallback uses to set engineType. Map order is first
        // insertion: setting 5006 then 5002 then 5006 again keeps 5006 first with the newer value.
        synchronized (mPropertyLock) {
            if (engineType == -1) {
                Logger.i(TAG, "save setProperties: " + key);
                mPendingProperties.put(key, args);
                return 0;
            }
        }

        return specialProcessProperties(key, args);
    }

    /**
     * Callback interface for sqm data output.
     *
     * @param type: code
     * @param object: data
     */
    @Override
    public void sqmCountCallback(int type, Object object) {
        // Dispatches engine-side statistics events by type code; unknown codes are ignored.
        switch (type) {
            case 1:
                Logger.d(TAG, "sqmCountCallback prepare complete requestUrlTime:"
                    + requestPlayUrlTime + " value:" + object);
                onPrepareComplete(object);
                break;
            case 2:
                Logger.d(TAG, "sqmCountCallback seek complete");
                break;
            case 3:
                Logger.d(TAG, "sqmCountCallback buffer start");
                playbackStats.startBuffering();
                playbackStats.countBuffering();
                break;
            case 4:
                Logger.d(TAG, "sqmCountCallback buffer end");
                playbackStats.endBuffering();
                break;
            case 6:
                Logger.d(TAG, "sqmCountCallback media play complete");
                onPlayComplete(object);
                break;
            case 7:
                Logger.d(TAG, "sqmCountCallback media error errorcode: " + object);
                onMediaError(object);
                // After a media error the cached urls for the original source are dropped, so the
                // next attempt requests fresh ones.
                if (CacheManager2.getInstance() != null) {
                    CacheManager2.getInstance().removeUrls(lastDataSource);
                }
                break;
            case 0:
                Logger.d(TAG, "sqmCountCallback dmp version: " + object);
                onDmpVersion(object);
                break;
            case 8:
                Logger.d(TAG, "sqmCountCallback CDN info value:" + object);
                onCdnInfo(object);
                break;
            case 5:
                Logger.d(TAG, "sqmCountCallback start play value:" + object);
                onStartPlay(object);
                break;
            case 11:
                // 判定预加载匹配
                Logger.d(TAG, "sqmCountCallback MATCH_PRELOAD");
                playbackStats.setPreloadMatched();
                break;
            case 10:
                Logger.d(TAG, "sqmCountCallback RENDERING_START");
                // Rendering start is the last condition the logo waits for; the pending show
                // message is removed first so only one stays queued.
                isRenderStart = true;
                mHandler.removeMessages(2);
                mHandler.sendEmptyMessage(2);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the Surface to be used as the sink for the video portion of the media.
     *
     * @param surface The Surface to be used for the video portion of the media.
     */
    @Override
    public void setSurface(Surface surface) throws IllegalStateException {
        Logger.i(TAG, "setSurface");
        this.surface = surface;
        player.setSurface(surface);
    }

    /**
     * Starts or resumes playback. If playback had previously been paused,
     * playback will continue from where it was paused. If playback had been stopped,
     * or never started before, playback will start at the beginning.
     */
    @Override
    public void start() throws IllegalStateException {
        Logger.i(TAG, "start");
        // The first start only marks the player started; later starts re-post the show-logo
        // message.
        if (!isStart) {
            isStart = true;
        } else {
            mHandler.removeMessages(2);
            mHandler.sendEmptyMessage(2);
        }

        // A start after completion opens a new play session and replaces the old collect timer
        // before the new statistics begin.
        if (playbackEnded) {
            playbackStats.startPlaySession();
            playbackStats.setCompleted(false);
            stopCollectTimer(false);
            playbackEnded = false;
            playbackStats.setDuration(getDuration());
            playbackStats.startPlayTime();
            playbackStats.startPlayRecord();
            // If a completed preview sits at or past its end, playback restarts from 0, and
            // onStartPlay("1") selects the first url of urlArray and records a new start.
            if (isPreview() && getCurrentPosition() >= getPreviewEndPosition()) {
                Logger.d(TAG, "reset seek progress");
                player.seekTo(0);
                onStartPlay("1");
            }

        } else {
            playbackStats.setDuration(getDuration());
            playbackStats.startPlayTime();
            playbackStats.startPlayRecord();
        }

        player.start();
        startCollectTimer();

        // Earlier events are dropped, then ONPLAY starts once-per-second position reporting on the
        // event thread.
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
            eventHandler.sendEmptyMessage(0);
        }

        setPreviewing(false);
        // The monitor is started only while the position is still inside the preview window.
        if (isPreview() && getCurrentPosition() < getPreviewEndPosition()) {
            startSeekMonitor();
        }
    }

    /**
     * Stops playback.
     *
     * @throws IllegalStateException If the internal player engine has not been initialized.
     */
    @Override
    public void stop() throws IllegalStateException {
        Logger.i(TAG, "stop");
        // Tasks are cancelled and statistics closed before the engine stops; a stop before
        // completion is recorded with end info (0, 1).
        releaseTasks();
        playbackStats.setPosition(getCurrentPosition());
        if (!playbackEnded) {
            playbackStats.setEndInfo(0, 1);
        }
        playbackStats.endBuffering();
        playbackStats.pausePlayTime();
        playbackStats.endPlayTime();
        player.stop();
        playbackStats.commitPlayEnd();
        if (WisePlayerCache.getPreLoader() != null) {
            ICache preload = WisePlayerCache.getPreLoader();
            // Error is caught as well as Exception so a failing preloader cannot make stop throw.
            try {
                preload.clearURL(lastDataSource, dataSource);
            } catch (Error error) {
                Logger.e(TAG, "clearURL:" + error.getMessage());
            } catch (Exception e) {
                Logger.e(TAG, "clearURL:" + e.getMessage());
            }

        }
    }

    /**
     * Handler on the event thread: reports the play position every second or restarts playback.
     */
    class EventHandler extends Handler {
        /**
         * ONPLAY re-posts itself with a 1000 ms delay, so reporting runs until the handler's
         * messages are cleared by stop, reset, release, an error or completion.
         */
        private static final int ONPLAY = 0;

        private static final int ONPLAYING = 1;

        private EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ONPLAY:
                    playbackStats.setPosition(getCurrentPosition());
                    sendEmptyMessageDelayed(ONPLAY, 1000);
                    break;
                // Sent by onPlayComplete when the engine reports true; it calls start again on the
                // event thread.
                case ONPLAYING:
                    start();
                default:
                    break;
            }
        }
    }

    /**
     * 异常退播上报.
     */
    public void commitAbnormalEvent() {
        Logger.d(TAG, "commitAbnormalEvent");
        // The platform name string carries the load error; its text picks abnormal type 0, 1 or 2,
        // and an empty string means nothing is reported.
        String tempErrorMessage = SdkInit.getPlatformName();
        if (!tempErrorMessage.isEmpty()) {
            if (tempErrorMessage.contains("Dmp_UnsatisfiedLinkError")) {
                playbackStats.setAbnormalType(0);
            } else if (tempErrorMessage.contains("Dmp_SecurityException")) {
                playbackStats.setAbnormalType(1);
            } else {
                playbackStats.setAbnormalType(2);
            }
            playbackStats.setSdkVersion(BasePlayer.getSdkVersion());
            playbackStats.setAbnormalCode(0);
            playbackStats.setErrorMessage(tempErrorMessage);
            playbackStats.commitAbnormal();
            // Cleared after the commit so later reports do not carry this message.
            playbackStats.setErrorMessage("");
        } else {
            Logger.d(TAG, "tempErrorMessage isEmpty");
        }
    }

    /**
     * OP001事件上报：上报缓存中的OP001事件.
     *
     * @param context context
     */
    public void commitOp001Event(Context context) {
        Logger.i(TAG, "commitOp001Event.");
        if (context == null || context.getApplicationContext() == null) {
            Logger.i(TAG, "op001 event context is null");
            return;
        }
        // Each cached OP001 event is committed and then removed by its play event id, so a report
        // is not sent twice.
        List<OP001Param> cacheUpList = Op001Cache.getInstance(context.getApplicationContext()).getAll();
        if (cacheUpList.size() == 0) {
            Logger.i(TAG, "There is no data in the current cache.");
        } else {
            Logger.i(TAG, "report po001 event size :" + cacheUpList.size());
            for (OP001Param op001Param : cacheUpList) {
                playbackStats.commitOp001(op001Param);
                Op001Cache.getInstance(mContext).remove(op001Param.getPlayEventId());
            }
        }
    }

    private void setPreviewing(boolean preview) {
        isPreviewing = preview;
    }

    /**
     * Called on each buffering update in preview: it completes the preview once the end is
     * reached, otherwise restarts the monitor if it is missing, cancelled or its executor has
     * terminated.
     */
    final void checkSeekProgress() {
        if (getCurrentPosition() >= getPreviewEndPosition()) {
            completePreview();
            return;
        }
        // restart the monitor if it is no longer running
        if (monitorFuture == null || monitorFuture.isCancelled()
            || seekMonitorListener == null || seekMonitorListener.isTerminated()) {
            // After completion the monitor is deliberately left stopped.
            if (!playbackEnded) {
                Logger.d(TAG, "seek progress monitor is killed");
                if (getCurrentPosition() < getPreviewEndPosition()) {
                    startSeekMonitor();
                }
            }
        }
    }

    /**
     * Requests play urls on the AsyncTask background thread and applies them in onPostExecute,
     * which AsyncTask runs on the main thread.
     */
    class PrepareTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * 执行任务,不能更改UI控件
         *
         * @param params data source
         * @return play urls
         * @see android.os.AsyncTask#doInBackground(Object[])
         */
        @Override
        protected String[] doInBackground(String... params) {
            // An empty array from a cancelled run is ignored by onPostExecute; from a missing
            // context it becomes an error report.
            if (isCancelled()) {
                Logger.d(TAG, "Cancel doInBackground");
                return new String[0];
            }
            if (mContext == null) {
                Logger.d(TAG, "context is null, please invoke init");
                return new String[0];
            }

            // A fresh requester per run; its success flag switches preview handling on for this
            // player.
            playInfoRequester = new PlayInfoRequester();

            playbackStats.startUrlRequest();
            String[] playUrlArray = new String[0];
            // URL_STRING requests urls for the string and URL_JSON requests play info for the
            // media id; for any other type the array stays empty.
            if (urlType == Constants.UrlType.URL_STRING) {
                playUrlArray = playInfoRequester.requestPlayUrls(mContext, params[0]);
            } else if (urlType == Constants.UrlType.URL_JSON) {
                if (dataSourceOptions != null) {
                    scenario = dataSourceOptions.getScenario();
                }
                playUrlArray = playInfoRequester.requestPlayInfo(mContext, params[0], authUrl, scenario,
                    dataSourceOptions);
            }

            // The first url becomes the source; non-preview results without an access token are
            // cached under the original source, the key setAuthDataSource looks up.
            if (playUrlArray.length > 0 && !isCancelled()) {
                dataSource = playUrlArray[0];
                playbackStats.setPlayUrl(dataSource);
                playbackStats.setPreviewFlag(isPreview() ? "1" : "0");
                if (!isPreview()) {
                    if (dataSourceOptions == null || StringUtils2.isEmpty(dataSourceOptions.getAccessToken())) {
                        cacheManager.putUrls(params[0], playUrlArray);
                    }
                }
            }
            // The request outcome, including error and HTTP codes, is committed whether or not
            // urls were found.
            playbackStats.endUrlRequest();
            playbackStats.setTraceId(playInfoRequester.getTraceId());
            playbackStats.setBaseUrl(playInfoRequester.getBaseUrl());
            playbackStats.setErrorCode(playInfoRequester.getErrorCode());
            playbackStats.setProtocol(playInfoRequester.getProtocol2());
            playbackStats.setHttpCode(playInfoRequester.getHttpCode());
            playbackStats.setClientCode(playInfoRequester.getClientCode());
            playbackStats.commitUrlRequest();
            return playUrlArray;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // The type goes back to URL whatever the outcome, including cancellation.
            urlType = Constants.UrlType.URL;

            if (isCancelled()) {
                Logger.d(TAG, "Cancel onPostExecute");
                return;
            }

            // No urls means a 201 error with the requester's ret code, reported through
            // reportErrorEvent.
            if (result.length <= 0) {
                reportErrorEvent();
                return;
            }

            // A preview result is announced to the error listener as 201 with the ret code, then
            // preparation still goes on.
            if (isPreview()) {
                reportError();
            }

            try {
                // Urls are applied first, then the same prepare variant that started resolution
                // runs again; any failure becomes reportErrorEvent.
                prepareWithUrls(result);
                rePrepare();
            } catch (IOException ioException) {
                Logger.e(TAG, ioException.getMessage());
                reportErrorEvent();
            } catch (WisePlayerCreateException createException) {
                Logger.e(TAG, createException.getMessage());
                reportErrorEvent();
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
                reportErrorEvent();
            }
        }
    }

    /**
     * Relayout only happens for url-string or media-id sources once a play view and logo exist.
     */
    private void onSurfaceChanged() {
        Logger.i(TAG, "setSurfaceChange");
        if (isHMMediaInfo && mPlayView != null && logoImageView != null) {
            mHandler.sendEmptyMessage(5);
        }
    }

    /*
     * create a imageview of play logo.
     */
    final void createLogo() {
        // Runs on the main thread through message 4; an existing logo is detached before a new,
        // hidden one is built.
        if (mPlayView == null) {
            Logger.w(TAG, "createLogo view is null");
            return;
        }

        try {
            if (logoImageView != null && logoImageView.getParent() instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) logoImageView.getParent();
                group.removeView(logoImageView);
                logoImageView = null;
            }

            logoImageView = new ImageView(mPlayView.getContext());
            logoImageView.setBackgroundResource(R.drawable.hw_himovie_logo);
            logoImageView.setVisibility(View.GONE);

            ViewGroup.LayoutParams params = mPlayView.getLayoutParams();
            ViewGroup parent = (ViewGroup) mPlayView.getParent();
            if (parent != null) {
                try {
                    // The logo joins the play view's parent as its last child with the play view's
                    // layout params, so it is drawn above the video; layoutLogo then replaces
                    // those params.
                    parent.addView(logoImageView, -1, params);
                } catch (Exception ex) {
                    Logger.e(TAG, "addView:" + ex.getMessage());
                }
            } else {
                Logger.w(TAG, "view.getParent is null");
            }

            layoutLogo();
        } catch (Exception e) {
            Logger.e(TAG, "createLogo:" + e.getMessage());
        }
    }

    /*
     * show the logo.
     */
    final void showLogo() {
        if (logoImageView == null) {
            return;
        }

        Logger.d(TAG,
            "showLogo isCloseLogo:" + isCloseLogo + " hasRenderStart:" + isRenderStart + " isHMMediaInfo:"
                + isHMMediaInfo + " enableLayout:" + isLayoutLogo
                + " playMode:" + playMode);

        // All five conditions must hold. Example: after property 5007 isCloseLogo stays true, so
        // the logo remains hidden until reset.
        boolean canShowLogo = !isCloseLogo && isRenderStart && isHMMediaInfo && isLayoutLogo
            && playMode == 0;

        try {
            if (canShowLogo) {
                Logger.i(TAG, "showLogo");
                logoImageView.setVisibility(View.VISIBLE);
            } else {
                logoImageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.e(TAG, "showLogo:" + e.getMessage());
        }
    }

    /*
     * close the logo.
     */
    final void closeLogo() {
        Logger.i(TAG, "closeLogo");
        // The close is sticky: later show messages keep the logo hidden until reset clears the
        // flag.
        isCloseLogo = true;

        try {
            if (logoImageView != null) {
                logoImageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.e(TAG, "closeLogo:" + e.getMessage());
        }
    }

    /*
     * remove the logo.
     */
    final void removeLogo() {
        try {
            // Only a logo still attached to a parent is removed and dropped; release and reset
            // post this.
            if (logoImageView != null && logoImageView.getParent() instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) logoImageView.getParent();
                group.removeView(logoImageView);
                Logger.d(TAG, "removeLogo");
                logoImageView = null;
            }
        } catch (Exception e) {
            Logger.e(TAG, "removeLogo:" + e.getMessage());
        }
    }

    /*
     * layout the logo.
     */
    final void layoutLogo() {
        if (mPlayView == null) {
            Logger.w(TAG, "layoutLogo view is null");
            return;
        }
        try {
            ViewGroup.LayoutParams params = mPlayView.getLayoutParams();
            // Only FrameLayout and RelativeLayout play views get a positioned logo; for any other
            // parent type isLayoutLogo stays false and showLogo hides it.
            if (params instanceof FrameLayout.LayoutParams) {
                layoutImage(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
                isLayoutLogo = true;
            } else if (params instanceof RelativeLayout.LayoutParams) {
                layoutImage(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
                isLayoutLogo = true;
            } else {
                isLayoutLogo = false;
            }
            showLogo();
        } catch (Exception e) {
            Logger.e(TAG, "layoutLogo:" + e.getMessage());
        }
    }

    private void layoutImage(ViewGroup.MarginLayoutParams marginLayoutParams) {
        if (logoImageView == null || mContext == null) {
            Logger.w(TAG, "layoutImageView view is null");
            return;
        }
        // The logo is 78 by 21 dp, converted to pixels for the current context.
        int width = SystemInfoUtil.dpToPx(mContext, 78);
        int height = SystemInfoUtil.dpToPx(mContext, 21);
        marginLayoutParams.width = width;
        marginLayoutParams.height = height;

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(outMetrics);

        // In right-to-left layouts the right margin is the gap from the view's right edge to the
        // screen edge plus 24 dp on high-density screens or 16 dp otherwise; in landscape on a
        // notched device the status bar height is subtracted.
        if (SystemInfoUtil.isRtlLanguage()) {
            if (SystemInfoUtil.hasNotch() && !SystemInfoUtil.isPortrait(mContext)) {
                if (isHighDensity()) {
                    marginLayoutParams.rightMargin =
                        outMetrics.widthPixels - mPlayView.getRight()
                            - SystemInfoUtil.getStatusBarHeight(mContext) + SystemInfoUtil.dpToPx(
                            mContext, 24);
                } else {
                    marginLayoutParams.rightMargin =
                        outMetrics.widthPixels - mPlayView.getRight()
                            - SystemInfoUtil.getStatusBarHeight(mContext) + SystemInfoUtil.dpToPx(
                            mContext, 16);
                }
            } else {
                if (isHighDensity()) {
                    marginLayoutParams.rightMargin =
                        outMetrics.widthPixels - mPlayView.getRight() + SystemInfoUtil.dpToPx(
                            mContext, 24);
                } else {
                    marginLayoutParams.rightMargin =
                        outMetrics.widthPixels - mPlayView.getRight() + SystemInfoUtil.dpToPx(
                            mContext, 16);
                }
            }
        } else {
            // Otherwise the left margin puts the logo's right edge that same gap inside the view.
            // Example: if the width converts to 234 px and 16 dp to 48 px, a view ending at 1080
            // gives 798.
            if (isHighDensity()) {
                marginLayoutParams.leftMargin =
                    mPlayView.getRight() - width - SystemInfoUtil.dpToPx(mContext, 24);
            } else {
                marginLayoutParams.leftMargin =
                    mPlayView.getRight() - width - SystemInfoUtil.dpToPx(mContext, 16);
            }
        }

        // The logo sits 8 dp below the view's top edge.
        marginLayoutParams.topMargin =
            mPlayView.getTop() + SystemInfoUtil.dpToPx(mContext, 8);
        logoImageView.setLayoutParams(marginLayoutParams);
    }

    private boolean isHighDensity() {
        // Exactly 3.0 is not high density and gets the 16 dp gap.
        return mContext != null && mContext.getResources().getDisplayMetrics().density > 3.0;
    }

    private void reportErrorEvent() {
        // Without an error listener nothing is reported at all; otherwise ret code 1007 is used
        // when no request was made, and the error is also fed through sqmCountCallback type 7 for
        // statistics and cache removal.
        if (errorListener != null) {
            int retCode = 1007;
            if (playInfoRequester != null) {
                retCode = playInfoRequester.getRetCode();
            }
            Logger.i(TAG, "reportError what:201 extra:" + retCode);
            errorListener.onError(this, 201, retCode);
            sqmCountCallback(7, retCode);
        }
    }

    private void reportError() {
        if (errorListener != null) {
            int retCode = 1007;
            if (playInfoRequester != null) {
                retCode = playInfoRequester.getRetCode();
            }
            Logger.i(TAG, "reportError what:201 extra:" + retCode);
            errorListener.onError(this, 201, retCode);
        }
    }

    private void stopCollectTimer(final boolean isReportUI) {
        // Uses the same lock as startCollectTimer; a final periodic commit is sent only if a timer
        // was running and isReportUI is set.
        synchronized (object) {
            if (timer != null) {
                Logger.d(TAG, "cancel collect timer");
                timer.cancel();
                timer.purge();
                timer = null;
                if (isReportUI) {
                    playbackStats.commitPeriodic();
                }
            }
        }
    }

    private void startCollectTimer() {
        synchronized (object) {
            Logger.d(TAG, "start collect timer");
            if (timer == null) {
                // A daemon timer, so it does not keep the process alive; the first run is
                // immediate, then every 30000 ms.
                timer = new Timer(true);
                try {
                    timer.scheduleAtFixedRate(new CollectTimerTask(this), 0, 30 * 1000);
                } catch (IllegalStateException e) {
                    Logger.w(TAG, "collectTimer: scheduleAtFixedRate error:" + e.getMessage());
                }
            }
        }
    }

    private void onMediaError(Object object) {
        // Position reporting stops first, and a non-zero position is recorded before the engine
        // state changes further.
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
        playbackStats.stopStatTask();
        if (getCurrentPosition() != 0) {
            Logger.d(TAG, "sqmCountCallback media error errorcode getCurrentPosition");
            playbackStats.setPosition(getCurrentPosition());
        }
        // An Integer error code is stored as the end reason; code 101001000 also attaches the
        // channel id as the message, and a non-Integer payload uses 1006.
        if (object instanceof Integer) {
            playbackStats.setEndInfo(1, (int) object);
            if ((int) object == 101001000) {
                String tempErrorMessage = SdkInit.getChannelId();
                Logger.d(TAG, "tempErrorMessage: " + tempErrorMessage);
                playbackStats.setErrorMessage(tempErrorMessage);
            }
        } else {
            playbackStats.setEndInfo(1, 1006);
        }

        playbackStats.endBuffering();
        playbackStats.pausePlayTime();
        playbackStats.endPlayTime();
        playbackStats.commitPlayEnd();
        playbackStats.setErrorMessage("");
    }

    private void onPlayComplete(Object object) {
        // Expects a Boolean; the statistics task stops and the play-end report is committed before
        // any restart or handoff.
        if (object instanceof Boolean) {
            playbackStats.stopStatTask();
            playbackEnded = true;
            playbackStats.setPosition(getCurrentPosition());

            playbackStats.pausePlayTime();
            playbackStats.endPlayTime();
            playbackStats.setEndInfo(0, 0);

            playbackStats.commitPlayEnd();

            if (eventHandler != null) {
                eventHandler.removeCallbacksAndMessages(null);
                // True restarts playback through ONPLAYING on the event thread and skips the
                // handoff to a next player.
                if ((boolean) object) {
                    eventHandler.sendEmptyMessage(1);
                    return;
                }
            }

            // With a linked next player, that player's play record and play time start here.
            if (nextPlayer != null && sigNextPlayer != null) {
                sigNextPlayer.playbackStats.startPlayRecord();
                sigNextPlayer.playbackStats.setDuration(getDuration());
                sigNextPlayer.playbackStats.startPlayTime();
            }

        } else {
            Logger.e(TAG, "sqmCountCallback media play complete error");
        }
    }

    final void completePreview() {
        // The lock and the playbackEnded check make completion run once even if the monitor, a
        // seek and a buffering update race; listeners get the engine player, and false stops
        // onPlayComplete from restarting.
        synchronized (mPropertyLock) {
            if (!playbackEnded) {
                pause();
                playbackEnded = true;
                seekCompleteListener.onSeekComplete(player);
                completionListener.onCompletion(player);
                onPlayComplete(false);
                stopSeekMonitor();
            }
        }
    }

    private void onStartPlay(Object object) {
        if (urlArray != null && object != null) {
            // The payload is a 1-based index into urlArray, parsed from a non-empty string with 1
            // as fallback.
            int index = 1;
            if (object instanceof String) {
                String cur = (String) object;
                if (!StringUtils2.isEmpty(cur)) {
                    index = MathUtils.parseInt(cur, 1);
                }
            }
            // Example: "2" with two urls selects urlArray[1]; a new session starts only when that
            // url differs from the current source.
            if (urlArray.length >= index && index >= 1) {
                if (!dataSource.equals(urlArray[index - 1])) {
                    dataSource = urlArray[index - 1];
                    playbackStats.setPlayUrl(dataSource);
                    playbackStats.stopStatTask();
                    playbackStats.startPlaySession();
                }
            }
        }
        playbackStats.onPlayStarted();
        // The start event is committed only while HiAnalytics is enabled.
        if (HiAnalyticsHelper.getInstance().isEnabled()) {
            playbackStats.commitStartPlay();
        }
    }

    private void onDmpVersion(Object object) {
        if (object instanceof String) {
            String version = (String) object;
            playbackStats.setDmpVersion(version);
        } else {
            Logger.e(TAG, "sqmCountCallback dmp version error");
        }
    }

    private void onPrepareComplete(Object object) {
        if (object instanceof Long) {
            long prepareTime = (long) object;
            commitPrepareTime(prepareTime);
        } else {
            Logger.e(TAG, "sqmCountCallback prepare complete error");
        }
    }

    private void applyVodInfo() {
        try {
            // Property 5014 gets the raw source and records it when no original source exists,
            // otherwise the original source joined with authUrl.
            if (lastDataSource == null) {
                player.setProperties(5014, dataSource);
                lastDataSource = dataSource;
            } else {
                player.setProperties(5014, lastDataSource + authUrl);
            }
        } catch (Error e) {
            Logger.e(TAG, "setVodInfo error:" + e.getMessage());
        } catch (Exception e) {
            Logger.e(TAG, "setVodInfo exception:" + e.getMessage());
        }
        // A newly created engine does not carry the earlier looping request, so it is set again
        // here.
        if (isLooping) {
            player.setLooping(isLooping);
        }
    }

    /*
     * prepare uri.
     */
    private void setDataSourceInternal(Context context, Uri uri, Map<String, String> headers,
        List<HttpCookie> cookies) throws IllegalStateException, IllegalArgumentException, IOException,
        SecurityException, WisePlayerCreateException {
        // Same order as the multi-url path: create engine, start the stats session, set vod info
        // and preloader mapping, then give the engine its source and apply the display.
        MediaPlayerFactory.createPlayer(context, uri, reserved, this, mEngineCallback);

        if (player == null) {
            throw new WisePlayerCreateException("mIMediaPlayer is null");
        }
        playbackStats.setPlayUrl(dataSource);
        playbackStats.startPlaySession();

        onCdnInfo(this);
        applyVodInfo();
        if (WisePlayerCache.getPreLoader() != null) {
            WisePlayerCache.getPreLoader().setURL(lastDataSource, dataSource);
        }
        player.setDataSource(context, uri, headers, cookies);
        applyDisplay();
    }

    private void initEventCallback() {
        // Installed once per instance; release nulls it.
        bufferingListener = new BufferingUpdateListener(this);
    }

    final void applyPendingProperties() {
        // Replays queued properties in insertion order through the same path as direct calls and
        // removes each, so none is applied twice.
        if (!mPendingProperties.isEmpty()) {
            Iterator<Map.Entry<Integer, Object[]>> iterator = mPendingProperties.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Object[]> entry = iterator.next();
                specialProcessProperties(entry.getKey(), entry.getValue());
                iterator.remove();
            }
        }
    }

    private void rePrepare() throws IOException {
        // Neither flag set means resolution was not started by a prepare call, so nothing more
        // happens.
        if (isPlaySync) {
            prepare();
        } else if (isPlayAsync) {
            prepareAsync();
        } else {
            Logger.d(TAG, "rePrepare");
        }
    }

    private void prepareWithUrls(String[] strArray) throws IOException, WisePlayerCreateException {
        // Applies the urls only while the source is still marked set; clearing the flag first lets
        // the single-url string path accept them.
        if (dataSourceSet) {
            dataSourceSet = false;
            setDataSource(strArray);
        }
    }

    private void prepareUrl() {
        if (urlType == Constants.UrlType.URL_STRING) {
            playbackStats.setUrlString(dataSource);
        } else if (urlType == Constants.UrlType.URL_JSON) {
            playbackStats.setMediaId(dataSource);
        } else {
            Logger.d(TAG, "setMediaID");
        }
        // The stamp is taken before the task starts so requestPlayUrlTime covers the whole url
        // request.
        prepareRequestTime = SystemClock.elapsedRealtime();
        prepareTask = new PrepareTask();
        // With a null source the task is created but never executed.
        if (dataSource != null) {
            prepareTask.execute(dataSource);
        }
    }

    private void commitPrepareTime(long objecttime) {
        // Example: the engine reports 800 ms and the url request took 350 ms, so 1150 is recorded;
        // only the first prepare after a request includes it.
        if (requestPlayUrlTime != 0) {
            objecttime += requestPlayUrlTime;
            playbackStats.setPrepareTime(objecttime);
            requestPlayUrlTime = 0;
        } else {
            playbackStats.setPrepareTime(objecttime);
        }
    }

    private void startSeekMonitor() {
        Logger.d(TAG, "start seek progress monitor");
        if (seekMonitorListener == null) {
            seekMonitorListener = Executors.newSingleThreadScheduledExecutor();
        }
        // A new schedule is made only when none exists or the executor has terminated, with no
        // initial delay and 500 ms between runs.
        if (monitorFuture == null || seekMonitorListener.isTerminated()) {
            monitorFuture = seekMonitorListener.scheduleWithFixedDelay(new SeekMonitorTask(this), 0, 500,
                TimeUnit.MILLISECONDS);
        }
    }

    private void releaseTasks() {
        // A running PrepareTask is cancelled with interruption; both handlers lose all queued
        // messages and the statistics task stops.
        if (prepareTask != null && prepareTask.getStatus() != AsyncTask.Status.FINISHED) {
            prepareTask.cancel(true);
        }
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
        mHandler.removeCallbacksAndMessages(null);
        playbackStats.stopStatTask();
        prepareTask = null;
    }

    private void stopSeekMonitor() {
        Logger.d(TAG, "stop seek progress monitor");
        try {
            // The future is cancelled and the executor shut down, and both are nulled so
            // startSeekMonitor builds fresh ones.
            if (monitorFuture != null) {
                monitorFuture.cancel(true);
                monitorFuture = null;
            }
            if (seekMonitorListener != null) {
                seekMonitorListener.shutdownNow();
                seekMonitorListener = null;
            }
        } catch (Exception e) {
            Logger.i(TAG, "close executorService error :" + e.getMessage());
        }
    }

    final boolean isPreview() {
        // Preview rules apply only while a url request has run and its requester reports success.
        return playInfoRequester != null && playInfoRequester.isSuccess();
    }

    public int getPreviewEndPosition() {
        // Outside preview the end is 0; a preview length of 0 means no limit, so the full duration
        // is used.
        if (isPreview()) {
            if (playInfoRequester.getPreview() == 0) {
                Logger.d(TAG, "preview is empty, not limit");
                return getDuration();
            }

            return playInfoRequester.getPreview();
        }
        return 0;
    }

    private void onCdnInfo(Object object) {
        String temp = object.toString();
        // Expects "cdn|index". Example: "edge|2" with two urls records "edge" and switches the
        // source to urlArray[1], starting a new session.
        String[] tempStr = temp.split("\\|");
        if (tempStr.length == 2) {
            playbackStats.setCdnInfo(tempStr[0]);
            try {
                int index = MathUtils.parseInt(tempStr[1], 1);
                if (urlArray != null && urlArray.length >= index) {
                    dataSource = urlArray[index - 1];
                    playbackStats.setPlayUrl(dataSource);
                    playbackStats.stopStatTask();
                    playbackStats.startPlaySession();
                }
                Logger.d(TAG, "sqmCountCallback CDN info cdnInfo[0]:" + tempStr[0] + " playUrl:" + dataSource);
            } catch (NumberFormatException e) {
                Logger.e(TAG, "sqmCdnInfo:" + e.getMessage());
            }
        }
    }

    private int specialProcessProperties(int key, Object... value) {
        Logger.i(TAG, "specialProcessProperties:" + key);
        int result = 1;
        try {
            // A single Integer for 5006 updates the play mode and re-posts the show-logo message
            // before the key reaches the engine.
            if (key == 5006
                && value != null && value.length == 1 && (value[0] instanceof Integer)) {
                playMode = (int) value[0];
                mHandler.removeMessages(2);
                mHandler.sendEmptyMessage(2);
                playbackStats.setPlayMode(playMode);
            }

            // Returns the engine's result, or 1 when the engine throws, including
            // AbstractMethodError for an engine without this method.
            result = player.setProperties(key, value);
        } catch (AbstractMethodError e) {
            Logger.e(TAG, "specialProcessProperties unsupport key:" + key);
        } catch (Error error) {
            Logger.e(TAG, "specialProcessProperties Error error:" + error.getMessage());
        } catch (Exception e) {
            Logger.e(TAG, "specialProcessProperties Exception e:" + e.getMessage());
        }
        return result;
    }

    private void onSeekRequest(Object object1, Object object2) {
        // Only a Long position with an Integer second value triggers a seek; the second value is
        // not used and the position is narrowed to int.
        if (object1 instanceof Long && object2 instanceof Integer) {
            seekTo(((Long) object1).intValue());
        }
    }

    private boolean checkUrlString(String dataUrl) {
        // Besides the check, it switches urlType to URL_STRING, stores the source and sets the
        // logo flag.
        if (StringUtils2.isUrlString(dataUrl)) {
            urlType = Constants.UrlType.URL_STRING;
            dataSource = dataUrl;
            if (!isHMMediaInfo) {
                isHMMediaInfo = true;
            }
            return true;
        }
        return false;
    }

    private void setDataSourceArgs(Object... args) {
        if (args == null) {
            Logger.d(TAG, "current setDataSource parameter is empty");
            return;
        }

        // Three arguments whose third is not DataSourceOptions, such as a scenario number, are
        // applied without options; other counts are ignored.
        if (args.length == 2) {
            // 参数为mediaId、authUrl
            setAuthDataSource(String.valueOf(args[0]), String.valueOf(args[1]), null);
        } else if (args.length == 3) {
            // 参数为mediaId、authUrl、options,或者参数为mediaId、authUrl、scenario
            if (args[2] instanceof DataSourceOptions) {
                setAuthDataSource(String.valueOf(args[0]), String.valueOf(args[1]),
                    (DataSourceOptions) args[2]);
            } else {
                setAuthDataSource(String.valueOf(args[0]), String.valueOf(args[1]), null);
            }
        } else {
            Logger.i(TAG, "current parameter is invalid");
        }
    }
}
