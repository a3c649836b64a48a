/*
 * Holds the output of a portrait-cover pass: a face count and a list of faces.
 */
package com.huawei.vision.server.classify;

import com.android.gallery3d.util.LogTags;
import com.huawei.hiai.vision.visionkit.face.Face;

import java.util.ArrayList;
import java.util.List;

/**
 * PortraitCoverResult
 */
public class PortraitCoverResult {
    private static final String TAG = LogTags.getAppTag("PortraitCoverResult");
    private int mFaceNum;
    private List<Face> mBeautyFaces;

    /**
     * PortraitCoverResult
     *
     * @param faceNum face number
     */
    public PortraitCoverResult(int faceNum) {
        // The list starts empty, with faceNum used only as its initial capacity. setBeautyFace
        // later replaces the list without changing mFaceNum.
        mFaceNum = faceNum;
        mBeautyFaces = new ArrayList<>(faceNum);
    }

    public int getFaceNum() {
        return mFaceNum;
    }

    public void setFaceNum(int faceNum) {
        mFaceNum = faceNum;
    }

    public List<Face> getBeautyFace() {
        return mBeautyFaces;
    }

    public void setBeautyFace(List<Face> faces) {
        mBeautyFaces = faces;
    }
}
