/*
 * Static entry point that hands gallery bitmaps to a display enhancement service by building
 * DisplayEngineCmdWrapper commands and sending them. init() runs once under a lock: it asks the
 * service which commands it supports and whether it does wide colour gamut, and reads whether the
 * screen itself is wide gamut. Nearly every public method first calls init() lazily and then
 * returns early when the reported capability is disabled. Whole thumbnails go through one
 * PROCESS_THUMBNAIL command, while large images are processed tile by tile through a TileEngine
 * handle that must be created, used and then destroyed. setScene runs a small state machine with a
 * thumbnail counter and a multi-window override, and it sends SET_SCENE only when the resulting
 * state changes.
 */
package com.huawei.gallery.displayengine;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Size;

import com.android.gallery3d.data.MediaDetails;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.exif.ExifInterface;
import com.android.gallery3d.exif.ExifTag;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.TraceControllerUtils;
import com.android.gallery3d.util.exception.DisplayEngineProcessThumbnailException;
import com.android.gallery3d.util.wrapper.BitmapWrapper;
import com.huawei.gallery.util.commonutils.MathUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.util.SystemPropertiesManager;

import java.util.Objects;
import java.util.Optional;

public class DisplayEngine {
    /**
     * Prefixes of the trimmed image description that mark front-camera beauty or portrait shots; a
     * match sets PhotoInfo.mIsSkinBeauty in both getPhotoInfo variants.
     */
    private static final String FLAG_SKIN_BEAUTY_FRONT_CAM = "fbt";
    private static final String FLAG_PORTRAIT_MODE_FRONT_CAM = "fpt";
    private static final String TAG = LogTags.getAppTag(DisplayEngine.class.getSimpleName());
    private static final Object LOCK = new Object();
    /**
     * Volatile so that the unlocked checks in the public methods see true only after init() has
     * assigned every other field, because init() sets this flag last.
     */
    private static volatile boolean sIsInited = false;
    /**
     * After init() this is never null: initCapability returns an all-false Capability on every
     * failure path, so mIsEnable false is the switch that turns everything off.
     */
    private static Capability sCapability;
    private static boolean sIsDisplayEngineWideColorGamutSupported;
    /**
     * Latest multi-window status pushed by the listener, whereas sIsInMultiWindowMode is the
     * status setScene last acted on; setScene compares the two to tell entering, staying in and
     * leaving multi-window apart.
     */
    private static boolean sIsInMultiWindow;
    private static boolean sIsInMultiWindowMode;
    private static boolean sIsWideColorGamutSupported;
    private static int sScreenWidth;
    private static int sScreenHeight;
    private static SceneState sCurrentSceneState = SceneState.EXIT;
    private static MultiWindowStatusHolder.IMultiWindowModeChangeListener sMultiWindowChangeListener;
    /**
     * Scene state tracked while in multi-window, during which the service itself is held at EXIT;
     * it is restored from here when multi-window ends.
     */
    private static SceneState sMultiWindowSceneState;
    /**
     * Count of ENTER_THUMBNAIL actions not yet matched by EXIT_THUMBNAIL; a FULL_SCREEN exit falls
     * back to THUMBNAIL only while it is above zero.
     */
    private static int sThubnailCnt;
    /**
     * Serializes setScene's read-compute-write of the scene fields, which the listener thread and
     * callers can both reach.
     */
    private static final Object S_SET_SCENE_LOCK = new Object();
    public static final float MAX_SCALE_RATIO = 2.0F;

    private DisplayEngine() {
    }

    /**
     * These values feed only calcScreenDisplayScaleRatio; while both are still 0 it returns 0, and
     * SR tiles then get only a scale ratio (see generateTypeSr).
     */
    public static void updateScreenSize(int screenWidth, int screenHeight) {
        sScreenWidth = screenWidth;
        sScreenHeight = screenHeight;
        GalleryLog.info(TAG, "Screen=" + sScreenWidth + "x" + sScreenHeight);
    }

    public static void init() {
        // Reentrant lock plus the flag make repeated or concurrent calls do the capability queries
        // once.
        synchronized (LOCK) {
            if (sIsInited) {
                return;
            }
            GalleryLog.debug(TAG, "init()");
            TraceControllerUtils.traceBegin("DisplayEngine.init");
            // Must come before initWideColorGamutCapability, which reads sCapability.
            sCapability = initCapability();
            sIsDisplayEngineWideColorGamutSupported = initWideColorGamutCapability();
            GalleryLog.info(TAG, "init() getCapability mIsEnable=" + sCapability.mIsEnable
                    + ", sIsDisplayEngineWideColorGamutSupported=" + sIsDisplayEngineWideColorGamutSupported);
            // The listener is registered only when the service supports wide gamut; it records the
            // new status and feeds setScene a multi-window action, which switchState passes
            // through unchanged, so only setScene's window-mode branches react to it.
            if (sIsDisplayEngineWideColorGamutSupported) {
                sMultiWindowChangeListener =
                        isInMultiWindow -> {
                            if (sIsInMultiWindow != isInMultiWindow) {
                                GalleryLog.info(TAG, "multiWindowModeChangeCallback " + isInMultiWindow);
                                sIsInMultiWindow = isInMultiWindow;
                                setScene(sIsInMultiWindow ? SceneAction.ENTER_MULTI_WINDOW : SceneAction.EXIT_MULTI_WINDOW);
                            }
                        };
                MultiWindowStatusHolder.registerMultiWindowModeChangeListener(sMultiWindowChangeListener, false);
            }
            // Without a context the screen wide-gamut flag keeps its default of false.
            Optional.ofNullable(GalleryUtils.getContext()).ifPresent(
                    context ->
                            sIsWideColorGamutSupported = context.getResources().getConfiguration().isScreenWideColorGamut());
            GalleryLog.info(TAG, "wideColor:" + sIsWideColorGamutSupported);
            TraceControllerUtils.traceEnd();
            sIsInited = true;
        }
    }

