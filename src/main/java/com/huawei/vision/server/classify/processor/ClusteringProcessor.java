/*
 * Runs face clustering as a background processor task. The runnable first checks that new faces
 * exist, that their features are up to date and that enough faces are waiting. It then creates a
 * face cluster engine and branches on the engine's availability value. On that path, tag center
 * features with an outdated version are recomputed first; otherwise batches of unclustered face
 * features are clustered against the existing groups until the source runs short, and the merged
 * maps go to the result sink. Stop requests are checked between clustering batches, and each run
 * reports stop, idle, done or error to the callback.
 */
package com.huawei.vision.server.classify.processor;

import android.content.Context;
import android.util.ArrayMap;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.gallery.feature.galleryvision.basemodel.TagFile;
import com.huawei.gallery.feature.galleryvision.utils.DataConvert;
import com.huawei.hiai.vision.face.FaceCluster;
import com.huawei.hiai.vision.visionkit.face.FaceClusterConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceClusterData;
import com.huawei.hiai.vision.visionkit.face.FaceClusterResult;
import com.huawei.hiai.vision.visionkit.face.FaceClusterResultDim256;
import com.huawei.hiai.vision.visionkit.face.FaceGroupInfo;
import com.huawei.hiai.vision.visionkit.face.FaceInfoGroup;
import com.huawei.hiai.vision.visionkit.face.VisionFaceClusterConfiguration;
import com.huawei.vision.model.AiEngine;
import com.huawei.vision.server.classify.ClusteringData;
import com.huawei.vision.server.classify.sink.ClusteringResultSink;
import com.huawei.vision.server.classify.sink.dataoutput.ClusteringOutput;
import com.huawei.vision.server.classify.source.ClusteringDbSource;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.common.FaceInfo;
import com.huawei.vision.server.common.processor.Processor;
import com.huawei.vision.server.common.processor.ProcessorRunState;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.source.IDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.json.JSONObject;

/**
 * Clusters unclustered faces with the face cluster engine and hands the result to the result sink.
 */
public class ClusteringProcessor extends Processor {
    private static final String TAG = LogTags.getAppTag(ClusteringProcessor.class.getSimpleName());

    private static final String VISION_SERVICE = "VISION_SERVICE";

    /**
     * Returned by the data source or by processNewClustering when no unclustered face is left;
     * onProcessEnd turns it into idling instead of done.
     */
    private static final int CODE_NO_DATA = -2;

    /**
     * Marks a batch that came back smaller than its query limit, so the clustering loops stop
     * after merging it.
     */
    private static final int CODE_LIMIT_DATA = -1;

    /**
     * Upper bound on the face features read for each tag when its center feature is recomputed.
     */
    private static final int MAX_NUMBER_FEATURES_PER_LOOP = 5000;

    /**
     * whether clustering has not run yet
     */
    private boolean mIsFirstTime = true;

    /**
     * FaceCluster class
     */
    private FaceCluster mFaceCluster;

    /**
     * Engine availability value that selects the new clustering path; any other value ends the run
     * as idle.
     */
    private static final int INCONSISTENT_PLUGIN_VERSION = 0;
    /**
     * new data index
     */
    private static final int UNCLUSTER_GROUP_INDEX = -1;

    /**
     * ClusteringProcessor
     *
     * @param context context
     * @param source dataSource
     * @param sink resultSink
     */
    public ClusteringProcessor(Context context, IDataSource source, IResultSink sink) {
        super(context, source, sink);

        GalleryLog.verbose(TAG, "ClusteringProcessor created");
    }

    @Override
    protected Runnable getRunnable() {
        return new ClusteringRunnable();
    }

