/*
 * Presents one media bucket as an album of external file rows of media_type 17 or 19. The rows are
 * listed, counted and deleted through clauses bound to the bucket id and handed to
 * LocalBucketMediaSet helpers. reload() bumps the data version and invalidates the cached count
 * when any of its three notifiers reports a change.
 */
package com.android.gallery3d.data;

import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.ApiHelper;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.DataUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.ComUtils;

import java.util.ArrayList;

public class LocalHwPartnerBucketAlbum extends LocalBucketMediaSet {

    /**
     * Returns the total row count plus the number of rows whose media_type is 19.
     */
    private static final String[] COUNT_PROJECTION = {"count(*)",
            "SUM((CASE WHEN media_type=19 THEN 1 ELSE 0 END))"};
    private static final String TAG = LogTags.getAppTag("LocalHwPartnerBucketAlbum");
    private static final Uri[] WATCH_URIS;
    /**
     * Both ? placeholders take the bucket id, which is why each query below passes it twice. The
     * subquery drops a row when its _data, minus its last 7 characters (length of '000.JPG'),
     * equals the _data of a matching type-17 row minus its last 13 characters (length of
     * '000_COVER.JPG').
     */
    private static final String WHERE_CLAUSE_BUCKET_BURST =
            "media_type IN (17,19) AND bucket_id=?" + " AND " +
                    "substr(_data, 1, length(_data) - length('000.JPG')) NOT IN ( " +
                    "SELECT substr(_data, 1, length(_data) - length('000_COVER.JPG')) " +
                    ComUtils.chooseOne(ApiHelper.HAS_MEDIA_COLUMNS_IS_HW_BURST,
                            "FROM files indexed by is_hw_burst_index WHERE media_type=17 AND " +
                                    DataUtils.getBurstQueryClause() + " AND " + "bucket_id=?)",
                            "FROM images WHERE bucket_id=? and " +
                                    DataUtils.getBurstQueryClause() + ")");
    private final ChangeNotifier mNotifier;
    private final ChangeNotifier mNotifierSettings;
    private final ReloadNotifier mReloader;

    public LocalHwPartnerBucketAlbum(Path path, GalleryApp app, int bucketId, String name) {
        super(path, app, bucketId, name);
        mBaseUri = EXTERNAL_FILE_URI;
        mNotifier = new ChangeNotifier(this, WATCH_URIS, app);
        mNotifierSettings = new ChangeNotifier(this, ConstantUtils.SETTIGNS_URI, app);
        mReloader = new ReloadNotifier(this, ConstantUtils.RELOAD_URI_ALBUM, app);
        mModeHwPartner = true;
    }

    /**
     * Looks the name up by bucket id instead of returning mName, so renames made through setName
     * do not affect the name matching in mergeSameNameAlbum.
     */
    public String getBucketDisplayName() {
        return BucketHelper.getBucketName(mResolver, mBucketId);
    }

    /**
     * Empty ids return an empty list without a query; otherwise the ids text is placed inside the
     * SQL in( ) list ahead of the bucket clause.
     */
    public ArrayList<MediaItem> getMediaItem(int start, int count, String ids) {
        if (TextUtils.isEmpty(ids)) {
            return new ArrayList<>(0);
        }
        return getMediaItem(start, count, "_id in (  " + ids + ") AND " + WHERE_CLAUSE_BUCKET_BURST,
                new String[] {String.valueOf(mBucketId), String.valueOf(mBucketId)},
                "datetaken DESC, _display_name DESC, _id DESC");
    }

    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return getMediaItem(start, count, WHERE_CLAUSE_BUCKET_BURST,
                new String[] {String.valueOf(mBucketId), String.valueOf(mBucketId)},
                "datetaken DESC, _display_name DESC, _id DESC");
    }

    public int getMediaItemCount() {
        return getMediaItemCount(COUNT_PROJECTION, WHERE_CLAUSE_BUCKET_BURST, TAG);
    }

    public void setName(String name) {
        mName = name;
    }

    public long reload() {
        // The non-short-circuit | calls isDirty on all three notifiers every time, even when an
        // earlier one is already dirty.
        if (mReloader.isDirty() | (mNotifier.isDirty() | mNotifierSettings.isDirty())) {
            mDataVersion = nextVersionNumber();
            invalidCachedCount();
        }
        return mDataVersion;
    }

    /**
     * Unlike the listing clause, this one has no exclusion subquery, so it covers every type 17 or
     * 19 row in the bucket.
     */
    protected String getDeleteClause() {
        return "media_type IN (17,19) AND bucket_id=?";
    }

    static {
        WATCH_URIS = new Uri[] { GalleryUtils.EXTERNAL_FILE_URI,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI };
    }
}
