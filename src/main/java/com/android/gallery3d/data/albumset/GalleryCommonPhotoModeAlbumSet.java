/*
 * Builds the photo-mode album set. It holds one child media set per PhotoModeAlbumType constant,
 * each defined by a SQL where clause over media rows, and a child is returned only when it holds
 * items. reloadMediaSet walks the enum, finds or creates each child through DataManager, reloads
 * it and keeps the non-empty ones. Load requests pass through submitLoadTask. While cloud login
 * and cloud album are both on, it lets at most one unforced load through per three-second window
 * and defers the rest to a main-thread handler message that replays the last requested arguments.
 * Task cancellation is also suppressed in that cloud state.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.discover.DiscoverLocalClassifySetBase;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.Product;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.feature.photorectify.PhotoRectifyPolicy;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudStateUtils;
import com.huawei.gallery.refocus.wideaperture.utils.WideAperturePhotoUtil;
import com.huawei.gallery.util.BurstUtils;

import java.util.ArrayList;

public class GalleryCommonPhotoModeAlbumSet extends DiscoverLocalClassifySetBase {
    /**
     * Milliseconds used both as the throttle window and as the delay before a deferred reload is
     * replayed.
     */
    private static final long MAX_LIMIT_TIME = 3000;

    private static final int MSG_UPDATE_LAST = 1;

    private static final int DEFAULT_LIST_SIZE = 10;

    public static final String WHERE_CLAUSE_IMAGE_TYPE = "media_type = 1";

    /**
     * Matches rows whose rectify offset column, as named by the photo-rectify feature, is positive
     * or exactly -1; the column name is fetched twice because it appears in both comparisons.
     */
    public static final String WHERE_CLAUSE_DOC_RECTIFY = WHERE_CLAUSE_IMAGE_TYPE
            + " AND ("
            + PhotoRectifyPolicy.getPhotoRectifyFeatureInstance().getImageColumnRectifyOffset()
            + " > 0 OR "
            + PhotoRectifyPolicy.getPhotoRectifyFeatureInstance().getImageColumnRectifyOffset()
            + " = -1)";

    /**
     * The IN list comes from the two support checks: with both true it reads IN (2,8), with only
     * the first IN (2), and with only the second IN (8); the comma is emitted only when both hold.
     */
    public static final String WHERE_REFOCUS_PHOTO = WHERE_CLAUSE_IMAGE_TYPE
            + " AND (hw_image_refocus IN ("
            + (WideAperturePhotoUtil.supportHaisi() ? String.valueOf(2)
                    + (WideAperturePhotoUtil.supportWestalgo() ? "," : "") : "")
            + (WideAperturePhotoUtil.supportWestalgo() ? String.valueOf(8) : "")
            + "))";

    public static final String WHERE_LIVE_PHOTO = WHERE_CLAUSE_IMAGE_TYPE
            + " AND (special_file_type=" + 50 + ")";

    public static final String WHERE_VOICE_IMAGE = WHERE_CLAUSE_IMAGE_TYPE
            + " AND (hw_voice_offset> 0 OR (hw_voice_offset=-1))";

    public static final String WHERE_AUTO_BEAUTY = WHERE_CLAUSE_IMAGE_TYPE
            + " AND (special_file_type=" + 51 + ")";

    private static final Uri[] WATCH_URIS = new Uri[] {
            GalleryMedia.URI,
            MediaStore.Files.getContentUri("external")
    };

    /**
     * Read once at class load and combined with each type's brand-only flag in reloadMediaSet.
     */
    private static final boolean IS_HUAWEI_BRAND = Product.isHuaweiProduct();
    private final Object mLock = new Object();

    /**
     * mIsChanged and mMode hold the arguments of the latest submitLoadTask call so that a deferred
     * reload can replay them.
     */
    private boolean mIsChanged;
    private int mMode;
    /**
     * Time of the last load let through while the cloud is open; starting at zero, the first such
     * load passes because the current time minus zero far exceeds the window.
     */
    private long mLocalUpdateTime = 0;

    private static String getQueryBurstClause() {
        return WHERE_CLAUSE_IMAGE_TYPE + " AND (" + BurstUtils.getQueryBurstClause() + ")";
    }

    /**
     * Bound to the main looper, so deferred reloads run on the main thread whichever thread
     * scheduled them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            onHandleMessage(message);
        }
    };

    final void onHandleMessage(Message message) {
        switch (message.what) {
            case MSG_UPDATE_LAST:
                // Several deferred messages can queue up during one window, and clearing the rest
                // here lets one replay cover them all; for example, calls at 1000 and 2000 ms
                // queue messages for 4000 and 5000 ms, and handling the first drops the second.
                removeMessages(MSG_UPDATE_LAST);
                // Replays with the last remembered arguments; with mLocalUpdateTime last set at 0
                // and this running at 4000 ms, the window has passed, so the load goes through and
                // the time becomes 4000.
                submitLoadTask(mIsChanged, mMode);
                break;
            default:
                break;
        }
    }

    /**
     * Each constant defines one child album: its name is the child path segment, and it carries a
     * title string, where clause, icon and the column URI it watches; where args are null for
     * every constant.
     */
    public enum PhotoModeAlbumType {

        VIRTUAL_DOC_RECTIFY(R.string.documents_album, WHERE_CLAUSE_DOC_RECTIFY, null,
                ConstantUtils.ICON_RECTIFY, GalleryMediaUtils.ColumnUri.getGalleryMediaColumnUri(
                        "hw_rectify_offset"), false),
        VIRTUAL_REFOCUS_PHOTO(R.string.capture_mode_wide_aperture, WHERE_REFOCUS_PHOTO, null,
                R.drawable.ic_gallery_info_aperture,
                GalleryMediaUtils.ColumnUri
                        .getGalleryMediaColumnUri("hw_image_refocus"), false),
        VIRTUAL_LIVE_PHOTO(R.string.capture_mode_moving_picture, WHERE_LIVE_PHOTO, null,
                R.drawable.ic_camera_livephoto_actionbar,
                GalleryMediaUtils.ColumnUri.getGalleryMediaColumnUri(
                        "special_file_type",
                        String.valueOf(50)), false),
        VIRTUAL_HW_BURST(R.string.capture_mode_burst,
                getQueryBurstClause(), null,
                R.drawable.ic_gallery_info_burst,
                GalleryMediaUtils.ColumnUri.getGalleryMediaColumnUri("is_hw_burst"), false),
        VIRTUAL_VOICE_IMAGE(R.string.capture_mode_audio_note, WHERE_VOICE_IMAGE, null,
                R.drawable.ic_gallery_info_soundphoto,
                GalleryMediaUtils.ColumnUri.getGalleryMediaColumnUri("hw_voice_offset"), false),
        VIRTUAL_AUTO_BEAUTY(R.string.ai_camera_beauty_toast, WHERE_AUTO_BEAUTY, null,
                R.drawable.btn_ai_photography,
                GalleryMediaUtils.ColumnUri.getGalleryMediaColumnUri(
                        "special_file_type",
                        String.valueOf(51)), false),
        ;

        private final int mNameId;
        private final String mWhereClause;
        private final String[] mWhereArgs;
        private final int mDrawableId;
        private final Uri mWatchUri;
        private final boolean mIsHonorBrandOnly;

        /**
         * isHonorBrandOnly marks a type that reloadMediaSet leaves out when IS_HUAWEI_BRAND is
         * true.
         */
        PhotoModeAlbumType(int nameId, String whereClause, String[] whereArgs, int drawableId, Uri watchUri,
               boolean isHonorBrandOnly) {
            mNameId = nameId;
            mWhereClause = whereClause;
            mWhereArgs = whereArgs;
            mDrawableId = drawableId;
            mWatchUri = watchUri;
            mIsHonorBrandOnly = isHonorBrandOnly;
        }

        public int getNameId() {
            return mNameId;
        }

        public String getWhereClause() {
            return mWhereClause;
        }

        public String[] getWhereArgs() {
            return mWhereArgs;
        }

        public Uri getWatchUri() {
            return mWatchUri;
        }

        public int getDrawableId() {
            return mDrawableId;
        }
    }

    public GalleryCommonPhotoModeAlbumSet(Path path, GalleryApp application) {
        super(path, application, WATCH_URIS);
    }

    @Override
    public ArrayList<MediaSet> reloadMediaSet() {
        // mLock serialises whole reloads so two callers cannot walk and reload the children at the
        // same time.
        synchronized (mLock) {
            TraceControllerUtils.beginSection("run GalleryCommonPhotoModeAlbumSet$getSubMediaSets");
            ArrayList<MediaSet> result = new ArrayList<>(DEFAULT_LIST_SIZE);
            DataManager dataManager = mApplication.getDataManager();
            for (PhotoModeAlbumType type : PhotoModeAlbumType.values()) {
                if (IS_HUAWEI_BRAND && type.mIsHonorBrandOnly) {
                    continue;
                }
                // The document album is recognised by its title id and dropped when the rectify
                // feature is unsupported, so its where clause is not queried then.
                if (!PhotoRectifyPolicy.isSupportPhotoRectifyFeature()
                        && type.getNameId() == R.string.documents_album) {
                    continue;
                }
                // Child paths use the enum constant name, so renaming a constant changes the path
                // of its album.
                Path itemPath = mPath.getChild(type.name());
                MediaSet mediaSet;
                // Locking on the child path keeps the peek-then-create sequence together for
                // callers locking the same Path object; the cached object is preferred, and
                // getMediaObject is used only on a miss.
                synchronized (itemPath) {
                    MediaObject peeked = dataManager.peekMediaObject(itemPath).orElse(null);
                    // A cached object that is not a MediaSet is treated like a miss.
                    mediaSet = (peeked instanceof MediaSet) ? (MediaSet) peeked : null;
                    if (mediaSet == null) {
                        MediaObject loaded = dataManager.getMediaObject(itemPath).orElse(null);
                        if (loaded instanceof MediaSet) {
                            mediaSet = (MediaSet) loaded;
                        }
                    }
                }
                if (mediaSet != null) {
                    // Reloading first makes the item count checked next reflect current data;
                    // empty albums are left out of the result.
                    mediaSet.reload();
                    if (mediaSet.getMediaItemCount() != 0) {
                        result.add(mediaSet);
                    }
                }
            }
            TraceControllerUtils.endSection();
            printLog("getSubMediaSets size = " + result.size());
            return result;
        }
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.set_photo_mode);
    }

    @Override
    public void cancelTask(Future<ArrayList<MediaSet>> task) {
        // While the cloud is open, a running load is left to finish instead of being cancelled.
        if (!isCloudOpen()) {
            super.cancelTask(task);
        }
    }

    @Override
    public void submitLoadTask(boolean isChanged, int mode) {
        // A changed request bypasses the throttle and skips synUpdateLimit, so it neither moves
        // mLocalUpdateTime nor clears a queued deferred reload.
        if (isChanged || synUpdateLimit()) {
            super.submitLoadTask(isChanged, mode);
        }
        // Stored even when the load was deferred, so the later replay uses these latest values.
        mIsChanged = isChanged;
        mMode = mode;
    }

    private void removeMessages(int what) {
        // Removes only when a message of that kind is actually queued.
        if (mHandler != null && mHandler.hasMessages(what)) {
            mHandler.removeMessages(what);
        }
    }

    // While the cloud album is active, reloads are throttled and a delayed reload is scheduled instead.
    private boolean synUpdateLimit() {
        long currentTime = System.currentTimeMillis();
        if (isCloudOpen()) {
            // Example: a pass at 0 ms sets the time, then a call at 1000 ms falls inside the 3000
            // ms window, queues a replay for 4000 ms and returns false.
            if (currentTime - mLocalUpdateTime < MAX_LIMIT_TIME) {
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LAST, MAX_LIMIT_TIME);
                return false;
            }
            mLocalUpdateTime = currentTime;
        }
        // Reached when the cloud is closed or the window has elapsed; the load proceeds now, so
        // any queued replay is dropped.
        removeMessages(MSG_UPDATE_LAST);
        return true;
    }

    private boolean isCloudOpen() {
        // Both states must equal 1, and any other value counts as off.
        boolean logined = CloudStateUtils.isHiCloudLogin() == 1;
        boolean openCloudAlbum = CloudStateUtils.isCloudAlbumOpen() == 1;
        return logined && openCloudAlbum;
    }
}