    /**
     * Called once per run after the engine is created; setCurrent is updated on both branches.
     */
    private void onProcessDone(int availability, ClusteringDbSource dataSource, ClusteringOutput result) {
        if (availability == INCONSISTENT_PLUGIN_VERSION) {
            GalleryLog.warning(TAG, "cluster on new interface.");
            clusteringOnNewInterface(dataSource, result);
        } else {
            GalleryLog.error(TAG, "cluster failed for mFaceCluster.getAvailability()=" +
                    availability);
            // The engine is released here because the new path, which would otherwise release it,
            // is skipped.
            mFaceCluster.release();
            onProcessEnd(CODE_NO_DATA);
        }
        setCurrent("clustering end!");
    }

    /**
     * A stop request wins over any result code; CODE_NO_DATA reports idling, and every other code,
     * including 0 and CODE_LIMIT_DATA, reports done.
     */
    private void onProcessEnd(int resCode) {
        if (shouldStop()) {
            GalleryLog.debugToDfs(VISION_SERVICE, TAG, "shouldStop.");
            mCallback.onStopCompleted();
        } else if (resCode == CODE_NO_DATA) {
            GalleryLog.debugToDfs(VISION_SERVICE, TAG, "cluster code_no_data.");
            mCallback.onProcessIdling();
        } else {
            GalleryLog.debugToDfs(VISION_SERVICE, TAG, "onProcessDone.");
            mCallback.onProcessDone();
        }
    }

    /**
     * Batch path that reads clustering batches until the source has no data, a batch past the
     * first tag index has no clustered tags, or a batch comes back short. Each batch's per-face
     * results are merged with the earlier ones through adjustResults, and only the first column of
     * newFaceToOldLabels is filled, with the group id of each merged result.
     */
    private void clusteringOnOldInterface(ClusteringDbSource dataSource, ClusteringOutput result) {
        mIsFirstTime = false;
        int resCode;
        setCurrent("clustering start");

        List<FaceClusterResult> previousResult = null;
        List<FaceInfo> unClusterFaceInfos = dataSource.getUnclusteredFaceInfos(true, 0);
        Map<Integer, String> totalTagReflect = new LinkedHashMap<>();
        // One row per unclustered face read up front; rows that get no merged result keep zeros.
        int[][] newFaceToOldLabels = new int[unClusterFaceInfos.size()][3];
        // 2.Clustering based on face biometric similarity
        while (true) {
            GalleryLog.debug(TAG, "enter cluster while true");
            ClusteringData data = new ClusteringData();
            resCode = dataSource.readData(data);
            int clusteredTagNum = data.getClusteredTagNum();
            int tagIndex = data.getTagIndex();
            // A batch with no clustered tags past tag index 0 ends reading, just as missing data
            // does.
            if (resCode == CODE_NO_DATA ||
                    (clusteredTagNum == 0 && tagIndex > 0)) {
                GalleryLog.debugToDfs(VISION_SERVICE, TAG,
                        " queryTagSize == 0,tag_index: " + tagIndex);
                break;
            }
            Optional<List<FaceClusterResult>> clusterResult = batchClustering(data, dataSource);
            if (!clusterResult.isPresent()) {
                // batchClustering has already reported the error and released the engine, so
                // nothing is stored or reported here.
                return;
            }
            List<FaceClusterResult> currentResult = clusterResult.get();
            logResultInfo(currentResult);
            previousResult = adjustResults(previousResult, currentResult);
            int size = previousResult.size();
            for (int j = 0; j < size; j++) {
                newFaceToOldLabels[j][0] = previousResult.get(j).getGroupId();
            }
            if (shouldStop()) {
                GalleryLog.infoToDfs(VISION_SERVICE, TAG, "ClusteringProcessor stopped by user");
                mCallback.onStopCompleted();
                mFaceCluster.release();
                return;
            }
            // Tags from later batches overwrite entries with the same key, while the LinkedHashMap
            // keeps the first insertion order.
            totalTagReflect.putAll(data.getClusteredTags());

            GalleryLog.debug(TAG, "dataSource.readData resCode is : " + resCode);
            if (resCode == CODE_LIMIT_DATA) {
                GalleryLog.infoToDfs(VISION_SERVICE, TAG, "ClusteringProcessor stopped for no more data.");
                break;
            }
        }

        result.setTotalTagReflect(totalTagReflect);
        result.setNewFaceToOldLabels(newFaceToOldLabels);
        result.setUnclusteredFaceInfos(unClusterFaceInfos);

        mFaceCluster.release();
        mResultSink.setResult(result);
        // resCode is the last readData code, so CODE_NO_DATA reports idling even when earlier
        // batches were clustered.
        onProcessEnd(resCode);
    }

