/*
 * Stand-in for the HiAI vision kit's FaceClusterResultDim256 (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * the answer of the 256-dimension face clustering.
 */

package com.huawei.hiai.vision.visionkit.face;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.utils.GsonUtil;

import java.util.HashMap;

/**
 * The groups after clustering, the group of each face and the kind of grouping.
 */
public class FaceClusterResultDim256 {
    private HashMap<Integer, FaceGroupInfo> groupAll = new HashMap<>();

    private HashMap<Integer, Integer> faceGroupId = new HashMap<>();

    private int groupType;

    public HashMap<Integer, FaceGroupInfo> getGroupAll() {
        return groupAll;
    }

    public void setGroup(HashMap<Integer, FaceGroupInfo> groupAll) {
        this.groupAll = groupAll;
    }

    public HashMap<Integer, Integer> getFaceGroupId() {
        return faceGroupId;
    }

    public void setFaceGroupId(HashMap<Integer, Integer> faceGroupId) {
        this.faceGroupId = faceGroupId;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    /**
     * Reads the engine's answer bundle.
     */
    public void getFromBundle(Bundle bundle) {
        String groups = bundle.getString("face_cluster_groups");
        if (groups != null) {
            HashMap<Integer, FaceGroupInfo> parsed = GsonUtil.getGson().fromJson(groups,
                    new TypeToken<HashMap<Integer, FaceGroupInfo>>() { }.getType());
            groupAll = parsed == null ? new HashMap<>() : parsed;
        }
        String faces = bundle.getString("face_cluster");
        if (faces != null) {
            HashMap<Integer, Integer> parsed = GsonUtil.getGson().fromJson(faces,
                    new TypeToken<HashMap<Integer, Integer>>() { }.getType());
            faceGroupId = parsed == null ? new HashMap<>() : parsed;
        }
        groupType = bundle.getInt("face_cluster_group_type", groupType);
    }
}
