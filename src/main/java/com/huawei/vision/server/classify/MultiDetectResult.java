/*
 * Collects the outcome of one multi-detection call: a scene label (category, label ids,
 * probability), per-face data and an aesthetic score. setLabel copies fields from a vision-kit
 * Label. setFaces converts each vision-kit Face into an id, a Rect, a HeadPose and a landmark
 * point array, held in four lists so that position i in each list describes face i. Index getters
 * check against mFaceNum and return -1, an empty Optional or an empty array when out of range.
 */
package com.huawei.vision.server.classify;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceLandmark;
import com.huawei.hiai.vision.visionkit.image.detector.Label;
import com.huawei.hiai.vision.visionkit.image.detector.LabelContent;
import com.huawei.vision.server.classify.sink.dataoutput.AestheticDataOutput;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Parse MultiDetectResult
 */
public class MultiDetectResult {
    private static final String TAG = LogTags.getAppTag("MultiDetectResult");
    private static final int POINT_NUM = 5;
    /**
     * Returned by getFaceId for an index outside 0 to mFaceNum-1.
     */
    private static final int INVALID_FACE_ID = -1;
    private int mCategory;
    private int mLabelNum;
    private int mFaceNum;
    private ArrayList<Integer> mLabelContent = new ArrayList<>();
    private float mLabelProb = 0f;
    private ArrayList<Integer> mFaceIds = new ArrayList<>();
    private ArrayList<Rect> mFaceRects = new ArrayList<>();
    private ArrayList<Point[]> mFacePoints = new ArrayList<>();
    private ArrayList<HeadPose> mHeadPoses = new ArrayList<>();
    private RectF mMainRectf = new RectF();
    /**
     * Created once and only updated in place by setAestheticDataOutput, so getAestheticDataOutput
     * always returns this same object.
     */
    private AestheticDataOutput mAestheticDataOutput = new AestheticDataOutput();

