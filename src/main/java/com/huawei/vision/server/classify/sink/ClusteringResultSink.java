/*
 * Writes face clustering results into the gallery database as soon as they arrive, without
 * buffering them. setResult hands each non-null ClusteringOutput to one of two paths, chosen by
 * isNewClusteringOutput. The older path maps per-face label rows to tag ids. The newer path also
 * stores each cluster's center features and then refreshes covers for the tags it reached. Both
 * paths add fresh tags to the output's label-to-tag-id map, so a label seen twice in one call gets
 * one tag. The three setters ignore their arguments and return this.
 */
package com.huawei.vision.server.classify.sink;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videoenums.VisionProcessStatus;
import com.huawei.gallery.feature.galleryvision.utils.DataConvert;
import com.huawei.gallery.photoshare.classify.GalleryFaceUpdateUtils;
import com.huawei.hiai.vision.visionkit.face.FaceGroupInfo;
import com.huawei.vision.server.classify.sink.dataoutput.ClusteringOutput;
import com.huawei.vision.server.common.FaceInfo;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.sink.ResultSink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusteringResultSink extends ResultSink<ClusteringOutput> {
    private static final String TAG = LogTags.getAppTag(ClusteringResultSink.class.getSimpleName());

    public ClusteringResultSink(Context context) {
        super(context);
    }

    @Override
    public IResultSink setType(int sinkType) {
        return this;
    }

    @Override
    public IResultSink setStage(int stage) {
        return this;
    }

    @Override
    public IResultSink setProcessStatus(VisionProcessStatus videoIndexStatus) {
        return this;
    }

    @Override
    public void setResult(ClusteringOutput clResult) {
        if (clResult != null) {
            writeClusteringInfo(clResult);
        }
    }

    private void writeClusteringInfo(ClusteringOutput clResult) {
        if(clResult.isNewClusteringOutput()) {
            writeClusteringInfoForNew(clResult);
        } else {
            writeClusteringInfoForOld(clResult);
        }
    }

    /**
     * Pairs faces with label rows by position, so oldLabels must have at least as many rows as
     * there are unclustered faces; only column 0 of each row is read.
     */
    private void writeClusteringInfoForOld(ClusteringOutput clResult) {
        GalleryLog.debug(TAG, "enter writeClusteringInfo");
        Map<Integer, String> tagReflect = clResult.getTotalTagReflect();
        List<FaceInfo> unClusterFaceInfos = clResult.getUnclusteredFaceInfos();
        int[][] oldLabels = clResult.getNewFaceToOldLabels();
        GalleryLog.debug(TAG, "tagMap size:" + tagReflect.size() + " unClusterFaceInfos size:" +
                unClusterFaceInfos.size() + " oldLabels length:" + oldLabels.length);

        int size = unClusterFaceInfos.size();
        for (int index = 0; index < size; index++) {
            FaceInfo info = unClusterFaceInfos.get(index);
            int iTag = oldLabels[index][0];
            String sTag = "-2";
            // Labels -1 and -2 both leave the face on tag "-2". Any other label resolves to a tag
            // id: label 7, already mapped to "ser_123", reuses that id. An unmapped label 8 gets a
            // new nanoTime-based id, which is stored in the map and inserted as a tag file before
            // the face is updated.
            if (iTag != -2 && iTag != -1) {
                if (tagReflect.containsKey(iTag)) {
                    GalleryLog.debug(TAG, "contain tagId : " + iTag);
                    sTag = tagReflect.get(iTag);
                } else {
                    GalleryLog.debug(TAG, "not contain tagId : " + iTag);
                    sTag = "ser_" + System.nanoTime();
                    tagReflect.put(iTag, sTag);
                    mDbUtils.insertTagFile(sTag, sTag);
                }
            }
            mDbUtils.updateFaceTagId(info.getHash(), info.getFaceId(), sTag);
        }
    }

    /**
     * Resolves each face's integer key to a "hash_faceId" identity string. tagUpdated starts as
     * false for every tag id already mapped, so each existing tag's center features are written at
     * most once per call. newTags gathers the tags whose covers are refreshed at the end.
     */
    private void writeClusteringInfoForNew(ClusteringOutput clResult) {
        Map<Integer, String> tagReflect = clResult.getTotalTagReflect();
        Map<Integer, Integer> unClusteredFaceResults = clResult.getUnClusteredFaceResults();
        Map<Integer, String> totalFaceReflect = clResult.getTotalFaceReflect();
        Map<Integer, FaceGroupInfo> clusteredGroupResults = clResult.getClusteredGroupResults();
        Map<String, Boolean> tagUpdated = new HashMap<>();
        Set<String> newTags = new HashSet<>();

        for (Map.Entry<Integer, String> entry : tagReflect.entrySet()) {
            tagUpdated.put(entry.getValue(), false);
        }

        for (Map.Entry<Integer, Integer> entry : unClusteredFaceResults.entrySet()) {
            String faceIdentity = totalFaceReflect.get(entry.getKey());
            // An identity such as "abc_3" yields hash "abc" and face id "3"; an identity without
            // an underscore is skipped, and that face's tag is not updated at all.
            String[] splits = faceIdentity.split("_");
            if(splits.length < 2) {
                continue;
            }
            String hash = splits[0];
            String faceId = splits[1];
            String sTag = "-2";
            if (entry.getValue() != -2 && entry.getValue() != -1) {
                if (tagReflect.containsKey(entry.getValue())) {
                    sTag = tagReflect.get(entry.getValue());
                    GalleryLog.debug(TAG, "contain tagId : " + sTag);
                    // Several faces can share a label, so this check limits the center-feature
                    // write to the first face seen for that tag.
                    if (tagUpdated.get(sTag) == false) {
                        ArrayList<Float> centerFeatures = clusteredGroupResults.get(entry.getValue()).getCenterFeature();
                        mDbUtils.updateTagFileForCenterFeatures(sTag, DataConvert.getArrayFromList(centerFeatures));
                        tagUpdated.put(sTag, true);
                    }
                    newTags.add(sTag);
                } else {
                    // An unmapped label gets a new tag created together with its center features.
                    // Marking the tag true and recording it in the map sends a later face with the
                    // same label through the branch above, which skips the write but adds the tag
                    // to newTags.
                    GalleryLog.debug(TAG, "not contain tagId : " + entry.getValue());
                    sTag = "ser_" + System.nanoTime();
                    ArrayList<Float> centerFeatures = clusteredGroupResults.get(entry.getValue()).getCenterFeature();
                    mDbUtils.insertTagFileForCenterFeatures(sTag, sTag, DataConvert.getArrayFromList(centerFeatures));
                    tagReflect.put(entry.getValue(), sTag);
                    tagUpdated.put(sTag, true);
                }
            }
            mDbUtils.updateFaceTagId(hash, faceId, sTag);
        }
        GalleryFaceUpdateUtils.updateCoverWithoutUserOperation(newTags);
    }

    /**
     * Writes center features for tags keyed by tag id, one database update per entry; a null or
     * empty map is logged as an error and nothing is written.
     */
    public void updateClusteredCenterFeaturesBatch(HashMap<String, ArrayList<Float>> clusteredCenterFeatures) {
        if (clusteredCenterFeatures == null || clusteredCenterFeatures.isEmpty()) {
            GalleryLog.error(TAG, "update old clusteredData's center features failed for data is null.");
            return;
        }

        GalleryLog.debug(TAG, "begin update center feature info.");
        Iterator<Map.Entry<String, ArrayList<Float>>> iterator = clusteredCenterFeatures.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<Float>> entry = iterator.next();
            GalleryLog.debug(TAG, "tagId = " + entry.getKey());
            String tagId = entry.getKey();
            mDbUtils.updateTagFileForCenterFeatures(tagId, DataConvert.getArrayFromList(entry.getValue()));
        }
        GalleryLog.debug(TAG, "end flush feature info.");
    }
}
