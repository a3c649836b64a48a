/*
 * Collects the sensitive-photo album from media rows whose hash is one of the image-collection
 * hashes from PrivacyProtectionAdviceUtils, queried in batches of at most MAX_NUM bound
 * parameters. Paging happens in memory: each batch is limited to offset + limit rows, the merged
 * rows are sorted to match ORDER_BY, and then the requested window is cut out. The count loads the
 * full un-paged set and caches its size until reload finds the ChangeNotifier dirty or finds
 * mIsDataDirty set. The notifier watches both the media URI and the image-collection URI.
 */
package com.android.gallery3d.data.album;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PrivacyProtectionAdviceUtils;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryPrivacyCardAlbum extends GalleryMediaSetBase {
    public static final Uri PRIVACY_FLAG_URI = GalleryMedia.URI;
    public static final Uri PRIVACY_IMAGE_URI = ImageCollectionFile.URI;
    private static final String TAG = LogTags.getAppTag(GalleryPrivacyCardAlbum.class
            .getSimpleName());
    private static final String ORDER_BY = "showDateToken DESC, _display_name DESC, _id DESC";
    private static final String AND = "AND";
    // sql query in参数最大个数限制
    private static final int MAX_NUM = 200;

    private final ChangeNotifier mNotifier;

    public GalleryPrivacyCardAlbum(Path path, GalleryApp application) {
        super(path, nextVersionNumber(), application);
        GalleryLog.debug(TAG, "GalleryPrivacyCardAlbum path:" + path);
        mNotifier = new ChangeNotifier(this, new Uri[]{PRIVACY_FLAG_URI, PRIVACY_IMAGE_URI},
                application);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int limit) {
        return getPrivacyMediaItem(start, limit);
    }

    private ArrayList<MediaItem> getPrivacyMediaItem(int offset, int limit) {
        // Each hash batch gives its first offset + limit rows; merged in ORDER_BY's order, these
        // hold the page, which is cut from them.
        Uri uri = decorateQueryExternalFileUri(GalleryMedia.URI, ORDER_BY, 0, offset + limit);
        ArrayList<MediaItem> items = getPrivacyMediaItem(uri);
        // The chain compares ascending by showDateToken, then display name with nulls first, then
        // id, and reversed() flips the whole chain. The result is descending order with null names
        // last among equal dates; for example, dates 5 and 9 put 9 first, and names "a" and "b" at
        // equal dates put "b" first.
        items.sort(Comparator.comparingLong(MediaItem::getShowDateToken)
                .thenComparing(MediaItem::getDisplayName,
                        Comparator.nullsFirst(Comparator.naturalOrder()))
                .thenComparingInt(MediaItem::getId).reversed());
        // Both bounds are clamped to the list size, so a window past the end is empty; for
        // example, 35 items with offset 30 and limit 10 give subList(30, 35), which is five items.
        // Copying into a new list detaches the page from the sorted list.
        ArrayList<MediaItem> result = new ArrayList<>(items.subList(Math.min(offset, items.size()),
                Math.min(offset + limit, items.size())));
        GalleryLog.debug(TAG, "query MediaItem " + " size" + result.size());
        return result;
    }

    public ArrayList<MediaItem> getPrivacyMediaItem(Uri uri) {
        ArrayList<MediaItem> result = new ArrayList<>();
        // A null uri yields an empty list without touching the database.
        if (uri == null) {
            return result;
        }

        Cursor cursor = null;
        try {
            List<String> imageCollections =
                    PrivacyProtectionAdviceUtils.queryImageCollectionHash(mResolver);

            // 图集hash个数超过200时,需要分批查询避免超出数据库in子句数量限制
            int size = imageCollections.size();
            // For example, 450 hashes run three queries over [0,200), [200,400) and [400,450);
            // with no hashes the loop never runs and the result is empty.
            for (int i = 0; i < size; i += MAX_NUM) {
                List<String> subList = imageCollections.subList(i, Math.min(i + MAX_NUM, size));
                // The hashes are bound as selection arguments, one for each "?" that
                // queryWhereClause emits.
                String selection = queryWhereClause(subList) + AND + getGlobalExcludeWhereClause();
                cursor = GalleryDatabaseUtils.query(mResolver, uri, getProjection(),
                        selection, subList.toArray(new String[0]), ORDER_BY);
                // A null cursor skips only that batch; the other batches still add their rows.
                if (cursor == null) {
                    GalleryLog.debug(TAG, "cursor is null: " + uri);
                } else {
                    result.addAll(getMediaItemByCursor(cursor));
                    // Each cursor is closed right after use, so at most one is open at a time. The
                    // finally block closes the last one again, or closes the open one if a query
                    // or load throws.
                    Utils.closeSilently(cursor);
                }
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        GalleryLog.debug(TAG, "itemList.size: " + result.size());
        return result;
    }

    private ArrayList<MediaItem> getMediaItemByCursor(Cursor cursor) {
        DataManager dataManager = mApplication.getDataManager();
        ArrayList<MediaItem> arrayList = new ArrayList<>();
        while (cursor.moveToNext()) {
            // loadOrUpdateItem yields an Optional, and rows that give no item are skipped.
            MediaItem item = (MediaItem) loadOrUpdateItem(cursor, dataManager, mApplication)
                    .orElse(null);
            if (item != null) {
                arrayList.add(item);
            }
        }
        return arrayList;
    }

    /**
     * Loads every matching item just to count it, so the cost grows with the album;
     * getMediaItemCount caches the result.
     */
    public int getCount(Uri uri) {
        return getPrivacyMediaItem(uri).size();
    }

    @Override
    public long reload() {
        synchronized (this) {
            // A dirty notifier or data flag gives a new version and clears the cached count;
            // mCachedVideoCount is left as it is.
            if (mNotifier.isDirty() || mIsDataDirty) {
                mDataVersion = nextVersionNumber();
                mCachedCount = -1;
                mIsDataDirty = false;
            }
        }
        return mDataVersion;
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.sensitive_photos);
    }

    @Override
    public synchronized int getMediaItemCount() {
        if (mCachedCount == -1) {
            // PRIVACY_FLAG_URI is the plain media URI without the offset and limit decoration, so
            // every matching row is counted.
            mCachedCount = getCount(PRIVACY_FLAG_URI);
        }
        return mCachedCount;
    }

    /**
     * get where clause
     */
    private static String queryWhereClause(List<String> hashes) {
        // A null or empty list gives ""; getPrivacyMediaItem passes only non-empty batches. For
        // example, three hashes give "hash in (?,?,?)".
        if (ListUtil.isEmpty(hashes)) {
            return "";
        }
        return "hash in (" + TextUtils.join(",", Collections.nCopies(hashes.size(), "?")) + ")";
    }
}
