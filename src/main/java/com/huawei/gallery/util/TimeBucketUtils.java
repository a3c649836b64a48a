/*
 * Keeps a screenshot of this screen across launches so it can be shown before real content is
 * ready. On detach, an on-draw listener skips two frames, captures the decor view once, and hands
 * the bitmap to a write handler. The handler stores it as a PNG in the app files directory, with
 * preference entries for a data hash, save time, theme key and aging flag. init later decodes that
 * file into the shared sOverlay, and attach gives it to a new decor view along with the current
 * hash and theme key. detach recycles the overlay and sets it to null.
 */
package com.huawei.gallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.utils.DecodeUtils;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.gallery.view.TemporaryOverlayView;
import com.huawei.photos.R;
import com.huawei.util.LanguageUtils;
import com.huawei.util.ProductShape;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

public class TimeBucketUtils {
    static final String TAG = LogTags.getAppTag("TimeBucketUtils");

    /**
     * Lock used by restoreScreenShot and attach when they publish or read sOverlay.
     */
    private static final Object OBJECT = new Object();

    private static final String SCREEN_SAVE_PATH =
            "/storage/emulated/0/pictures/.Gallery2/config/";

    private static final String SCREEN_SAVE_NAME = "img.thumbnail";

    /**
     * Staging file: the PNG is written here first and then renamed over SCREEN_SAVE_NAME, so a
     * write that throws leaves the previous thumbnail in place.
     */
    private static final String SCREEN_SAVE_NAME_COPY = "img_copy.thumbnail";

    private static final String PREF_DATA_HASH_KEY = "data.hash.key";

    private static final String PREF_TIME_KEY = "time.key";

    private static final String PREF_CONFIG_KEY = "data.config.key";

    /**
     * Stays null until init decodes a saved image, and detach sets it back to null after recycling
     * it.
     */
    private static volatile TemporaryOverlayView sOverlay;

    private static boolean sIsBinding;

    /**
     * Gates capture: isValid and the draw listener both check it, and it becomes false after one
     * capture or when cancelScreenShot is called.
     */
    static boolean sNeedSaveScreenShot = true;

    private static boolean sNeedDelayInitialized = false;

    private static boolean sNeedDelay = false;

    private TimeBucketUtils() {
    }

