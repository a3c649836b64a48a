/*
 * Builds the list of face albums related to one gallery media item. reloadMediaSet queries a
 * photomore URI keyed by the media id and maps each returned group tag to a child of the face
 * category path, keeping only tags whose album exists. When the attached media info reports media
 * type 4 (video), reSortMediaSet reorders those albums. The video-face query supplies duration and
 * face-count values, a second query keyed by the bracketed tag list adds count and favorite
 * values, and after WeightFactorObjectSort runs each album's priority is read back by tag. The
 * media id is the constructor argument when it is positive; otherwise it comes from the info given
 * to setGalleryMediaIdInfo.
 */
package com.android.gallery3d.data.photomore;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.R;
import com.android.gallery3d.algorithm.sort.weightfactor.VideoFaceWeightFactor;
import com.android.gallery3d.algorithm.sort.weightfactor.WeightFactor;
import com.android.gallery3d.algorithm.sort.weightfactor.WeightFactorObject;
import com.android.gallery3d.algorithm.sort.weightfactor.WeightFactorObjectSort;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryFace;
import com.android.gallery3d.data.discover.DiscoverLocalClassifySetBase;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photomore.GalleryMediaIdInfo;
import com.huawei.gallery.photomore.PhotoMoreInfo;
import com.huawei.util.DataUtils;
import com.huawei.util.ExceptionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoMoreFaceSet extends DiscoverLocalClassifySetBase implements PhotoMoreInfo {
    private static final int DEFAULT_LIST_SIZE = 10;
    private static final int RELOAD_MEDIA_SET_BUFFER = 100;
    private static final int RELOAD_MEDIA_SET_RET = 10;
    private static final int RELOAD_MEDIA_SET_TAG = -2;
    /**
     * Rows whose group tag equals this value, compared case-insensitively, are skipped before any
     * album lookup.
     */
    private static final String ILLEGAL_GROUP_ID = "-1";
    private static final int DEFAULT_WEIGHT_VALUE = 1;

    private static final String TAG = LogTags.getPhotoMore("PhotoMoreLocalCategoryFaceSet");
    private static final Uri WATCH_URIS[] = new Uri[]{
            GalleryMedia.URI,
            DataUtils.EXTERNAL_FILE_URI,
            PHOTOMORE_URI
    };

    /**
     * Each kept group tag is looked up as a child of this path, so a tag only yields an album if
     * the data manager already has that child set.
     */
    private Path mFaceAlbumSetRoorPath = Path.fromString("/gallery/album/category/face");
    private GalleryMediaIdInfo mGalleryMediaIdInfo = null;
    /**
     * -1 means unset; getGalleryMediaId uses this field only when it is greater than zero, so 0
     * also falls through to the media info.
     */
    private int mGalleryMediaId = -1;

    public PhotoMoreFaceSet(Path path, GalleryApp application) {
        super(path, application, WATCH_URIS);
    }

    public PhotoMoreFaceSet(Path path, GalleryApp application, int mediaId) {
        super(path, application, WATCH_URIS);
        mGalleryMediaId = mediaId;
    }

    /**
     * Albums come back in cursor order unless the video re-sort applies; on any exception the
     * error is logged and whatever was collected so far is returned, and a null cursor gives an
     * empty list.
     */
    @Override
    public ArrayList<MediaSet> reloadMediaSet() {
        Cursor cursor = null;
        ArrayList<MediaSet> albumList = new ArrayList<MediaSet>(DEFAULT_LIST_SIZE);
        long beginTime = System.currentTimeMillis();
        try {
            // The media id is appended as the last path segment; with neither id source set, the
            // segment is -1.
            cursor = mApplication.getAndroidContext().getContentResolver().query(
                    QUERY_PHOTOMORE_CATEGORT_THINGS_URI.buildUpon().
                    appendPath(String.valueOf(getGalleryMediaId())).build(),
                    null, null, null, null);
            if (cursor != null) {
                StringBuffer sortInfos = new StringBuffer(RELOAD_MEDIA_SET_BUFFER);
                ArrayList<WeightFactorObject> contextInfos =
                        new ArrayList<WeightFactorObject>(DEFAULT_LIST_SIZE);
                List<String> albumTagList = new ArrayList<String>(DEFAULT_LIST_SIZE);
                // The list is built as ('tag1', 'tag2', with a trailing comma and space, for
                // example tags a and b give ('a', 'b', which reSortMediaSet trims and closes.
                sortInfos.append("(");
                String videoTag = null;
                // The face root album is reloaded before the loop that looks up its children by
                // path.
                MediaSet mediaSet = mApplication.getDataManager().getMediaSet(
                        mFaceAlbumSetRoorPath).orElse(null);
                if (mediaSet instanceof DiscoverLocalClassifySetBase) {
                    ((DiscoverLocalClassifySetBase) mediaSet).reloadMediaSet();
                }
                while (cursor.moveToNext()) {
                    videoTag = cursor.getString(cursor.getColumnIndex("group_tag"));
                    if (ILLEGAL_GROUP_ID.equalsIgnoreCase(videoTag)) {
                        continue;
                    }
                    Path path = mFaceAlbumSetRoorPath.getChild(videoTag);
                    MediaSet media = mManager.getMediaSet(path).orElse(null);
                    // A tag is added to albumTagList and sortInfos only when its album exists, so
                    // the tag list, the bracketed string and albumList always hold the same tags
                    // in the same order.
                    if (media != null) {
                        albumTagList.add(videoTag);
                        sortInfos.append("'").append(videoTag).append("'").append(", ");
                        albumList.add(media);
                    }
                }
                reSortMediaSet(albumList, sortInfos, albumTagList, contextInfos);
            }
            GalleryLog.info(TAG, "PhotoMoreFaceSet reloadMediaSet cost "
                    + (System.currentTimeMillis() - beginTime));
        } catch (Exception e) {
            GalleryLog.error(TAG, "load DiscoverLocalCategoryFaceSet album failed, exception is "
                    + ExceptionUtils.getExceptionMessage(e));
        } finally {
            // Runs on success, on exception and on a null cursor alike.
            Utils.closeSilently(cursor);
        }
        return albumList;
    }

    private int getGalleryMediaId() {
        int mediaId = -1;
        if (mGalleryMediaId > 0) {
            mediaId = mGalleryMediaId;
        } else if (mGalleryMediaIdInfo != null) {
            mediaId = mGalleryMediaIdInfo.getGalleryMediaId();
        }
        return mediaId;
    }

    /**
     * Sorts albumList in place; contextInfos starts empty and is filled by the weight queries
     * before sorting.
     */
    private void reSortMediaSet(ArrayList<MediaSet> albumList,
                                StringBuffer sortInfos,
                                List<String> albumTagList,
                                List<WeightFactorObject> contextInfos) {
        // media type 4 is video
        if ((null == mGalleryMediaIdInfo || mGalleryMediaIdInfo.getMediaType() != 4)
                || albumList.size() == 0) {
            return;
        }

        GalleryLog.info(TAG, "now video face cluster.");
        // drop the trailing ", " and close the tag list
        String tempStr = sortInfos.substring(0, sortInfos.length() - 2);
        tempStr += ")";
        getWeightFactorForVideoFace(tempStr, contextInfos, albumTagList);
        WeightFactorObjectSort.sortWeightCoefficient(contextInfos);
        // When both sides are face albums they are ordered by descending priority, and a tag with
        // no weight entry gets 0 and sinks to the end; any other pair is ordered by descending
        // item count, with null counted as 0.
        Collections.sort(albumList, new Comparator<MediaSet>() {
            @Override
            public int compare(MediaSet o1, MediaSet o2) {
                if ((o1 instanceof DiscoverLocalCategoryFace) && (o2 instanceof DiscoverLocalCategoryFace)) {
                    String tag1 = ((DiscoverLocalCategoryFace) o1).getGroupId();
                    String tag2 = ((DiscoverLocalCategoryFace) o2).getGroupId();
                    final Double priority1 = getPriorityFromSortedList(contextInfos, tag1);
                    final Double priority2 = getPriorityFromSortedList(contextInfos, tag2);
                    return priority2.compareTo(priority1);
                }
                int count1 = o1 == null ? 0 : o1.getMediaItemCount();
                int count2 = o2 == null ? 0 : o2.getMediaItemCount();
                return count2 - count1;
            }
        });
    }

    /**
     * Linear case-insensitive scan in which the first matching key wins; returns 0 when no entry
     * matches the tag.
     */
    final double getPriorityFromSortedList(List<WeightFactorObject> sourceList,
                                           String appBundleName) {
        double result = 0;
        for (WeightFactorObject object : sourceList) {
            if (object.getKeyPresenter().equalsIgnoreCase(appBundleName)) {
                result = object.getFactorPriority();
                break;
            }
        }
        return result;
    }

    /**
     * Gives every album tag a weight object with a fresh VideoFaceWeightFactor and no values set;
     * listSize is read before the loop, so tags appended inside it do not extend the iteration.
     */
    private void setDefaultWeightValue(List<WeightFactorObject> sourceList, List<String>
            videoTagList) {
        int listSize = videoTagList.size();
        String videoTag = null;
        WeightFactorObject object = null;
        WeightFactor weightFactor = null;
        for (int i = 0; i < listSize; i++) {
            videoTag = videoTagList.get(i);
            object = new WeightFactorObject(videoTag);
            videoTagList.add(videoTag);
            weightFactor = new VideoFaceWeightFactor();
            object.setWeightFactor(weightFactor);
            sourceList.add(object);
        }
    }

    /**
     * A null key never matches, which keeps the comparison from dereferencing null.
     */
    private boolean tmpKeyPresenterCheck(String left, String right) {
        if (left == null) {
            return false;
        }
        return left.equalsIgnoreCase(right);
    }

    /**
     * videoTag is the bracketed tag list, passed on unchanged to the face query. The face pass
     * covers every entry of sourceList.
     */
    private void getWeightFactorForVideoFace(String videoTag, List<WeightFactorObject> sourceList,
                                             List<String> videoTagList) {
        Cursor cursor = null;
        String tag = null;
        VideoFaceWeightFactor weightFactor = null;
        WeightFactorObject object = null;
        int duration = 0;
        int tagFaceCount = 0;
        try {
            cursor = mApplication.getAndroidContext().getContentResolver().query(
                    QUERY_PHOTOMORE_FACE_VIDEO_URI.buildUpon().
                    appendPath(String.valueOf(getGalleryMediaId())).build(),
                    null, null, null, null);
            if (null != cursor) {
                // With no video-face rows at all, each album tag still gets a weight object so the
                // face pass and the sort have entries to work on.
                if (cursor.getCount() == 0) {
                    GalleryLog.info(TAG, "query face video cluster result zero, set default value.");
                    setDefaultWeightValue(sourceList, videoTagList);
                } else {
                    // Columns read by position: 0 is the tag, 1 the duration, 3 the face count for
                    // the tag; column 2 is not used here.
                    while (cursor.moveToNext()) {
                        tag = cursor.getString(0);
                        duration = cursor.getInt(1);
                        tagFaceCount = cursor.getInt(3);
                        // Rows with a null tag or a duration below 10000000 add no entry, so their
                        // albums later get priority 0 unless another row supplies the tag.
                        if (tag == null || duration < 10000000) {
                            continue;
                        }
                        videoTagList.add(tag);
                        weightFactor = new VideoFaceWeightFactor();
                        weightFactor.setDurationValue(duration);
                        // A face count of zero or less is stored as 1.0.
                        weightFactor.setTagValue((tagFaceCount > 0 ? tagFaceCount : 1.0));
                        object = new WeightFactorObject(tag);
                        object.setWeightFactor(weightFactor);
                        sourceList.add(object);
                    }
                }
                // Runs after either branch, so default entries also receive count and favor
                // values.
                getWeightFactorForFace(videoTag, sourceList, videoTagList, sourceList.size());
            }
        } catch (RuntimeException e) {
            GalleryLog.warning(TAG, "getInfoForVideoFace failed, exception is " + e);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * For each result row, the first listSize entries are scanned; an entry whose key matches the
     * row's tag gets its face and favorite counts, each replaced by 1.0 when not positive. While
     * the cursor is on its first row, non-matching entries get 1.0 for both. For example, with
     * entries A and B and rows A(5, 0) then B(2, 3), row one gives A 5 and 1.0 and B 1.0 and 1.0,
     * and row two sets B to 2 and 3.
     */
    private void getWeightFactorForFace(String videoTag, List<WeightFactorObject>
            sourceList, List<String> videoTagList, int listSize) {
        Cursor cursor = null;
        String tag = null;
        double faceCount = 0;
        double favoriteCount = 0;
        WeightFactor weightFactor = null;
        boolean tmpTag = false;
        try {
            cursor = mApplication.getAndroidContext().getContentResolver().query(
                    QUERY_PHOTOMORE_FACE_GROUP_TAG_URI.buildUpon().appendPath(videoTag).build(),
                    null, null, null, null);
            // On a null or empty result, the count and favor values stay unset on every entry.
            if (null == cursor || cursor.getCount() == 0) {
                GalleryLog.info(TAG, "query count or favor info result zero, "
                        + "set default value.");
                return;
            }
            while (cursor.moveToNext()) {
                // Columns read by position: 0 is the tag, 2 the face count, 3 the favorite count.
                tag = cursor.getString(0);
                faceCount = cursor.getInt(2);
                favoriteCount = cursor.getInt(3);
                for (int i = 0; i < listSize; i++) {
                    weightFactor = sourceList.get(i).getWeightFactor();
                    tmpTag = tmpKeyPresenterCheck(sourceList.get(i).getKeyPresenter(), tag);
                    if (tmpTag && weightFactor instanceof VideoFaceWeightFactor) {
                        ((VideoFaceWeightFactor) weightFactor).setCountValue((faceCount > 0 ?
                                faceCount : 1.0));
                        ((VideoFaceWeightFactor) weightFactor).setFavorValue(
                                (favoriteCount > 0 ? favoriteCount : 1.0));
                    } else if (cursor.isFirst()) {
                        ((VideoFaceWeightFactor) weightFactor).setCountValue(1.0);
                        ((VideoFaceWeightFactor) weightFactor).setFavorValue(1.0);
                    }
                }
            }
        } catch (RuntimeException e) {
            GalleryLog.warning(TAG, "getInfoForVideoFace failed, exception is " + e);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.photoshare_classify_people);
    }

    @Override
    public void setGalleryMediaIdInfo(GalleryMediaIdInfo info) {
        mGalleryMediaIdInfo = info;
        mApplication.getDataManager().notifyChange(PHOTOMORE_URI);
    }

    @Override
    public int getAlbumType() {
        return 14;
    }
}
