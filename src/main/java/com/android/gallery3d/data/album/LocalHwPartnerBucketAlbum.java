/*
 * Presents one bucket's media rows of types 17 and 19 as an album, read from the external files
 * table. Listing and counting share a filter that drops burst frames whose cover lies in the same
 * bucket, while deletion uses the plain bucket filter. Three notifiers watch the media tables, a
 * settings URI and an album reload URI. reload bumps the data version and invalidates the cached
 * count when any of them reports a change.
 */
package com.android.gallery3d.data.album;

import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.ApiHelper;
import com.android.gallery3d.data.BucketHelper;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.ReloadNotifier;
import com.android.gallery3d.data.albumset.LocalBucketMediaSet;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.commonutils.ComUtils;
import com.huawei.util.DataUtils;

import java.util.ArrayList;

public class LocalHwPartnerBucketAlbum extends LocalBucketMediaSet {
    private static final Uri[] WATCH_URIS = new Uri[] {
            DataUtils.EXTERNAL_FILE_URI,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    };

    private static final String WHERE_CLAUSE_MEDIA_TYPE_ALL = "media_type IN (17,19) AND ";

    /**
     * Holds one placeholder, bound to the bucket id.
     */
    private static final String WHERE_CLAUSE_BUCKET = WHERE_CLAUSE_MEDIA_TYPE_ALL + "bucket_id"
            + "=?";

    /**
     * The first column is the total row count. The second counts only rows whose media_type is 19.
     */
    private static final String[] COUNT_PROJECTION = {
            "count(*)",
            "SUM((CASE WHEN media_type=19 THEN 1 ELSE 0 END))",
    };

    private static final String ORDER_CLAUSE = "datetaken DESC, _display_name DESC, _id DESC";

    private final ChangeNotifier mNotifier;
    private static final String TAG = LogTags.getAppTag("LocalHwPartnerBucketAlbum");
    // Hides burst frames that belong to a burst cover in the same bucket.
    private static final String WHERE_CLAUSE_BUCKET_BURST =
            WHERE_CLAUSE_BUCKET
                    + " AND "
                    + "substr(_data, 1, length(_data) - length('000.JPG')) NOT IN "
                    + "( SELECT substr(_data, 1, length(_data) - length('000_COVER.JPG')) "
                    + ComUtils.chooseOne(
                    ApiHelper.IS_HAVA_MEDIA_COLUMNS_IS_HW_BURST,
                    "FROM files indexed by "
                            + "is_hw_burst_index WHERE media_type=17 AND "
                            + DataUtils.getBurstQueryClause() + " AND bucket_id=?)",
                    "FROM images WHERE bucket_id=? and "
                            + DataUtils.getBurstQueryClause() + ")");

    private final ChangeNotifier mNotifierSettings;
    private final ReloadNotifier mReloader;

    public LocalHwPartnerBucketAlbum(Path path, GalleryApp application, int bucketId,
                                       String name) {
        super(path, application, bucketId, name);
        // Queries run against the external files table, so both media types come back from one
        // query.
        mBaseUri = EXTERNAL_FILE_URI;
        mNotifier = new ChangeNotifier(this, WATCH_URIS, application);
        mNotifierSettings = new ChangeNotifier(this, ConstantUtils.SETTIGNS_URI, application);
        mReloader = new ReloadNotifier(this, ConstantUtils.RELOAD_URI_ALBUM, application);
        mModeHwPartner = true;
    }

    @Override
    public String getBucketDisplayName() {
        return BucketHelper.getBucketName(mResolver, mBucketId);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, String ids) {
        ArrayList<MediaItem> result = null;
        // An empty id list returns an empty result instead of building "_id in ( )", which would
        // not be valid SQL.
        if (!TextUtils.isEmpty(ids)) {
            // Two copies of the bucket id: the first fills the outer bucket_id placeholder, the
            // second the one inside the burst-cover subquery.
            String[] params = {
                String.valueOf(mBucketId), String.valueOf(mBucketId)
            };
            result = getMediaItem(start, count,
                    "_id in (  " + ids + ") AND "
                    + WHERE_CLAUSE_BUCKET_BURST, params, ORDER_CLAUSE);
        } else {
            result = new ArrayList<MediaItem>(0);
        }
        return result;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        String[] params = {
                String.valueOf(mBucketId), String.valueOf(mBucketId)
        };
        // Same burst-filtered query as the id variant without the id restriction, so the bucket id
        // is again bound twice for the same two placeholders.
        return getMediaItem(start, count, WHERE_CLAUSE_BUCKET_BURST, params, ORDER_CLAUSE);
    }

    @Override
    protected String getDeleteClause() {
        // Uses the plain bucket filter, so burst frames hidden from listing are matched too.
        return WHERE_CLAUSE_BUCKET;
    }

    @Override
    public int getMediaItemCount() {
        // Counts with the same burst filter as getMediaItem, so the total agrees with what listing
        // returns.
        return getMediaItemCount(COUNT_PROJECTION, WHERE_CLAUSE_BUCKET_BURST, TAG);
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public long reload() {
        // Non-short-circuit | makes all three isDirty calls run on every reload, rather than
        // stopping at the first true.
        if (mReloader.isDirty() | mNotifier.isDirty() | mNotifierSettings.isDirty()) {
            // A new version number signals a change, and the cached count is invalidated so it is
            // not reused after the change.
            mDataVersion = nextVersionNumber();
            invalidCachedCount();
        }
        // When nothing is dirty, the previous version is returned unchanged.
        return mDataVersion;
    }
}
