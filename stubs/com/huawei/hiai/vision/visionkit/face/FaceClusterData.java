/*
 * Stand-in for the HiAI vision kit's FaceClusterData (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * the input of the 256-dimension face clustering: the features of the faces to place and the known groups.
 */

package com.huawei.hiai.vision.visionkit.face;

import android.os.Bundle;

import com.huawei.hiai.pdk.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Face features by face id, and the groups they may join.
 */
public class FaceClusterData {
    private HashMap<Integer, ArrayList<Float>> faceFeature = new HashMap<>();

    private ArrayList<FaceGroupInfo> groupAll = new ArrayList<>();

    public HashMap<Integer, ArrayList<Float>> getFaceFeature() {
        return faceFeature;
    }

    public void setFaceFeature(HashMap<Integer, ArrayList<Float>> faceFeature) {
        this.faceFeature = faceFeature == null ? new HashMap<>() : faceFeature;
    }

    /** The known groups, with their center features. */
    public void setGroupAll(ArrayList<FaceGroupInfo> groupAll) {
        this.groupAll = groupAll == null ? new ArrayList<>() : groupAll;
    }

    public void clearData() {
        faceFeature.clear();
        groupAll = new ArrayList<>();
    }

    /**
     * Adds the data to the request bundle.
     */
    public Bundle putToBundle(Bundle bundle) {
        Bundle result = bundle == null ? new Bundle() : bundle;
        result.putString("face_cluster_input", GsonUtil.getGson().toJson(faceFeature));
        result.putString("face_cluster_groups", GsonUtil.getGson().toJson(groupAll));
        return result;
    }
}
