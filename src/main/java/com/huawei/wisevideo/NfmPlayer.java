/*
 * Wraps a media engine chosen by MediaPlayerFactory behind the BasePlayer API and adds external
 * subtitles, screenshots and an engine fallback. Each setDataSource variant asks the factory to
 * create an engine, which arrives through PlayerEngineListener and replaces player and engineType;
 * it then attaches listeners, passes the source and reapplies the display. The subtitle and
 * screenshot helpers are created lazily from their listener setters and from intercepted property
 * calls, while other property calls go straight to the engine. The static context from init must
 * be set first, and a screenshot listener must be set before the data source so the screenshot
 * worker opens the video.
 */
package com.huawei.wisevideo;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.huawei.hvi.foundation.utils.FileUtils;
import com.huawei.hvi.foundation.utils.MathUtils;
import com.huawei.wiseplayerimp.IMediaPlayer;
import com.huawei.wiseplayerimp.ISqm;
import com.huawei.wiseplayerimp.OnStartupListener;
import com.huawei.wisevideo.entity.InitParam;
import com.huawei.wisevideo.entity.TrackInfo;
import com.huawei.wisevideo.entity.TrackType;
import com.huawei.wisevideo.util.common.ScreenshotParam;
import com.huawei.wisevideo.util.common.SdkInit;
import com.huawei.wisevideo.util.common.StringUtils2;
import com.huawei.wisevideo.util.common.WisePlayerCreateException;
import com.huawei.wisevideo.util.log.Logger;

import java.io.File;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

/**
 * NfmPlayer
 *
 */
public class NfmPlayer extends BasePlayer implements ISqm {
    /**
     * Shared by every instance and set only by init; the string-based and position-based data
     * source paths throw WisePlayerCreateException while it is null.
     */
    private static Context appContext;

    /**
     * Created lazily by setOnSubtitleUpdateListener or addSubtitleSource; creation is guarded by
     * engineLock.
     */
    private ExternalSubtitleDecodeUtil externalSubtitle = null;

    private String dataSource;

    /**
     * Keeps the wrapper whose engine was passed to the current engine as its next player.
     */
    private NfmPlayer nextPlayer2;

    /**
     * Rebuilt by buildTrackInfos for property 6002 and returned as is, so it keeps its last value
     * when a rebuild assigns nothing.
     */
    TrackInfo[] trackInfos = null;

    /**
     * Starts as the requested type, then is overwritten by onPlayerCreated under engineLock;
     * sqmCountCallback reads it under the same lock. Value 0 enables the switch to engine 2 on
     * error 1004, and value 2 makes screenshots use properties 6006 and 6007 for the frame size.
     */
    int engineType = -1;
    final Object engineLock = new Object();

    /**
     * Created by the first non-null screenshot listener; without it data sources open no video
     * info and screenshots are ignored.
     */
    private ScreenClipLogic screenClipLogic = null;

    /**
     * MediaPlayerFactory calls this back with the engine it creates, which replaces player and
     * engineType.
     */
    private MediaPlayerFactory.PlayerCallback engineCallback = new PlayerEngineListener(this);

    /**
     * init sdk
     *
     * @param context  Android Context, cannot be null
     * @param initParam InitParam, cannot be null including your AppId
     * @param listener sdk upgrade listener
     * @param listener2 sdk startup listener
     * @throws IllegalArgumentException IllegalArgumentException
     */
    public static void init(final Context context, InitParam initParam,
        OnSDKUpdateListener listener, OnStartupListener listener2) throws IllegalArgumentException {
        Logger.d("NFMPlayer", "NFMPlayer init");
        // The context is stored before SdkInit runs, so it is kept even if SdkInit throws.
        appContext = context;
        SdkInit.init(context, initParam, listener, listener2);
    }

    /**
     * set log level
     *
     * @param level log level
     */
    public static void setLogLevel(int level) {
        Logger.i("NFMPlayer", "level:" + level);
        FFVPlayer.switchLogLevel(level);
    }

