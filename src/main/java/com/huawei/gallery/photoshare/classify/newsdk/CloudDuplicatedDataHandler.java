/*
 * Finds cloud face rows that repeat another face for the same file within the same person group,
 * and returns their ids to be processed; a random-event trigger lets the scan run about once a
 * week. getDuplicatedFaceId lists the distinct group tags of cloud face albums, then the distinct
 * face hashes per group, and addDuplicatedIds queries the faces for each hash and group. When a
 * hash has several faces, one is kept: a cover face if there is one, else the face whose center
 * lies nearest the average center. The scan stops after three minutes, and the trigger time is
 * stored only when the scan finished or found nothing.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.RandomEventUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Find duplicated data, such as duplicate faces
 *
 */
public class CloudDuplicatedDataHandler {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudFaceTag("duplicateDataHandler"));
    /**
     * Three minutes in milliseconds; it is checked only after a whole group is done, so one large
     * group can run past it.
     */
    private static final long MAX_QUERY_TIME = 3 * 60 * 1000;
    private static final int AVERAGE = 2;
    private static final String KEY_DUPLICATED_FACE_CLEAR_TIME = "duplicated_face_clear_time";
    private static final String IN_DISTINCT_TAG_ID = "tag_id IN "
            + "(SELECT distinct(tag_id) FROM merge_tag WHERE group_tag =?)";
    /**
     * Binds the hash twice and then the group tag, matching the argument order in
     * addDuplicatedIds; a face qualifies only if it is cloud, not dirty 4, its hash matches a
     * synced gallery_media row outside the listed recycle states, and its tag_id belongs to the
     * group.
     */
    private static final String QUERY_FACE_WHERE_CLAUSE = "hash=? AND is_cloud = 1 and (dirty != 4) " +
            "AND EXISTS (SELECT 1 FROM gallery_media WHERE hash=? AND " + PhotoShareUtils.SYNCED_ITEM_CLAUSE +
            " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)) AND " + IN_DISTINCT_TAG_ID;

    /**
     * Stateless query descriptors that each call reuses.
     */
    private static GalleryDatabaseUtils.QueryContent<String> sGroupTagQuery = new GroupTagQuery();
    private static GalleryDatabaseUtils.QueryContent<String> sHashQuery = new HashQuery();
    private static GalleryDatabaseUtils.QueryContent<ContentValues> sFaceInfoQuery = new FaceInfoQuery();

    private CloudDuplicatedDataHandler() {
    }

    /**
     * find duplicated data, such as: file can find two face(img_id and tag_id both same)
     *
     * @return The data set to be processed
     */
    public static Set<Integer> getDuplicatedFaceId() {
        // 604800 seconds: one week
        if (!RandomEventUtils.isTriggerRandomEvent(GalleryUtils.getContext(),
                KEY_DUPLICATED_FACE_CLEAR_TIME, 604800, false)) {
            // When the weekly trigger has not fired, no query runs and an empty mutable set is
            // returned.
            return new HashSet<>(0);
        }
        long start = System.currentTimeMillis();
        ContentResolver resolver = GalleryUtils.getContext().getContentResolver();

        // GroupTagQuery projects distinct(group_tag), so each cloud group tag appears once.
        List<String> groupList = GalleryDatabaseUtils.query(resolver, sGroupTagQuery,
                "is_cloud=1", null, null);

        Set<Integer> rstSet = new HashSet<>(0);
        for (String groupTag : groupList) {
            String selectionString = IN_DISTINCT_TAG_ID;
            String[] selectionArgs = {groupTag};
            List<String> hashList = GalleryDatabaseUtils.query(resolver, sHashQuery, selectionString, selectionArgs, null);
            // Groups without face hashes are skipped before the time check runs.
            if (hashList.isEmpty()) {
                continue;
            }
            addDuplicatedIds(resolver, rstSet, groupTag, hashList);

            // On timeout the ids found so far are returned.
            if (System.currentTimeMillis() - start >= MAX_QUERY_TIME) {
                LOG.i("get duplicated face paused by time limit, duplicated face num: " + rstSet.size());
                updateTriggerTime(false, rstSet.size());
                return rstSet;
            }
        }

        LOG.i("query duplicated face count: " + rstSet.size() + ", cost " + (System.currentTimeMillis() - start));
        updateTriggerTime(true, rstSet.size());
        return rstSet;
    }

    private static void addDuplicatedIds(ContentResolver resolver, Set<Integer> rstSet, String groupTag, List<String> hashList) {
        for (String hash : hashList) {
            String selectionString = QUERY_FACE_WHERE_CLAUSE;
            // Order matches the placeholders in QUERY_FACE_WHERE_CLAUSE: hash, hash, group tag.
            String[] selectionArgs = {hash, hash, groupTag};
            List<ContentValues> faceList = GalleryDatabaseUtils.query(resolver, sFaceInfoQuery, selectionString, selectionArgs, null);
            // duplicate face, size > 1
            if (faceList.size() <= 1) {
                continue;
            }
            LOG.i(hash + " file num:" + faceList.size());
            ContentValues keepFace = null;
            for (ContentValues temp : faceList) {
                // FaceInfoQuery always puts is_cover, so the first face with value 1 is kept and
                // the search stops there.
                if (temp.containsKey("is_cover") && temp.getAsInteger("is_cover") == 1) {
                    keepFace = temp;
                    break;
                }
            }
            if (keepFace == null) {
                keepFace = getKeepFaceInfo(faceList);
            }

            for (ContentValues tempValue : faceList) {
                // ContentValues compares by content and each row has its own _id, so only the kept
                // face is left out.
                if (!tempValue.equals(keepFace)) {
                    rstSet.add(tempValue.getAsInteger("_id"));
                }
            }
        }
    }

    private static void updateTriggerTime(boolean isCompleted, int size) {
        // Example: a timeout with 3 ids found leaves the trigger time unchanged; a timeout with 0
        // found, or a finished scan, stores it.
        if (!isCompleted && size > 0) {
            return;
        }
        RandomEventUtils.updateTriggerTime(GalleryUtils.getContext(),
                KEY_DUPLICATED_FACE_CLEAR_TIME, 604800);
    }

    /**
     * Two passes: average the centers of all faces, then pick the face nearest that average.
     */
    private static ContentValues getKeepFaceInfo(List<ContentValues> faceList) {
        ContentValues avgScaleValues = getAverageFaceCenterPoint(faceList);
        ContentValues rst = getAverageFaceInfo(faceList, avgScaleValues);
        if (GalleryFaceUtils.IS_DEBUG) {
            LOG.i("keep id:" + rst.getAsInteger("_id") + ", "
                    + rst.getAsFloat("scale_x") + ", " + rst.getAsFloat("scale_y"));
        }
        return rst;
    }

    /**
     * Only faces carrying scale_x and scale_y count, and FaceInfoQuery adds those keys only for
     * faces with a usable position; with none, an empty ContentValues comes back.
     */
    private static ContentValues getAverageFaceCenterPoint(List<ContentValues> faceList) {
        float avgX = 0f;
        float avgY = 0f;
        int count = 0;
        for (ContentValues tempValue : faceList) {
            if (tempValue.containsKey("scale_x") && tempValue.containsKey("scale_y")) {
                if (GalleryFaceUtils.IS_DEBUG) {
                    LOG.i("id:" + tempValue.getAsInteger("_id") + ", x:" + tempValue.getAsFloat("scale_x") +
                            ", y:" + tempValue.getAsFloat("scale_y"));
                }
                avgX += tempValue.getAsFloat("scale_x");
                avgY += tempValue.getAsFloat("scale_y");
                count++;
            }
        }
        ContentValues temp = new ContentValues();
        if (count == 0) {
            return temp;
        }
        // Example: centers (0.2, 0.4) and (0.4, 0.6) average to (0.3, 0.5).
        avgX = avgX / count;
        avgY = avgY / count;
        if (GalleryFaceUtils.IS_DEBUG) {
            LOG.i("center: " + avgX + ", " + avgY);
        }
        temp.put("scale_x", avgX);
        temp.put("scale_y", avgY);
        return temp;
    }

    private static ContentValues getAverageFaceInfo(List<ContentValues> faceList, ContentValues avgCenterPoint) {
        if (!avgCenterPoint.containsKey("scale_x") || !avgCenterPoint.containsKey("scale_y")) {
            // Without an average center, the first face in query order is kept.
            return faceList.get(0);
        }
        float avgCenterX = avgCenterPoint.getAsFloat("scale_x");
        float avgCenterY = avgCenterPoint.getAsFloat("scale_y");
        double minDist = Double.MAX_VALUE;
        ContentValues finalFaceInfo = null;
        for (ContentValues temp : faceList) {
            if (!temp.containsKey("scale_x") || !temp.containsKey("scale_y")) {
                continue;
            }
            float x = temp.getAsFloat("scale_x");
            float y = temp.getAsFloat("scale_y");
            // Euclidean distance; the strict comparison keeps the earliest face on a tie, as with
            // (0.2, 0.4) and (0.4, 0.6), both about 0.141 from (0.3, 0.5).
            double temDist = Math.sqrt((x - avgCenterX) * (x - avgCenterX) + (y - avgCenterY) * (y - avgCenterY));
            if (temDist < minDist) {
                minDist = temDist;
                finalFaceInfo = temp;
            }
        }
        if (finalFaceInfo == null) {
            return faceList.get(0);
        }
        return finalFaceInfo;
    }
}
