/*
 * Stand-in for the HiAI vision kit's FaceInfoGroup (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * a group of faces (one person, or the faces not yet clustered) handed to face clustering.
 */

package com.huawei.hiai.vision.visionkit.face;

import java.util.ArrayList;
import java.util.List;

/**
 * The faces of one group.
 */
public class FaceInfoGroup {
    private int groupId;

    private List<FaceInfo> faceInfos = new ArrayList<>();

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setFaceInfos(List<FaceInfo> faceInfos) {
        this.faceInfos = faceInfos;
    }

    public int getFaceInfoSize() {
        return faceInfos == null ? 0 : faceInfos.size();
    }
}
