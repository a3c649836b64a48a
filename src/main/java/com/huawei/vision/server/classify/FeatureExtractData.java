/*
 * Carries one image's face data into feature extraction: its bitmap, path, hash, face ids and
 * landmark points per face. getFaces() turns the ids and points into a list of vision-kit Face
 * objects. Face ids are stored and returned as clones of the arrays.
 */
package com.huawei.vision.server.classify;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceLandmark;

import java.util.ArrayList;
import java.util.List;

/**
 * feature extract data
 */
public class FeatureExtractData {
    private static final String TAG = LogTags.getAppTag("FeatureExtractData");
    /**
     * Landmark type codes 0 to 4, assigned in order to the five points of each face.
     */
    private static final List<Integer> LANDMARK_POS = new ArrayList<>();

    private Bitmap mBitmap;
    private String mFilePath;
    private int mFaceNum;
    private String[] mFaceIds;
    private Point[][] mFacePoints;

    private List<Face> mFaces = new ArrayList<>();
    private String mHash;

    static {
        LANDMARK_POS.add(0);
        LANDMARK_POS.add(1);
        LANDMARK_POS.add(2);
        LANDMARK_POS.add(3);
        LANDMARK_POS.add(4);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public int getFaceNum() {
        return mFaceNum;
    }

    public void setFaceNum(int faceNum) {
        this.mFaceNum = faceNum;
    }

    public String[] getFaceIds() {
        if (mFaceIds == null) {
            GalleryLog.debug(TAG, "mFaceIds is null");
            return new String[0];
        }
        return mFaceIds.clone();
    }

    public void setFaceIds(String[] faceIds) {
        this.mFaceIds = faceIds.clone();
    }

    public void setFacePoints(Point[][] facePoints) {
        mFacePoints = Utils.copy2DArray(facePoints);
    }

    public String getHash() {
        return mHash;
    }

    public void setHash(String hash) {
        mHash = hash;
    }

    /**
     * get face list
     *
     * @return face List
     */
    public List<Face> getFaces() {
        // Both arrays must be set. Otherwise a fresh empty list is returned and mFaces is left
        // untouched.
        if (mFacePoints == null || mFaceIds == null) {
            GalleryLog.debug(TAG, "FeatureExtractData getFaces error, mFacePoints null");
            return new ArrayList<>(0);
        }
        // mFaces is reused: each call clears and refills it and returns the same list, so a list
        // obtained from an earlier call changes when this runs again.
        mFaces.clear();
        // mFaceNum drives the loop, so both arrays need at least mFaceNum entries and each points
        // row needs at least five points, or indexing fails.
        for (int i = 0; i < mFaceNum; i++) {
            Face face = new Face();
            // The id string is parsed with parseIntSafely, passing 0 as the fallback value.
            face.setId(com.android.gallery3d.common.Utils.parseIntSafely(mFaceIds[i], 0));
            List<FaceLandmark> landmarks = new ArrayList<>();
            for (int j = 0; j < 5; j++) {
                FaceLandmark item = new FaceLandmark();
                item.setType(LANDMARK_POS.get(j));
                item.setPosition(mFacePoints[i][j]);
                GalleryLog.debug(TAG, "J:" + j + " point:" + mFacePoints[i][j].toString());
                landmarks.add(item);
            }
            face.setLandmarks(landmarks);
            mFaces.add(face);
        }
        return mFaces;
    }
}
