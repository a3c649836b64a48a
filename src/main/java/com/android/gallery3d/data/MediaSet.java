package com.android.gallery3d.data;

import android.graphics.Typeface;
import android.net.Uri;

import com.android.gallery3d.data.datainterface.ContentListener;
import com.android.gallery3d.data.photoshare.PhotoShareAlbumInfo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A set of media items and of sub-sets, such as an album or a list of albums. Items are read a
 * page at a time with getMediaItem(start, count); sub-sets by index. reload() brings the set up to
 * date and returns its data version, which changes whenever the content changed. Content listeners
 * are told when the set sees a change (through its ChangeNotifier), so that they can reload it.
 */
public abstract class MediaSet extends MediaObject {
    public static final int MEDIA_TYPE_ALL = MEDIA_TYPE_IMAGE | MEDIA_TYPE_VIDEO;

    public static final String ORDER_BY_DISPLAY_NAME = "_display_name ASC, _id ASC";
    public static final String ORDER_BY_DISPLAY_NAME_REVERSE = "_display_name DESC, _id DESC";
    /**
     * Projection that makes a query return the number of matching rows in its single column.
     */
    public static final String[] COUNT_PROJECTION = {"count(*)"};

    protected static final int INDEX_NOT_FOUND = -1;

    private static final String TAG = LogTags.getAppTag("MediaSet");
    private static final int MEDIAITEM_BATCH_FETCH_COUNT = 500;
    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_VIDEO = "video";
    private static final String TYPE_ALL = "all";

    private final WeakHashMap<ContentListener, Object> mListeners = new WeakHashMap<>();
    private MediaSetCallback mMediaSetCallback;
    private boolean mIsDataSyncOpen = false;
    private boolean mIsFromSmartStoreSync = false;
    protected long mStartTakenTime = 0;
    private String mSecuritySessionId;

    public MediaSet(Path path, long version) {
        super(path, version);
    }

    /**
     * Maps the media type word of a path segment ("image", "video" or "all") to a media type;
     * anything else gives MEDIA_TYPE_UNKNOWN.
     */
    public static int getTypeFromString(String type) {
        if (TYPE_ALL.equals(type)) {
            return MEDIA_TYPE_ALL;
        } else if (TYPE_IMAGE.equals(type)) {
            return MEDIA_TYPE_IMAGE;
        } else if (TYPE_VIDEO.equals(type)) {
            return MEDIA_TYPE_VIDEO;
        }
        return MEDIA_TYPE_UNKNOWN;
    }

    public abstract String getName();

    /**
     * Brings the set up to date and returns its data version.
     */
    public long reload() {
        return mDataVersion;
    }

    public int getMediaItemCount() {
        return 0;
    }

    /**
     * Items of this set and of all its sub-sets.
     */
    public int getTotalMediaItemCount() {
        int total = getMediaItemCount();
        int count = getSubMediaSetCount();
        for (int i = 0; i < count; i++) {
            MediaSet set = getSubMediaSet(i).orElse(null);
            if (set != null) {
                total += set.getTotalMediaItemCount();
            }
        }
        return total;
    }

    public int getTotalVideoCount() {
        return 0;
    }

