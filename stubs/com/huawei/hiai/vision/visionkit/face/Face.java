/*
 * Stand-in for the HiAI vision kit's Face (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * a face found in an image, as the vision engine reports it.
 */

package com.huawei.hiai.vision.visionkit.face;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.huawei.hiai.vision.visionkit.common.BoundingBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * One detected face: its box, the box of its beauty score, score, landmarks and head pose.
 */
public class Face {
    private int id;

    private float score;

    private float qualityScore;

    private BoundingBox faceRect;

    private Rect faceRectBeauty;

    private List<FaceLandmark> landmarks;

    private float yaw;

    private float pitch;

    private float roll;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getScore() {
        return score;
    }

    /** How usable the face is (sharp, frontal, open eyes), for picking a video's best frames. */
    public float getQualityScore() {
        return qualityScore;
    }

    public BoundingBox getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(BoundingBox faceRect) {
        this.faceRect = faceRect;
    }

    public Rect getFaceRectBeauty() {
        return faceRectBeauty;
    }

    public List<FaceLandmark> getLandmarks() {
        return landmarks;
    }

    public void setLandmarks(List<FaceLandmark> landmarks) {
        this.landmarks = landmarks;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public void setHeadPose(float yaw, float pitch, float roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    /**
     * A copy of the face that can be scaled without changing this one.
     */
    @Override
    public Optional<Face> clone() {
        Face copy = new Face();
        copy.id = id;
        copy.score = score;
        copy.qualityScore = qualityScore;
        copy.faceRect = faceRect;
        copy.faceRectBeauty = faceRectBeauty == null ? null : new Rect(faceRectBeauty);
        copy.yaw = yaw;
        copy.pitch = pitch;
        copy.roll = roll;
        if (landmarks != null) {
            copy.landmarks = new ArrayList<>(landmarks.size());
            for (FaceLandmark landmark : landmarks) {
                FaceLandmark landmarkCopy = new FaceLandmark();
                landmarkCopy.setType(landmark.getType());
                landmarkCopy.setPosition(landmark.getPosition() == null ? null : new Point(landmark.getPosition()));
                copy.landmarks.add(landmarkCopy);
            }
        }
        return Optional.of(copy);
    }

    /**
     * Scales the face's boxes and landmarks by the factor, e.g. back to the size of an image that
     * was scaled down for the engine.
     */
    public void doScale(float scale) {
        if (faceRect != null) {
            faceRect = new BoundingBox((int) (faceRect.getLeft() * scale), (int) (faceRect.getTop() * scale),
                    (int) (faceRect.getWidth() * scale), (int) (faceRect.getHeight() * scale));
        }
        if (faceRectBeauty != null) {
            faceRectBeauty = new Rect((int) (faceRectBeauty.left * scale), (int) (faceRectBeauty.top * scale),
                    (int) (faceRectBeauty.right * scale), (int) (faceRectBeauty.bottom * scale));
        }
        if (landmarks == null) {
            return;
        }
        for (FaceLandmark landmark : landmarks) {
            Point position = landmark.getPosition();
            if (position != null) {
                landmark.setPosition(new Point((int) (position.x * scale), (int) (position.y * scale)));
            }
            PointF positionF = landmark.getPositionF();
            if (positionF != null) {
                positionF.set(positionF.x * scale, positionF.y * scale);
            }
        }
    }
}