    /**
     * Clusters one batch, repeating the engine call while a query returns at least as many faces
     * as it asked for, and appends each call's results. The limit is 10000 minus the batch's
     * clustered face count and stays the same across rounds. For example, with 2000 clustered
     * faces each round asks for 8000; a return of 8000 triggers another round, while 7999 ends the
     * loop. A null conversion reports an error, releases the engine and yields an empty Optional.
     */
    private Optional<List<FaceClusterResult>> batchClustering(ClusteringData data,
                                                              ClusteringDbSource dataSource) {
        int clusteredFaceNum = data.getClusteredFaceNum();
        List<FaceInfo> unclusteredFaceInfos;
        List<FaceClusterResult> currentResults = null;
        int newCluster;
        do {
            newCluster = 10000 - clusteredFaceNum;
            unclusteredFaceInfos = dataSource
                    .getUnclusteredFaceInfos(false, newCluster);
            data.setUnclusteredFaceInfos(unclusteredFaceInfos);
            FaceClusterConfiguration configuration = data.getConfiguration();
            int unClusteringNum = 0;
            // The group at UNCLUSTER_GROUP_INDEX is counted only for the log line below; a missing
            // group counts as zero.
            if (configuration.getFaceGroups().get(UNCLUSTER_GROUP_INDEX) != null) {
                unClusteringNum = configuration.getFaceGroups().get(UNCLUSTER_GROUP_INDEX)
                        .getFaceInfoSize();
            }
            mFaceCluster.setFaceClusterConfiguration(configuration);
            VisionFaceClusterConfiguration config = new VisionFaceClusterConfiguration.Builder()
                    .setProcessMode(1).build();
            mFaceCluster.setConfiguration(config);
            GalleryLog.debugToDfs(VISION_SERVICE, TAG, "---------------begin cluster");
            long beginTime = System.currentTimeMillis();
            JSONObject jsonObject = mFaceCluster.cluster();
            long endTime = System.currentTimeMillis();
            GalleryLog.debugToDfs(VISION_SERVICE, TAG, "---------------end cluster: cost "
                    + (endTime - beginTime) + "s\uFF0C unClustered face num:"
                    + unClusteringNum + ", clustered face num:"
                    + data.getClusteredFaceNum());
            List<FaceClusterResult> result = mFaceCluster.convertResult(jsonObject);
            if (result == null) {
                GalleryLog.debugToDfs(VISION_SERVICE, TAG,
                        "Cluster---incrementFaceCluster fail ");
                mCallback.onErrors();
                mFaceCluster.release();
                return Optional.empty();
            }
            GalleryLog.debugToDfs(VISION_SERVICE, TAG, "currentResults is not null");
            if (currentResults == null) {
                currentResults = result;
            } else {
                currentResults.addAll(result);
            }
        } while (unclusteredFaceInfos.size() >= newCluster);
        return Optional.of(currentResults);
    }

    /**
     * recalculate center features of clustered tags whose feature version is inconsistent
     *
     * @param inconsistentTagIds tag ids to update
     */
    private void clusteringOnNewInterface(ArrayList<String> inconsistentTagIds) {
        GalleryLog.debugToDfs(VISION_SERVICE, TAG,
                "[begin:] update/calculate existed clusterData's center features.");
        long beginTime = System.currentTimeMillis();
        calculateClusteredCenterFeature(mContext, mFaceCluster, inconsistentTagIds);
        GalleryLog.debugToDfs(VISION_SERVICE, TAG, "[end:] update/calculate finished, cost:"
                + (System.currentTimeMillis() - beginTime) + "ms, clustered tag num:" + inconsistentTagIds.size());
        mFaceCluster.release();
        // This run does no face clustering; onProcessEnd(0) reports done unless a stop was
        // requested, and mIsFirstTime is left unchanged.
        onProcessEnd(0);
    }

