/*
 * Connects a SelectedPhotosModel to an InterfaceSelectedPhotosView. onResume registers this object
 * as a model listener and starts a background thread. When the build flag and the network setting
 * allow it, that thread asks the model to update, download covers and sync local info, then posts
 * a cover-ready update to the main thread. A click on the view opens the selected-photos page: the
 * theme app's schema if it reports support, otherwise a web url, launched in the resolved activity
 * or a chosen browser. A cover-ready update that arrives before setView is kept and replayed once
 * a view is set, and setModel must precede onResume for listener registration to happen.
 */
package com.huawei.gallery.selectedphotos;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GallerySettingsUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.Product;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.GrsUtils;
import com.huawei.gallery.util.SafeClickUtils;

import java.util.Locale;

public class SelectedPhotos implements SelectedPhotosModelListener {
    static final String TAG = LogTags.getAppTag(SelectedPhotos.class.getSimpleName());

    /**
     * Selects the theme provider's config row whose value decides between SCHEMA_URL and the web
     * url.
     */
    private static final String WHERE_CLAUSE = "name = 'theme_ugc_online_enable'";

    /**
     * The config value that means the theme app handles SCHEMA_URL; any other value or no row
     * falls back to the web url.
     */
    private static final String SUPPORT_SCHEMA_URL = "1";

    private static final String DEFAULT_BROWSER_PACKAGE_NAME = "com.android.browser";

    private static final String HUAWEI_BROWSER_PACKAGE_NAME = "com.huawei.browser";

    /**
     * Package of the system chooser; an intent resolving here has no single default handler, so a
     * browser is picked instead.
     */
    private static final String RESOLVER_ACTIVITY_PACKAGE_NAME = "com.huawei.android.internal.app";

    private static final Uri THEME_CONTENT_URI =
            Uri.parse("content://com.huawei.android.thememanager.ContentProvider/config");

    private static final String[] PROJECTION = new String[] {
            "value"
    };

    private static final Uri SCHEMA_URL = Uri.parse("hwt://www.huawei.com/theme?type=101&from=1004");

    /**
     * Bound to the main looper so view updates from the worker thread and from model callbacks run
     * on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    InterfaceSelectedPhotosView mView;

    SelectedPhotosModel mModel;

    /**
     * Volatile because onResume and onPause write it on the main thread while the update thread
     * reads it.
     */
    volatile boolean mIsActive;

    /**
     * Kept so a second onResume reuses a still-running thread; the runnable resets it to null on
     * each exit path.
     */
    Thread mSelectedPhotosUpdateThread;

    /**
     * A PhotoInfoUpdateCaller that ran while mView was null; setView runs it again, and the latest
     * such caller replaces any earlier one.
     */
    private PhotoInfoUpdateCaller mPendingCaller;

    public void onResume(Context context) {
        mIsActive = true;
        if (mModel != null) {
            mModel.addListener(this);
        }
        mSelectedPhotosUpdateThread = startThread(mSelectedPhotosUpdateThread, new Runnable() {
            @Override
            public void run() {
                // A null context counts as no network, so the thread logs and exits without
                // touching the model.
                boolean isNetworkUsable = context == null ? false : isNetworkUsable(context);
                if (!GalleryUtils.IS_CHINESE_VERSION || !isNetworkUsable) {
                    GalleryLog.debug(TAG, "not allow update selected photo. Version: "
                            + GalleryUtils.IS_CHINESE_VERSION + ", network state:"
                            + isNetworkUsable);
                    mSelectedPhotosUpdateThread = null;
                    return;
                }

                // mIsActive is checked again here because onPause may run before the thread gets
                // this far; a false result from update skips the download and the sync.
                if (mModel != null && mIsActive && mModel.update(false, context)) {
                    mModel.downloadCover();
                    mModel.syncLocalInfo(context);

                    // Only a non-empty cover array triggers the view update, so an update that
                    // produced no covers leaves the view as it was.
                    if (mModel.getCovers().length > 0) {
                        onCoverReady();
                    }
                }
                mSelectedPhotosUpdateThread = null;
            }
        });
    }

    public void onPause() {
        mIsActive = false;
        if (mModel != null) {
            mModel.removeListener(this);
        }
    }

    public void setModel(SelectedPhotosModel model) {
        mModel = model;
    }

    /**
     * A null view is ignored with a warning and any earlier view stays in place.
     */
    public void setView(InterfaceSelectedPhotosView view) {
        GalleryLog.debug(TAG, " set InterfaceSelectedPhotosView is called.");
        if (view == null) {
            GalleryLog.warning(TAG, "input view is null.");
            return;
        }
        mView = view;
        // The click handler casts mView to View to get a Context, so every view passed here must
        // also be an android View.
        mView.setClickListener(new SelectedPhotosView.OnClickListener() {
            @Override
            public void onClickListener() {
                Context context = ((View) mView).getContext();
                openSelectedPhotos(context);
            }
        });

        // Replays a cover-ready update that came before any view existed; it runs on the caller's
        // thread and clears mPendingCaller itself.
        if (mPendingCaller != null) {
            GalleryLog.debug(TAG, " has pending caller.");
            mPendingCaller.run();
        }

    }

