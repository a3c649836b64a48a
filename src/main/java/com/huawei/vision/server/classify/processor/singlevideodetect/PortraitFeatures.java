/*
 * Matches the faces found in one video against the gallery's existing portrait groups and writes
 * each matched tag back to the video story and face tables. executePortraitCluster checks that the
 * FaceCluster engine is available and hands off to portraitVideoClusterNew, which feeds 256-length
 * face features and the stored group data to the engine. portraitVideoCluster reaches the same
 * point through the JSON cluster call, using face files sampled from each displayed portrait tag.
 * Both paths end in clusterMostPortrait. Its ClusterResult tallies the engine's per-face answers,
 * picks one portrait group per video face group, batches the database updates, and reports per
 * video hash whether any face group is still without a tag.
 */
package com.huawei.vision.server.classify.processor.singlevideodetect;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.gallery.feature.galleryvision.basemodel.PortraiAssociationData;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryTopFeatures;
import com.huawei.gallery.feature.galleryvision.utils.DataConvert;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.hiai.vision.face.FaceCluster;
import com.huawei.hiai.vision.visionkit.face.FaceClusterData;
import com.huawei.hiai.vision.visionkit.face.FaceClusterResult;
import com.huawei.hiai.vision.visionkit.face.FaceClusterResultDim256;
import com.huawei.hiai.vision.visionkit.face.FaceGroupInfo;
import com.huawei.hiai.vision.visionkit.face.VisionFaceClusterConfiguration;
import com.huawei.hwsqlite.SQLiteException;
import com.huawei.vision.server.classify.ClusteringData;
import com.huawei.vision.server.classify.source.ClusteringDbSource;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.common.processor.ProcessorRunState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PortraitFeatures {
    /**
     * Content URI under the gallery provider whose last path segment is the same text as
     * QUERY_DISPLAY_PORTRAIT.
     */
    private static final Uri URI = Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_display_portrait");
    private static final String TAG = LogTags.getAppTag(PortraitFeatures.class.getSimpleName());
    /**
     * Serves both as the starting best score in getRightAnswer and as the "no group chosen"
     * marker.
     */
    private static final int INVALID_CLUSTER_RESULT = -1;
    private static final int CONSISTENT_PLUGIN_VERSION = 0;
    private static final String QUERY_DISPLAY_PORTRAIT = "query_display_portrait";
    private static final String UNDER_LINE = "_";
    /**
     * Faces fetched per portrait tag in the normal case; FOREGROUND_FEATURE_COUNT_EACH_PORTRAIT
     * replaces it when isFaceThumbnail is set.
     */
    private static final int BACKGROUND_FEATURE_COUNT_EACH_PORTRAIT = 20;
    private static final int FOREGROUND_FEATURE_COUNT_EACH_PORTRAIT = 4;
    /**
     * Weight given to each face's vote when the engine returns bare face-to-group assignments, so
     * summed scores become face counts.
     */
    private static final float DEFAULT_SIMILARITY = 1.0f;

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private PortraitFeatures() {
    }

    /**
     * Selects one row per group_tag of album_type 0 tags, and keeps only groups with at least five
     * distinct face hashes. The column order is hash, showcount, tag_id, tag_name, group_tag,
     * local_tag.
     */
    public static Cursor queryDisplayPortraitInfo(SQLiteDatabase database) {
        return GalleryDatabaseUtils.rawQuery(database, "SELECT merge_face.hash,count(DISTINCT merge_face.hash) "
                        + "AS showcount," + "merge_face.tag_id,merge_tag.tag_name,merge_tag.group_tag,merge_tag.local_tag"
                        + " FROM merge_face JOIN merge_tag ON (merge_face.tag_id = merge_tag.tag_id AND merge_tag.album_type = 0)"
                        + " GROUP BY merge_tag.group_tag HAVING( showcount >= 5);",
                null);
    }

    /**
     * Returns an empty map, after releasing the engine, when getAvailability is anything other
     * than 0. Otherwise the new clustering path owns the engine and releases it.
     */
    public static Map<String, Integer> executePortraitCluster(Context context, PortraiAssociationData assoData, boolean isFaceThumbnail) {
        FaceCluster faceCluster = new FaceCluster(context);
        int availability = faceCluster.getAvailability();
        if (availability == 0) {
            GalleryLog.warning(TAG, "portrait VideoCluster on new.");
            return portraitVideoClusterNew(context, assoData, faceCluster);
        } else {
            GalleryLog.error(TAG, "cluster failed for mFaceCluster.getAvailability()=" + availability);
            faceCluster.release();
            return new HashMap<>();
        }
    }

    /**
     * JSON-based clustering of one video's unclustered faces against face files sampled from each
     * displayed portrait. Returns video hash to -21 when some face group of that video got no tag,
     * otherwise -10. Any failed precondition or empty input gives an empty map.
     */
    public static Map<String, Integer> portraitVideoCluster(
            Context context, PortraiAssociationData assoData, FaceCluster cluster, boolean isFaceThumbnail) {
        Map<String, Integer> portraitVideoCluster = new HashMap<>(1);
        if (!canExecutePortraitVideoCluster(context, assoData, cluster)) {
            return portraitVideoCluster;
        }
        Map<String, List<FaceFile>> clusterdFaceFile = getClusterdFaceFile(context, isFaceThumbnail);
        if (clusterdFaceFile == null || clusterdFaceFile.isEmpty()) {
            GalleryLog.debug(TAG, "portraitVideoCluster clustered empty, cluster no need stop!");
            return portraitVideoCluster;
        }
        // Already-tagged faces are passed to the engine as reference data, keyed by the tag they
        // were sampled from.
        Map clusteredFaceInfos = ClusteringDbSource.convert2FaceInfo(clusterdFaceFile);
        GalleryLog.debug(TAG, "portraitVideoCluster clustered size:" + clusteredFaceInfos.size());

        List<FaceFile> faceFiles = new ArrayList<>(1);
        faceFiles.addAll(
                VideoAiStoryTopFeatures.getUnclusterFaceFiles(context, assoData.getHash(), assoData.getVideoFilePath()));
        if (faceFiles.isEmpty()) {
            GalleryLog.debug(TAG, "portraitVideoCluster unClustered empty, cluster no need stop!.");
            return portraitVideoCluster;
        }
        List unClusteredFaceInfo = ClusteringDbSource.convert2FaceInfo(faceFiles);
        int unClusterSize = unClusteredFaceInfo.size();
        GalleryLog.debugToDfs("VISION_SERVICE", TAG, "portraitVideoCluster unClusterSize:" + unClusterSize);
        ClusteringData cltData = new ClusteringData();
        cltData.setPortraitUnclusteredFaceInfos(unClusteredFaceInfo);
        cltData.setClusteredFaceInfos(clusteredFaceInfos);
        // ClusterResult later calls getHashcodeMap and getGroupIdFromFaceId on cltData to turn
        // engine face ids back into a video hash and group id, so cltData must carry these faces.
        cltData.setFaceGroupid(faceFiles);
        cluster.setFaceClusterConfiguration(cltData.getConfiguration());
        VisionFaceClusterConfiguration conf = new VisionFaceClusterConfiguration.Builder()
                .setProcessMode(1)
                .build();
        cluster.setConfiguration(conf);
        List<FaceClusterResult> results;
        try {
            GalleryLog.debug(TAG, "portraitVideoCluster cluster begin.");
            JSONObject result = cluster.cluster();
            results = cluster.convertResult(result);
            GalleryLog.debug(TAG, "After cluster. Result = " + result);
        } finally {
            cluster.release();
        }
        // Passing results with null group ids selects the similarity-weighted path in
        // clusterMostPortrait.
        Map<String, Boolean> videoPortraitMap = clusterMostPortrait(context, faceFiles, results, null, cltData);
        for (Map.Entry<String, Boolean> entry : videoPortraitMap.entrySet()) {
            GalleryLog.debug(TAG, "hashkey:" + entry.getKey() + " isExistvalue:" + entry.getValue());
            portraitVideoCluster.put(entry.getKey(), entry.getValue() ? -21 : -10);
        }
        return portraitVideoCluster;
    }

    /**
     * Clusters one video's unclustered faces against every stored portrait group using 256-length
     * features. It releases the engine on every exit. It returns the same -21/-10 per-hash map as
     * portraitVideoCluster.
     */
    public static Map<String, Integer> portraitVideoClusterNew(
            Context context, PortraiAssociationData assoData, FaceCluster cluster) {
        Map<String, Integer> portraitVideoCluster = new HashMap<>(1);
        if (!canExecutePortraitVideoCluster(context, assoData, cluster)) {
            if (cluster != null) {
                cluster.release();
            }
            return portraitVideoCluster;
        }
        HashMap<Integer, ArrayList<Float>> faceFeatureMap = new HashMap<>();
        List<FaceFile> faceFiles =
                VideoAiStoryTopFeatures.getUnclusterFaceFiles(context, assoData.getHash(), assoData.getVideoFilePath());
        if (faceFiles.isEmpty()) {
            GalleryLog.debug(TAG, "portraitVideoCluster unClustered empty, cluster no need stop!.");
            cluster.release();
            return portraitVideoCluster;
        }
        List unClusteredFaceInfo = ClusteringDbSource.convert2FaceInfo(faceFiles);
        int unClusterSize = unClusteredFaceInfo.size();
        GalleryLog.debugToDfs("VISION_SERVICE", TAG, "portraitVideoCluster unClusterSize:" + unClusterSize);
        FaceFile faceFile;
        for (int i = 0, fileSize = faceFiles.size(); i < fileSize; ++i) {
            faceFile = faceFiles.get(i);
            String hashFaceId = faceFile.getHash() + UNDER_LINE + faceFile.getFaceId();
            // Only 256-float features fit the Dim256 result. Faces with other lengths get no
            // engine result, but they stay in faceFiles, so their group id counts as unmatched
            // unless another face in that group is matched.
            if (faceFile.getFeatures().length != 256) {
                GalleryLog.warnToDfs("VISION_SERVICE", TAG, "wrong features, hash_faceId:" + hashFaceId);
                continue;
            }
            // The feature key is the String hash code of "hash_faceId", for example of "abc_3".
            // The engine returns these same int keys in getFaceGroupId.
            faceFeatureMap.put(hashFaceId.hashCode(), DataConvert.getListFromArray(faceFile.getFeatures()));
        }
        ClusteringData cltData = new ClusteringData();
        cltData.setFaceGroupid(faceFiles);
        cltData.setPortraitUnclusteredFaceInfos(unClusteredFaceInfo);

        HashMap<Integer, String> groupTag = new HashMap<>();
        // getClusteredData fills groupTag as a side effect. That map goes into cltData, and
        // sinkTheClusterResult later reads tag ids from cltData's clustered tags by the chosen
        // group id.
        HashMap<Integer, FaceGroupInfo> clusterData = ClusteringDbSource.getClusteredData(context, groupTag);
        ArrayList<FaceGroupInfo> groupAll = new ArrayList<>(clusterData.values());
        cltData.setGroupTags(groupTag);

        FaceClusterData faceClusterData = new FaceClusterData();
        faceClusterData.setFaceFeature(faceFeatureMap);
        faceClusterData.setGroupAll(groupAll);
        FaceClusterResultDim256 resultDim256 = new FaceClusterResultDim256();
        cluster.cluster(faceClusterData, resultDim256, null);
        cluster.release();
        // Maps each feature key sent in faceFeatureMap to the portrait group id the engine
        // assigned it.
        HashMap<Integer, Integer> faceGroupId = resultDim256.getFaceGroupId();
        Map<String, Boolean> videoPortraitMap =
                clusterMostPortrait(context, faceFiles, null, faceGroupId, cltData);
        for (Map.Entry<String, Boolean> entry : videoPortraitMap.entrySet()) {
            GalleryLog.debug(TAG, "Video hash:" + entry.getKey() + ", has unClustered Face:" + entry.getValue());
            portraitVideoCluster.put(entry.getKey(), entry.getValue() ? -21 : -10);
        }
        return portraitVideoCluster;
    }

    /**
     * Requires a non-null context and engine, plus association data that reports itself valid. It
     * also requires that face features are known to be current for the active algorithm version.
     */
    private static boolean canExecutePortraitVideoCluster(
            Context context, PortraiAssociationData assoData, FaceCluster faceCluster) {
        boolean scanParamInvalid = assoData == null || !assoData.isDataValid();
        boolean paramInvalid = context == null || scanParamInvalid || faceCluster == null;
        if (paramInvalid) {
            GalleryLog.debug(TAG,"portraitVideoCluster failed, input parameters invalid.");
            return false;
        }
        ProcessorRunState runState = ProcessorRunState.getInstance();
        // The database check runs only when the run-state flag is not set; either source
        // confirming that all features are updated is enough.
        if (!runState.isAllFeatureUpdated()
                && !FaceFile.isAllFeaturesUpdated(context, DbUtils.getAlgoFeatureVersion(context))) {
            GalleryLog.debug(TAG, "portraitVideoCluster invalid, not all features has been updated");
            return false;
        }
        return true;
    }

    /**
     * Feeds engine answers into a ClusterResult, either JSON results weighted by similarity or
     * bare face-to-group ids weighted equally. It then picks a winner per face group, writes tags,
     * and returns per video hash whether a face group is left untagged. When results is non-empty,
     * faceGroupIds is ignored.
     */
    public static Map<String, Boolean> clusterMostPortrait(
            Context context, List<FaceFile> faceFiles, List<FaceClusterResult> results,
            HashMap<Integer, Integer> faceGroupIds, ClusteringData cltData) {
        ClusterResult clusterResult = new ClusterResult(context, cltData, faceFiles);
        if (results == null || results.isEmpty()) {
            // With neither kind of answer, nothing is voted or written. Each video hash in
            // faceFiles then reports true, because its group id set is never reduced.
            if (faceGroupIds == null || faceGroupIds.isEmpty()) {
                GalleryLog.debug(TAG, "clusterMostPortrait empty, invalid!");
                return clusterResult.getVideoLeftUnclusterPortrait();
            }
            for (Map.Entry<Integer, Integer> entry : faceGroupIds.entrySet()) {
                clusterResult.putSingleResult(true, null, entry.getKey(), entry.getValue());
            }
        } else {
            int size = results.size();
            for (int i = 0; i < size; ++i) {
                clusterResult.putSingleResult(false, results.get(i), 0, 0);
            }
        }
        // The order is fixed: getRightAnswer fills the choices that sinkTheClusterResult reads.
        // The sink step removes matched group ids, and getVideoLeftUnclusterPortrait reports only
        // after that removal.
        clusterResult.getRightAnswer();
        clusterResult.sinkTheClusterResult();
        return clusterResult.getVideoLeftUnclusterPortrait();
    }

    /**
     * Collects face files for every displayed portrait tag that has faces.
     *
     * @param context context
     * @param isFaceThumbnail whether to take the smaller foreground count of faces per tag
     * @return face files keyed by group tag, or by local tag when the group tag has no faces
     */
    private static Map<String, List<FaceFile>> getClusterdFaceFile(Context context, boolean isFaceThumbnail) {
        if (context == null) {
            GalleryLog.debug(TAG, "queryDisplayPortraitInfo context is null");
            return Collections.emptyMap();
        }
        Map<String, List<FaceFile>> clustered = new HashMap<>();
        // For example, with isFaceThumbnail false each tag contributes at most 20 faces, and with
        // it true at most 4.
        int singlePortraitCount = BACKGROUND_FEATURE_COUNT_EACH_PORTRAIT;
        Cursor cursor = null;
        if (isFaceThumbnail) {
            singlePortraitCount = FOREGROUND_FEATURE_COUNT_EACH_PORTRAIT;
        }
        try {
            cursor = context.getContentResolver().query(URI, null, null, null);
            if (cursor != null) {
                String groupTag;
                List<FaceFile> faceFileList;
                GalleryLog.debug(TAG, "queryDisplayPortraitInfo queryCount:" + cursor.getCount());
                while (cursor.moveToNext()) {
                    // Indexes 4 and 5 match group_tag and local_tag in the column order of
                    // queryDisplayPortraitInfo.
                    groupTag = cursor.getString(4);
                    String localTag = cursor.getString(5);
                    // The group tag is preferred; the local tag is used only when the group tag
                    // has no face rows. A row where neither tag has faces adds nothing.
                    if (ifTagHasFace(context, groupTag)) {
                        faceFileList = getFaceFileFromTag(context, groupTag, singlePortraitCount);
                        GalleryLog.debug(TAG, "groupTag:" + groupTag + " faceFileList:" + faceFileList.size());
                        clustered.put(groupTag, faceFileList);
                    } else if (ifTagHasFace(context, localTag)) {
                        faceFileList = getFaceFileFromTag(context, localTag, singlePortraitCount);
                        GalleryLog.debug(TAG, "localTag:" + localTag + " faceFileList:" + faceFileList.size());
                        clustered.put(localTag, faceFileList);
                    }
                }
            } else {
                GalleryLog.debug(TAG, "queryDisplayPortraitInfo query cursor is null");
                return Collections.emptyMap();
            }
        } catch (SQLiteException exception) {
            GalleryLog.debug(TAG, "getCurrentTagCount null exception:");
        } finally {
            Utils.closeSilently(cursor);
        }
        return clustered;
    }

    /**
     * An empty or null tag is treated as having no faces without querying. Otherwise a face row
     * counts only if its tag_id equals the tag exactly.
     */
    private static boolean ifTagHasFace(Context context, String tagId) {
        if (TextUtils.isEmpty(tagId)) {
            GalleryLog.debug(TAG, "ifTagHasFace tagId empty");
            return false;
        }
        return GalleryDatabaseUtils.queryCount(context.getContentResolver(), FaceFile.URI,
                "tag_id = ?", new String[] {tagId}) > 0;
    }

    /**
     * Returns up to singlePortraitCount face files for the tag. A null cursor or a caught
     * SQLiteException gives the rows read so far, possibly an empty list.
     */
    private static List<FaceFile> getFaceFileFromTag(Context context, String tagId, int singlePortraitCount) {
        Cursor cursor = null;
        List<FaceFile> faceFiles = new ArrayList<>(singlePortraitCount);
        try {
            // Offset 0 and row count, so a count of 20 gives "0,20", passed to the provider as a
            // query parameter.
            String limit = "0," + singlePortraitCount;
            Uri uri = FaceFile.URI.buildUpon().appendQueryParameter("limit", limit).build();
            cursor = context.getContentResolver().query(uri, FaceFile.getFullProjection(),
                    "tag_id = ?", new String[] {tagId}, null);
            if (cursor != null) {
                GalleryLog.debug(TAG, "cursor count:" + cursor.getCount());
                while (cursor.moveToNext()) {
                    faceFiles.add(new FaceFile(cursor));
                }
                GalleryLog.debug(TAG, "result count:" + faceFiles.size());
            } else {
                GalleryLog.debug(TAG, "getFaceFileFromTag cursor is null.");
            }
        } catch (SQLiteException exception) {
            GalleryLog.debug(TAG, "getCurrentTagCount SQL exception:");
        } finally {
            Utils.closeSilently(cursor);
        }
        return faceFiles;
    }

    /**
     * Same text as the last path segment of URI.
     */
    public static final String getQueryDisplayPortraitTag() {
        return QUERY_DISPLAY_PORTRAIT;
    }

    /**
     * Per-call accumulator that turns engine answers into one portrait group per video face group,
     * writes the resulting tags, and tracks which face groups stay untagged.
     */
    private static class ClusterResult {
        private Context mContext;
        private ClusteringData mCltData;
        /**
         * Video hash, then video group id, then portrait group id, mapped to the summed similarity
         * of all faces voting for it.
         */
        private Map<String, Map<String, Map<Integer, Float>>> mResults = new HashMap<>();
        /**
         * Video hash, then video group id, mapped to the single winning portrait group id chosen
         * by getRightAnswer.
         */
        private Map<String, Map<String, Integer>> mClusterResults = new HashMap<>();
        /**
         * Video hash mapped to the group ids still without a tag. It starts with every group in
         * faceFiles and shrinks in sinkTheClusterResult.
         */
        private Map<String, Set<String>> mUnclusterHashGroupIds = new HashMap<>();
        /**
         * Rebuilt from mUnclusterHashGroupIds on each getVideoLeftUnclusterPortrait call.
         */
        private Map<String, Boolean> mVideoLeftUnclusterPortraits = new HashMap<>();

        /**
         * Seeds mUnclusterHashGroupIds with every group id per video hash. Duplicate faces in one
         * group collapse into one set entry, so a video with faces in groups g1, g1 and g2 starts
         * with {g1, g2}. A null faceFiles leaves it empty, so every later report is empty.
         */
        ClusterResult(Context context, ClusteringData cltData, List<FaceFile> faceFiles) {
            mContext = context;
            mCltData = cltData;
            if (faceFiles == null) {
                return;
            }
            int fileSize = faceFiles.size();
            for (int i = 0; i < fileSize; ++i) {
                String videoHash = faceFiles.get(i).getHash();
                String videoGroupId = faceFiles.get(i).getGroupId();
                if (mUnclusterHashGroupIds.containsKey(videoHash)) {
                    Set<String> videoGroupIdSet = mUnclusterHashGroupIds.get(videoHash);
                    videoGroupIdSet.add(videoGroupId);
                    mUnclusterHashGroupIds.put(videoHash, videoGroupIdSet);
                } else {
                    Set<String> videoGroupIdSet = new HashSet<>();
                    videoGroupIdSet.add(videoGroupId);
                    mUnclusterHashGroupIds.put(videoHash, videoGroupIdSet);
                }
            }
            printInfo();
        }

        private void printInfo() {
            for (Map.Entry<String, Set<String>> entry : mUnclusterHashGroupIds.entrySet()) {
                GalleryLog.debug(TAG, "---printInfo hash: " + entry.getKey() + "vid set: " + entry.getValue());
            }
        }

        /**
         * Adds one face's vote to mResults. With isSpecifyFeature the faceId and groupId arguments
         * are used with weight 1.0. Otherwise the JSON result supplies face id, group id and
         * similarity, and a null result is ignored.
         */
        public void putSingleResult(
                boolean isSpecifyFeature, FaceClusterResult result, int faceId, int groupId) {
            if (!isSpecifyFeature && result == null) {
                return;
            }
            if (!isSpecifyFeature) {
                faceId = result.getFaceId();
            }
            // The face id is looked up in the clustering data's hashcode map, and the text before
            // the first underscore is taken as the video hash.
            String videoHash = mCltData.getHashcodeMap().get(String.valueOf(faceId)).split(UNDER_LINE)[0];
            String videoGroupId = mCltData.getGroupIdFromFaceId(String.valueOf(faceId));
            if (!isSpecifyFeature) {
                groupId = result.getGroupId();
            }
            // Votes add up per portrait group. With three faces of one video group, two assigned
            // to group 7 and one to group 9, the scores are 7:2.0 and 9:1.0.
            float similarity = isSpecifyFeature ? DEFAULT_SIMILARITY : result.getSimilarity();
            if (mResults.containsKey(videoHash)) {
                Map<String, Map<Integer, Float>> fgSimilarity = mResults.get(videoHash);
                if (fgSimilarity.containsKey(videoGroupId)) {
                    Map<Integer, Float> pidSimilarity = fgSimilarity.get(videoGroupId);
                    if (pidSimilarity.containsKey(groupId)) {
                        pidSimilarity.put(groupId, pidSimilarity.get(groupId) + similarity);
                    } else {
                        pidSimilarity.put(groupId, similarity);
                    }
                    fgSimilarity.put(videoGroupId, pidSimilarity);
                } else {
                    Map<Integer, Float> pidSimilarity = new HashMap<>();
                    pidSimilarity.put(groupId, similarity);
                    fgSimilarity.put(videoGroupId, pidSimilarity);
                }
                mResults.put(videoHash, fgSimilarity);
            } else {
                Map<String, Map<Integer, Float>> fgSimilarity = new HashMap<>();
                Map<Integer, Float> videoGroupIdSet = new HashMap<>();
                videoGroupIdSet.put(groupId, similarity);
                fgSimilarity.put(videoGroupId, videoGroupIdSet);
                mResults.put(videoHash, fgSimilarity);
            }
        }

        /**
         * For each video face group, picks the portrait group with the highest summed score and
         * records it through putSingleClusterResult. pidScoreMap only collects running maxima for
         * the log line.
         */
        public void getRightAnswer() {
            for (Map.Entry<String, Map<String, Map<Integer, Float>>> entry : mResults.entrySet()) {
                String videoHash = entry.getKey();
                Map<String, Map<Integer, Float>> videoGroupId = entry.getValue();
                Map<Integer, Float> pidScoreMap = new HashMap<>();
                for (Map.Entry<String, Map<Integer, Float>> groupIdEntry : videoGroupId.entrySet()) {
                    String videoGroupId2 = groupIdEntry.getKey();
                    int pidWithMaxSimilarity = INVALID_CLUSTER_RESULT;
                    // Scores are non-negative sums here, so any first score beats -1.
                    float maxSim = INVALID_CLUSTER_RESULT;
                    for (Map.Entry<Integer, Float> pidScoreEntry : groupIdEntry.getValue().entrySet()) {
                        int pid = pidScoreEntry.getKey();
                        float score = pidScoreEntry.getValue();
                        // A strict comparison means that on equal scores the group met first in
                        // HashMap iteration order wins.
                        if (score > maxSim) {
                            maxSim = score;
                            pidWithMaxSimilarity = pid;
                            pidScoreMap.put(pid, score);
                        }
                    }
                    // A winning group id of -1 records nothing, so that face group stays in the
                    // unclustered set.
                    if (pidWithMaxSimilarity != INVALID_CLUSTER_RESULT) {
                        putSingleClusterResult(videoHash, videoGroupId2, pidWithMaxSimilarity);
                    }
                }
                GalleryLog.debug(TAG, "getRightAnswer hash: " + videoHash + " videoGroupId set: " + videoGroupId.keySet()
                                + " pidScoreMap: " + pidScoreMap);
            }
        }

        /**
         * Builds one batch of updates from mClusterResults and applies it once at the end. A face
         * group whose chosen group has a tag is also removed from mUnclusterHashGroupIds. It must
         * run after getRightAnswer.
         */
        public void sinkTheClusterResult() {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            String tagId;
            for (Map.Entry<String, Map<String, Integer>> entry : mClusterResults.entrySet()) {
                String curHash = entry.getKey();
                Map<String, Integer> videoPortraitMap = entry.getValue();
                Map<String, String> faceTagMap = new HashMap<>();
                for (Map.Entry<String, Integer> portraitEntry : videoPortraitMap.entrySet()) {
                    String videoGroupId = portraitEntry.getKey();
                    // A chosen group with no entry yields a null tag. That face group is then
                    // written with that tag, but is not removed from the unclustered set.
                    tagId = mCltData.getClusteredTags().get(portraitEntry.getValue());
                    faceTagMap.put(videoGroupId, tagId);
                    if (mUnclusterHashGroupIds.containsKey(curHash) && !TextUtils.isEmpty(tagId)) {
                        Set<String> videoGroupIdSet = mUnclusterHashGroupIds.get(curHash);
                        videoGroupIdSet.remove(videoGroupId);
                        mUnclusterHashGroupIds.put(curHash, videoGroupIdSet);
                    }
                    // The video story row for this hash and group always gets the looked-up tag,
                    // even when that tag is empty or null.
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(VideoAiStoryColumn.URI);
                    ContentValues values;
                    values = new ContentValues();
                    values.put("tag_id", tagId);
                    builder.withValues(values);
                    builder.withSelection(
                            "hash = ? AND groupId = ?",
                            new String[] {curHash, videoGroupId});
                    operations.add(builder.build());
                    // The face table row, matched by hash and with face_id equal to the video
                    // group id, is updated only when it does not already have a valid tag. An
                    // empty tag is stored as "-1".
                    if (!GalleryFace.hasValidTagId(curHash, videoGroupId)) {
                        ContentProviderOperation.Builder builder2 =
                                ContentProviderOperation.newUpdate(GalleryFace.URI);
                        if (TextUtils.isEmpty(tagId)) {
                            builder2.withValue("tag_id", "-1");
                        } else {
                            builder2.withValue("tag_id", tagId);
                        }
                        builder2.withSelection(
                                "hash = ? AND face_id = ?", new String[] {curHash, videoGroupId});
                        operations.add(builder2.build());
                    } else {
                        GalleryLog.warning(TAG, "current video's face already has clustered result before.");
                    }
                }
                GalleryLog.debug(TAG, "====sinkTheClusterResult hash:" + curHash + " videoId set:"
                                + videoPortraitMap.keySet() + " videoPortraitMap: " + faceTagMap);
            }
            GalleryLog.debug(TAG, "sinkTheClusterResult operations count:" + operations.size());
            // Nothing is written until every entry has been turned into an operation, so all
            // updates go through a single applyBatch call.
            DbUtils.applyBatch(mContext, operations);
        }

        /**
         * True for a hash when at least one of its face groups is still without a tag. The map is
         * cleared and rebuilt on each call, so its contents reflect the latest
         * sinkTheClusterResult.
         */
        public Map<String, Boolean> getVideoLeftUnclusterPortrait() {
            mVideoLeftUnclusterPortraits.clear();
            for (Map.Entry<String, Set<String>> mUnclusterHashEntry : mUnclusterHashGroupIds.entrySet()) {
                mVideoLeftUnclusterPortraits.put(
                        mUnclusterHashEntry.getKey(), !mUnclusterHashEntry.getValue().isEmpty());
            }
            return mVideoLeftUnclusterPortraits;
        }

        /**
         * Stores the winner for one face group, replacing any earlier choice for the same hash and
         * group id.
         */
        private void putSingleClusterResult(String videoHash, String videoGroupId, int pidWithMaxSimilarity) {
            if (mClusterResults.containsKey(videoHash)) {
                Map<String, Integer> videoGroupIdSet = mClusterResults.get(videoHash);
                videoGroupIdSet.put(videoGroupId, pidWithMaxSimilarity);
                mClusterResults.put(videoHash, videoGroupIdSet);
            } else {
                Map<String, Integer> videoGroupIdSet = new HashMap<>();
                videoGroupIdSet.put(videoGroupId, pidWithMaxSimilarity);
                mClusterResults.put(videoHash, videoGroupIdSet);
            }
        }
    }
}