    /**
     * upgrade clusterTool, old featureVersion cases
     *
     * @param dataSource dataSource
     * @param result result
     */
    private void clusteringOnNewInterface(ClusteringDbSource dataSource, ClusteringOutput result) {
        // Outdated center features are recomputed first and the run ends there; face clustering
        // waits for a later run.
        ArrayList<String> inconsistentTagIds = TagFile.getCenterFeatureInconsistentVersionTagIds
                (mContext, DbUtils.getAlgoFeatureVersion(mContext));
        if (!inconsistentTagIds.isEmpty()) {
            clusteringOnNewInterface(inconsistentTagIds);
            return;
        }
        mIsFirstTime = false;
        HashMap<Integer, String> totalFaceReflect = new HashMap<>();
        // Filled by processNewClustering: totalFaceReflect maps a face key to its hash_faceId
        // string, and this map holds each face key's assigned group id.
        HashMap<Integer, Integer> unClusteredFaceResults = new HashMap<>();
        HashMap<Integer, String> totalTagReflect = new HashMap<>();
        // get all center features from db.
        HashMap<Integer, FaceGroupInfo> clusteredData =
                ClusteringDbSource.getClusteredData(mContext, totalTagReflect);
        // clustering
        int resCode = processNewClustering(dataSource, totalFaceReflect,
                unClusteredFaceResults, clusteredData);
        // Loop codes: 1 means the run stopped and was already reported and released, so return; 0
        // means a full batch, so query again; CODE_LIMIT_DATA or CODE_NO_DATA end the loop. Since
        // each batch merges into clusteredData, the next limit shrinks: if a batch adds 200 groups
        // to 300, the next limit is 10000 - 500 = 9500.
        while (true) {
            if (resCode == 1) {
                return;
            }
            if (resCode != CODE_LIMIT_DATA && resCode != CODE_NO_DATA) {
                GalleryLog.doNothing();
            } else {
                break;
            }
            resCode = processNewClustering(dataSource, totalFaceReflect,
                    unClusteredFaceResults, clusteredData);
        }
        // save the result
        result.setIsNewClusteringOutput(true);
        result.setTotalTagReflect(totalTagReflect);
        result.setTotalFaceReflect(totalFaceReflect);
        result.setClusteredGroupResults(clusteredData);
        result.setUnClusteredFaceResults(unClusteredFaceResults);
        // The sink gets the output before the engine is released and before the end code is
        // reported.
        mResultSink.setResult(result);
        mFaceCluster.release();
        GalleryLog.debug(TAG, "[cluster end]");
        // Ending on CODE_NO_DATA reports idling even when earlier batches were clustered;
        // CODE_LIMIT_DATA reports done.
        onProcessEnd(resCode);
    }