    /**
     * Returns the given thread if it is still alive. Throwables escaping the new thread are only
     * logged, so they never reach the default handler.
     */
    private static Thread startThread(Thread thread, Runnable target) {
        // A live thread is returned as is and the new target is dropped, so overlapping resumes
        // never run two updates at once.
        if (thread != null && thread.isAlive()) {
            return thread;
        }
        Thread threadNew = new Thread(target, "update-selected-photo");
        // Without this handler, a throwable from the model would reach the default handler instead
        // of only being logged.
        threadNew.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                GalleryLog.debug(TAG, "has count throwable");
            }
        });
        threadNew.start();
        return threadNew;
    }

    private static boolean allowDownloadCover(Context context) {
        boolean isNetworkUsable = isNetworkUsable(context);
        boolean isBatteryLevelOk = PhoneState.isBatteryLevelOk(context);
        GalleryLog.debug(TAG, String.format(Locale.ROOT,
                "is chinese: %s, is network Usable: %s, is Battery ok: %s",
                String.valueOf(GalleryUtils.IS_CHINESE_VERSION),
                String.valueOf(isNetworkUsable),
                String.valueOf(isBatteryLevelOk)));
        return GalleryUtils.IS_CHINESE_VERSION && isNetworkUsable && isBatteryLevelOk;
    }

    static boolean isNetworkUsable(Context context) {
        return GallerySettingsUtils.getUseNetworkValue(context);
    }

    /**
     * Steps: report the click, build the target Uri, drop fast repeat taps, then launch. Repeat
     * taps are still reported, because the report comes before the double-click check.
     */
    final void openSelectedPhotos(Context context) {
        if (mModel == null || context == null) {
            return;
        }

        ReportToBigDataUtils.report(ReportToBigDataUtils.HUAWEI_SELECTED_ID);

        Uri mainPageUrl = getSelectedMainPageUri(context);
        Intent intent = new Intent(Intent.ACTION_VIEW, mainPageUrl);
        if (SafeClickUtils.isFastDoubleClick(intent)) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            ResolveInfo resolveInfo = packageManager
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Launches directly only when one concrete activity resolves; a null result or the
            // chooser falls through to pinning a browser package.
            if (resolveInfo != null && !RESOLVER_ACTIVITY_PACKAGE_NAME
                    .equalsIgnoreCase(resolveInfo.activityInfo.packageName)) {
                GalleryUtils.startActivityCatchSecurityEx(context, intent);
                return;
            }
        }
        if (PhotoShareUtils.isAppExist(context, HUAWEI_BROWSER_PACKAGE_NAME)) {
            intent.setPackage(HUAWEI_BROWSER_PACKAGE_NAME);
            // If the pinned browser cannot take the intent, the package is cleared so the system
            // chooses a handler.
            if (PhotoShareUtils.isIntentNotAvailable(intent, context)) {
                intent.setPackage(null);
            }
        } else if (PhotoShareUtils.isAppExist(context, DEFAULT_BROWSER_PACKAGE_NAME)) {
            intent.setPackage(DEFAULT_BROWSER_PACKAGE_NAME);
        } else {
            // With neither browser installed, the intent is still started with no package set.
            GalleryLog.debug(TAG, "openSelectedPhotos error");
        }
        GalleryUtils.startActivityCatchSecurityEx(context, intent);
    }

    /**
     * A url from the model takes priority; otherwise a brand-specific key is read from shared
     * preferences, which may yield an empty value.
     */
    private String getUrl(SelectedPhotosModel model, Context context) {
        if (model.getUrl() != null) {
            return model.getUrl();
        }
        return Product.isHuaweiProduct() ? GrsUtils
                .getUrlFromSharedPreferences(context, "huaweiUrl") : GrsUtils
                .getUrlFromSharedPreferences(context, "honorUrl");
    }

    @Override
    public void onUpdateInfoFinished() {
        // Posted so that invalidate runs on the UI thread; views that are not android Views are
        // skipped.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mView instanceof View) {
                    ((View) mView).invalidate();
                }
            }
        });
        GalleryLog.debug(TAG, "update info finished");
    }

    @Override
    public void onDownLoadCoverFinished() {
        GalleryLog.debug(TAG, "download cover finished");
    }

    @Override
    public void onCoverReady() {
        // Each call posts a new caller; if no view exists yet when it runs, that caller becomes
        // the pending one.
        mMainHandler.post(new PhotoInfoUpdateCaller());
    }

    private Uri getSelectedMainPageUri(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // Use the theme app's schema when it reports online support, otherwise fall back to the web url.
        try (Cursor cursor = contentResolver.query(THEME_CONTENT_URI, PROJECTION, WHERE_CLAUSE,
                null, null)) {
            // Only the first matching row is examined; a null cursor or an empty result falls
            // through to the web url.
            if (cursor != null && cursor.moveToNext()) {
                if (SUPPORT_SCHEMA_URL.equals(cursor.getString(0))) {
                    return SCHEMA_URL;
                }
            }
        } catch (SQLiteException exception) {
            GalleryLog.warning(TAG, "getSelectedMainPageUri SQLiteException");
        }
        // An empty url triggers a request for it, after which the url is read again before
        // parsing.
        if (TextUtils.isEmpty(getUrl(mModel, context))) {
            GrsUtils.requestSharedUrlByGrs(context);
        }
        return Uri.parse(getUrl(mModel, context));
    }

    private class PhotoInfoUpdateCaller implements Runnable {
        @Override
        public void run() {
            // mView is read once so the null check and the call use the same view.
            InterfaceSelectedPhotosView currentView = mView;
            GalleryLog.debug(TAG, "Cover is ready update. view is null ? " + (mView == null));
            if (currentView == null) {
                // Stores itself so that the next setView can deliver this update.
                mPendingCaller = this;
                return;
            }
            mPendingCaller = null;
            currentView.updateSelectedPhotoInfo();
        }
    }
}
