/*
 * Holds the result of one face-clustering run. It keeps the tag and face id maps, the unclustered
 * faces and their results, the clustered groups by id, and a label matrix from new faces to old
 * ones. Other code fills it through setters and reads it back through getters. The maps and lists
 * are stored and returned as the same references, so a change made by a caller shows up here too.
 */
package com.huawei.vision.server.classify.sink.dataoutput;

import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.hiai.vision.visionkit.face.FaceGroupInfo;
import com.huawei.vision.server.common.FaceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clustering Result Hold Class
 */
public class ClusteringOutput {
    /**
     * Tag reflect
     */
    private Map<Integer, String> mTotalTagReflect;

    /**
     * single face info
     */
    private List<FaceInfo> mUnclusteredFaceInfos;

    /**
     * The new-face to old-label matrix is the only field routed through Utils.copyInt2DArray, both
     * when set and when read.
     */
    private int[][] mNewFaceToOldLabels;

    /**
     * Starts false, so a holder that nobody marks through setIsNewClusteringOutput reads as not
     * new.
     */
    private boolean mIsNewClusteringOutput = false;

    private Map<Integer, Integer> mUnClusteredFaceResults;

    /**
     * group info
     */
    private Map<Integer, FaceGroupInfo> mClusteredGroupResults;

    /**
     * face reflect
     */
    private Map<Integer, String> mTotalFaceReflect;

    public Map<Integer, String> getTotalTagReflect() {
        return mTotalTagReflect;
    }

    public void setTotalTagReflect(Map<Integer, String> totalTagReflect) {
        mTotalTagReflect = totalTagReflect;
    }

    public List<FaceInfo> getUnclusteredFaceInfos() {
        return mUnclusteredFaceInfos;
    }

    public void setUnclusteredFaceInfos(List<FaceInfo> unclusteredFaceInfos) {
        mUnclusteredFaceInfos = unclusteredFaceInfos;
    }

    /**
     * The incoming matrix goes through Utils.copyInt2DArray instead of being stored by reference
     * like the other fields.
     */
    public void setNewFaceToOldLabels(int[][] newFaceToOldLabels) {
        mNewFaceToOldLabels = Utils.copyInt2DArray(newFaceToOldLabels);
    }

    /**
     * The getter also passes through Utils.copyInt2DArray, so callers should not rely on their
     * edits reaching the stored matrix.
     */
    public int[][] getNewFaceToOldLabels() {
        return Utils.copyInt2DArray(mNewFaceToOldLabels);
    }

    public boolean isNewClusteringOutput() {
        return mIsNewClusteringOutput;
    }

    public void setIsNewClusteringOutput(boolean isNewClusteringOutput) {
        mIsNewClusteringOutput = isNewClusteringOutput;
    }

    public Map<Integer, Integer> getUnClusteredFaceResults() {
        return mUnClusteredFaceResults;
    }

    public void setUnClusteredFaceResults(Map<Integer, Integer> unClusteredFaceResults) {
        mUnClusteredFaceResults = unClusteredFaceResults;
    }

    public Map<Integer, String> getTotalFaceReflect() {
        return mTotalFaceReflect;
    }

    public void setTotalFaceReflect(Map<Integer, String> totalFaceReflect) {
        mTotalFaceReflect = totalFaceReflect;
    }

    public Map<Integer, FaceGroupInfo> getClusteredGroupResults() {
        return mClusteredGroupResults;
    }

    /**
     * The setter requires a HashMap, but the getter exposes it only as a Map, so callers holding
     * another Map type cannot pass it here.
     */
    public void setClusteredGroupResults(HashMap<Integer, FaceGroupInfo> clusteredGroupResults) {
        mClusteredGroupResults = clusteredGroupResults;
    }
}