    public NfmPlayer(int type) {
        super(type);
        Logger.i("NFMPlayer", "constructor contain ENGINE");
        engineType = type;
        // This engine is provisional; each setDataSource has the factory create the engine that is
        // actually used.
        player = MediaPlayerFactory.selectEngine(type);
    }

    /**
     * set data source of player
     *
     * @param path the net url address
     * @throws IOException if data source set failed
     * @throws IllegalStateException if the internal player engine has not
     * been
     * initialized or has been released.
     * @throws IllegalArgumentException if path is null
     * @throws SecurityException if the datasource unavailable
     * @throws WisePlayerCreateException if can not create player
     */
    @Override
    public void setDataSource(String path) throws IllegalStateException, IllegalArgumentException, IOException,
        SecurityException, WisePlayerCreateException {
        Logger.i("NFMPlayer", "setDataSource path");
        // The video info for screenshots opens only if a screenshot listener was set before this
        // call.
        if (screenShotListener != null && screenClipLogic != null) {
            Logger.d("NFMPlayer", "createVideoInfoUtil " + path);
            screenClipLogic.createVideoInfo(path, appContext);
        }

        if (appContext == null) {
            throw new WisePlayerCreateException("context is null, please invoke init");
        }

        this.dataSource = path;
        // The new engine is delivered synchronously or not through engineCallback; the null check
        // below is what reports a failed creation.
        MediaPlayerFactory.createPlayer(appContext, Uri.parse(this.dataSource), 0, this, engineCallback);
        if (player == null) {
            throw new WisePlayerCreateException("mIMediaPlayer is null");
        }
        // Listeners are attached to the new engine before the source is set, so early engine
        // events reach them, and the display is reapplied because the engine was replaced.
        attachListeners(this);
        player.setDataSource(path);
        applyDisplay();
    }

    /**
     * 设置播放的URL列表
     *
     * @param urlArray urlArray
     * @throws IllegalStateException if the internal player engine has not
     * been
     * initialized or has been released.
     * @throws IllegalArgumentException if urlArray is empty
     * @throws IOException if data source set failed
     * @throws SecurityException if the datasource unavailable
     */
    @Override
    public void setDataSource(String[] urlArray) throws IllegalStateException, IllegalArgumentException, IOException,
        SecurityException {
        Logger.i("NFMPlayer", "setDataSource urlArray");
        if (appContext == null) {
            throw new WisePlayerCreateException("context is null, please invoke init");
        }
        // Only the first URL becomes the data source and is passed to the engine; the remaining
        // entries are not used here.
        this.dataSource = urlArray[0];

        if (screenShotListener != null && screenClipLogic != null) {
            Logger.d("NFMPlayer", "createVideoInfoUtil " + this.dataSource);
            screenClipLogic.createVideoInfo(this.dataSource, appContext);
        }
        MediaPlayerFactory.createPlayer(appContext, Uri.parse(this.dataSource), 0, this, engineCallback);
        if (player == null) {
            throw new WisePlayerCreateException("mIMediaPlayer is null");
        }
        attachListeners(this);
        player.setDataSource(this.dataSource);
        applyDisplay();
    }

