/*
 * Carries one image's portrait-cover input: its bitmap, path, hash, face ids, landmark points and
 * face bounders. getFaces() builds vision-kit Face objects from the stored points, with five
 * landmarks each but no face id. setFaces stores a face list directly. Log lines go out under the
 * same tag as FeatureExtractData.
 */
package com.huawei.vision.server.classify;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceLandmark;
import com.huawei.vision.model.FaceBounder;

import java.util.ArrayList;
import java.util.List;

/**
 * portrait cover data
 */

public class PortraitCoverData {
    public static final int LANDMARK_NUM = 5;
    private static final String TAG = LogTags.getAppTag("FeatureExtractData");
    /**
     * Landmark type codes 0 to 4. The size of this list sets how many points are read for each
     * face.
     */
    private static final List<Integer> LANDMARK_POS = new ArrayList<>();

    private Bitmap mBitmap;
    private String mFilePath;
    private int mFaceNum;
    private String[] mFaceIds;
    private Point[][] mFacePoints;
    private List<Face> mFaces = new ArrayList<>();
    private List<FaceBounder> mFaceBounders;
    //源图片hash值
    private String mHash;

    static {
        LANDMARK_POS.add(0);
        LANDMARK_POS.add(1);
        LANDMARK_POS.add(2);
        LANDMARK_POS.add(3);
        LANDMARK_POS.add(4);
    }

    public String getHash() {
        return mHash;
    }

    public void setHash(String fileHash) {
        this.mHash = fileHash;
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

    public void setFacePoints(Point[][] facePoints) {
        mFacePoints = Utils.copy2DArray(facePoints);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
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

    /**
     * get face list
     */
    public List<Face> getFaces() {
        // Only the points array is checked, since face ids are not used here. When it is null, the
        // method returns a new empty list rather than any list stored through setFaces.
        if (mFacePoints == null) {
            GalleryLog.info(TAG, "PortraitCoverData getFaces error, mFacePoints null");
            return new ArrayList<>(0);
        }
        // mFaces is cleared and refilled in place, so a list handed to setFaces is emptied and
        // rebuilt by this call, and that same list instance is returned. There must be at least
        // mFaceNum rows, and each row needs at least five points.
        mFaces.clear();
        for (int i = 0; i < mFaceNum; i++) {
            Face face = new Face();
            List<FaceLandmark> landmarks = new ArrayList<>();
            for (int j = 0, size = LANDMARK_POS.size(); j < size; j++) {
                FaceLandmark item = new FaceLandmark();
                item.setType(LANDMARK_POS.get(j));
                item.setPosition(mFacePoints[i][j]);
                landmarks.add(item);
            }
            face.setLandmarks(landmarks);
            mFaces.add(face);
        }
        return mFaces;
    }

    /**
     * Stores the caller's list itself, so a later getFaces call with points set overwrites its
     * contents.
     */
    public void setFaces(List<Face> faces) {
        mFaces = faces;
    }

    public List<FaceBounder> getFaceBounders() {
        return mFaceBounders;
    }

    public void setFaceBounders(List<FaceBounder> faceBounders) {
        mFaceBounders = faceBounders;
    }
}