    /**
     * Only the label fields and the face count are printed; per-face details are left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ClassifyResult{").append("category=").append(mCategory).append(", labelNum=")
                .append(mLabelNum).append(", faceNum=").append(mFaceNum).append(", prob=").append(mLabelProb)
                .append('}');
        return sb.toString();
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    public int getLabelNum() {
        return mLabelNum;
    }

    public void setLabelNum(int labelNum) {
        mLabelNum = labelNum;
    }

    /**
     * get label content
     *
     * @return label content arraylist
     */
    public ArrayList<Integer> getLabelContent() {
        // Returns a copy, so callers cannot change the stored list through it. A null stored via
        // setLabelContent yields an empty list.
        if (mLabelContent != null) {
            return new ArrayList<>(mLabelContent);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setLabelContent(ArrayList<Integer> labelContent) {
        mLabelContent = labelContent;
    }

    public int getFaceNum() {
        return mFaceNum;
    }

    public void setFaceNum(int faceNum) {
        mFaceNum = faceNum;
    }

    public void addFaceId(int faceId) {
        mFaceIds.add(faceId);
    }

    /**
     * The index is checked against mFaceNum rather than against the size of mFaceIds.
     */
    public int getFaceId(int faceIdIndex) {
        if (invalidIndex(faceIdIndex)) {
            GalleryLog.debug(TAG, "getFaceId fail, index : " + faceIdIndex);
            return INVALID_FACE_ID;
        }
        return mFaceIds.get(faceIdIndex);
    }

    /**
     * get main RectF
     *
     * @return main RectF
     */
    public RectF getMainRectf() {
        return mMainRectf;
    }

    public void setMainRectf(RectF mainRectf) {
        mMainRectf = mainRectf;
    }

    public void addFaceRect(Rect faceRect) {
        if (faceRect == null) {
            GalleryLog.debug(TAG, "addFaceRect failed, rect is null");
            return;
        }
        mFaceRects.add(faceRect);
    }

    public Optional<Rect> getFaceRect(int index) {
        // Same range check as invalidIndex, written inline.
        if (index < 0 || index >= mFaceNum) {
            GalleryLog.debug(TAG, "getFaceRect outofIndex : " + index);
            return Optional.empty();
        }
        return Optional.ofNullable(mFaceRects.get(index));
    }

    public float getLabelProb() {
        return mLabelProb;
    }

    public void setLabelProb(float labelProb) {
        mLabelProb = labelProb;
    }

    public void addHeadPose(HeadPose headPose) {
        if (headPose == null) {
            GalleryLog.debug(TAG, "addHeadPose failed, pose is null");
            return;
        }
        mHeadPoses.add(headPose);
    }

    /**
     * get face pose
     *
     * @param index faces index
     * @return HeadPose
     */
    public Optional<HeadPose> getHeadPose(int index) {
        if (invalidIndex(index)) {
            GalleryLog.debug(TAG, "getHeadPose fail, index : " + index);
            return Optional.empty();
        }
        return Optional.ofNullable(mHeadPoses.get(index));
    }

    /**
     * get face points
     *
     * @param index face index
     * @return face points array
     */
    public Point[] getFacePoint(int index) {
        // A zero-length result means either an out-of-range index or a face whose landmark list
        // was rejected in addLandmark.
        if (invalidIndex(index)) {
            GalleryLog.debug(TAG, "getFacePoint failed, index : " + index);
            return new Point[0];
        }
        return mFacePoints.get(index);
    }

    /**
     * set face landmark points
     *
     * @param landmark landmark
     */
    public void addLandmark(List<FaceLandmark> landmark) {
        // Landmark lists without exactly five entries are stored as an empty array, so that
        // mFacePoints stays in step with the other lists.
        if (landmark == null || landmark.size() != POINT_NUM) {
            GalleryLog.debug(TAG, "addLandmark landmark size null or size not equals to : " + POINT_NUM);
            mFacePoints.add(new Point[0]);
            return;
        }

        Point[] points = new Point[POINT_NUM];
        for (int i = 0; i < POINT_NUM; i++) {
            points[i] = landmark.get(i).getPosition();
        }
        mFacePoints.add(points);
    }

    public AestheticDataOutput getAestheticDataOutput() {
        return mAestheticDataOutput;
    }

    /**
     * Updates the shared output object in place; the uri is passed to its setHash.
     */
    public void setAestheticDataOutput(String uri, float outPut) {
        mAestheticDataOutput.setHash(uri);
        mAestheticDataOutput.setScoreAndPro(outPut);
    }

    private boolean invalidIndex(int index) {
        return index < 0 || index >= mFaceNum;
    }

    /**
     * init faces
     *
     * @param faces list
     */
    public void setFaces(List<Face> faces) {
        if (faces == null) {
            return;
        }
        // mFaceNum is set from the list size before anything is added, and entries are appended to
        // the four lists without clearing them first.
        mFaceNum = faces.size();
        for (int i = 0; i < mFaceNum; i++) {
            Face face = faces.get(i);
            // The vision-kit rect gives left, top, width and height, while Rect needs right and
            // bottom. For left 10, width 30, top 20 and height 40 the result is Rect(10, 20, 40,
            // 60).
            int left = face.getFaceRect().getLeft();
            int right = left + face.getFaceRect().getWidth();
            int top = face.getFaceRect().getTop();
            int bottom = top + face.getFaceRect().getHeight();
            Rect faceRect = new Rect(left, top, right, bottom);
            // Each of the four add calls appends exactly one entry per face. The Rect and the
            // HeadPose are never null here, and addLandmark stores an empty array rather than
            // skipping, so the lists stay aligned by face index.
            addFaceId(face.getId());
            addFaceRect(faceRect);
            addHeadPose(new HeadPose(face.getYaw(), face.getPitch(), face.getRoll()));
            addLandmark(face.getLandmarks());
        }
    }

    /**
     * set label
     *
     * @param label detected label
     */
    public void setLabel(Label label) {
        if (label == null) {
            return;
        }
        List<LabelContent> labelContents = label.getLabelContent();
        ArrayList<Integer> contentArray = new ArrayList<>();
        GalleryLog.debug(TAG, "labelContents size : " + labelContents.size());
        int size = labelContents.size();
        for (int i = 0; i < size; i++) {
            contentArray.add(labelContents.get(i).getLabelId());
        }

        setCategory(label.getCategory());
        // The label count is the number of label contents, which matches the size of contentArray.
        setLabelNum(labelContents.size());
        setLabelContent(contentArray);
        setLabelProb(label.getCategoryProbability());
    }
}
