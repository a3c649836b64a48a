/*
 * Finds which face groups resemble a given one by comparing stored 256-value center feature
 * vectors. checkSimilars drives the work. getCenterFeatures reads the tag file table, leaving out
 * the tag's excluded ids (read through querySimilarOrExcludeTagId) and any row whose id is not
 * found in the face_set_key preference. calcSimilarity then scores each other vector against the
 * given tag's. Scores above 0.55 come back as a '|'-joined id list, most similar first.
 * getRelationString separately maps a numeric relation index string to a name from RelationShip.
 */
package com.huawei.gallery.photoshare.utils;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.RelationShip;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.feature.galleryvision.basemodel.TagFile;
import com.huawei.gallery.feature.galleryvision.utils.DataConvert;
import com.huawei.gallery.feature.galleryvision.utils.JavaMapUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeopleSimilarUtils {
    private static final String TAG = "PeopleSimilarUtils";

    private PeopleSimilarUtils() {
    }

    /**
     * Calculate cosine similarity based on the given feature list.
     * 
     * @param firstModel first list
     * @param secondModel second list
     * @return similarity
     */
    public static double calcSimilarity(ArrayList<Float> firstModel, ArrayList<Float> secondModel) {
        // Null or empty input gives 0, which never passes the threshold in checkSimilars.
        if (firstModel == null || firstModel.isEmpty() || secondModel == null
                || secondModel.isEmpty()) {
            GalleryLog.error(TAG, "calcSimilarity failed, data invalid.");
            return 0;
        }
        // The shorter list is padded with zeros in place, so the caller's list grows; zero entries
        // add nothing to the dot product or the norms.
        if (firstModel.size() > secondModel.size()) {
            int offset = firstModel.size() - secondModel.size();
            for (int i = 0; i < offset; ++i) {
                secondModel.add(0f);
            }
        } else if (firstModel.size() < secondModel.size()) {
            int offset = secondModel.size() - firstModel.size();
            for (int i = 0; i < offset; ++i) {
                firstModel.add(0f);
            }
        } else {
            // do nothing.
            GalleryLog.doNothing();
        }
        int featureLength = firstModel.size();
        double sumProduct = 0;
        double modulusFirst = 0;
        double modulusSecond = 0;
        for (int i = 0; i < featureLength; ++i) {
            // Each Float goes through its string form and parseDoubleSafely, with 0 as the
            // fallback.
            double first = Utils.parseDoubleSafely(firstModel.get(i).toString(), 0);
            double second = Utils.parseDoubleSafely(secondModel.get(i).toString(), 0);
            sumProduct += (first * second);
            modulusFirst += Math.pow(first, 2);
            modulusSecond += Math.pow(second, 2);
        }
        // Cosine similarity: the dot product divided by the product of the two vector lengths,
        // ranging from -1 to 1.
        double similarity = sumProduct / (Math.sqrt(modulusFirst) * Math.sqrt(modulusSecond));
        GalleryLog.debug("PeopleSimilarUtils", "similarity is" + similarity);
        // Rounded half-up to two decimals, so 0.8349 becomes 0.83 and 0.555 becomes 0.56.
        BigDecimal showValue = new BigDecimal(String.valueOf(similarity)).setScale(2,
                BigDecimal.ROUND_HALF_UP);
        return showValue.doubleValue();
    }

    /**
     * Get the face set feature after removing tagId.
     * 
     * @param tagId string
     * @return Map
     */
    public static Map<String, float[]> getCenterFeatures(String tagId) {
        Map<String, float[]> centerFeatureMap = new HashMap<>();
        if (TextUtils.isEmpty(tagId)) {
            return centerFeatureMap;
        }
        // The exclusion value comes back empty, as one bare id, or as a parenthesized quoted list
        // such as ('3','7' ), and each shape gets its own clause below.
        String currentExcludeTagIds = querySimilarOrExcludeTagId(tagId,
                new String[] {"exclude_tag_id"});
        // where stmt
        String whereStmt = "center_features is NOT NULL AND LENGTH(center_features) != 0 AND ";
        String[] whereArgs = null;
        if (TextUtils.isEmpty(currentExcludeTagIds)) {
            // 1=1 keeps the clause valid after the trailing AND when nothing is excluded.
            whereStmt = whereStmt + "1=1";
        } else if (!currentExcludeTagIds.startsWith("(")) {
            // A single id comes back bare, with no list around it.
            whereStmt = whereStmt + "tag_id" + " NOT IN (?)";
            whereArgs = new String[] {currentExcludeTagIds};
        } else {
            whereStmt = whereStmt + "tag_id" + " NOT IN " + currentExcludeTagIds;
        }
        String faceSetKey = SharePreferenceUtils.getString(GalleryUtils.getContext(), "face_set_key", "");
        try (Cursor cursor = GalleryDatabaseUtils.query(TagFile.URI, TagFile.getProjection(),
                whereStmt, whereArgs, null)) {
            if (cursor == null) {
                GalleryLog.error(TAG, "no center_features exist!");
                return centerFeatureMap;
            }
            // A later row with the same tag_id overwrites the earlier one in the map.
            while (cursor.moveToNext()) {
                String itemTagId = cursor.getString(cursor.getColumnIndex("tag_id"));
                // A plain substring test on the stored key, so an id passes if it appears anywhere
                // in it, for example 12 inside 112.
                if (!faceSetKey.contains(itemTagId)) {
                    continue;
                }
                float[] fs = DataConvert.getFloat(cursor.getBlob(cursor
                        .getColumnIndex("center_features")));
                // Vectors whose converted length is not 256 are reported and skipped, so every map
                // value has 256 entries.
                if (fs.length != 256) {
                    GalleryLog.warnToDfs("VISION_SERVICE", TAG, "wrong center Features, tagId:" + itemTagId);
                    continue;
                }
                centerFeatureMap.put(itemTagId, fs);
            }
        }
        GalleryLog.debug(TAG, "centerFeatureMap size is : " + centerFeatureMap.size());
        return centerFeatureMap;
    }

    /**
     * Query the similar or exclude tagids
     * 
     * @param tagId string
     * @param tag string
     * @return string
     */
    public static String querySimilarOrExcludeTagId(String tagId, String[] tag) {
        // The tag array is the projection; only its first column is read, and only from the first
        // matching row.
        if (TextUtils.isEmpty(tagId)) {
            return "";
        }

        String similar = "";
        try (Cursor tagCursor = GalleryDatabaseUtils.query(GalleryFaceAlbum.URI, tag,
                "tag_id" + " = ? ", new String[] {tagId}, null)) {
            if (tagCursor != null && tagCursor.moveToNext()) {
                similar = tagCursor.getString(0);
                GalleryLog.debug(TAG, "current similar is : " + similar);
            }
        }
        // No row, an empty value, or a single id without '|' is returned unchanged.
        if (TextUtils.isEmpty(similar) || !similar.contains("|")) {
            return similar;
        }
        // Example: 3|7 becomes ('3','7' ) with a trailing space, the shape getCenterFeatures
        // places after NOT IN.
        String[] updateItem = similar.split("\\|");
        StringBuffer addition = new StringBuffer();
        for (String item : updateItem) {
            if (TextUtils.isEmpty(addition)) {
                addition.append("(").append("'" + item + "'");
            } else {
                addition.append(",").append("'" + item + "'");
            }
        }
        addition.append(" ) ");
        return addition.toString();
    }

    /**
     * Get the relation ship string
     * 
     * @param relationIndex string
     * @return string
     */
    public static String getRelationString(String relationIndex) {
        if (TextUtils.isEmpty(relationIndex)) {
            return "";
        }
        SparseArray<String> relationArray = RelationShip
                .getExcludeTranslateName(GalleryUtils.getContext());
        int index = -1;
        // A non-numeric index returns an empty string instead of throwing.
        try {
            index = RelationShip.getKey(Integer.parseInt(relationIndex));
        } catch (NumberFormatException e) {
            GalleryLog.error(TAG, "relationIndex convert fail.");
            return "";
        }
        String relationShipString = relationArray.get(index);
        // When the mapped key has no name, SAME_RELATIONSHIP_STRING supplies an alternate key
        // whose name is used.
        if (relationShipString == null
                && RelationShip.SAME_RELATIONSHIP_STRING.containsKey(index)) {
            int key = RelationShip.SAME_RELATIONSHIP_STRING.get(index);
            relationShipString = relationArray.get(key);
        }
        // If there is still no name, an empty string is returned, so callers never get null.
        if (relationShipString != null) {
            return relationShipString;
        }
        return "";
    }

    /**
     * Return the similarities string sorted with tagId
     * 
     * @param tagId the input only one tagId,compute with other exist tagIds.
     * @return String which exist similarity tagId list. The first one is the most similar tagId
     */
    public static String checkSimilars(String tagId) {
        if (TextUtils.isEmpty(tagId)) {
            return "";
        }
        List<Map.Entry<String, Double>> sorted;
        Map<String, float[]> centerFeatureMap = getCenterFeatures(tagId);
        // The given tag must itself pass the filters in getCenterFeatures (face_set_key match, 256
        // values, not in its own exclusion list), or nothing is returned.
        float[] currentFeatures = centerFeatureMap.get(tagId);
        String similar = "";
        if (currentFeatures == null || currentFeatures.length == 0) {
            GalleryLog.debug(TAG, "currentFeatures is null");
            return similar;
        }
        Map<String, Double> resultMap = new HashMap<>();
        for (Map.Entry<String, float[]> entry : centerFeatureMap.entrySet()) {
            String key = entry.getKey();
            // Skip comparing the tag with itself.
            if (key.equals(tagId)) {
                continue;
            }

            double sim = calcSimilarity(
                    // input
                    DataConvert.getListFromArray(currentFeatures),
                    // other exist
                    DataConvert.getListFromArray(entry.getValue()));
            // Scores are already rounded to two decimals, so a raw 0.555 (0.56) passes while 0.554
            // (0.55) does not.
            if (sim > 0.55) {
                resultMap.put(key, sim);
            }
        }
        if (JavaMapUtils.isEmpty(resultMap)) {
            return similar;
        }

        // Sort results with similarities
        sorted = new ArrayList<>(resultMap.entrySet());
        // Descending by score. Collections.sort is stable, so ties keep the HashMap's unspecified
        // iteration order.
        Collections.sort(sorted, (o1, o2) -> {
                if (o1 != null && o2 != null) {
                    return Double.compare(o2.getValue(), o1.getValue());
                }
                GalleryLog.debug(TAG, "checkSimilars Collections compare input args invalid.");
                return 0;
            });

        // Compute return value
        List<String> result = new ArrayList<>(sorted.size());
        for (Map.Entry<String, Double> entry : sorted) {
            result.add(entry.getKey());
            GalleryLog.debug(TAG,
                    "tagId is :" + tagId + ", similar is : " + entry.getValue().toString());
        }
        // Joins the ids with '|', so scores {a: 0.9, b: 0.7} give a|b, the same separator
        // querySimilarOrExcludeTagId splits on.
        StringBuffer buffer = new StringBuffer();
        for (String item : result) {
            if (TextUtils.isEmpty(buffer)) {
                buffer.append(item);
            } else {
                buffer.append("|").append(item);
            }
        }
        return buffer.toString();
    }
}
