/*
 * Decides which video player packages the gallery may hand videos to and whether immersive
 * playback is available, through one lazily created shared instance. The Chinese player list is
 * built once under a lock, with the local player put first only when its signing certificate
 * digest matches the stored value; the overseas list is a fixed copy. Device support is checked
 * once and cached in volatile flags. initVideoPlayerVersion or updateVideoPlayerVersion must run
 * before isAppSupportImmersivePlay, which otherwise sees version 0 for both players and reports
 * false.
 */
package com.huawei.gallery.view.app.singlephoto.video;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.PackageUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.util.ChipUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class VideoPackageManager {
    /**
     * Compared with TextUtils.equals, an exact string match, against the digest PackageUtils
     * reports for the local player package.
     */
    public static final String HWVPLAYER_LOCAL_PACKAGE_CERTIFICATION
            = "59:51:03:FD:70:B6:79:3C:64:D8:53:43:D1:54:9C:C7:AD:4F:50:8F:0D:31:0F:19:D0:7A:50:A1:C2:CE:7B:A4";
    /**
     * Minimum version code of the main player for immersive play; a code of 80890300 or higher
     * passes on any product.
     */
    private static final long HW_PLAYER_SUPPORT_IMMERSIVE_VERSION = 80890300;
    /**
     * Lower threshold used only when ProductShape reports a Bali product, so a code such as
     * 80870000 passes there but not elsewhere.
     */
    private static final long HW_PLAYER_SUPPORT_IMMERSIVE_VERSION_IN_BALI = 80860301;
    private static final String HWVPLAYER_LOCAL_PACKAGE_NAME = "com.huawei.himovie.local";
    private static final String TAG = VideoPackageManager.class.getSimpleName();
    private static final String HWVPLAYER_PACKAGE_NAME_OVERSEAS = "com.huawei.himovie.overseas";
    private static final String HWVPLAYER_PACKAGE_NAME = "com.huawei.hwvplayer.youku";
    private static final String HWVPLAYER_PACKAGE_NAME_NEW = "com.huawei.himovie";
    private static final String HWVPLAYER_PACKAGE_NAME_OLD = "com.huawei.hwvplayer";

    // player priority of the overseas version is not the same as the chinese version
    private static final String[] PLAY_PACKAGE_NAME_OVERSEAS = {HWVPLAYER_PACKAGE_NAME_OVERSEAS,
            HWVPLAYER_PACKAGE_NAME_NEW, HWVPLAYER_PACKAGE_NAME, HWVPLAYER_PACKAGE_NAME_OLD};
    /**
     * Puts the new package first and the overseas one last; initChinesePackageList adds the local
     * player ahead of these when it is valid.
     */
    private static final String[] PLAY_PACKAGE_NAME_CHINESE = {HWVPLAYER_PACKAGE_NAME_NEW,
            HWVPLAYER_PACKAGE_NAME, HWVPLAYER_PACKAGE_NAME_OLD, HWVPLAYER_PACKAGE_NAME_OVERSEAS};

    /**
     * Filled at most once, under its own monitor, with the local player (if valid) followed by
     * PLAY_PACKAGE_NAME_CHINESE.
     */
    private final List<String> mPackageList = new ArrayList<>();
    private volatile boolean mIsPackageListInit = false;
    /**
     * Both version fields stay 0 until updateVideoPlayerVersion reads them;
     * isAppSupportImmersivePlay accepts any positive local value as support.
     */
    private volatile long mVideoPlayerVersion = 0;
    private volatile long mVideoLocalPlayerVersion = 0;
    /**
     * Set only after a supported product's versions were read, so unsupported devices never mark
     * it.
     */
    private volatile boolean mIsVideoPlayerVersionInit = false;
    private volatile boolean mIsProductShapeSupportImmersivePlay = false;
    private volatile boolean mIsProductShapeSpecInit = false;

    private VideoPackageManager() {
    }

    private static class VideoPackageManagerHolder {
        private static final VideoPackageManager INSTANCE = new VideoPackageManager();
    }

    /**
     * The holder class creates the instance when getInstance first touches it.
     */
    public static synchronized VideoPackageManager getInstance() {
        return VideoPackageManagerHolder.INSTANCE;
    }

    /**
     * get video video player package name.
     *
     * @param context context for get package name in china country code version.
     * @param isChinese whether the chinese package list is requested
     * @return video player package name.
     */
    public String[] getPlayPackageName(Context context, boolean isChinese) {
        if (!isChinese) {
            // Returns a copy so callers cannot alter the shared constant array.
            return PLAY_PACKAGE_NAME_OVERSEAS.clone();
        }

        // Unlocked fast check; initChinesePackageList rechecks the flag inside the lock so
        // concurrent first calls fill the list only once.
        if (!mIsPackageListInit) {
            initChinesePackageList(context);
        }
        // Returns a new array on each call, so callers may modify it freely.
        return mPackageList.toArray(new String[0]);
    }

    private void initChinesePackageList(Context context) {
        synchronized (mPackageList) {
            if (mIsPackageListInit) {
                return;
            }
            // if local player is valid, add it to package list
            if (isHwlocalPlayerValid(context)) {
                mPackageList.add(HWVPLAYER_LOCAL_PACKAGE_NAME);
            }
            mPackageList.addAll(Arrays.asList(PLAY_PACKAGE_NAME_CHINESE));
            // The flag is set only after the list is complete, so the unlocked check in
            // getPlayPackageName skips init only once every entry is in.
            mIsPackageListInit = true;
        }
    }

    private boolean isHwlocalPlayerValid(Context context) {
        TraceControllerUtils.beginSection("VideoPackageManager.checkHwlocalPlayerValid");
        boolean valid = false;
        Optional<String> certificateSHA256 = PackageUtils
            .getCertificateSha256(context, HWVPLAYER_LOCAL_PACKAGE_NAME);
        // The trace section closes right after the lookup, so only the certificate read is timed.
        TraceControllerUtils.endSection();
        // An empty Optional ends the check with false; a present digest must equal the stored
        // certificate string exactly.
        if (!certificateSHA256.isPresent()) {
            GalleryLog.d(TAG, "certificate Hw local player fail.");
            return false;
        }
        if (TextUtils.equals(certificateSHA256.get(), HWVPLAYER_LOCAL_PACKAGE_CERTIFICATION)) {
            valid = true;
        }
        return valid;
    }

    /**
     * init video player(himovie) version code.
     */
    public void initVideoPlayerVersion(Context context) {
        // Returns early once versions were recorded; later package changes must go through
        // updateVideoPlayerVersion directly.
        if (mIsVideoPlayerVersionInit) {
            return;
        }
        // Unsupported shapes return without setting the init flag; the cached shape result keeps
        // repeated calls short.
        if (!isProductShapeSupportImmersivePlay(context)) {
            GalleryLog.d(TAG, "not support ImmersivePlay");
            return;
        }

        // Reads the region's main player, then the local player; each call updates only the field
        // that matches its package name.
        updateVideoPlayerVersion(context, getHwPlayerPackageName());
        updateVideoPlayerVersion(context, HWVPLAYER_LOCAL_PACKAGE_NAME);
        mIsVideoPlayerVersionInit = true;
    }

    /**
     * update video player version code.
     */
    public void updateVideoPlayerVersion(Context context, String packageName) {
        TraceControllerUtils.beginSection("VideoPackageManager.updateVideoPlayerVersion");
        // Any other package name leaves both version fields unchanged.
        if (TextUtils.equals(getHwPlayerPackageName(), packageName)) {
            mVideoPlayerVersion = GalleryUtils.getPackageVersionCode(context, packageName);
            GalleryLog.debug(TAG, " player: " + packageName + ", version:" + mVideoPlayerVersion);
        }
        // The local version is refreshed only when the certificate check passes; otherwise the
        // previous value is kept.
        if (TextUtils.equals(HWVPLAYER_LOCAL_PACKAGE_NAME, packageName) &&
            isHwlocalPlayerValid(context)) {
            mVideoLocalPlayerVersion = GalleryUtils.getPackageVersionCode(context,
                    HWVPLAYER_LOCAL_PACKAGE_NAME);
            GalleryLog.debug(TAG, " player: " + HWVPLAYER_LOCAL_PACKAGE_NAME + ", version:"
                    + mVideoLocalPlayerVersion);
        }
        TraceControllerUtils.endSection();
    }

    private String getHwPlayerPackageName() {
        // The Chinese build tracks the new package, all others the overseas one.
        return GalleryUtils.IS_CHINESE_VERSION ? HWVPLAYER_PACKAGE_NAME_NEW :
                HWVPLAYER_PACKAGE_NAME_OVERSEAS;
    }

    /**
     * check video player version come true.
     *
     * @param context context
     * @return true for video player version come true, false otherwise.
     */
    public boolean isAppSupportImmersivePlay(Context context) {
        // Checks run in order: shape support, then any valid local player, then the main player's
        // version against the general and Bali thresholds.
        if (!isProductShapeSupportImmersivePlay(context)) {
            return false;
        }
        // Any positive local player version is enough, whatever the main player's version is.
        if (mVideoLocalPlayerVersion > 0) {
            return true;
        }
        if (mVideoPlayerVersion >= HW_PLAYER_SUPPORT_IMMERSIVE_VERSION) {
            return true;
        }
        if (ProductShape.isBaliProduct() &&
            mVideoPlayerVersion >= HW_PLAYER_SUPPORT_IMMERSIVE_VERSION_IN_BALI) {
            return true;
        }
        GalleryLog.d(TAG, "not SupportImmersive: himovie version not support.");
        return false;
    }

    /**
     * check product shape come true.
     *
     * @param context context
     * @return true for product shape come true, false otherwise.
     */
    public boolean isProductShapeSupportImmersivePlay(Context context) {
        // return the cached result if the product has already been checked
        if (mIsProductShapeSpecInit) {
            return mIsProductShapeSupportImmersivePlay;
        }
        // if it is a lite product
        if (SystemPropertiesManager.getInstance().isLiteProduct()) {
            GalleryLog.d(TAG, "not SupportImmersive: LiteProduct.");
            initProductShapeSupport(false);
            return false;
        }

        // if it is a tablet
        if (ProductShape.isTabletProduct(context)) {
            GalleryLog.d(TAG, "not SupportImmersive: TabletProduct.");
            initProductShapeSupport(false);
            return false;
        }

        // if ChipSet not support about video immersive play
        if (!ChipUtils.isChipSetSupportVideoImmersivePlay() &&
            !ProductShape.isProductSupportVideoImmersivePlay()) {
            GalleryLog.d(TAG, "not SupportImmersive: ChipSet not support.");
            initProductShapeSupport(false);
            return false;
        }

        // Reached only when the product is neither lite nor a tablet, and the chipset or the
        // product flag allows immersive play.
        initProductShapeSupport(true);
        return true;
    }

    private void initProductShapeSupport(boolean isProductShapeSupportImmersivePlay) {
        // The result is written before the init flag, so a thread that sees the flag as true also
        // reads the stored result.
        mIsProductShapeSupportImmersivePlay = isProductShapeSupportImmersivePlay;
        mIsProductShapeSpecInit = true;
    }
}
