/*
 * Builds the list of face-group albums linked to one gallery media item and, when that item is a
 * video, reorders them by computed weights. reloadMediaSet queries the provider with the item's
 * media id and turns each returned group tag into a face album under a fixed root path. It also
 * gathers the accepted tags into a quoted, parenthesized list. For a video, reSortMediaSet passes
 * that list to two more queries. The first sets duration and tag cluster values and the second
 * sets count and favor values in VideoFaceWeightFactor objects. It then sorts those factors and
 * orders the albums by the resulting priority.
 */
package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.algorithm.sort.weightfactor.VideoFaceWeightFactor;
import com.android.gallery3d.algorithm.sort.weightfactor.WeightFactor;
import com.android.gallery3d.algorithm.sort.weightfactor.WeightFactorObject;
import com.android.gallery3d.algorithm.sort.weightfactor.WeightFactorObjectSort;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photomore.GalleryMediaIdInfo;
import com.huawei.gallery.photomore.PhotoMoreInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoMoreFaceSet extends DiscoverLocalClassifySetBase implements PhotoMoreInfo {
    private static final String TAG = LogTags.getPhotoMore("PhotoMoreLocalCategoryFaceSet");
    /**
     * Handed to the base constructor; PHOTOMORE_URI here is the same URI that
     * setGalleryMediaIdInfo notifies on.
     */
    private static final Uri[] WATCH_URIS = {
            GalleryMedia.URI,
            GalleryUtils.EXTERNAL_FILE_URI,
            PhotoMoreInfo.PHOTOMORE_URI
    };

    /**
     * Each face album is found as a child of this path named by its group tag, so tag "7" resolves
     * to the child "7" of this root.
     */
    private Path mFaceAlbumSetRoorPath = Path.fromString("/gallery/album/category/face");
    /**
     * Stays null until setGalleryMediaIdInfo is called; while null, the media id falls back to -1
     * and no video reordering happens.
     */
    private GalleryMediaIdInfo mGalleryMediaIdInfo = null;
    /**
     * -1 marks an id not given; only a value above zero takes precedence over the info object.
     */
    private int mGalleryMediaId = -1;

    public PhotoMoreFaceSet(Path path, GalleryApp application) {
        super(path, application, WATCH_URIS);
    }

    /**
     * Fixes the media id up front, so getGalleryMediaId ignores any id later carried by the info
     * object unless this value is zero or below.
     */
    public PhotoMoreFaceSet(Path path, GalleryApp application, int galleryMediaId) {
        super(path, application, WATCH_URIS);
        mGalleryMediaId = galleryMediaId;
    }

    @Override
    public ArrayList<MediaSet> reloadMediaSet() {
        ArrayList<MediaSet> result = new ArrayList<>(10);
        Cursor faceCategoryCursor = null;
        long startTime = System.currentTimeMillis();
        try {
            // The media id is appended as the last path segment; with no id known this segment is
            // "-1".
            faceCategoryCursor = mApplication.getAndroidContext().getContentResolver()
                    .query(QUERY_PHOTOMORE_CATEGORT_THINGS_URI.buildUpon()
                            .appendPath(String.valueOf(getGalleryMediaId()))
                            .build(), null, null, null, null);
            if (faceCategoryCursor != null) {
                StringBuffer groupTagsBuffer = new StringBuffer(100);
                List<WeightFactorObject> weightFactorObjectList = new ArrayList<>(10);
                List<String> groupTagList = new ArrayList<>(10);

                groupTagsBuffer.append("(");
                while (faceCategoryCursor.moveToNext()) {
                    String groupTag = faceCategoryCursor.getString(
                            faceCategoryCursor.getColumnIndex("group_tag"));
                    // Rows tagged "-1" never become albums and never enter the tag list.
                    if ("-1".equalsIgnoreCase(groupTag)) {
                        continue;
                    }
                    Path startPath = mFaceAlbumSetRoorPath.getChild(groupTag);
                    MediaSet mediaSet = mManager.getMediaSet(startPath);
                    // Tags whose album cannot be resolved are left out of both the list and the
                    // buffer, so the later weight queries cover only albums that are actually in
                    // the result.
                    if (mediaSet != null) {
                        groupTagList.add(groupTag);
                        groupTagsBuffer.append("'").append(groupTag).append("'").append(", ");
                        result.add(mediaSet);
                    }
                }
                // Runs even when nothing was collected; reSortMediaSet then leaves the empty
                // result untouched.
                reSortMediaSet(result, groupTagsBuffer, groupTagList, weightFactorObjectList);
            }
            GalleryLog.d(TAG, "PhotoMoreFaceSet reloadMediaSet cost "
                    + (System.currentTimeMillis() - startTime));
        } catch (RuntimeException exception) {
            GalleryLog.w(TAG, "load DiscoverLocalCategoryFaceSet album failed, exception is "
                    + exception);
        } finally {
            // Closes the cursor on every path, including a null cursor or a thrown exception.
            Utils.closeSilently(faceCategoryCursor);
        }

        return result;
    }

    /**
     * Picks the constructor id when above zero, else the info object's id, else -1; e.g. an id of
     * 0 from the constructor with info present yields the info's id.
     */
    private int getGalleryMediaId() {
        if (mGalleryMediaId > 0) {
            return mGalleryMediaId;
        }
        if (mGalleryMediaIdInfo == null) {
            return -1;
        }
        return mGalleryMediaIdInfo.getGalleryMediaId();
    }

    private void reSortMediaSet(ArrayList<MediaSet> result, StringBuffer buffer,
                                List<String> groupTagList, List<WeightFactorObject> weightFactorObject) {
        // media type 4 is video
        if (mGalleryMediaIdInfo != null && mGalleryMediaIdInfo.getMediaType() == 4
                && result.size() != 0) {
            GalleryLog.d(TAG, "now video face cluster.");
            // drop the trailing ", " before closing the list
            String groupTagsString = buffer.substring(0, buffer.length() - 2) + ")";
            getWeightFactorForVideoFace(groupTagsString, weightFactorObject, groupTagList);

            // The factor list is sorted before the comparator reads it; since lookup takes the
            // first matching key, order decides which entry wins when a tag appears twice.
            WeightFactorObjectSort.sortWeightCoefficient(weightFactorObject);
            Collections.sort(result, new Comparator<MediaSet>() {
                @Override
                public int compare(MediaSet mediaSet1, MediaSet mediaSet2) {
                    if ((mediaSet1 instanceof DiscoverLocalCategoryFace)
                            && (mediaSet2 instanceof DiscoverLocalCategoryFace)) {
                        String groupTag1 = ((DiscoverLocalCategoryFace) mediaSet1).getGroupId();
                        String groupTag2 = ((DiscoverLocalCategoryFace) mediaSet2).getGroupId();
                        Double front = getPriorityFromSortedList(weightFactorObject, groupTag1);
                        Double behind = getPriorityFromSortedList(weightFactorObject, groupTag2);
                        // Comparing behind to front puts higher priorities first; a group with no
                        // factor gets priority 0 and so sorts after any group with a positive one.
                        return behind.compareTo(front);
                    } else {
                        // When either set is not a DiscoverLocalCategoryFace, the set with more
                        // media items comes first.
                        return mediaSet2.getMediaItemCount() - mediaSet1.getMediaItemCount();
                    }
                }
            });
        }
    }

    /**
     * Linear scan, case-insensitive on the key; returns 0 when no factor carries the tag.
     */
    private double getPriorityFromSortedList(List<WeightFactorObject> weightFactorObject, String groupTag) {
        for (WeightFactorObject object : weightFactorObject) {
            if (object.getKeyPresenter().equalsIgnoreCase(groupTag)) {
                return object.getFactorPriority();
            }
        }
        return 0d;
    }

    /**
     * set weight default value.
     * @param weightFactorObject weight factor object list
     * @param groupTagList group tag list
     */
    private void setDefaultWeightValue(List<WeightFactorObject> weightFactorObject,
                                       List<String> groupTagList) {
        // The bound is read once, so the loop runs exactly once per tag present on entry, giving
        // each a factor with no values set.
        int faceNumber = groupTagList.size();
        for (int i = 0; i < faceNumber; i++) {
            String groupTag = groupTagList.get(i);
            WeightFactorObject factorObject = new WeightFactorObject(groupTag);
            groupTagList.add(groupTag);
            WeightFactor weightFactor = new VideoFaceWeightFactor();
            factorObject.setWeightFactor(weightFactor);
            weightFactorObject.add(factorObject);
        }
    }

    /**
     * Checks whether the key presenter matches the group tag, ignoring case.
     * @param keyId key presenter
     * @param groupTag group tag
     * @return true if both are equal ignoring case
     */
    private boolean tmpKeyPresenterCheck(String keyId, String groupTag) {
        // False when keyId is null; a null groupTag also gives false, since equalsIgnoreCase
        // returns false for null.
        if (keyId != null && keyId.equalsIgnoreCase(groupTag)) {
            return true;
        } else {
            return false;
        }
    }

    private void getWeightFactorForVideoFace(String groupTagsString,
                                             List<WeightFactorObject> weightFactorObject,
                                             List<String> groupTagList) {
        Cursor videoFaceCategoryCursor = null;
        try {
            videoFaceCategoryCursor = mApplication.getAndroidContext().getContentResolver()
                    .query(QUERY_PHOTOMORE_FACE_VIDEO_URI.buildUpon()
                            .appendPath(String.valueOf(getGalleryMediaId()))
                            .build(), null, null, null, null);
            if (videoFaceCategoryCursor != null) {
                // An empty result still leads on to the count and favor pass below, using the
                // default factors.
                if (videoFaceCategoryCursor.getCount() == 0) {
                    GalleryLog.d(TAG, "query face video cluster result zero, set default value.");
                    setDefaultWeightValue(weightFactorObject, groupTagList);
                } else {
                    while (videoFaceCategoryCursor.moveToNext()) {
                        // Columns 0, 1 and 3 are read by position; column 2 is not used here.
                        String groupTag = videoFaceCategoryCursor.getString(0);
                        int videoDuration = videoFaceCategoryCursor.getInt(1);
                        int tagCluster = videoFaceCategoryCursor.getInt(3);
                        // A row with no tag or a duration below the threshold gets no weight
                        // factor at all.
                        if (groupTag == null || videoDuration < 10000000) {
                            continue;
                        }

                        WeightFactorObject factorObject = new WeightFactorObject(groupTag);
                        groupTagList.add(groupTag);
                        // A tag cluster of zero or less is stored as 1, so it never zeroes out the
                        // weight.
                        WeightFactor weightFactor = new VideoFaceWeightFactor();
                        ((VideoFaceWeightFactor) weightFactor).setDurationValue(
                                Double.valueOf(videoDuration));
                        ((VideoFaceWeightFactor) weightFactor).setTagValue(
                                (tagCluster > 0) ? tagCluster : 1d);
                        factorObject.setWeightFactor(weightFactor);
                        weightFactorObject.add(factorObject);
                    }
                }

                // Passing the full list size makes the count and favor pass visit every factor
                // built above, default or not.
                getWeightFactorForFace(groupTagsString, weightFactorObject, groupTagList,
                        weightFactorObject.size());
            }
        } catch (RuntimeException exception) {
            GalleryLog.w(TAG, "getInfoForVideoFace failed, exception is "
                    + exception);
        } finally {
            Utils.closeSilently(videoFaceCategoryCursor);
        }
    }

    private void getWeightFactorForFace(String groupTagsString, List<WeightFactorObject> weightFactorObject,
                                        List<String> groupTagList, int index) {
        Cursor faceCategoryCursor = null;
        try {
            faceCategoryCursor = mApplication.getAndroidContext().getContentResolver()
                    .query(QUERY_PHOTOMORE_FACE_GROUP_TAG_URI.buildUpon()
                            .appendPath(groupTagsString)
                            .build(), null, null, null, null);
            // A null or empty cursor returns early, so the factors keep only their duration and
            // tag values or defaults.
            if (faceCategoryCursor != null && faceCategoryCursor.getCount() != 0) {
                while (faceCategoryCursor.moveToNext()) {
                    // Column 0 is the tag, column 2 the count and column 3 the favor value; zero
                    // or negative values are stored as 1 below.
                    String groupTag = faceCategoryCursor.getString(0);
                    int count = faceCategoryCursor.getInt(2);
                    int favor = faceCategoryCursor.getInt(3);
                    // The first index entries, all the weight factors, are updated. A factor whose
                    // key matches this row takes its count and favor values; on the first row every
                    // other factor is reset to 1.
                    for (int i = 0; i < index; i++) {
                        WeightFactor weightFactor = weightFactorObject.get(i).getWeightFactor();
                        if (tmpKeyPresenterCheck(
                                weightFactorObject.get(i).getKeyPresenter(), groupTag)
                                && (weightFactor instanceof VideoFaceWeightFactor)) {
                            ((VideoFaceWeightFactor) weightFactor).setCountValue(
                                    (count > 0) ? count : 1d);
                            ((VideoFaceWeightFactor) weightFactor).setFavorValue(
                                    (favor > 0) ? favor : 1d);
                        } else if (faceCategoryCursor.isFirst()) {
                            ((VideoFaceWeightFactor) weightFactor).setCountValue(1d);
                            ((VideoFaceWeightFactor) weightFactor).setFavorValue(1d);
                        }
                    }
                }
            } else {
                GalleryLog.d(TAG, "query count or favor info result zero, set default value.");
                return;
            }
        } catch (RuntimeException exception) {
            GalleryLog.w(TAG, "getInfoForVideoFace failed, exception is "
                    + exception);
            return;
        } finally {
            Utils.closeSilently(faceCategoryCursor);
        }
    }

    @Override
    public String getName() {
        // A localized, fixed title, independent of the media id.
        return mApplication.getResources().getString(R.string.photoshare_classify_people);
    }

    @Override
    public void setGalleryMediaIdInfo(GalleryMediaIdInfo galleryMediaIdInfo) {
        mGalleryMediaIdInfo = galleryMediaIdInfo;
        // Notifying on a URI this set watches signals that the list, which depends on the new
        // media id and type, has changed.
        mApplication.getDataManager().notifyChange(PHOTOMORE_URI);
    }

    @Override
    public int getAlbumType() {
        return 14;
    }
}