    /**
     * Clusters one batch of unclustered faces against every current group and merges the engine
     * output into the caller's maps. The face query limit is 10000 minus the group count, so with
     * 300 groups up to 9700 faces are read. Returns CODE_NO_DATA for an empty query, 1 after a
     * stop, CODE_LIMIT_DATA when fewer faces than the limit came back, and 0 for a full batch.
     */
    private int processNewClustering(ClusteringDbSource dataSource,
                                      HashMap<Integer, String> totalFaceReflect,
                                      HashMap<Integer, Integer> unClusteredFaceResults,
                                      HashMap<Integer, FaceGroupInfo> clusteredData) {
        ArrayList<FaceGroupInfo> groupInfos = new ArrayList<FaceGroupInfo>(clusteredData.values());
        // get unclustered faces from db.
        HashMap<Integer, ArrayList<Float>> faceFeatureForCluster = new HashMap<>();
        final int queryLimit = 10000 - groupInfos.size();
        List<FaceInfo> unclusteredFaceInfos = dataSource.getUnclusteredFaceInfos(false, queryLimit);
        if (unclusteredFaceInfos.isEmpty()) {
            GalleryLog.warnToDfs(VISION_SERVICE, TAG, "no data for cluster.");
            return CODE_NO_DATA;
        }

        int featureLen = 256;
        int size = unclusteredFaceInfos.size();
        for (int i = 0; i < size; i++) {
            FaceInfo faceInfo = unclusteredFaceInfos.get(i);
            String key = faceInfo.getHash() + "_" + faceInfo.getFaceId();
            // Faces whose feature length is not 256 are left out of both maps and never reach the
            // engine.
            if (faceInfo.getFeatures().length != featureLen) {
                GalleryLog.warnToDfs(VISION_SERVICE, TAG, "wrong features, hash_faceId:" + key);
                continue;
            }
            // Keys are the absolute string hash, with Integer.MIN_VALUE kept as is since it has no
            // positive counterpart. Two faces whose hashes are equal or opposite share a key, and
            // the later one overwrites the earlier.
            int mapKey = key.hashCode() != Integer.MIN_VALUE ? Math.abs(key.hashCode()) : Integer.MIN_VALUE;
            totalFaceReflect.put(mapKey, key);
            ArrayList<Float> features = DataConvert.getListFromArray(faceInfo.getFeatures());
            faceFeatureForCluster.put(mapKey, features);
        }

        // 2.clustering
        FaceClusterData data = new FaceClusterData();
        data.setFaceFeature(faceFeatureForCluster);
        data.setGroupAll(groupInfos);

        GalleryLog.debugToDfs(VISION_SERVICE, TAG, "---------------begin cluster");
        printClusterResult(clusteredData);
        long beginTime = System.currentTimeMillis();

        FaceClusterResultDim256 faceClusterResultDim256 = new FaceClusterResultDim256();
        // The engine fills faceClusterResultDim256 in place, and its group map and face-to-group
        // map are read back below.
        mFaceCluster.cluster(data, faceClusterResultDim256, null);

        long endTime = System.currentTimeMillis();
        GalleryLog.debugToDfs(VISION_SERVICE, TAG, "---------------end cluster: cost " + (endTime - beginTime)
                + "ms\uFF0cunClusteredFaceNum:" + faceFeatureForCluster.size() + ", ctnum:" + groupInfos.size());

        if (shouldStop()) {
            GalleryLog.infoToDfs(VISION_SERVICE, TAG, "ClusteringProcessor stopped by user");
            mCallback.onStopCompleted();
            mFaceCluster.release();
            // The engine is released and the callback is told here, so the caller returns on code
            // 1 without reporting again.
            return 1;
        }

        GalleryLog.debug(TAG, "cluster after.");
        printClusterResult(faceClusterResultDim256.getGroupAll());
        // save the result
        clusteredData.putAll(faceClusterResultDim256.getGroupAll());
        unClusteredFaceResults.putAll(faceClusterResultDim256.getFaceGroupId());
        if (unclusteredFaceInfos.size() < queryLimit) {
            GalleryLog.warnToDfs(VISION_SERVICE, TAG, "no data for one more cluster.");
            return CODE_LIMIT_DATA;
        }

        return 0;
    }

