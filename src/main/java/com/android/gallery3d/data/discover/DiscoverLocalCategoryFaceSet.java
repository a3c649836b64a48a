/*
 * Builds the list of people (face) albums for the discover view. It queries grouped face rows from
 * a content provider and turns each row into a cached face album with its name, count,
 * relationship and cover paths, then queues the cover downloads. reloadMediaSet holds a lock while
 * it counts cloud photos and reads the face sync status. That status picks the query URI, the
 * selection and the cover columns. After each load, a "where group_tag in (...)" clause built from
 * the first 15 face albums is written to shared preferences, and a later first load reads it back
 * while the original cloud sync state holds.
 */
package com.android.gallery3d.data.discover;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.FaceImage;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.classify.GalleryFaceState;
import com.huawei.gallery.photoshare.classify.GalleryFaceUpdateUtils;
import com.huawei.gallery.photoshare.utils.JobBulk;
import com.huawei.gallery.photoshare.utils.PeopleSimilarUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoverLocalCategoryFaceSet extends DiscoverLocalClassifySetBase {
    private static final String TAG = LogTags.getLocalClassifyTag("DiscoverLocalCategoryFaceSet");

    /**
     * Content URIs handed to the base class constructor as the sources this set watches.
     */
    private static final Uri[] WATCH_URIS = {
        GalleryMedia.URI,
        GalleryFace.URI,
        GalleryFaceAlbum.URI,
        GalleryAlbum.URI,
        DataUtils.EXTERNAL_FILE_URI,
        ConstantUtils.RELOAD_DISCOVER_COVER
    };
    /**
     * Group id whose rows are always skipped when albums are built.
     */
    private static final String ILLEGAL_GROUP_ID = "-1";
    private static final int CRITICAL_QUANTITY = 10000;

    /**
     * Bulk job runner that receives the cover items to download; both constructors create it with
     * getBulk(2).
     */
    private JobBulk mLcdJobBulk;

    /**
     * Group tag id left out of the result; while it is set, the selection clause is never written
     * to preferences.
     */
    private String mExcludeGroup = null;

    /**
     * Selection clause from the previous load; the preference write happens only when the new
     * clause differs ignoring case.
     */
    private volatile String mLastSelection;
    /**
     * True until the first reload finishes; getSelection reads the stored clause only while it is
     * true, and the first reload bumps the data version.
     */
    private volatile boolean mIsFirstLoad = true;
    /**
     * Serializes reloads so two passes don't interleave their cursor work and field updates.
     */
    private final Object mLock = new Object();
    private static final int INITIAL_CURSOR_INDEX = -1;
    /**
     * When 2, only groups whose id occurs in the similar-tag string are kept.
     */
    private int mExcludeType = 0;
    private int mTotalCloudPhoto;
    /**
     * Sync status read at the start of each reload; it chooses the URI, the selection, the cover
     * columns and whether covers download.
     */
    private int mFaceSyncStatus;

    public DiscoverLocalCategoryFaceSet(Path path, GalleryApp galleryApp) {
        super(path, galleryApp, WATCH_URIS);
        mLcdJobBulk = PhotoShareUtils.getBulk(2);
    }

    /**
     * Builds a set that omits one group; an excludeType of 2 further keeps only similar groups.
     */
    public DiscoverLocalCategoryFaceSet(Path path, GalleryApp galleryApp,
            String excludeGroupTagId, int excludeType) {
        super(path, galleryApp, WATCH_URIS);
        mExcludeGroup = excludeGroupTagId;
        mExcludeType = excludeType;
        mLcdJobBulk = PhotoShareUtils.getBulk(2);
    }

    @Override
    public ArrayList<MediaSet> reloadMediaSet() {
        synchronized (mLock) {
            TraceControllerUtils.beginSection("FaceSet reloadAlbums ");
            queryCloudPhotoCount();
            GalleryFaceUpdateUtils.clearPartIsCoverOnMergeFace();
            ArrayList<MediaSet> mediaSetReturn = new ArrayList<MediaSet>(10);
            // Must be read before the query, because getReloadUri, getSelection and getCoverValue
            // all depend on it.
            mFaceSyncStatus = GalleryFaceState.getInstance().getFaceSyncStatus();
            GalleryLog.debug(TAG, "cloud photo total = " + mTotalCloudPhoto);
            Cursor faceSetCursor = GalleryDatabaseUtils.query(getReloadUri(), getReloadProjection(),
                    getSelection(), null, getReloadSortBy());
            try {
                if (faceSetCursor == null) {
                    GalleryLog.error(TAG, "query faceSet cursor is null.");
                } else {
                    GalleryLog.debug(TAG, "query faceSet cursor count: " + faceSetCursor.getCount());
                    // Three passes share one cursor; updateDiscoverLocalCategoryFace rewinds to
                    // before the first row itself, so where the previous pass left the cursor
                    // doesn't matter.
                    GalleryFaceUpdateUtils.updateCoverInfoWhenMergeTagFirstSynced(faceSetCursor);
                    updateDiscoverLocalCategoryFace(faceSetCursor, mediaSetReturn); // update face folder info
                    GalleryFaceUpdateUtils.update(mApplication, faceSetCursor, mFaceSyncStatus);
                }
            } finally {
                if (faceSetCursor != null) {
                    faceSetCursor.close();
                }
            }
            // Example: face albums with ids 7 and 9 give "where group_tag in  ('7','9')", and an
            // empty list gives "".
            String newSelection = createSelection(mediaSetReturn);
            if (mLastSelection == null || !mLastSelection.equalsIgnoreCase(newSelection)) {
                setSelection(newSelection);
                mLastSelection = newSelection;
            }
            // Only the first reload bumps the version and fires a fake change, so observers pick
            // up the freshly built list once.
            if (mIsFirstLoad) {
                mIsFirstLoad = false;
                mDataVersion = nextVersionNumber();
                getChangeNotifier().fakeChange();
            }
            if (!TextUtils.isEmpty(mExcludeGroup)) {
                GalleryLog.debug(TAG, "exclude cloud face category.");
                TraceControllerUtils.endSection();
                return mediaSetReturn;
            }
            TraceControllerUtils.endSection();
            return mediaSetReturn;
        }
    }

    /**
     * Counts image rows (media_type 1) that have a uniqueId and a recycleFlag that is null or
     * outside the listed values; the count is 0 when the cloud photo switch is off.
     */
    private int queryCloudPhotoCount() {
        int totalCloudPhoto = PhotoShareUtils.isCloudPhotoSwitchOpen() ? GalleryDatabaseUtils.queryCount(
                GalleryMedia.URI,
                "uniqueId IS NOT NULL AND media_type = 1 AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)",
                null) : 0;
        mTotalCloudPhoto = totalCloudPhoto;
        return totalCloudPhoto;
    }

    /**
     * Uses the live face-set URI while the original cloud people sync state holds, and the cache
     * URI otherwise.
     */
    private Uri getReloadUri() {
        return GalleryFaceState.getInstance().isOriginalCloudPeoplePhotoSync(mFaceSyncStatus)
                ? PhotoShareConstants.QUERY_FACESET_URI
                : PhotoShareConstants.QUERY_FACESET_CACHE_URI;
    }

    /**
     * Adds aggregate columns: distinct hashes, distinct hashes whose file_type is 2 or 3, and
     * distinct tag ids; both_count is also a sort key.
     */
    private String[] getReloadProjection() {
        return new String[] {
                "count(DISTINCT t.hash) as both_count",
                " count(DISTINCT (case when t.file_type = 2 or t.file_type = 3 then t.hash end)) as sdk_cloud_count",
                " count(DISTINCT t.tag_id) AS same_group_tag_count"
        };
    }

    /**
     * Scans at most the first 15 entries; index counts every entry scanned, while validIndex
     * counts the ids appended, so only the first id gets the "where ... in (" prefix.
     */
    private String createSelection(ArrayList<MediaSet> mediaSetReturn) {
        if (mediaSetReturn.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int index = 0;
        int validIndex = 0;
        while ((index < mediaSetReturn.size()) && (index < 15)) {
            MediaSet album = mediaSetReturn.get(index);
            if (album instanceof DiscoverLocalCategoryFace) {
                String groupId = ((DiscoverLocalCategoryFace) album).getGroupId();
                builder.append((validIndex == 0) ? "where group_tag in  (" : ",");
                builder.append("'" + groupId + "'");
                validIndex++;
            }
            index++;
        }
        // If no scanned entry is a face album, the result stays "" with no lone parenthesis.
        if (validIndex > 0) {
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * Under the original cloud sync state this is "" on later loads and the stored clause (default
     * "") on the first. Otherwise it is a fixed filter: album_type 0 tags that have photos, or
     * zero-count tags whose face file_type is 1 or 3.
     */
    private String getSelection() {
        return GalleryFaceState.getInstance().isOriginalCloudPeoplePhotoSync(mFaceSyncStatus) ? (!mIsFirstLoad ? ""
                : SharePreferenceUtils.getString(GalleryUtils.getContext(), "face_set_key", ""))
                : " where (merge_tag.photo_count > 0 or (merge_tag.photo_count = 0 and (merge_face.file_type = 1 or merge_face.file_type = 3))) and merge_tag.album_type = 0";
    }

    /**
     * Not persisted when a group is excluded, so a filtered list never replaces the stored clause.
     */
    private void setSelection(String newSelection) {
        if (!TextUtils.isEmpty(mExcludeGroup)) {
            return;
        }
        SharePreferenceUtils.putString(GalleryUtils.getContext(), "face_set_key", newSelection);
    }

    /**
     * While the first cloud people sync runs, the coverTitle column is preferred. A null, empty or
     * literal "null" value falls back to hashTitle; for example, a cover_tag_id of "null" yields
     * the tag_id value.
     */
    private String getCoverValue(Cursor cursor, String hashTitle, String coverTitle, int status) {
        String cover = null;
        if (GalleryFaceState.getInstance().isFirstCloudPeoplePhotoSyncing(status)) {
            cover = cursor.getString(cursor.getColumnIndex(coverTitle));
        }
        return TextUtils.isEmpty(cover) || "null".equals(cover) ? cursor.getString(cursor
                .getColumnIndex(hashTitle)) : cover;
    }

    private void updateDiscoverLocalCategoryFace(Cursor cursor, ArrayList<MediaSet> mediaSetReturn) {
        // Queried once per pass; the match below uses String.contains on this returned string.
        String similarTagId = PeopleSimilarUtils.querySimilarOrExcludeTagId(mExcludeGroup,
                new String[] {"similar"});
        List<MediaItem> coverPreferredTypes = new ArrayList<MediaItem>();
        // Rewinds to before the first row so moveToNext starts at row 0 after the earlier pass
        // over this cursor.
        cursor.moveToPosition(INITIAL_CURSOR_INDEX);
        while (cursor.moveToNext()) {
            // get group id
            String groupId = cursor.getString(cursor.getColumnIndex("group_tag"));
            // skip the illegal group, the excluded group and, when only similar groups are wanted, the others
            if (ILLEGAL_GROUP_ID.equalsIgnoreCase(groupId)
                    || !TextUtils.isEmpty(mExcludeGroup) && mExcludeGroup.equalsIgnoreCase(groupId)
                    || mExcludeType == 2 && !similarTagId.contains(groupId)) {
                continue;
            }
            String groupName = cursor.getString(cursor.getColumnIndex("tag_name"));
            Path path = Path.fromString("/gallery/album/category/face").getChild(groupId);
            // Groups with no resolvable set are dropped from the result.
            MediaSet album = mManager.getMediaSet(path).orElse(null);
            if (album == null) {
                continue;
            }
            // The name is set on any set found, and sets that are not face albums are still added
            // below without cover data.
            album.setName(groupName);
            if (album instanceof DiscoverLocalCategoryFace) {
                // These three cover values build the FACE_IMAGE item queued for download, the
                // FACE_COVER path and the cached path.
                String coverTagId = getCoverValue(cursor, "tag_id", "cover_tag_id", mFaceSyncStatus);
                String coverHash = getCoverValue(cursor, "hash", "album_cover", mFaceSyncStatus);
                String coverFaceId = getCoverValue(cursor, "face_id", "cover_face_id",
                        mFaceSyncStatus);
                String relationship = cursor.getString(cursor.getColumnIndex("relationship"));
                MediaObject item = mManager.getMediaObject(
                        FaceImage.FACE_IMAGE.getChild(groupId).getChild(coverTagId).getChild(coverHash)
                                .getChild(coverFaceId)).orElse(null);
                if (item instanceof MediaItem) {
                    coverPreferredTypes.add((MediaItem) item);
                }
                int albumCount = cursor.getInt(cursor.getColumnIndex("show_count"));
                DiscoverLocalCategoryFace category = (DiscoverLocalCategoryFace) album;
                category.setRelationShip(relationship);
                category.setIsNameEmpty(TextUtils.isEmpty(groupName));
                category.setAlbumCount(albumCount);
                category.setCoverPath(FaceImage.FACE_COVER.getChild(groupId).getChild(coverTagId)
                        .getChild(coverHash).getChild(coverFaceId));
                category.setCoverPathCached(Path.fromString("").getChild(groupId)
                        .getChild(coverTagId).getChild(coverHash).getChild(coverFaceId));
            }
            // Albums are added in cursor order, which is sort_key DESC, then both_count DESC, then
            // tag_name ASC.
            mediaSetReturn.add(album);
        }
        downloadCoverPreferred(coverPreferredTypes);
    }

    private void downloadCoverPreferred(List<MediaItem> items) {
        // Covers are queued only when the sync status is above 2; otherwise the collected items
        // are dropped.
        if (mFaceSyncStatus > 2) {
            mLcdJobBulk.reloadTimeBucketImageItemJob(items, new JobBulk.JobParameter(0, 0));
        }
    }

    @Override
    public int getAlbumType() {
        return 14;
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.photoshare_classify_people);
    }

    /**
     * This order also decides which 15 groups go into the clause from createSelection.
     */
    private String getReloadSortBy() {
        return "sort_key DESC, both_count DESC, tag_name ASC";
    }
}
