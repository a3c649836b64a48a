/*
 * Keeps one shared copy of the selected-photos banner content: a link, a title, a subtitle and up
 * to two cover bitmaps, loaded at start from default shared preferences and from cover files in
 * the app's files directory. update posts to a URL read through GrsUtils and parses the JSON reply
 * into the mLatest* fields. downloadCover then fetches both cover images to fixed files when the
 * stored hashes differ from the latest ones. syncLocalInfo persists the latest values, promotes
 * them to the stored fields and rebuilds the bitmaps, so the cover check only sees a change before
 * it runs. Registered listeners hear about finished updates, finished downloads and ready covers.
 */
package com.huawei.gallery.selectedphotos;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.Http;
import com.android.gallery3d.util.ImageUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.GrsUtils;
import com.huawei.gallery.util.LabelUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectedPhotoInfo implements SelectedPhotosModel {
    public static final int HW_SELECTED_LAND_PICTURE = 1;

    private static final int HW_SELECTED_PORT_LAND_PICTURES_NUM = 2;

    public static final int HW_SELECTED_PORT_PICTURE = 0;

    private static final String SELECTED_PHOTOS_COVER_URL = "Key-SelectedPhotoCoverUrl";

    private static final String SELECTED_PHOTOS_LAST_UPDATE_TIME = "Key-SelectedPhotoLastUpdateTime";

    private static final String SELECTED_PHOTOS_PIC_HASH_ID = "Key-SelectedPhotoPicHashId";

    private static final String SELECTED_PHOTOS_SUBTITLE = "Key-SelectedPhotoSubtitle";

    private static final String SELECTED_PHOTOS_TITLE = "Key-SelectedPhotoTitle";

    private static final String SELECTED_PHOTOS_URL = "Key-SelectedPhotoUrl";

    private static final String SELECTED_PHOTOS_WIDE_COVER_URL = "Key-SelectedPhotoWideCoverUrl";

    private static final String SELECTED_PHOTOS_WIDE_PIC_HASH_ID = "Key-SelectedPhotoWidePicHashId";

    private static final String TAG = LogTags.getAppTag("SelectedPhotoInfo");

    /**
     * Single instance shared by getInstance and the cover thread it starts; volatile so that
     * thread and other callers see the assigned object.
     */
    static volatile SelectedPhotoInfo sSelectedPhotoInfo = null;

    // 1 for Huawei, 2 for Honor
    private int mBrand;

    private String mBannerContentDescribe;

    private String mBannerTitleDescribe;

    private Context mContext;

    /**
     * Cover file paths by slot, index 0 for the main cover and 1 for the wide one; downloadCover
     * may null a slot, which generateCover then skips.
     */
    private String[] mCoverPaths;

    /**
     * Current cover bitmaps in the same slot order; generateCover overwrites its contents in place
     * and recycles the bitmaps it replaces.
     */
    private Bitmap[] mCovers;

    private int mCoverWidth;

    private int mCoverHeight;

    private String mCoverUrl;

    private long mLastUpdateTime;

    /**
     * Copy-on-write list, so the for-each notifications work on a fixed snapshot even if a
     * listener removes itself meanwhile.
     */
    private List<SelectedPhotosModelListener> mListener;

    /**
     * The mLatest* fields and the banner describes hold the last parsed server response; they
     * reach the stored fields only through syncLocalInfo.
     */
    private String mLatestPicHash;

    private String mLatestPicUrl;

    private String mLatestWidePicHash;

    private String mLatestWidePicUrl;

    private String mLatestUrl;

    /**
     * Hashes of the covers currently on disk, compared with the latest ones by isNeedUpdateCover.
     */
    private String mPicHashId;

    private String mPicWideHashId;

    private String mSubtitle;

    private String mTitle;

    private String mUrl;

    /**
     * Restores the stored banner state; a missing time reads as 0, so the first isNeedUpdate check
     * after a clean install returns true.
     */
    private SelectedPhotoInfo(Context context, boolean isBrandHuawei) {
        this.mCoverPaths = new String[2];
        this.mCovers = new Bitmap[2];
        this.mListener = new CopyOnWriteArrayList<>();
        this.mContext = context;
        long startTime = System.currentTimeMillis();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.mPicHashId = preferences.getString(SELECTED_PHOTOS_PIC_HASH_ID, null);
        this.mPicWideHashId = preferences.getString(SELECTED_PHOTOS_WIDE_PIC_HASH_ID, null);
        this.mUrl = preferences.getString(SELECTED_PHOTOS_URL, null);
        this.mCoverUrl = preferences.getString(SELECTED_PHOTOS_COVER_URL, null);
        this.mTitle = preferences.getString(SELECTED_PHOTOS_TITLE, null);
        this.mSubtitle = preferences.getString(SELECTED_PHOTOS_SUBTITLE, null);
        this.mLastUpdateTime = preferences.getLong(SELECTED_PHOTOS_LAST_UPDATE_TIME, 0);
        this.mCoverPaths[0] = context.getFilesDir() + File.separator + "SelectedPhotosCover.jpg";
        this.mCoverPaths[1] = context.getFilesDir() + File.separator + "SelectedPhotosWideCover.jpg";
        this.mCoverWidth = GalleryUtils.getWidthPixels();
        this.mCoverHeight = this.mCoverWidth / 2;
        this.mBrand = isBrandHuawei ? 1 : 2;
        GalleryLog.debug(TAG, " init SelectedPhotoInfo cost time: " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Only the first call's context and brand flag are used; later calls return the same object.
     * The first call also starts a thread that decodes any cover files already on disk, so covers
     * from an earlier run can appear without a network request.
     */
    public static SelectedPhotoInfo getInstance(Context context, boolean isBrandHuawei) {
        SelectedPhotoInfo selectedPhotoInfo;
        synchronized (SelectedPhotoInfo.class) {
            if (sSelectedPhotoInfo == null) {
                synchronized (SelectedPhotoInfo.class) {
                    if (sSelectedPhotoInfo == null) {
                        sSelectedPhotoInfo = new SelectedPhotoInfo(context, isBrandHuawei);
                        new Thread("selected-photo-gen-cover") {
                            @Override
                            public void run() {
                                sSelectedPhotoInfo.generateCover();
                            }
                        }.start();
                    }
                }
            }
            selectedPhotoInfo = sSelectedPhotoInfo;
        }
        return selectedPhotoInfo;
    }

    /**
     * Returns true only when every required key for the chosen brand is present. A missing
     * required key throws JSONException and yields false, but fields set before it stay set,
     * because nothing rolls them back.
     */
    private boolean parseServerInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        reset();
        try {
            JSONObject json = jsonObject.getJSONObject("result");
            if (isBrandHuawei()) {
                this.mLatestUrl = json.getString("huaweiURL");
                this.mLatestPicUrl = json.getString("hwPicURL");
                if (json.has("hwWidePicURL")) {
                    this.mLatestWidePicUrl = json.getString("hwWidePicURL");
                }
                this.mLatestPicHash = json.getString("hwPicHash");
                if (json.has("hwWidePicHash")) {
                    this.mLatestWidePicHash = json.getString("hwWidePicHash");
                }
                // The brand-specific title and content are taken only as a pair; if either is
                // missing both stay null and the generic banner keys below become required.
                if (json.has("hwTitleDescribe") && json.has("hwContentDescribe")) {
                    this.mBannerTitleDescribe = json.getString("hwTitleDescribe");
                    this.mBannerContentDescribe = json.getString("hwContentDescribe");
                }
            } else {
                this.mLatestUrl = json.getString("honorURL");
                this.mLatestPicUrl = json.getString("honorPicURL");
                if (json.has("honorWidePicURL")) {
                    this.mLatestWidePicUrl = json.getString("honorWidePicURL");
                }
                this.mLatestPicHash = json.getString("honorPicHash");
                if (json.has("honorWidePicHash")) {
                    this.mLatestWidePicHash = json.getString("honorWidePicHash");
                }
                if (json.has("hrTitleDescribe") && json.has("hrContentDescribe")) {
                    this.mBannerTitleDescribe = json.getString("hrTitleDescribe");
                    this.mBannerContentDescribe = json.getString("hrContentDescribe");
                }
            }
            if (this.mBannerTitleDescribe == null && this.mBannerContentDescribe == null) {
                this.mBannerTitleDescribe = json.getString("bannerTitleDescribe");
                this.mBannerContentDescribe = json.getString("bannerContentDescribe");
            }
            return true;
        } catch (JSONException e) {
            GalleryLog.error(TAG, "parseServerInfo " + jsonObject.toString() + ", exception.");
            return false;
        }
    }

    /**
     * Prefers the newest parsed URL, so a link from an unsynced response is returned before
     * syncLocalInfo stores it; otherwise falls back to the stored one.
     */
    public String getUrl() {
        return this.mLatestUrl == null ? this.mUrl : this.mLatestUrl;
    }

    /**
     * Index order matches mCoverPaths; the wide entry is null when the response had no wide URL.
     */
    public String[] getPicDownloadUrls() {
        return new String[]{this.mLatestPicUrl, this.mLatestWidePicUrl};
    }

    public String getTitle() {
        return this.mTitle;
    }

    public String getSubtitle() {
        return this.mSubtitle;
    }

    /**
     * Returns a fresh array so callers cannot change the mCovers slots, though the bitmaps inside
     * are shared and get recycled when generateCover replaces them.
     */
    public Bitmap[] getCovers() {
        Bitmap[] ret = new Bitmap[2];
        System.arraycopy(this.mCovers, 0, ret, 0, 2);
        return ret;
    }

    public void addListener(SelectedPhotosModelListener listener) {
        this.mListener.add(listener);
    }

    public void removeListener(SelectedPhotosModelListener listener) {
        this.mListener.remove(listener);
    }

    /**
     * Ready means the main cover bitmap exists and the stored title, stored subtitle and a URL are
     * all non-null; the wide cover is not required.
     */
    public boolean isContentReady() {
        return this.mCovers.length > 0 && this.mCovers[0] != null && isContentUseful();
    }

    private boolean isContentUseful() {
        return getTitle() != null && getSubtitle() != null && getUrl() != null;
    }

    /**
     * Writes the mLatest* values as they stand, nulls included, so it belongs after a successful
     * update. Copying them to the stored fields makes isNeedUpdateCover stop seeing a changed
     * hash, and the bitmaps are rebuilt only when title, subtitle and URL are all present.
     */
    public void syncLocalInfo(Context context) {
        GalleryLog.debug(TAG, "syncLocalInfo is called");
        // This time feeds isUpdateTimeIntervalEnough, restarting its one-day wait.
        this.mLastUpdateTime = System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SELECTED_PHOTOS_URL, this.mLatestUrl).putString(SELECTED_PHOTOS_COVER_URL, this.mLatestPicUrl).putString(SELECTED_PHOTOS_WIDE_COVER_URL, this.mLatestWidePicUrl).putString(SELECTED_PHOTOS_PIC_HASH_ID, this.mLatestPicHash).putString(SELECTED_PHOTOS_WIDE_PIC_HASH_ID, this.mLatestWidePicHash).putString(SELECTED_PHOTOS_TITLE, this.mBannerTitleDescribe).putString(SELECTED_PHOTOS_SUBTITLE, this.mBannerContentDescribe).putLong(SELECTED_PHOTOS_LAST_UPDATE_TIME, this.mLastUpdateTime).commit();
        this.mUrl = this.mLatestUrl;
        this.mCoverUrl = this.mLatestPicUrl;
        this.mPicHashId = this.mLatestPicHash;
        this.mPicWideHashId = this.mLatestWidePicHash;
        this.mTitle = this.mBannerTitleDescribe;
        this.mSubtitle = this.mBannerContentDescribe;
        if (isContentUseful()) {
            synchronized (this) {
                // generateCover has already filled mCovers in place; this assignment points the
                // field at the returned array with the same bitmaps, or keeps the old array when
                // generation failed.
                this.mCovers = generateCover();
            }
        } else {
            GalleryLog.debug(TAG, "content not useful, generateCover no space use. no need hold.");
        }
    }

    /**
     * A download is needed when the stored cover URL or either stored hash is missing, when either
     * stored hash differs from the latest, or when the main cover bitmap is absent. Example:
     * stored hash a with latest hash b gives true; after syncLocalInfo both read b, and the result
     * is false once a cover is loaded. A response without a wide hash leaves the stored wide hash
     * null after syncing, so this stays true.
     */
    private boolean isNeedUpdateCover() {
        if (this.mCoverUrl == null || this.mPicHashId == null || this.mPicWideHashId == null) {
            GalleryLog.debug(TAG, "need update cover");
            return true;
        } else if (this.mPicHashId.equals(this.mLatestPicHash) && this.mPicWideHashId.equals(this.mLatestWidePicHash) && (this.mCovers.length <= 0 || this.mCovers[0] != null)) {
            GalleryLog.debug(TAG, "needn't update cover");
            return false;
        } else {
            GalleryLog.debug(TAG, "need update cover");
            return true;
        }
    }

    /**
     * A null stored title, subtitle or URL forces a refresh regardless of the last update time.
     */
    private boolean isNeedUpdate() {
        if (getTitle() == null || getSubtitle() == null || getUrl() == null || isUpdateTimeIntervalEnough()) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized like downloadCover and generateCover, so a network fetch and a cover rebuild
     * never overlap. A null context returns false before any request, and listeners get
     * onUpdateInfoFinished only when parsing succeeded.
     */
    public synchronized boolean update(boolean force, Context context) {
        boolean result;
        result = false;
        if (context == null) {
            return false;
        }
        if (force || isNeedUpdate()) {
            // The endpoint comes from the requestUrl key read through GrsUtils; a null result from
            // Http.request makes parseServerInfo return false.
            result = parseServerInfo(Http.request(GrsUtils.getUrlFromSharedPreferences(context, "requestUrl"), "POST"));
        }
        if (result) {
            for (SelectedPhotosModelListener listener : this.mListener) {
                listener.onUpdateInfoFinished();
            }
        }
        return result;
    }

    /**
     * Does nothing when isNeedUpdateCover is false, so it has to run after update and before
     * syncLocalInfo. It only writes files, leaving the bitmaps to generateCover, and listeners get
     * onDownLoadCoverFinished even when some downloads failed.
     */
    public synchronized void downloadCover() {
        GalleryLog.debug(TAG, "start download cover.");
        if (isNeedUpdateCover()) {
            int num = getPicDownloadUrls().length;
            for (int i = 0; i < num; i++) {
                String url = getPicDownloadUrls()[i];
                // A null URL nulls the slot's path, so generateCover skips that slot until a later
                // response supplies a URL for it. A failed download keeps the previous file.
                if (url != null) {
                    // Restores the fixed path for a slot that an earlier response left null.
                    if (this.mCoverPaths[i] == null) {
                        this.mCoverPaths[i] = this.mContext.getFilesDir() + File.separator + (i == 0 ? "SelectedPhotosCover.jpg" : "SelectedPhotosWideCover.jpg");
                    }
                    if (Http.download(url, "GET", this.mCoverPaths[i])) {
                        LabelUtils.setLabelWithHighLevel(this.mContext, this.mCoverPaths[i]);
                    }
                } else {
                    this.mCoverPaths[i] = null;
                }
            }
            num = this.mListener.size();
            for (int j = 0; j < num; j++) {
                this.mListener.get(j).onDownLoadCoverFinished();
            }
        }
    }

    /**
     * Decodes each non-null cover path at half the cover width and height; for example, a
     * 1080-pixel-wide screen gives a 1080 by 540 cover box, scaled here to 540 by 270. Any
     * missing, unreadable or undecodable file aborts the whole run and returns the current mCovers
     * unchanged, with no onCoverReady call, so both slots switch together or not at all.
     */
    final synchronized Bitmap[] generateCover() {
        GalleryLog.debug(TAG, "start generate cover.");
        Bitmap[] covers = new Bitmap[2];
        Bitmap[] bitmaps = new Bitmap[2];
        for (int i = 0; i < this.mCoverPaths.length; i++) {
            String str = this.mCoverPaths[i];
            if (str != null) {
                File file = new File(str);
                if (!file.exists() || !file.canRead()) {
                    GalleryLog.info(TAG, "generateCover error");
                    return this.mCovers;
                }
                try {
                    covers[i] = ImageUtils.scaleImage(this.mCoverPaths[i], this.mCoverWidth / 2, this.mCoverHeight / 2, 2);
                } catch (IOException e) {
                    GalleryLog.error(TAG, "generateCover failed for exception.");
                    return this.mCovers;
                } catch (ArithmeticException e2) {
                    GalleryLog.error(TAG, "generateCover failed for exception.");
                    return this.mCovers;
                } catch (IllegalArgumentException e3) {
                    GalleryLog.error(TAG, "generateCover failed for exception.");
                    return this.mCovers;
                }
            }
        }
        // The old bitmaps are saved first, the new ones are copied into mCovers in place, and only
        // then are the saved ones recycled, so the field never holds a recycled bitmap; a slot
        // with a null path becomes null.
        System.arraycopy(this.mCovers, 0, bitmaps, 0, 2);
        System.arraycopy(covers, 0, this.mCovers, 0, 2);
        for (Bitmap bitmap : bitmaps) {
            if (!(bitmap == null || bitmap.isRecycled())) {
                bitmap.recycle();
            }
        }
        for (SelectedPhotosModelListener listener : this.mListener) {
            listener.onCoverReady();
        }
        GalleryLog.info(TAG, "generateCover success");
        return covers;
    }

    private boolean isBrandHuawei() {
        return this.mBrand == 1;
    }

    /**
     * Clears the previous response so none of its values can mix into a new parse.
     */
    private void reset() {
        this.mLatestUrl = null;
        this.mLatestPicUrl = null;
        this.mLatestWidePicUrl = null;
        this.mLatestPicHash = null;
        this.mLatestWidePicHash = null;
        this.mBannerTitleDescribe = null;
        this.mBannerContentDescribe = null;
    }

    // True once at least one day has passed since the last update
    private boolean isUpdateTimeIntervalEnough() {
        boolean result = false;
        // A mLastUpdateTime of 0, as on first start, passes this check.
        if (System.currentTimeMillis() - this.mLastUpdateTime >= 86400000) {
            result = true;
        }
        GalleryLog.debug(TAG, "update interval is enough ? " + result);
        return result;
    }
}