    private void printClusterResult(HashMap<Integer, FaceGroupInfo> clusterData) {
        Iterator<Map.Entry<Integer, FaceGroupInfo>> iterator = clusterData.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, FaceGroupInfo> entry = iterator.next();
            GalleryLog.debug(TAG, "groupId:" + entry.getKey() + ", faceNum: "
                    + entry.getValue().getFaceNum());
        }
    }

    /**
     * Recomputes each listed tag's center feature from up to MAX_NUMBER_FEATURES_PER_LOOP of its
     * stored face features. Tags with no features or a nonzero engine code are skipped. All
     * successes go to the result sink in one batch update, and a sink that is not a
     * ClusteringResultSink receives nothing.
     */
    private void calculateClusteredCenterFeature(Context context, FaceCluster faceCluster,
                                                 ArrayList<String> inconsistentVersionTagIds) {
        if (context == null || faceCluster == null || inconsistentVersionTagIds.isEmpty()) {
            GalleryLog.debugToDfs(VISION_SERVICE, TAG, "update clustered data center feature failed.");
            return;
        }

        HashMap<String, ArrayList<Float>> clusteredCenterFeatures = new HashMap<>();
        int fromIndex = inconsistentVersionTagIds.size();
        for (int index = 0; index < fromIndex; ++index) {
            HashMap<Integer, ArrayList<Float>> wholeFaceDatas =
                    DbUtils.queryFaceInfoWithoutCenterFeature(context,
                            inconsistentVersionTagIds.get(index), MAX_NUMBER_FEATURES_PER_LOOP);
            if (wholeFaceDatas.isEmpty()) {
                continue;
            }

            FaceClusterData faceClusterData = new FaceClusterData();
            faceClusterData.setFaceFeature(wholeFaceDatas);
            FaceGroupInfo faceGroupInfo = new FaceGroupInfo();
            int ret = faceCluster.calculateGroupFeatrue(faceClusterData, faceGroupInfo);
            if (ret == 0) {
                GalleryLog.debug(TAG, "tagId = " + inconsistentVersionTagIds.get(index) +
                        ", calculate center features succeed.");
                clusteredCenterFeatures.put(inconsistentVersionTagIds.get(index),
                        faceGroupInfo.getCenterFeature());
            } else {

                GalleryLog.errorToDfs(VISION_SERVICE, TAG, "tagId=" + inconsistentVersionTagIds.get(index) +
                        " calculate the clustered data's center features failed. reason:" + ret);
            }
        }

        if (mResultSink instanceof ClusteringResultSink) {
            ((ClusteringResultSink) mResultSink).updateClusteredCenterFeaturesBatch(clusteredCenterFeatures);
        } else {
            GalleryLog.error(TAG, "type error.");
        }
    }

    /**
     * Returns the similarity threshold for adjustResults: 0.75 when the region flag is set,
     * otherwise 0.815 on the IPU platform and 0.81 elsewhere.
     */
    private float getClusterLevel(int device) {
        if (mIsChinaRegionFlag) {
            return 0.75f;
        }
        return device == AiEngine.AiPlatform.IPU.getValue() ? 0.815f : 0.81f;
    }

    /**
     * Merges two per-face result lists by position; the output has the shorter length, and a null
     * list returns current unchanged. Example with threshold 0.81: previous 0.90 against current
     * 0.85 keeps previous, while previous 0.80 against current 0.70 keeps current because 0.80 is
     * below the threshold.
     */
    private List<FaceClusterResult> adjustResults(List<FaceClusterResult> previous, List<FaceClusterResult> current) {
        if (previous == null || current == null) {
            GalleryLog.debug(TAG, "adjustResults previous is null");
            return current;
        } else {
            GalleryLog.debug(TAG, "previouse size : " + previous.size() + " current size : " + current.size());
        }
        float clusterLevel = getClusterLevel(mAiPlatform);
        int size = previous.size();
        List<FaceClusterResult> results = new ArrayList<>(size);
        boolean set1 = false;
        boolean set2 = false;
        for (int idex = 0; idex < size; ++idex) {
            FaceClusterResult faceClusterResult1 = previous.get(idex);
            if (idex < current.size()) {
                FaceClusterResult faceClusterResult2 = current.get(idex);

                // keep the previous result only if it is more similar and above the cluster level
                if (faceClusterResult1.getSimilarity() > faceClusterResult2.getSimilarity() &&
                        faceClusterResult1.getSimilarity() >= clusterLevel) {
                    results.add(faceClusterResult1);
                    set1 = true;
                } else {
                    results.add(faceClusterResult2);
                    set2 = true;
                }
            }
        }
        GalleryLog.debug(TAG, "set previous result: " + set1 + ", set current result: : " + set2);
        return results;
    }

    /**
     * Logs result indices grouped by group id; group ids [3, 5, 3] give "group 3(0,2,);" and
     * "group 5(1,);" in the map's iteration order.
     */
    private void logResultInfo(List<FaceClusterResult> currentResults) {
        Map<Integer, List<Integer>> faceMap = new ArrayMap<>();
        int faceSize = currentResults.size();
        for (int kk = 0; kk < faceSize; kk++) {
            FaceClusterResult faceClusterResult = currentResults.get(kk);
            int groupId = faceClusterResult.getGroupId();
            List<Integer> faceIndexInGroupList = faceMap.get(groupId);
            if (faceIndexInGroupList == null) {
                faceIndexInGroupList = new ArrayList<>();
                faceMap.put(groupId, faceIndexInGroupList);
            }
            faceIndexInGroupList.add(kk);
        }

        StringBuffer info = new StringBuffer();
        Set<Map.Entry<Integer, List<Integer>>> entries = faceMap.entrySet();
        for (Map.Entry<Integer, List<Integer>> entry : entries) {
            if (entry.getKey() != null) {
                int currentGroupId = entry.getKey().intValue();
                List<Integer> faces = faceMap.get(currentGroupId);
                info.append("group ").append(currentGroupId).append("(");
                for (Integer face : faces) {
                    info.append(face.intValue()).append(",");
                }
                info.append(");");
            }
        }
        GalleryLog.debug(TAG, "dump: " + info.toString());
    }

    /**
     * Checks run in order, each one able to end the run early. If the processor is not prepared,
     * an error is reported; a source of the wrong type ends the run without any callback. Then all
     * faces already clustered, outdated features, and a short batch after the first run each
     * report idling.
     */
    private class ClusteringRunnable implements Runnable {
        @Override
        public void run() {
            mCallback.onStartCompleted();
            GalleryLog.info(TAG, "clustering start.");
            if (!isPrepared()) {
                GalleryLog.error(TAG, "ClassifyProcessor is not prepared.");
                mCallback.onErrors();
                return;
            }
            if (!(mDataSource instanceof ClusteringDbSource)) {
                GalleryLog.error(TAG, "type error.");
                return;
            }

            ClusteringDbSource dataSource = (ClusteringDbSource) mDataSource;
            // prepare is called before any of the source checks below.
            dataSource.prepare();
            if (dataSource.allFacesClustered()) {
                GalleryLog.infoToDfs(VISION_SERVICE, TAG, "no new face to be doing clustered! ");
                mIsFirstTime = false;
                mCallback.onProcessIdling();
                return;
            }
            if (!ProcessorRunState.getInstance().isAllFeatureUpdated()
                    && !FaceFile.isAllFeaturesUpdated(mContext, DbUtils.getAlgoFeatureVersion(mContext))) {
                GalleryLog.debugToDfs(VISION_SERVICE, TAG, "Not all features have been updated.");
                mCallback.onProcessIdling();
                return;
            }

            // The first run skips waiting for a full batch. The flag is cleared only when all
            // faces are clustered or when faces are clustered on either path.
            if (!mIsFirstTime && !dataSource.hasEnoughUnclusteredData() && dataSource.hasUnclassifiedImage()) {
                GalleryLog.infoToDfs(VISION_SERVICE, TAG,
                        "Unclustering faces of this batch are not reach to limit value, waiting more data...");
                mCallback.onProcessIdling();
                return;
            }

            // A new engine is created for each run and is released on every branch inside
            // onProcessDone.
            mFaceCluster = new FaceCluster(mContext);
            ClusteringOutput result = new ClusteringOutput();
            int availability = mFaceCluster.getAvailability();
            GalleryLog.debugToDfs(VISION_SERVICE, TAG, "current face cluster type:" + availability);
            onProcessDone(availability, dataSource, result);

            GalleryLog.info(TAG, "clustering end.");
        }
    }
}