    /**
     * Does nothing for a null context; otherwise restores the saved screenshot and then loads the
     * fast-scroll thumb drawable ahead of use.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        restoreScreenShot(context);
        ResourceUtils.getDrawable(context.getResources(), R.drawable.fastscroll_thumb);
    }

    /**
     * A missing file or a failed decode leaves sOverlay unchanged and only logs. Metadata falls
     * back to an empty hash, time 0 and an empty theme key when the preferences lack them.
     */
    private static void restoreScreenShot(Context context) {
        GalleryLog.debug(TAG, "restoreScreenShot");
        File imgThumbnail = new File(context.getFilesDir(), SCREEN_SAVE_NAME);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(imgThumbnail);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = DecodeUtils.decode(ThreadPool.JOB_CONTEXT_STUB,
                    fileInputStream.getFD(), options);
            if (bitmap != null) {
                String hashCode = SharePreferenceUtils.getString(context, PREF_DATA_HASH_KEY,
                        "");
                long saveTime = SharePreferenceUtils.getLong(context, PREF_TIME_KEY, 0);
                String themeKey = SharePreferenceUtils.getString(context, PREF_CONFIG_KEY, "");
                synchronized (OBJECT) {
                    sOverlay = new TemporaryOverlayView(context, bitmap, hashCode, saveTime,
                            themeKey);
                }
                GalleryLog.debug(TAG, "restoreScreenShot mSaveHashCode: " + hashCode
                        + ", mThemeCode: " + themeKey + ", mSaveTime: " + saveTime);
            }
            GalleryLog.debug(TAG, "restoreScreenShot finished. bitmap: " + bitmap);
        } catch (FileNotFoundException e) {
            GalleryLog.warning(TAG, "restoreScreenShot FileNotFoundException.");
        } catch (IOException e) {
            GalleryLog.warning(TAG, "restoreScreenShot IOException.");
        } finally {
            Utils.closeSilently(fileInputStream);
        }
    }

    /**
     * True only on the two product kinds tested here, and only while the aging condition is not
     * met.
     */
    public static boolean needAgeDelay(Context context) {
        boolean isAgingConditionSatisfied = AgeUtils.isAgingConditionSatisfied(context);
        return (GalleryUtils.isDcoProduct() || GalleryUtils.isCetOverseasProduct())
                && !isAgingConditionSatisfied;
    }

    static Optional<Bitmap> createScreenShot(Context context, ViewGroup decorView) {
        if (context == null || decorView == null) {
            return Optional.empty();
        }

        // Size comes from the layout bounds, so a view that has not been laid out yet gives 0 and
        // no bitmap is made.
        final int width = decorView.getRight() - decorView.getLeft();
        final int height = decorView.getBottom() - decorView.getTop();
        if (isValid(context) && width > 0 && height > 0) {
            return com.huawei.transitionengine.utils.Utils.createViewBitmap(decorView);
        }

        return Optional.empty();
    }

    /**
     * The image is written first, and the metadata is stored only when that write reports success.
     * The hash is stored as a decimal string so attach can compare it with
     * String.valueOf(getHashCode(list)).
     */
    static void saveScreenShot(Context context, Bitmap bitmap, List<AbsGroupData> list) {
        if (context == null || bitmap == null || list == null) {
            return;
        }
        // gen hash code and store shot with config.
        if (!saveScreenShot(context, bitmap)) {
            return;
        }
        final long mSaveHashCode = getHashCode(list);
        final long mSaveTime = System.currentTimeMillis();
        final String mThemeCode = getThemeKey(context);
        final boolean needDelay = AgeUtils.isAgingConditionSatisfied(list);
        SharePreferenceUtils.putString(context, PREF_DATA_HASH_KEY,
                String.valueOf(mSaveHashCode));
        SharePreferenceUtils.putLong(context, PREF_TIME_KEY, mSaveTime);
        SharePreferenceUtils.putString(context, PREF_CONFIG_KEY, mThemeCode);
        SharePreferenceUtils.putBoolean(context, "data.aging.key", needDelay);
        GalleryLog.debug(TAG, "saveScreenShot mSaveHashCode: " + mSaveHashCode
                + ", mThemeCode: " + mThemeCode
                + ", mSaveTime: " + mSaveTime);
    }

    /**
     * Returns true once the PNG bytes are written; the delete and rename results are only logged,
     * and false is returned only when an exception is thrown.
     */
    private static boolean saveScreenShot(Context context, Bitmap bitmap) {
        TraceControllerUtils.beginSection("saveScreenShot");
        File imgThumbnail = new File(context.getFilesDir(), SCREEN_SAVE_NAME);
        File imgCopy = new File(context.getFilesDir(), SCREEN_SAVE_NAME_COPY);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(imgCopy);
            fileOutputStream.write(BitmapUtils.compressToPngBytes(bitmap));
            if (imgThumbnail.exists()) {
                boolean isDeleteSuccess = imgThumbnail.delete();
                GalleryLog.debug(TAG, "isDeleteSuccess = " + isDeleteSuccess);
            }
            boolean isRenameToSuccess =
                    imgCopy.renameTo(new File(context.getFilesDir(), SCREEN_SAVE_NAME));
            GalleryLog.debug(TAG, "isRenameToSuccess = " + isRenameToSuccess);
            return true;
        } catch (FileNotFoundException e) {
            GalleryLog.warning(TAG, " saveScreenShot FileNotFoundException.");
            return false;
        } catch (IOException e) {
            GalleryLog.warning(TAG, " saveScreenShot IOException.");
            return false;
        } finally {
            TraceControllerUtils.endSection();
            // The trace section closes in finally, so it ends on the failure paths too.
            Utils.closeSilently(fileOutputStream);
        }
    }

    /**
     * Skipped when isValid fails, that is when capture is cancelled, on the home-vision shape, in
     * landscape, or in multi-window mode.
     */
    public static void attach(Context context, ViewGroup decorView, List<AbsGroupData> list) {
        GalleryLog.debug(TAG, "attach.");
        if (!isValid(context)) {
            GalleryLog.debug(TAG, "attach failed inValid.");
            return;
        }
        TemporaryOverlayView overlay;
        synchronized (OBJECT) {
            // Copied to a local under the lock so the null check and the call use the same
            // instance.
            overlay = sOverlay;
        }
        if (overlay != null) {
            overlay.attach(decorView, String.valueOf(getHashCode(list)), getThemeKey(context));
        } else {
            GalleryLog.debug(TAG, "attach failed overlayView is null.");
        }
    }

    public static void invalidateOverlay() {
        if (sOverlay != null) {
            sOverlay.invalidate();
        }
    }

    /**
     * Stops any capture that has not happened yet; a draw listener that is already registered
     * removes itself on its next frame.
     */
    public static void cancelScreenShot() {
        sNeedSaveScreenShot = false;
    }

    /**
     * Null arguments return before anything else runs, so the restored overlay is then neither
     * cleared nor recycled.
     */
    public static void detach(Context context, ViewGroup decorView, Handler writeHandler,
            List<AbsGroupData> list) {
        GalleryLog.debug(TAG, "detach.");
        if (context == null || decorView == null || writeHandler == null || list == null) {
            return;
        }
        TraceControllerUtils.beginSection("overlay.clear()");
        decorView.getOverlay().clear();
        TraceControllerUtils.endSection();
        decorView.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            // Frame counter for this listener only.
            private int times = 0;

            @Override
            public void onDraw() {
                if (!sNeedSaveScreenShot) {
                    // Removal is posted because a listener may not be removed from the
                    // ViewTreeObserver while onDraw is being dispatched.
                    decorView.post(() -> decorView.getViewTreeObserver().removeOnDrawListener(this));
                    return;
                }
                // must wait at least for two frame to generate the screenshot.
                if (times < 2) {
                    times++;
                    return;
                }
                TraceControllerUtils.beginSection("createScreenShot");
                final Optional<Bitmap> optional = createScreenShot(context, decorView);
                // Cleared before the posted removal runs, so a frame drawn in between cannot
                // capture a second time.
                sNeedSaveScreenShot = false;
                decorView.post(() -> decorView.getViewTreeObserver().removeOnDrawListener(this));
                TraceControllerUtils.endSection();
                if (!optional.isPresent()) {
                    return;
                }

                // PNG compression and file writes run on writeHandler's looper rather than inside
                // the draw callback.
                writeHandler.post(() -> {
                    TraceControllerUtils.beginSection("saveScreenShot");
                    GalleryLog.debug(TAG, "saveScreenShot");
                    saveScreenShot(context, optional.get(), list);
                    TraceControllerUtils.endSection();
                });
            }
        });
        if (sOverlay != null) {
            sOverlay.recycle();
            sOverlay = null;
        }
    }

    /**
     * Sums per-group hashes within a count budget that starts at MAX_PRELOAD_COUNT, and stops at
     * the first group whose count reaches the remaining budget. With a budget of 100 and counts
     * 30, 50, 40: 30 is added (70 left), 50 is added (20 left), and 40 stops the loop. An empty
     * list gives 0.
     */
    private static long getHashCode(List<AbsGroupData> list) {
        int count = ConstantUtils.MAX_PRELOAD_COUNT;
        long hashCode = 0;
        for (AbsGroupData groupData : list) {
            if (groupData.getCount() >= count) {
                break;
            }
            hashCode += groupData.hashCode(groupData.getCount());
            count -= groupData.getCount();
        }
        return hashCode;
    }

    /**
     * Joins the background color value, navigation bar height and language with no separator; a
     * change in any part usually changes the key.
     */
    private static String getThemeKey(Context context) {
        final String themeKey = String
                .valueOf(context.getTheme().getResources().getColor(R.color.album_background));
        final String config = String
                .valueOf(LayoutHelper.getNavigationBarHeight());
        final String language = LanguageUtils.getLanguage();
        GalleryLog.debug(TAG, "themeKey:" + themeKey + ",config:" + config + ",language:"
                + language);
        return themeKey + config + language;
    }

    private static boolean isValid(Context context) {
        if (!sNeedSaveScreenShot) {
            return false;
        }
        if (ProductShape.isHomeVision()) {
            return false;
        }
        // Portrait
        return (LayoutHelper.isPort(context) && !MultiWindowStatusHolder.isInMultiWindowMode());
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    public static void setIsBinding(boolean isBinding) {
        sIsBinding = isBinding;
    }

    public static boolean getIsBinding() {
        return sIsBinding;
    }
}