    /**
     * set data source of player
     *
     * @param context this context
     * @param uri uri is file path
     * @param headers uri headers
     * @param cookies http cookie
     * @throws IOException if data source set failed
     * @throws IllegalStateException if the internal player engine has not
     * been
     * initialized or has been released.
     * @throws IllegalArgumentException if uri is null
     * @throws SecurityException if the datasource unavailable
     * @throws WisePlayerCreateException if player can not create
     */
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies)
        throws IllegalStateException, IllegalArgumentException, IOException, SecurityException,
        WisePlayerCreateException {
        Logger.i("NFMPlayer", "setDataSource uri");
        // The URI string is stored so initDataSource can rebuild the engine from it later; the
        // engine is created with the given context, while video info uses the static one.
        this.dataSource = uri.toString();

        if (screenShotListener != null && screenClipLogic != null) {
            Logger.d("NFMPlayer", "createVideoInfoUtil " + this.dataSource);
            screenClipLogic.createVideoInfo(this.dataSource, appContext);
        }
        MediaPlayerFactory.createPlayer(context, uri, 0, this, engineCallback);
        if (player == null) {
            throw new WisePlayerCreateException("mIMediaPlayer is null");
        }
        attachListeners(this);
        player.setDataSource(context, uri, headers, cookies);
        applyDisplay();
    }

    @Override
    public void setNextMediaPlayer(IMediaPlayer nextMediaPlayer) throws IllegalArgumentException {
        Logger.i("NFMPlayer", "setNextMediaPlayer");
        // Any other player type is ignored, leaving the current next player unchanged.
        if (nextMediaPlayer instanceof NfmPlayer) {
            nextPlayer2 = (NfmPlayer) nextMediaPlayer;
            nextPlayer = nextPlayer2.player;
            player.setNextMediaPlayer(nextPlayer);
        }
    }

    /**
     * set OnInfoListener
     *
     * @param listener listener
     */
    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        Logger.i("NFMPlayer", "setOnInfoListener");
        super.setOnInfoListener(listener);
        player.setOnInfoListener(listener);
    }

    @Override
    public void setOnSubtitleUpdateListener(IMediaPlayer.OnSubtitleUpdateListener listener) {
        Logger.i("NFMPlayer", "setOnSubtitleUpdateListener");
        super.setOnSubtitleUpdateListener(listener);
        // The lock covers only the creation of the decoder; the listener wiring below runs outside
        // it.
        synchronized (engineLock) {
            if (listener != null && externalSubtitle == null) {
                externalSubtitle = new ExternalSubtitleDecodeUtil();
            }
        }
        // A null listener is also passed to an existing decoder, clearing it there and on the
        // engine.
        if (externalSubtitle != null) {
            externalSubtitle.setInfoListener(this, infoListener);
            externalSubtitle.setSubtitleListener(this, listener);
        }
        player.setOnSubtitleUpdateListener(listener);
    }

    @Override
    public void setPlayView(View view) {
        Logger.i("NFMPlayer", "setPlayView");
        if (view instanceof SurfaceView) {
            setDisplay(((SurfaceView) view).getHolder());
        } else if (view instanceof TextureView) {
            // A TextureView is wrapped in a new Surface over its SurfaceTexture, while a
            // SurfaceView is set through its holder.
            setSurface(new Surface(((TextureView) view).getSurfaceTexture()));
        } else {
            Logger.w("NFMPlayer", "setPlayView: please set available view");
        }
    }

    @Override
    public void addSubtitleSource(String path) {
        Logger.i("NFMPlayer", "addSubtitleSource");
        String subtitlePath = resolveSubtitlePath(path);
        // A null path means validation failed and the info listener was already notified.
        if (StringUtils2.isEmpty(subtitlePath)) {
            return;
        }
        synchronized (engineLock) {
            if (externalSubtitle == null) {
                externalSubtitle = new ExternalSubtitleDecodeUtil();
            }
        }
        externalSubtitle.setInfoListener(this, infoListener);
        externalSubtitle.addSubtitleSource(subtitlePath);
    }

    /**
     * 字幕文件路径校验
     * @param path 原始路径
     * @return 校验通过的路径
     */
    private String resolveSubtitlePath(String path) {
        String errMsg = "";
        try {
            File file = new File(path);
            // The path is canonicalized, then the file must exist, be readable and be at most
            // 104,857,600 bytes; a 150 MB file, for example, is rejected with the size message.
            // Any Error or Exception, such as one from a null path, reports the file as not
            // existing.
            String absolutePath = FileUtils.getCanonicalPath(file);
            if (FileUtils.isFileExists(absolutePath)) {
                if (file.canRead()) {
                    if (file.length() > 100 * 1024 * 1024) {
                        errMsg = "file size greater than 100M";
                        Logger.d("NFMPlayer", "file size greater than 100M");
                    } else {
                        return absolutePath;
                    }
                } else {
                    errMsg = "Subtitle file can not be read.";
                    Logger.d("NFMPlayer", "file can not read");
                }
            } else {
                errMsg = "Subtitle file not exists.";
            }
        } catch (Error error) {
            errMsg = "Subtitle file not exists.";
            Logger.e("NFMPlayer", "getAbsolutePath error:" + error.getMessage());
        } catch (Exception e) {
            errMsg = "Subtitle file not exists.";
            Logger.e("NFMPlayer", "getAbsolutePath e:" + e.getMessage());
        }
        //只有返回空，走回调
        if (infoListener != null) {
            // Every rejection is reported through onInfo with code 215 and the message built
            // above, then null is returned.
            infoListener.onInfo(player, 215, 0, errMsg);
        }
        Logger.d("NFMPlayer", errMsg);
        return null;
    }

    /**
     * Recreates the engine from the stored dataSource at currentPosition, so the replacement
     * engine resumes where playback stood; only the engine switch in sqmCountCallback calls it.
     */
    private void initDataSource() throws IllegalStateException, IllegalArgumentException, IOException, SecurityException,
        WisePlayerCreateException {
        Logger.i("NFMPlayer", "setDataSource");
        if (appContext == null) {
            throw new WisePlayerCreateException("context is null, please invoke init");
        }

        MediaPlayerFactory.createPlayerFromPosition(appContext, Uri.parse(this.dataSource), 0,
            this, engineCallback, currentPosition);
        if (player == null) {
            throw new WisePlayerCreateException("mIMediaPlayer is null");
        }
        attachListeners(this);
        // The rebuilt source gets null headers and cookies, whatever the original URI data source
        // was given.
        player.setDataSource(appContext, Uri.parse(this.dataSource), null, null);
        applyDisplay();
    }

    @Override
    public Object getProperties(int type) {
        Logger.w("NFMPlayer", "getProperties:" + type);
        switch (type) {
            // Property 6002 returns the merged subtitle track array; property 6001 prefers the
            // active external track, else parses the engine's string.
            case 6002:
                buildTrackInfos(type);
                return trackInfos;

            case 6001:
                if (externalSubtitle != null && externalSubtitle.getExternalSubtitleStatus()) {
                    return externalSubtitle.getExternalTrackInfo();
                } else {
                    Object property = player.getProperties(type);
                    String subtitle = property instanceof String ? (String) property : null;
                    if (!StringUtils2.isEmpty(subtitle)) {
                        // An engine string such as "3|English" gives id 3 and description
                        // "English"; a non-numeric id gives -1, and a string without exactly one
                        // separator sets neither field.
                        String[] split = subtitle.split("\\|");

                        TrackInfo temp = new TrackInfo();
                        if (split.length == 2) {
                            temp.setId(MathUtils.parseInt(split[0], -1));
                            temp.setDesc(split[1]);
                        }
                        temp.setType(TrackType.SUBTITLE_TYPE);
                        temp.setSubtype(0);
                        return temp;
                    }
                }
                // A missing or empty engine string returns null without forwarding 6001 again.
                return null;
            default:
                break;
        }
        return player.getProperties(type);
    }

    /**
     * Merges the external subtitle track with the engine's "id|desc" strings: with both present
     * the external track takes index 0, so engine strings {"1|en", "2|fr"} give an array of three.
     * With only one source the array holds just that source's tracks; with neither, trackInfos is
     * not reassigned.
     */
    private void buildTrackInfos(int type) {
        TrackInfo temp = null;
        if (null != externalSubtitle) {
            temp = externalSubtitle.getExternalTrackInfo();
        }

        String[] subtitle = null;
        Object property = player.getProperties(type);
        if (property instanceof String[]) {
            subtitle = (String[]) property;
        }
        if (temp == null && subtitle != null) {
            int index1 = 0;
            trackInfos = new TrackInfo[subtitle.length];
            for (String sub : subtitle) {
                String[] split1 = sub.split("\\|");
                TrackInfo temp1 = new TrackInfo();
                if (split1.length == 2) {
                    temp1.setId(MathUtils.parseInt(split1[0], -1));
                    temp1.setDesc(split1[1]);
                }

                temp1.setType(TrackType.SUBTITLE_TYPE);
                temp1.setSubtype(0);
                trackInfos[index1] = temp1;
                index1++;
            }
        }

        if (temp != null && subtitle != null) {
            int index2 = 1;
            trackInfos = new TrackInfo[subtitle.length + 1];
            trackInfos[0] = temp;
            for (String sub : subtitle) {
                String[] split2 = sub.split("\\|");
                TrackInfo temp2 = new TrackInfo();
                if (split2.length == 2) {
                    temp2.setId(MathUtils.parseInt(split2[0], -1));
                    temp2.setDesc(split2[1]);
                }
                temp2.setSubtype(0);
                temp2.setType(TrackType.SUBTITLE_TYPE);
                trackInfos[index2] = temp2;
                index2++;
            }
        }

        if (temp != null && subtitle == null) {
            trackInfos = new TrackInfo[1];
            trackInfos[0] = temp;
        }
    }

    /**
     * set properties
     *
     * @param type property type
     */
    @Override
    public int setProperties(int type, Object... args) {
        // Properties 6000 and 5016 are handled here and still forwarded to the engine; 6003 for
        // the external track returns 1 without forwarding.
        switch (type) {
            case 6000:
                if (args[0] instanceof Integer && externalSubtitle != null) {
                    // Value 100000 as the single argument selects the external subtitle; any other
                    // Integer deselects it.
                    if (((Integer) args[0]) == 100000 && args.length == 1) {
                        externalSubtitle.switchSubtitle();
                    } else {
                        disableExternalSubtitle();
                    }
                }
                break;
            case 6003:
                if (args[0] instanceof Integer && ((Integer) args[0]).intValue() == 100000 &&
                    externalSubtitle != null && args.length == 1) {
                    Logger.i("NFMPlayer", "deselect is external subtitle");
                    externalSubtitle.setExternalSubtitleStatus(false);
                    return 1;
                }
                break;
            case 5016:
                takeScreenshot(args[0]);
                break;
            default:
                break;
        }
        return player.setProperties(type, args);
    }

    private void disableExternalSubtitle() {
        // Nothing changes when no external path is saved, the saved path is disabled, or the
        // external subtitle is already off.
        if (StringUtils2.isEmpty(externalSubtitle.saveExternalSubtitlePath.getPath())
            || externalSubtitle.saveExternalSubtitlePath.isEnabled() == false) {
            return;
        }
        if (externalSubtitle.getExternalSubtitleStatus() == false) {
            return;
        }
        // The decoder is stopped only when getDecodeStatus reports false, before the external
        // subtitle is marked off.
        if (externalSubtitle.getDecodeStatus() == false) {
            externalSubtitle.stop();
        }
        externalSubtitle.setExternalSubtitleStatus(false);
    }

    @Override
    public void release() {
        Logger.i("NFMPlayer", "NFMPlayer release");
        // The subtitle decoder is released before the engine; the screenshot logic's release is
        // queued on its worker, so it may finish after this returns.
        if (externalSubtitle != null) {
            Logger.i("NFMPlayer", "externalSubtitleDecode release");
            externalSubtitle.release();
        }
        player.release();

        if (screenClipLogic != null) {
            screenClipLogic.release();
        }
    }

    private void takeScreenshot(Object object) {
        if (object instanceof ScreenshotParam) {
            Logger.i("NFMPlayer", "start ScreenShot");
            if (screenClipLogic != null) {
                ScreenshotParam param = (ScreenshotParam) object;
                // Position and frame size come from the current engine; for engine type 2, Integer
                // values of properties 6006 and 6007 replace the width and height.
                long position = player.getCurrentPosition();
                int decodingWidth = player.getVideoWidth();
                int decodingHeight = player.getVideoHeight();
                if (engineType == 2) {
                    Object object1 = player.getProperties(6006);
                    if (object1 instanceof Integer) {
                        decodingWidth = (int) object1;
                    }

                    Object object2 = player.getProperties(6007);
                    if (object2 instanceof Integer) {
                        decodingHeight = (int) object2;
                    }
                }
                // The frame is decoded on the worker of ScreenClipLogic and delivered later
                // through the screenshot listener.
                screenClipLogic.doScreenClip(position, param.getRotate(), param.getMode(), decodingWidth, decodingHeight);
            } else {
                Logger.d("NFMPlayer", "tempScreenClipLogic is null");
            }
        }
    }

    /**
     * Set ScreenShot listener
     *
     * @param listener listener publisher listener
     */
    @Override
    public void setScreenShotListener(IMediaPlayer.ScreenShotListener listener) {
        Logger.i("NFMPlayer", "setScreenShotListener");
        super.setScreenShotListener(listener);
        // A null listener never creates the logic but is passed to an existing one, which clears
        // its callback without releasing it.
        if (listener != null && screenClipLogic == null) {
            Logger.d("NFMPlayer", "new ScreenClipLogic");
            screenClipLogic = new ScreenClipLogic();
        }

        if (screenClipLogic != null) {
            screenClipLogic.setScreenShotListener(listener);
        }
    }

    /**
     * sqm mo recv cb
     *
     * @param type type
     * @param object objcet
     */
    @Override
    public void sqmCountCallback(final int type, final Object object) {
        // Type 7 reports an error code; on engine 0, code 1004 swaps in engine 2 and reloads the
        // source at the current position.
        if (type == 7) {
            Logger.d("NFMPlayer", "sqmCountCallback media error errorcode: " + object);
            int engine;
            // The engine type is read under engineLock because onPlayerCreated writes it from the
            // factory callback.
            synchronized (engineLock) {
                engine = engineType;
            }
            if (0 == engine) {
                // 切换引擎
                if ((int) object == 1004) {
                    player.release();
                    // The replacement engine gets listeners and display at once; initDataSource
                    // then recreates it through the factory, which may replace player again.
                    player = MediaPlayerFactory.selectEngine(2);
                    attachListeners(this);
                    applyDisplay();
                    try {
                        initDataSource();
                        prepareAsync();
                        if (infoListener != null) {
                            // Code 220 tells the app that playback moved to the other engine.
                            infoListener.onInfo(player, 220, 0,
                                "AndroidMediaPlayer switch to FFVPlayer");
                        }
                    } catch (Exception e) {
                        Logger.e("NFMPlayer", "Exception:" + e.getMessage());
                        // If reloading fails, the new engine is stopped and the app gets onError
                        // with 102 and 1006.
                        player.stop();
                        if (errorListener != null) {
                            errorListener.onError(player, 102, 1006);
                        }
                    }
                    return;
                }
            }
        } else if (type == 6) {
            Logger.d("NFMPlayer", "sqmCountCallback media play complete");
            // Type 6 carries a Boolean; true restarts playback after completion.
            if ((boolean) object) {
                start();
            }
        } else if (type == 1) {
            Logger.d("NFMPlayer", "sqmCountCallback media prepare complete");
        } else {
            Logger.d("NFMPlayer", "sqmCountCallback");
        }
    }
}