    /**
     * Returns up to count items starting at position start; an empty list past the end.
     */
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return new ArrayList<>();
    }

    /**
     * Like getMediaItem(start, count), keeping only the items whose id is in the comma-separated
     * list of ids; all items when ids is empty.
     */
    public ArrayList<MediaItem> getMediaItem(int start, int count, String ids) {
        ArrayList<MediaItem> items = getMediaItem(start, count);
        if (ids == null || ids.trim().isEmpty()) {
            return items;
        }
        Set<String> idSet = new HashSet<>();
        for (String id : ids.split(",")) {
            idSet.add(id.trim());
        }
        ArrayList<MediaItem> result = new ArrayList<>(items.size());
        for (MediaItem item : items) {
            if (item != null && idSet.contains(String.valueOf(item.getId()))) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Like getMediaItem(start, count, ids), or with isExclude the items whose id is not listed.
     */
    public ArrayList<MediaItem> getMediaItem(int start, int count, String ids, boolean isExclude) {
        if (!isExclude) {
            return getMediaItem(start, count, ids);
        }
        ArrayList<MediaItem> items = getMediaItem(start, count);
        Set<String> idSet = new HashSet<>();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            idSet.add(id.trim());
        }
        ArrayList<MediaItem> result = new ArrayList<>(items.size());
        for (MediaItem item : items) {
            if (item != null && !idSet.contains(String.valueOf(item.getId()))) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Reads a page continuing after the row that dataStore remembers from the last page; sets
     * without such keyset paging read the page by position.
     */
    public ArrayList<MediaItem> getMediaItemWithRowValue(int start, int count,
            RowValueDataStore dataStore) {
        return getMediaItem(start, count);
    }

    /**
     * The name of the database index a query of the set should use, or "" for none.
     */
    protected String getForceQueryIndex() {
        return "";
    }

    public boolean isHidden() {
        return false;
    }

    public void hide() {
        throw new UnsupportedOperationException("hide " + mPath);
    }

    public void show() {
        throw new UnsupportedOperationException("show " + mPath);
    }

    /**
     * Whether the set lives on an external card, which its cover then shows.
     */
    public boolean isSdcardIconNeedShow() {
        return false;
    }

    /**
     * Whether the set keeps its place when the user reorders the album list by dragging.
     */
    public boolean canNotDrag() {
        return false;
    }

    public int getSubMediaSetCount() {
        return 0;
    }

    public int getSubMediaSetCount(ListAlbumPreloadingData data) {
        return getSubMediaSetCount();
    }

    /**
     * The number of sub-sets that hold media, leaving out virtual entries such as dividers.
     */
    public int getRealSubMediaSetCount() {
        return getSubMediaSetCount();
    }

    /**
     * Returns the sub-set at the index, or empty when there is none.
     */
    public Optional<MediaSet> getSubMediaSet(int index) {
        return Optional.empty();
    }

    /**
     * The first item of the set, or else the cover of the first sub-set that has one.
     */
    public Optional<MediaItem> getCoverMediaItem() {
        ArrayList<MediaItem> items = getMediaItem(0, 1);
        if (!items.isEmpty() && items.get(0) != null) {
            return Optional.of(items.get(0));
        }
        int count = getSubMediaSetCount();
        for (int i = 0; i < count; i++) {
            MediaSet set = getSubMediaSet(i).orElse(null);
            if (set == null) {
                continue;
            }
            Optional<MediaItem> cover = set.getCoverMediaItem();
            if (cover.isPresent()) {
                return cover;
            }
        }
        return Optional.empty();
    }

    public MediaItem[] getMultiCoverMediaItem() {
        return getCoverMediaItem().map(item -> new MediaItem[] {item}).orElse(new MediaItem[0]);
    }

    /**
     * Returns the position of the item with the path, searching first around hint, then the whole
     * set; INDEX_NOT_FOUND when it is not in the set.
     */
    public int getIndexOfItem(Path path, int hint) {
        int start = Math.max(0, hint - MEDIAITEM_BATCH_FETCH_COUNT / 2);
        ArrayList<MediaItem> list = getMediaItem(start, MEDIAITEM_BATCH_FETCH_COUNT);
        int index = getIndexOf(path, list);
        if (index != INDEX_NOT_FOUND) {
            return start + index;
        }
        int total = getMediaItemCount();
        for (int i = 0; i < total; i += MEDIAITEM_BATCH_FETCH_COUNT) {
            if (i == start) {
                continue;
            }
            list = getMediaItem(i, MEDIAITEM_BATCH_FETCH_COUNT);
            index = getIndexOf(path, list);
            if (index != INDEX_NOT_FOUND) {
                return i + index;
            }
            if (list.size() < MEDIAITEM_BATCH_FETCH_COUNT) {
                break;
            }
        }
        return INDEX_NOT_FOUND;
    }

    protected int getIndexOf(Path path, ArrayList<MediaItem> list) {
        for (int i = 0, n = list.size(); i < n; i++) {
            MediaItem item = list.get(i);
            if (item != null && item.mPath == path) {
                return i;
            }
        }
        return INDEX_NOT_FOUND;
    }

    public boolean isLeafAlbum() {
        return false;
    }

    public boolean isVirtual() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isUploaded() {
        return false;
    }

    public boolean canPullBlack() {
        return false;
    }

    public boolean canBatch() {
        return false;
    }

    public boolean isSupportSelected() {
        return true;
    }

    public boolean supportRowValueQuery() {
        return false;
    }

    public String getAblumName() {
        return getName();
    }

    public String getSubName() {
        return "";
    }

    public void setName(String name) {
        throw new UnsupportedOperationException("setName " + mPath);
    }

    public String getBucketDisplayName() {
        return getName();
    }

    public String getBucketPath() {
        return "";
    }

    public void setBucketPath(String bucketPath) {
        throw new UnsupportedOperationException("setBucketPath " + mPath);
    }

    /**
     * Marks the set as hidden or shown, as its folder is (a list then may leave it out).
     */
    public void setHidden(boolean isHidden) {
        throw new UnsupportedOperationException("setHidden " + mPath);
    }

    public int getBucketId() {
        return -1;
    }

    public int getAlbumType() {
        return 0;
    }

    public Optional<String> getCategoryName() {
        return Optional.empty();
    }

    /**
     * The path an album is sorted under; sets whose path holds a select type give the path with
     * that type.
     */
    public Path getSortPath(int selectType) {
        return mPath;
    }

    public Path getPathContainAsterisk() {
        return mPath;
    }

    public Typeface getTypeface() {
        return null;
    }

    /**
     * What the cloud knows of a shared album; other sets throw UnsupportedOperationException.
     */
    public PhotoShareAlbumInfo getAlbumInfo() {
        throw new UnsupportedOperationException("not a shared album: " + mPath);
    }

    public boolean isFromSmartStoreSync() {
        return mIsFromSmartStoreSync;
    }

    public void setmIsFromSmartStoreSync(boolean isFromSmartStoreSync) {
        mIsFromSmartStoreSync = isFromSmartStoreSync;
    }

    public long getStartTakenTime() {
        return mStartTakenTime;
    }

    public void setStartTakenTime(long startTakenTime) {
        mStartTakenTime = startTakenTime;
    }

    public void setSecuritySessionId(String securitySessionId) {
        mSecuritySessionId = securitySessionId;
    }

    public void setMediaSetCallback(MediaSetCallback callback) {
        mMediaSetCallback = callback;
    }

    /**
     * Drops what the set has loaded, so that the next reload loads again.
     */
    public void reset() {
        mDataVersion = nextVersionNumber();
    }

    public void updateDataVersion() {
        mDataVersion = nextVersionNumber();
    }

    /**
     * Sets made of several sets (such as a merged album) take the batch of sets they process.
     */
    public void processBatchSet(ArrayList<MediaSet> sets) {
        GalleryLog.debug(TAG, "processBatchSet ignored by " + mPath);
    }

    public void addContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.put(listener, null);
        }
    }

    public void removeContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Tells every content listener that the set changed. Called by the set's notifiers.
     */
    public void notifyContentChanged() {
        ArrayList<ContentListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners.keySet());
        }
        for (ContentListener listener : listeners) {
            if (listener != null) {
                listener.onContentDirty();
            }
        }
    }

    /**
     * Acts as if the watched content had changed once.
     */
    public void oneFakeChange() {
        notifyContentChanged();
    }

    /**
     * Returns whether the cloud data sync switch changed since the last call.
     */
    protected boolean isDataSyncStateChanged() {
        boolean isOpen = PhotoShareUtils.isDataSyncOpen();
        boolean changed = isOpen != mIsDataSyncOpen;
        mIsDataSyncOpen = isOpen;
        return changed;
    }

    /**
     * Adds the "limit" parameter "start,count" to a query URI, and the set's forced index (see
     * getForceQueryIndex) as "force_index"; order is the order clause of the query that the limit
     * applies to.
     */
    protected Uri decorateQueryExternalFileUri(Uri baseUri, String order, int start, int count) {
        GalleryLog.debug(TAG, "query " + mPath + " order by " + order);
        Uri.Builder builder = baseUri.buildUpon().appendQueryParameter("limit", start + "," + count);
        String forceIndex = getForceQueryIndex();
        if (forceIndex != null && !forceIndex.isEmpty()) {
            builder.appendQueryParameter("force_index", forceIndex);
        }
        return builder.build();
    }

    protected void printExcuteInfo(long startTime, String method) {
        GalleryLog.debug(TAG, method + " of " + mPath + " took "
                + (System.currentTimeMillis() - startTime) + " ms");
    }

    protected void printLog(String msg) {
        GalleryLog.debug(TAG, mPath + ": " + msg);
    }

    /**
     * Hands out the select type of a set to whoever reads it.
     */
    public interface MediaSetCallback {
        int getSelectType();
    }

    /**
     * Receives the items that a media source maps from their paths, with the position each path
     * had in the request.
     */
    public interface ItemConsumer {
        void consume(int index, MediaItem item);
    }
}