    // 初始化，判断能力是否支持
    private static Capability initCapability() {
        // 设备不支持DisplayEngine
        if (!SystemPropertiesManager.getInstance().isSupportDisplayEngine()) {
            return new Capability();
        }
        Capability capaility = null;
        // A RuntimeException from the query is logged and handled like a missing answer: the
        // engine ends up disabled, not broken.
        try {
            DisplayEngineCmdWrapper wrapper = new DisplayEngineCmdWrapper(DisplayEngineCmdWrapper.Type.GET_SUPPORT_CMD);
            wrapper.send();
            capaility = wrapper.getCapability().orElse(null);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "initCapability() error " + e.getMessage());
        }
        if (capaility == null) {
            GalleryLog.error(TAG, "initCapability() getCapability failed return null");
            return new Capability();
        }
        return capaility;
    }

    private static boolean initWideColorGamutCapability() {
        // Only asks the service about wide gamut when it is enabled and lists the command, so no
        // unsupported command is ever sent.
        if (!sCapability.mIsEnable) {
            return false;
        }
        if (!sCapability.mIsContainGetWideColorGamutSupportedCmd) {
            return false;
        }
        try {
            DisplayEngineCmdWrapper wrapper =
                    new DisplayEngineCmdWrapper(DisplayEngineCmdWrapper.Type.GET_WIDE_COLOR_GAMUT_SUPPORTED);
            wrapper.send();
            return wrapper.getWideColorGamutSupported();
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "initWideColorGamutCapability() error " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns the PhotoInfo cached on the item when there is one; otherwise it builds one from the
     * item's details once and caches it, so later changes to the details are not seen.
     */
    private static Optional<PhotoInfo> getPhotoInfo(MediaItem mediaItem) {
        if (mediaItem == null) {
            return Optional.empty();
        }
        PhotoInfo cachedPhotoInfo = mediaItem.getPhotoInfo();
        if (cachedPhotoInfo != null) {
            return Optional.ofNullable(cachedPhotoInfo);
        }
        TraceControllerUtils.traceBegin("DisplayEngine.getPhotoInfo");
        MediaDetails mediaDetails = mediaItem.getDetails();
        if (mediaDetails == null) {
            GalleryLog.error(TAG, "getPhotoInfo() error! fail to getDetails");
            TraceControllerUtils.traceEnd();
            return Optional.empty();
        }
        int mIso = 0;
        // The value under key 102 is used as the ISO; a non-string or unparsable value leaves the
        // ISO at 0 rather than failing.
        Object detail = mediaDetails.getDetail(102);
        if ((detail instanceof String)) {
            try {
                mIso = Integer.parseInt((String) detail);
            } catch (NumberFormatException e) {
                GalleryLog.error(TAG, "getPhotoInfo() error! Invalid iso value:" + (String) detail);
            }
        }
        boolean mIsSkinBeauty = false;
        String mImageDescription = null;
        detail = mediaDetails.getDetail(114);
        if ((detail instanceof String)) {
            // Trimmed before the prefix test, so "  fbt…" still counts as skin beauty; a
            // description of any other form keeps the flag false but is still passed on.
            mImageDescription = ((String) detail).trim();
            if ((mImageDescription.startsWith(FLAG_SKIN_BEAUTY_FRONT_CAM)) || (mImageDescription.startsWith(
                    FLAG_PORTRAIT_MODE_FRONT_CAM))) {
                mIsSkinBeauty = true;
            }
        }
        PhotoInfo tmpPhotoInfo = new PhotoInfo();
        tmpPhotoInfo.mIso = mIso;
        tmpPhotoInfo.mIsSkinBeauty = mIsSkinBeauty;
        tmpPhotoInfo.mImageDescription = mImageDescription;
        // Cached before returning so the tile path, which calls this for every tile of the same
        // item, reads the details only once.
        mediaItem.setPhotoInfo(tmpPhotoInfo);
        TraceControllerUtils.traceEnd();
        return Optional.ofNullable(tmpPhotoInfo);
    }

    /**
     * Exif-based variant with no caching; each call builds a new PhotoInfo, and missing tags or
     * values leave the defaults ISO 0, flag false and description null.
     */
    public static Optional<PhotoInfo> getPhotoInfo(ExifInterface exifInterface) {
        if (exifInterface == null) {
            return Optional.empty();
        }
        TraceControllerUtils.traceBegin("getPhotoInfo");
        PhotoInfo mPhotoInfo = new PhotoInfo();
        exifInterface.getTag(ExifInterface.TAG_ISO_SPEED_RATINGS).ifPresent(
                isoTag ->
                mPhotoInfo.mIso = isoTag.getValueAsInt(0));

        Optional.ofNullable(exifInterface.getTag(ExifInterface.TAG_IMAGE_DESCRIPTION).orElse(null)).ifPresent(
                descriptionTag ->
                        Optional.ofNullable(descriptionTag.getValueAsString().orElse(null)).ifPresent(
                                description -> {
                                    description = description.trim();
                                    mPhotoInfo.mIsSkinBeauty = (description.startsWith(FLAG_SKIN_BEAUTY_FRONT_CAM) || (description.startsWith(
                                            FLAG_PORTRAIT_MODE_FRONT_CAM)));
                                    mPhotoInfo.mImageDescription = description;
                                }));

        TraceControllerUtils.traceEnd();
        return Optional.ofNullable(mPhotoInfo);
    }

    /**
     * Besides the service capability, this also reports false while setScene considers the app in
     * multi-window mode.
     */
    public static boolean isDisplayEngineEnable() {
        if (!sIsInited) {
            init();
        }
        return (sCapability.mIsEnable) && (!sIsInMultiWindowMode);
    }

    /**
     * True when either the display service or the screen configuration supports wide gamut.
     */
    public static boolean isSupportWideColorGamut() {
        if (!sIsInited) {
            init();
        }
        return (sIsDisplayEngineWideColorGamutSupported) || (sIsWideColorGamutSupported);
    }

    public static boolean isWideColorGamutSupported() {
        if (!sIsInited) {
            init();
        }
        return sIsWideColorGamutSupported;
    }

    /**
     * Identity comparison works because ColorSpace.get returns one shared instance per named
     * space; any other space, or null, gives false.
     */
    public static boolean isColorSpaceSupported(ColorSpace colorSpace) {
        return (colorSpace == ColorSpace.get(ColorSpace.Named.SRGB)) || (colorSpace == ColorSpace.get(
                ColorSpace.Named.DISPLAY_P3)) || (colorSpace == ColorSpace.get(
                ColorSpace.Named.ADOBE_RGB));
    }

    /**
     * Of the five thumbnail types only MICRO is excluded, so micro thumbnails are processed
     * without ISO, beauty flag or description.
     */
    private static boolean needSetPhotoInfo(ThumbnailType thumbnailType) {
        return (thumbnailType == ThumbnailType.FAST) || (thumbnailType
                == ThumbnailType.ANIMATION) || (thumbnailType == ThumbnailType.HALFSCREEN) || (
                thumbnailType == ThumbnailType.DEFAULT);
    }

    /**
     * Prefers the item's file path and falls back to its media Path string when the file path is
     * null or empty.
     */
    private static Optional<String> getFilePath(MediaItem mediaItem) {
        if (mediaItem == null) {
            return Optional.empty();
        }
        String filePath = mediaItem.getFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            return Optional.ofNullable(filePath);
        }
        return Optional.ofNullable(mediaItem.getPath().toString());
    }
    // 缩略图处理
    public static void processThumbnail(ThumbnailType thumbnailType, Bitmap bitmapIn, Bitmap bitmapOut, MediaItem mediaItem)
            throws DisplayEngineProcessThumbnailException {
        // Checks only the service capability, not multi-window mode; processThumbnailIfEnable adds
        // that check and swallows the exceptions.
        if (!sIsInited) {
            init();
        }
        if (!sCapability.mIsEnable) {
            return;
        }
        // Unlike the tile path, null inputs here are reported to the caller as a checked exception
        // rather than ignored.
        if ((bitmapIn == null) || (bitmapOut == null) || (mediaItem == null)) {
            GalleryLog.error(TAG, "processThumbnail() error, input Bitmap in or out or MediaItem is null");
            throw new DisplayEngineProcessThumbnailException(
                    "processThumbnail() input contains null, type=" + thumbnailType);
        }
        DisplayEngineCmdWrapper processThumbnailWrapper =
                new DisplayEngineCmdWrapper(DisplayEngineCmdWrapper.Type.PROCESS_THUMBNAIL);
        processThumbnailWrapper.setBitmap(bitmapIn, bitmapOut);
        String mFilePath = getFilePath(mediaItem).orElse(null);
        processThumbnailWrapper.setFilePath(mFilePath);
        processThumbnailWrapper.setThumbnailType(thumbnailType);
        if (thumbnailType != ThumbnailType.MICRO) {
            ColorSpace mColorSpace = bitmapIn.getColorSpace();
            String mColorSpaceName = mColorSpace == null ? null : mColorSpace.getName();
            GalleryLog.debug(TAG, "processThumbnail() type=" + thumbnailType +
                    " ========== colorspace=" + mColorSpaceName + ", filePath=" + LogUtils.garbleFilePath(mFilePath));
        }
        if (needSetPhotoInfo(thumbnailType)) {
            PhotoInfo photoInfo = getPhotoInfo(mediaItem).orElse(null);
            if (photoInfo != null) {
                processThumbnailWrapper.setIso(photoInfo.mIso);
                processThumbnailWrapper.setSkinBeauty(photoInfo.mIsSkinBeauty);
                processThumbnailWrapper.setImageDescription(photoInfo.mImageDescription);
            }
        }

        // Passing the same bitmap as input and output means in-place processing with no scale
        // ratio.
        if (bitmapIn != bitmapOut) {
            int mInWidth = bitmapIn.getWidth();
            int mInHeight = bitmapIn.getHeight();
            int mOutWidth = bitmapOut.getWidth();
            int mOutHeight = bitmapOut.getHeight();
            if ((mInWidth != mOutWidth) || (mInHeight != mOutHeight)) {
                // The ratio follows the output's longer side: in 512x384 to out 1024x768 gives
                // 1024/512 = 2.0; in 400x800 to out 300x600 uses the height, 600/800 = 0.75.
                float mScaleRatio = mOutWidth >= mOutHeight ? (float) mOutWidth / mInWidth : (float) mOutHeight / mInHeight;
                processThumbnailWrapper.setScaleRatio(mScaleRatio);
            }
        }

        processThumbnailWrapper.send();
        // Runs after send so the output's colour space label reflects what the service wrote.
        changeColorSpaceAfterAlgo(bitmapIn, bitmapOut);
    }

    /**
     * Returns a TileEngine wrapping the handle the service gives back, or empty when the engine is
     * disabled or no handle comes back; the caller owns the handle and must call destroy().
     */
    public static Optional<TileEngine> createTileProcessEngine(TileEngineType tileEngineType, int engineParam, int tileBorder) {
        if (!sIsInited) {
            init();
        }
        if (!sCapability.mIsEnable) {
            return Optional.empty();
        }
        GalleryLog.info(TAG, "createTileProcessEngine type=" + tileEngineType);
        DisplayEngineCmdWrapper createTileEngineWrapper = new DisplayEngineCmdWrapper(DisplayEngineCmdWrapper.Type.CREATE_TILE_PROCESS_ENGINE);
        createTileEngineWrapper.setTileProcessEngineParam(tileEngineType, engineParam, tileBorder);
        createTileEngineWrapper.send();

        Long mAlgoHandle = createTileEngineWrapper.getTileEngineHandle().orElse(null);
        if (mAlgoHandle == null) {
            GalleryLog.error(TAG, "createTileProcessEngine error");
            return Optional.empty();
        }
        GalleryLog.debug(TAG, "createTileProcessEngine success, handle=" + mAlgoHandle);
        return Optional.ofNullable(new TileEngine(tileEngineType, mAlgoHandle, tileBorder));
    }

    /**
     * Invalid parameters are logged and ignored, while a null parameter object throws
     * NullPointerException.
     */
    private static void processTile(TileEngineType tileEngineType, long algoHandle, int tileBorder, TileEngineProcessParam processparam) {
        if (!sIsInited) {
            init();
        }
        if (!sCapability.mIsEnable) {
            return;
        }
        Objects.requireNonNull(processparam, "processTile() input TileEngineProcessParam is null");
        if (!processparam.isParamValid()) {
            if (processparam.getMediaItem() != null) {
                GalleryLog
                        .error(TAG, "processTile() error, input TileEngineProcessParam is invalid, filePath=" + getFilePath(
                                processparam.getMediaItem()).orElse(null));
            }
            return;
        }
        DisplayEngineCmdWrapper processTileWrapper =
                new DisplayEngineCmdWrapper(DisplayEngineCmdWrapper.Type.PROCESS_TILE);
        processTileWrapper.setTileProcessEngineType(tileEngineType);
        processTileWrapper.setTileProcessEngine(algoHandle);
        processTileWrapper.setBitmap(processparam.getBitmapIn(), processparam.getBitmapOut());
        processTileWrapper.setFilePath(getFilePath(processparam.getMediaItem()).orElse(null));
        // SR tiles are described in scaled output coordinates; NON_SR tiles are described in
        // decoded coordinates and also carry photo info.
        if (tileEngineType == TileEngineType.SR) {
            generateTypeSr(processTileWrapper, processparam, tileBorder);
        } else {
            // Decoded size is the full image divided by 2^tileLevel via the shift, e.g. 4000x3000
            // at level 2 gives 1000x750.
            processTileWrapper.setDecodedSize(new Size(processparam.getImageWidth() >> processparam.getTileLevel(),
                    processparam.getImageHeight() >> processparam.getTileLevel()));
            // Tile origin in decoded pixels, moved back by the border padding: x 2048 at level 2
            // with border 1 gives 511; a tile at x 0 gives -1, i.e. the padding lies outside the
            // image.
            int xDecodedStart =
                    (processparam.getTileStartInOriginalWithoutBorder().x >> processparam.getTileLevel()) - tileBorder;
            int yDecodedStart =
                    (processparam.getTileStartInOriginalWithoutBorder().y >> processparam.getTileLevel()) - tileBorder;
            processTileWrapper.setDecodedStartPoint(new Point(xDecodedStart, yDecodedStart));

            PhotoInfo photoInfo =
                    getPhotoInfo(processparam.getMediaItem()).orElse(null);
            if (photoInfo != null) {
                processTileWrapper.setSkinBeauty(photoInfo.mIsSkinBeauty);
                processTileWrapper.setImageDescription(photoInfo.mImageDescription);
            }
        }
        processTileWrapper.send();
        // Only NON_SR results are relabelled; SR output keeps whatever colour space the service
        // left.
        if (tileEngineType == TileEngineType.NON_SR) {
            changeColorSpaceAfterAlgo(processparam.getBitmapIn(), processparam.getBitmapOut());
        }
    }

    /**
     * Computes the rectangle of bitmapIn that lies inside the image. The left or top starts after
     * the border only when the tile touches the image's left or top edge, because that padding has
     * no image behind it.
     */
    private static Rect generateInVisibleRange(TileEngineProcessParam processParam, int tileBorder) {
        Rect mInVisibleRange = new Rect();
        mInVisibleRange.left = (processParam.getTileStartInOriginalWithoutBorder().x == 0 ? tileBorder : 0);
        mInVisibleRange.top = (processParam.getTileStartInOriginalWithoutBorder().y == 0 ? tileBorder : 0);
        // Subtraction binds tighter than the shift, so this is (imageWidth - x) >> level plus
        // border minus 1: width 4000, x 3584, level 1, border 2 gives 208 + 2 - 1 = 209, then
        // clamped to the bitmap's last column.
        mInVisibleRange.right = ((processParam.getImageWidth() - processParam
                .getTileStartInOriginalWithoutBorder().x >> processParam
                .getTileLevel()) + tileBorder - 1);
        if (mInVisibleRange.right > processParam.getBitmapIn().getWidth() - 1) {
            mInVisibleRange.right = (processParam.getBitmapIn().getWidth() - 1);
        }
        mInVisibleRange.bottom = ((processParam.getImageHeight() - processParam
                .getTileStartInOriginalWithoutBorder().y >> processParam
                .getTileLevel()) + tileBorder - 1);
        if (mInVisibleRange.bottom > processParam.getBitmapIn().getHeight() - 1) {
            mInVisibleRange.bottom = (processParam.getBitmapIn().getHeight() - 1);
        }
        return mInVisibleRange;
    }

    private static void generateTypeSr(DisplayEngineCmdWrapper wrapper, TileEngineProcessParam processParam, int tileBorder) {
        // Total scale from decoded tile pixels to screen pixels: level 2 with scale 0.5 gives 4 *
        // 0.5 = 2.0.
        float scaleRatio = (1 << processParam.getTileLevel()) * processParam.getScale();
        wrapper.setScaleRatio(scaleRatio);
        float screenScaleRatio = calcScreenDisplayScaleRatio(processParam.getImageWidth(), processParam.getImageHeight());
        // With a zero screen ratio (screen size not set) only the scale ratio is sent; zoom-in,
        // start point and visible range are left unset.
        if (MathUtils.isAlmostEquals(screenScaleRatio, 0.0F)) {
            GalleryLog.error(TAG, "calcScreenDisplayScaleRatio result is Zero, param.width:"
                    + processParam.getImageWidth() + ", param.height:" + processParam.getImageHeight());
            return;
        }
        // Zoom-in is the current scale relative to the scale at which the whole image fits the
        // screen.
        wrapper.setZoomInRatio(processParam.getScale() / screenScaleRatio);
        // The border, given in decoded pixels, is converted to scaled pixels so the start point
        // covers the padding too: border 1 at ratio 2.0 moves the start back by 2.
        float borderOffset = tileBorder * scaleRatio;
        wrapper.setScaledStartPoint(new PointF(
                processParam.getTileStartInOriginalWithoutBorder().x * processParam.getScale() - borderOffset,
                processParam.getTileStartInOriginalWithoutBorder().y * processParam.getScale() - borderOffset));

        wrapper.setInVisibleRange(generateInVisibleRange(processParam, tileBorder));
    }

    // Larger of the fit ratios for the image in either screen orientation
    private static float calcScreenDisplayScaleRatio(int imageWidth, int imageHeight) {
        float screenWidth = sScreenWidth;
        float screenHeight = sScreenHeight;
        float portraitRatio = screenWidth / imageWidth;
        float portraitHeightRatio = screenHeight / imageHeight;
        float landscapeRatio = screenWidth / imageHeight;
        float landscapeHeightRatio = screenHeight / imageWidth;
        if (portraitRatio >= portraitHeightRatio) {
            portraitRatio = portraitHeightRatio;
        }
        if (landscapeRatio >= landscapeHeightRatio) {
            landscapeRatio = landscapeHeightRatio;
        }
        return portraitRatio > landscapeRatio ? portraitRatio : landscapeRatio;
    }

    private static void changeColorSpaceAfterAlgo(Bitmap bitmapIn, Bitmap bitmapOut) {
        // Acts only when the service does wide gamut but the screen does not; in every other
        // combination the output label is left alone.
        if ((sIsWideColorGamutSupported) || (!sIsDisplayEngineWideColorGamutSupported)) {
            GalleryLog.error(TAG, "return changeColorSpaceAfterAlgo");
            return;
        }
        Optional<ColorSpace> mColorSpace = BitmapWrapper.getColorSpace(bitmapIn);
        if (mColorSpace.orElse(null) == ColorSpace.get(ColorSpace.Named.SRGB)) {
            return;
        }
        // A Display P3 or Adobe RGB input has its output marked as sRGB, since the service has
        // converted the pixels; other or unknown spaces are left as they are.
        if ((mColorSpace.orElse(null) == ColorSpace.get(ColorSpace.Named.DISPLAY_P3)) || (mColorSpace
                .orElse(null) == ColorSpace.get(ColorSpace.Named.ADOBE_RGB))) {
            mColorSpace.ifPresent(
                    colorSpace ->
                            GalleryLog.debug(TAG, "display engine changes the color space of the bitmap. " + colorSpace
                                    .getName()));
            BitmapWrapper.setColorSpace(bitmapOut, ColorSpace.get(ColorSpace.Named.SRGB));
        }

    }

    /**
     * Does not call init(), so it relies on sCapability having been set when the engine was
     * created; a zero handle means nothing to destroy.
     */
    private static void destroyTileProcessEngine(long algoHandle) {
        if (!sCapability.mIsEnable) {
            return;
        }
        if (algoHandle == 0L) {
            return;
        }
        GalleryLog.debug(TAG, "destroyTileProcessEngine handle=" + algoHandle);
        DisplayEngineCmdWrapper destroyWrapper = new DisplayEngineCmdWrapper(DisplayEngineCmdWrapper.Type.DESTROY_TILE_PROCESS_ENGINE);
        destroyWrapper.setTileProcessEngine(algoHandle);
        destroyWrapper.send();
    }

    /**
     * Branches on (last acted mode, current status): entering multi-window holds the service at
     * EXIT and starts the shadow state from the current one; staying updates only the shadow;
     * leaving restores from the shadow; otherwise the normal transition applies.
     */
    public static void setScene(SceneAction sceneAction) {
        if (!sIsInited) {
            init();
        }
        if (!sCapability.mIsEnable) {
            return;
        }
        synchronized (S_SET_SCENE_LOCK) {
            SceneState sceneState;
            if ((!sIsInMultiWindowMode) && (sIsInMultiWindow)) {
                sceneState = SceneState.EXIT;
                sMultiWindowSceneState = switchState(sCurrentSceneState, sceneAction);
                GalleryLog.debug(TAG, "setScene: enter multi window mode, " + sMultiWindowSceneState);
            } else if ((sIsInMultiWindowMode) && (sIsInMultiWindow)) {
                sceneState = SceneState.EXIT;
                sMultiWindowSceneState = switchState(sMultiWindowSceneState, sceneAction);
                GalleryLog.debug(TAG, "setScene: in multi window mode, " + sMultiWindowSceneState);
            } else if ((sIsInMultiWindowMode) && (!sIsInMultiWindow)) {
                sceneState = switchState(sMultiWindowSceneState, sceneAction);
                GalleryLog.debug(TAG, "setScene: exit multi window mode, " + sceneState);
            } else {
                sceneState = switchState(sCurrentSceneState, sceneAction);
            }
            // Recorded before the early return so the next call takes the right branch even when
            // the state did not change.
            sIsInMultiWindowMode = sIsInMultiWindow;
            // SET_SCENE is sent only on a real change, so repeated equal states cost nothing.
            if (sCurrentSceneState == sceneState) {
                return;
            }
            sCurrentSceneState = sceneState;
            GalleryLog.info(TAG, "setScene() " + sceneState);
            DisplayEngineCmdWrapper sceneWrapper = new DisplayEngineCmdWrapper(DisplayEngineCmdWrapper.Type.SET_SCENE);
            sceneWrapper.setSceneState(sceneState);
            sceneWrapper.send();
        }
    }

    /**
     * Multi-window actions never change the logical state; setScene's branches alone decide what
     * they do.
     */
    private static SceneState switchState(SceneState sceneState, SceneAction sceneAction) {
        if ((sceneAction == SceneAction.ENTER_MULTI_WINDOW) || (
                sceneAction == SceneAction.EXIT_MULTI_WINDOW)) {
            return sceneState;
        }
        switch (sceneState) {
            case EXIT:
                return switchStateAtExitState(sceneAction);
            case THUMBNAIL:
                return switchStateAtThumbnailState(sceneAction);
            case FULL_SCREEN:
                return switchStateAtFullScreenState(sceneAction);
            case LIVE_PHOTO:
                return switchStateAtLivePhotoState(sceneAction);
            default:
                GalleryLog.error(TAG, "setScene() error! currentState:" + sceneState + " should not happen");
                return sceneState;
        }
    }

    /**
     * From EXIT only ENTER_THUMBNAIL leaves the state, and it resets the counter to 1 rather than
     * incrementing it, dropping any stale count.
     */
    private static SceneState switchStateAtExitState(SceneAction sceneAction) {
        switch (sceneAction) {
            case ENTER_THUMBNAIL:
                sThubnailCnt = 1;
                return SceneState.THUMBNAIL;
            case EXIT_THUMBNAIL:
            case EXIT_LIVE_PHOTO:
            case EXIT_FULL_SCREEN:
                return SceneState.EXIT;
            default:
                GalleryLog.warning(TAG, "setScene() warning! switchStateAtExitState unexpected: " + sceneAction);
        }
        return SceneState.EXIT;
    }

    /**
     * Nested thumbnail screens are counted: two ENTERs then one EXIT leave the count at 1 and the
     * state at THUMBNAIL; the second EXIT drops to EXIT. EXIT_FULL_SCREEN here is unexpected and
     * keeps THUMBNAIL.
     */
    private static SceneState switchStateAtThumbnailState(SceneAction sceneAction) {
        switch (sceneAction) {
            case ENTER_THUMBNAIL:
                sThubnailCnt += 1;
                GalleryLog.debug(TAG, "setScene() sThubnailCnt=" + sThubnailCnt);
                return SceneState.THUMBNAIL;
            case EXIT_THUMBNAIL:
                sThubnailCnt -= 1;
                GalleryLog.debug(TAG, "setScene() sThubnailCnt=" + sThubnailCnt);
                if (sThubnailCnt > 0) {
                    return SceneState.THUMBNAIL;
                }
                return SceneState.EXIT;
            case ENTER_FULL_SCREEN:
                return SceneState.FULL_SCREEN;
            case EXIT_LIVE_PHOTO:
                return SceneState.THUMBNAIL;
            case EXIT_GALLERY:
                sThubnailCnt = 0;
                return SceneState.EXIT;
            default:
                GalleryLog.warning(TAG, "setScene() warning! switchStateAtThumbnailState unexpected: " + sceneAction);
        }
        return SceneState.THUMBNAIL;
    }

    /**
     * EXIT_THUMBNAIL only lowers the counter, and EXIT_FULL_SCREEN then uses it: enter thumbnail
     * (1), enter full screen, exit full screen returns THUMBNAIL; with the count at 0 it returns
     * EXIT. ENTER_THUMBNAIL here is unexpected and does not increment.
     */
    private static SceneState switchStateAtFullScreenState(SceneAction sceneAction) {
        switch (sceneAction) {
            case ENTER_LIVE_PHOTO:
                return SceneState.LIVE_PHOTO;
            case EXIT_THUMBNAIL:
                sThubnailCnt -= 1;
                GalleryLog.debug(TAG, "setScene() sThubnailCnt=" + sThubnailCnt);
                return SceneState.FULL_SCREEN;
            case EXIT_FULL_SCREEN:
                if (sThubnailCnt > 0) {
                    return SceneState.THUMBNAIL;
                }
                return SceneState.EXIT;
            case EXIT_LIVE_PHOTO:
                return SceneState.FULL_SCREEN;
            case EXIT_GALLERY:
                sThubnailCnt = 0;
                return SceneState.EXIT;
            default:
                GalleryLog.warning(TAG, "setScene() warning! switchStateAtFullScreenState unexpected: " + sceneAction);
        }
        return SceneState.FULL_SCREEN;
    }

    /**
     * Leaving live photo returns to FULL_SCREEN, not to the state it was entered from;
     * EXIT_GALLERY clears the counter from any non-EXIT state.
     */
    private static SceneState switchStateAtLivePhotoState(SceneAction sceneAction) {
        switch (sceneAction) {
            case EXIT_THUMBNAIL:
                sThubnailCnt -= 1;
                GalleryLog.debug(TAG, "setScene() sThubnailCnt=" + sThubnailCnt);
                return SceneState.LIVE_PHOTO;
            case EXIT_LIVE_PHOTO:
                return SceneState.FULL_SCREEN;
            case EXIT_GALLERY:
                sThubnailCnt = 0;
                return SceneState.EXIT;
            default:
                GalleryLog.warning(TAG, "setScene() warning! switchStateAtLivePhotoState unexpected: " + sceneAction);
        }
        return SceneState.LIVE_PHOTO;
    }

    // 缩略图处理
    public static void processThumbnailIfEnable(ThumbnailType thumbnailType, Bitmap bitmapIn, Bitmap bitmapOut, MediaItem mediaItem) {
        if (isDisplayEngineEnable()) {
            try {
                GalleryLog.info(TAG, "process displayEngine.");
                processThumbnail(thumbnailType, bitmapIn, bitmapOut, mediaItem);
            } catch (DisplayEngineProcessThumbnailException e) {
                GalleryLog.error(TAG, "processThumbnailIfEnable error:" + e.getLocalizedMessage());
            } catch (RuntimeException e) {
                GalleryLog.error(TAG, "processThumbnailIfEnable error:" + e.getLocalizedMessage());
            }

        }
    }

    /**
     * Sent only when the service lists the transform command; unlike the processing paths it does
     * no colour space relabelling afterwards.
     */
    public static void transformColorSpaceToSrgb(Bitmap bitmapIn, Bitmap bitmapOut) {
        if (isDisplayEngineEnable() && sCapability.mIsContainTransformColorSpaceCmd) {
            DisplayEngineCmdWrapper wrapper = new DisplayEngineCmdWrapper(DisplayEngineCmdWrapper.Type.TRANSFORM_COLOR_SPACE);
            wrapper.setBitmap(bitmapIn, bitmapOut);
            wrapper.send();
        }
    }

    /**
     * States the display service is told about through SET_SCENE.
     */
    public enum SceneState {
        EXIT, THUMBNAIL, FULL_SCREEN, LIVE_PHOTO;

        private SceneState() {
        }
    }

    /**
     * Inputs to the scene state machine; the two multi-window actions come only from the listener
     * set up in init().
     */
    public enum SceneAction {
        ENTER_THUMBNAIL,
        EXIT_THUMBNAIL,
        ENTER_FULL_SCREEN,
        EXIT_FULL_SCREEN,
        ENTER_LIVE_PHOTO,
        EXIT_LIVE_PHOTO,
        EXIT_GALLERY,
        ENTER_MULTI_WINDOW,
        EXIT_MULTI_WINDOW;

        private SceneAction() {
        }
    }

    public enum TileEngineType {
        SR, NON_SR;

        private TileEngineType() {
        }
    }

    public enum ThumbnailType {
        DEFAULT, MICRO, FAST, ANIMATION, HALFSCREEN;

        private ThumbnailType() {
        }
    }

    /**
     * Wraps a service-side tile engine handle; destroy() and finalize() zero the handle after
     * releasing it, so repeated calls release it only once, and finalize() logs when destroy() was
     * never called.
     */
    public static class TileEngine {
        protected long mAlgoHandle;
        protected int mTileBorder;
        protected TileEngineType mType;

        protected TileEngine(TileEngineType type, long algoHandle, int tileBorder) {
            this.mType = type;
            this.mAlgoHandle = algoHandle;
            this.mTileBorder = tileBorder;
        }

        /**
         * Each call forwards the engine's type, handle and border together with this tile's
         * parameters.
         */
        public void process(TileEngineProcessParam processParam) {
            DisplayEngine.processTile(this.mType, this.mAlgoHandle, this.mTileBorder, processParam);
        }

        public void destroy() {
            if ((this.mAlgoHandle != 0L)) {
                DisplayEngine.destroyTileProcessEngine(this.mAlgoHandle);
                this.mAlgoHandle = 0L;
            }
        }

        protected void finalize() {
            try {
                if (this.mAlgoHandle != 0L) {
                    GalleryLog.error(DisplayEngine.TAG, "TileEngine finalize() error! haven't destroyed yet");
                    DisplayEngine.destroyTileProcessEngine(this.mAlgoHandle);
                    this.mAlgoHandle = 0L;
                }
            } finally {
                try {
                    super.finalize();
                } catch (Throwable e) {
                    GalleryLog.warning(DisplayEngine.TAG, "execute finalize exception.");
                }
            }
        }
    }

    public static class TileEngineProcessParam {
        private Bitmap bitmapIn;
        private Bitmap bitmapOut;
        private MediaItem mediaItem;
        private int imageWidth;
        private int imageHeight;
        /**
         * Power-of-two downsampling level; full-image coordinates are shifted right by it to reach
         * decoded tile pixels, and it must not be negative.
         */
        private int tileLevel;
        /**
         * Display scale of the full image; it must be above zero and drives the SR scale and zoom
         * ratios.
         */
        private float scale;
        /**
         * Tile origin in full-resolution image pixels, excluding the border padding.
         */
        private Point tileStartInOriginalWithoutBorder;

        public Bitmap getBitmapIn() {
            return bitmapIn;
        }

        public void setBitmapIn(Bitmap bitmapIn) {
            this.bitmapIn = bitmapIn;
        }

        public Bitmap getBitmapOut() {
            return bitmapOut;
        }

        public void setBitmapOut(Bitmap bitmapOut) {
            this.bitmapOut = bitmapOut;
        }

        public MediaItem getMediaItem() {
            return mediaItem;
        }

        public void setMediaItem(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public void setImageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public void setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
        }

        public int getTileLevel() {
            return tileLevel;
        }

        public void setTileLevel(int tileLevel) {
            this.tileLevel = tileLevel;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public Point getTileStartInOriginalWithoutBorder() {
            return tileStartInOriginalWithoutBorder;
        }

        public void setTileStartInOriginalWithoutBorder(Point tileStartInOriginalWithoutBorder) {
            this.tileStartInOriginalWithoutBorder = tileStartInOriginalWithoutBorder;
        }

        /**
         * Checks every field that processTile reads, so a valid parameter set cannot hit a null
         * bitmap, a zero division in calcScreenDisplayScaleRatio or a negative shift count.
         */
        public boolean isParamValid() {
            if (getBitmapIn() == null) {
                GalleryLog.error(TAG, "TileEngineProcessParam() error, input Bitmap in is null");
                return false;
            }
            if (getBitmapOut() == null) {
                GalleryLog.error(TAG, "TileEngineProcessParam() error, input Bitmap out is null");
                return false;
            }
            if (getMediaItem() == null) {
                GalleryLog.error(TAG, "TileEngineProcessParam() error, input MediaItem is null");
                return false;
            }
            if ((getImageWidth() <= 0) || (getImageHeight() <= 0)) {
                GalleryLog.error(TAG, "TileEngineProcessParam() error, input image size: " + getImageWidth() + "x" + getImageHeight());
                return false;
            }
            if (getTileLevel() < 0) {
                GalleryLog.error(TAG, "TileEngineProcessParam() error, input mTileLevel=" + getTileLevel());
                return false;
            }
            if (getScale() <= 0.0F) {
                GalleryLog.error(TAG, "TileEngineProcessParam() error, input mScale=" + getScale());
                return false;
            }
            if (getTileStartInOriginalWithoutBorder() == null) {
                GalleryLog.error(TAG, "TileEngineProcessParam() error, input mTileStartInOriginalWithoutBorder is null");
                return false;
            }
            return true;
        }
    }

    /**
     * Command support flags as reported by the service; a default instance, with all flags false,
     * stands for an unsupported or unreachable service.
     */
    public static class Capability {
        boolean mIsContainCreateTileProcessEngineCmd;
        boolean mIsContainDestroyTileProcessEngineCmd;
        boolean mIsContainGetSupportCmd;
        boolean mIsContainGetWideColorGamutSupportedCmd;
        boolean mIsContainProcessThumbnailCmd;
        boolean mIsContainProcessTileCmd;
        boolean mIsContainTransformColorSpaceCmd;
        boolean mIsEnable;
    }

    /**
     * Per-photo hints sent with processing requests: ISO (0 when unknown), the front-camera beauty
     * flag and the trimmed image description.
     */
    public static class PhotoInfo {
        boolean mIsSkinBeauty;
        String mImageDescription;
        int mIso;
    }
}
