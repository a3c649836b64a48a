/*
 * Computes face-aware crop rectangles for a bitmap and returns them as fractions of the bitmap's
 * width and height. The bitmap constructor counts the faces, then fills ten slots: slot 0 gets a
 * free-shape crop from unspecifiedCrop, and slots 1 to 9 get fixed-ratio crops from specifiedCrop,
 * where a ratio is crop width over crop height. Both paths read the face rectangles in bitmap
 * pixels. They first store a single face or the bounding box of all faces in shared fields, then
 * place a horizontal span and a vertical span around the faces and clamp them into the bitmap.
 * getInitCropRect and getAutoCropRect later hand these precomputed rectangles back.
 */
package com.huawei.gallery.editor.app;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;

public class CropRectRecommendation {
    private static final int BOTTOM = 1;
    private static final int FIFTH_SPLIT_POINT = 4;
    private static final int FIRST_SPLIT_POINT = 0;
    private static final float FIRST_TRISECTION = 0.33333334F;
    private static final int FOURTH_SPLIT_POINT = 3;
    private static final float FOUR_THREE = 1.3333334F;
    private static final int FOUR_THREE_CROP_RECT = 6;
    private static final float FREE = -1.0F;
    private static final int FREE_CROP_RECT = 0;
    private static final float IGNORABLE_PRECISION_DIFFERENCE = 0.001F;
    private static final int LANDSCAPE_CROP_RECT = 1;
    private static final int LEFT = 0;
    private static final float MIDDLE = 0.5F;
    private static final int MIN_DISTANCE_POINT = -1;
    private static final float NINE_SIXTEEN = 0.5625F;
    private static final int NINE_SIXTEEN_CROP_RECT = 5;
    private static final int NO_FACE = 0;
    private static final float NUMBER_FIVE = 5.0F;
    private static final float NUMBER_NINE = 9.0F;
    private static final float NUMBER_ONE_POINT_FIVE = 1.5F;
    private static final float NUMBER_THREE = 3.0F;
    private static final float NUMBER_TWO = 2.0F;
    private static final float NUMBER_ZERO_POINT_FIVE = 0.5F;
    private static final float NUMBER_ZERO_POINT_FOUR = 0.4F;
    private static final float NUMBER_ZERO_POINT_NINE = 0.9F;
    private static final float NUMBER_ZERO_POINT_ONE = 0.1F;
    private static final float NUMBER_ZERO_POINT_POINT_SEVEN = 0.07F;
    private static final int ONE_FACE = 1;
    private static final float ONE_ONE = 1.0F;
    private static final int ONE_ONE_CROP_RECT = 3;
    private static final int PORTRAIT_CROP_RECT = 2;
    private static final int RIGHT = 1;
    private static final int SECOND_SPLIT_POINT = 1;
    private static final float SECOND_TRISECTION = 0.6666667F;
    private static final float SIXTEEN_NINE = 1.7777778F;
    private static final int SIXTEEN_NINE_CROP_RECT = 4;
    private static final int SPLIT_POINTS_NUMBER = 5;
    private static final String TAG = LogTags.getAppTag("CropRectRecommendation");
    private static final int THIRD_SPLIT_POINT = 2;
    private static final float THREE_FOUR = 0.75F;
    private static final int THREE_FOUR_CROP_RECT = 7;
    private static final float THREE_TWO = 1.5F;
    private static final int THREE_TWO_CROP_RECT = 8;
    private static final int TOP = 0;
    private static final float TWO_THREE = 0.6666667F;
    private static final int TWO_THREE_CROP_RECT = 9;
    private static final int TYPE_NUMBER = 10;
    /**
     * Ten precomputed normalized crops, indexed as in getInitCropRect; they stay null unless the
     * bitmap constructor ran.
     */
    private RectF[] mCropRecommendation = new RectF[10];
    /**
     * Face count fixed at construction; it, not the length of a later faces argument, picks the
     * branch in unspecifiedCrop and specifiedCrop.
     */
    private int mFaceNum;
    /**
     * Bounding box of all faces, rebuilt by initMultipleFaces before any step that reads it.
     */
    private RectF mMultipleFaces = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
    /**
     * Copy of the first face, set by initOneFace before the one-face helpers read it.
     */
    private RectF mOneFace = new RectF(0.0F, 0.0F, 1.0F, 1.0F);

    /**
     * A null or empty array counts as zero faces; this constructor only records the count and
     * leaves every recommendation slot empty.
     */
    public CropRectRecommendation(RectF[] facesDetected) {
        if ((facesDetected == null) || (facesDetected.length <= 0)) {
            this.mFaceNum = 0;
            GalleryLog.info(TAG, "No faces detected in the image");
            return;
        }
        this.mFaceNum = facesDetected.length;
    }

    public CropRectRecommendation(Bitmap bitmap, RectF[] facesDetected) {
        this(facesDetected);
        int widthPixels = GalleryUtils.getWidthPixels();
        int heightPixels = GalleryUtils.getHeightPixels();
        // Slots 1 and 2 use the screen's height over width and width over height, the rest fixed
        // ratios; getInitCropRect matches in this same order.
        float[] ratios = new float[] { (float) heightPixels / (float) widthPixels, (float) widthPixels / (float) heightPixels, 1.0F, 1.7777778F, 0.5625F, 1.3333334F, 0.75F, 1.5F, 0.6666667F };
        // Slot 0 holds the free crop, the following slots the crops for the ratios in order.
        this.mCropRecommendation[0] = unspecifiedCrop(bitmap, facesDetected);
        for (int i = 0; i < ratios.length; i++) {
            this.mCropRecommendation[(i + 1)] = specifiedCrop(bitmap, facesDetected, ratios[i]);
        }
    }

    /**
     * Stores only the first face; callers reach it when the stored count is one.
     */
    private void initOneFace(RectF[] facesDetected) {
        this.mOneFace.set(facesDetected[0]);
    }

    /**
     * Starts the box inverted (left at full width, right at zero, likewise vertically) so the
     * first face replaces every edge, then widens it to cover each face.
     */
    private void initMultipleFaces(float originWidth, float originHeight, RectF[] facesDetected) {
        this.mMultipleFaces.left = originWidth;
        this.mMultipleFaces.right = 0.0F;
        this.mMultipleFaces.top = originHeight;
        this.mMultipleFaces.bottom = 0.0F;
        for (RectF face : facesDetected) {
            if (face.left < this.mMultipleFaces.left) {
                this.mMultipleFaces.left = face.left;
            }
            if (face.right > this.mMultipleFaces.right) {
                this.mMultipleFaces.right = face.right;
            }
            if (face.top < this.mMultipleFaces.top) {
                this.mMultipleFaces.top = face.top;
            }
            if (face.bottom > this.mMultipleFaces.bottom) {
                this.mMultipleFaces.bottom = face.bottom;
            }
        }
    }

    /**
     * Returns five positions across range[0]..range[1]: start, one third, middle, two thirds and
     * end. Example: 250..550 gives 250, 350, 400, 450, 550.
     */
    private float[] determineFacesPoints(float[] range) {
        float length = range[1] - range[0];
        float[] sectionsPoints = new float[5];
        sectionsPoints[0] = range[0];
        sectionsPoints[1] = (range[0] + 0.33333334F * length);
        sectionsPoints[2] = (range[0] + 0.5F * length);
        sectionsPoints[3] = (range[0] + 0.6666667F * length);
        sectionsPoints[4] = range[1];
        return sectionsPoints;
    }

    /**
     * Same five positions across 0..range, e.g. 900 gives 0, 300, 450, 600, 900.
     */
    private float[] determineBitmapPoints(float range) {
        float[] sectionsPoints = new float[5];
        sectionsPoints[0] = 0.0F;
        sectionsPoints[1] = (0.33333334F * range);
        sectionsPoints[2] = (0.5F * range);
        sectionsPoints[3] = (0.6666667F * range);
        sectionsPoints[4] = range;
        return sectionsPoints;
    }

    /**
     * Returns the index whose face point lies nearest its bitmap point; the strict comparison
     * keeps the earlier index on a tie, and -1 comes back only if no gap is below range. Example:
     * the points above differ by 250, 50, 50, 150, 350, so the result is 1.
     */
    private int determineMinDistancePoint(float range, float[] facesPoints, float[] bitmapPoints) {
        float minDistance = range;
        int result = -1;
        for (int i = 0; i < 5; i++) {
            if (Math.abs(facesPoints[i] - bitmapPoints[i]) < minDistance) {
                minDistance = Math.abs(facesPoints[i] - bitmapPoints[i]);
                result = i;
            }
        }
        return result;
    }

    /**
     * Widens the crop to take in the faces: the left edge moves out to the faces' left, and if the
     * right edge falls short of the faces' right it becomes the new left plus the faces' right
     * value. A span under two thirds of the full length becomes the full length. Example: crop
     * 75..900 around faces 250..550 in width 900 stays, since 825 exceeds 600.
     */
    private float[] adjustLateralCropSide(float[] cropEdge, float[] facesEdge, float originLength) {
        float[] result = new float[2];
        result[0] = cropEdge[0];
        result[1] = cropEdge[1];
        if (cropEdge[0] > facesEdge[0]) {
            result[0] = facesEdge[0];
        }
        if (cropEdge[1] < facesEdge[1]) {
            result[1] = (result[0] + facesEdge[1]);
        }
        if (result[1] - result[0] < 2.0F * originLength / 3.0F) {
            result[0] = 0.0F;
            result[1] = originLength;
        }
        return result;
    }

    /**
     * Picks a horizontal span so the face point nearest its bitmap point lands on the matching
     * third or middle line of the crop. Faces come from mOneFace for one face, else
     * mMultipleFaces, so the matching init method must run first.
     */
    private float[] lateralCrop(float originWidth, RectF[] facesDetected) {
        float[] facesEdge = new float[2];
        float[] cropSide = new float[2];
        if (facesDetected.length == 1) {
            facesEdge[0] = this.mOneFace.left;
            facesEdge[1] = this.mOneFace.right;
        } else {
            facesEdge[0] = this.mMultipleFaces.left;
            facesEdge[1] = this.mMultipleFaces.right;
        }
        float[] facesPoints = determineFacesPoints(facesEdge);
        float[] bitmapPoints = determineBitmapPoints(originWidth);
        // Align the split point of the faces closest to the matching split point of the bitmap.
        int minDisPlace = determineMinDistancePoint(originWidth, facesPoints, bitmapPoints);
        // Each case solves for the edge that puts the face point on the chosen line. Example: face
        // point 350 against bitmap third 300 in width 900 keeps the right at 900 and solves left +
        // (900 - left) / 3 = 350, giving 75.
        switch (minDisPlace) {
        case 1:
            // At or left of the bitmap's third line, the crop starts at 0 and ends at three times
            // the point, making the point its first third.
            if (facesPoints[minDisPlace] - bitmapPoints[minDisPlace] <= 0.0F) {
                cropSide[1] = (facesPoints[minDisPlace] * 3.0F);
            } else {
                cropSide[0] = ((facesPoints[minDisPlace] - bitmapPoints[minDisPlace]) * 3.0F / 2.0F);
                cropSide[1] = originWidth;
            }
            break;
        case 2:
            // Midline case: the crop spans 0 to twice the point, or ends at the width and starts
            // at twice the point minus the width.
            if (facesPoints[minDisPlace] - bitmapPoints[minDisPlace] <= 0.0F) {
                cropSide[1] = (facesPoints[minDisPlace] * 2.0F);
            } else {
                cropSide[0] = ((facesPoints[minDisPlace] - bitmapPoints[minDisPlace]) * 2.0F);
                cropSide[1] = originWidth;
            }
            break;
        case 3:
            // Two-thirds case: the crop ends at the width and starts where the point falls two
            // thirds in, or starts at 0 and ends at 1.5 times the point.
            if (facesPoints[minDisPlace] - bitmapPoints[minDisPlace] >= 0.0F) {
                cropSide[0] = ((facesPoints[minDisPlace] - bitmapPoints[minDisPlace]) * 3.0F);
                cropSide[1] = originWidth;
            } else {
                cropSide[1] = (originWidth + (facesPoints[minDisPlace] - bitmapPoints[minDisPlace]) * 3.0F / 2.0F);
            }
            break;
        // Index 0, index 4 and -1 keep the full width.
        default:
            cropSide[1] = originWidth;
            break;
        }
        float[] result = new float[2];
        // adjustLateralCropSide depends only on its arguments, so both calls give the same pair.
        result[0] = adjustLateralCropSide(cropSide, facesEdge, originWidth)[0];
        result[1] = adjustLateralCropSide(cropSide, facesEdge, originWidth)[1];
        return result;
    }

    /**
     * Tries ratios from tallest (9:16) to widest (16:9) and returns the first height width / ratio
     * that fits the bitmap, or the full height if none fits. Example: width 825 in height 1000
     * fails 9:16, 2:3 and 3:4 (about 1467, 1237, 1100) and settles on 1:1, height 825.
     */
    private float determineCropRectHeight(float width, float height) {
        float cropHeight = height;
        float[] ratios = new float[] { 0.5625F, 0.6666667F, 0.75F, 1.0F, 1.3333334F, 1.5F, 1.7777778F };
        for (int ratioNum = ratios.length, i = 0; i < ratioNum; i++) {
            if (width / ratios[i] <= height) {
                cropHeight = width / ratios[i];
                break;
            }
        }
        return cropHeight;
    }

    private float oneFaceCropBoundaryTop(float cropHeight, float height) {
        return oneFaceCropBoundaryTop(cropHeight, height, false);
    }

    /**
     * Places the crop top against the single face, choosing a rule by how the face height compares
     * with the crop height.
     */
    private float oneFaceCropBoundaryTop(float cropHeight, float height, boolean beautifyEdge) {
        float top = 0.0F;
        float[] faceEdge = new float[2];
        faceEdge[0] = this.mOneFace.top;
        faceEdge[1] = this.mOneFace.bottom;
        float faceHeight = faceEdge[1] - faceEdge[0];
        // Crop at least ten face heights tall: the top is the face top scaled by (height -
        // cropHeight) / (height - 9 * faceHeight). Example: height 1000, crop 600, face top 100
        // and face height 50 give 100 * 400 / 550, about 72.7.
        if (0.9F * cropHeight >= 9.0F * faceHeight) {
            top = faceEdge[0] * (height - cropHeight) / (height + faceEdge[0] - (faceEdge[0] + 9.0F * faceHeight));
            // Halves the top margin when it is the larger one, else moves the crop down by half
            // the bottom margin.
            if (beautifyEdge) {
                float bottom = height - top - cropHeight;
                if (bottom < top) {
                    top -= top / 2.0F;
                } else {
                    top += bottom / 2.0F;
                }
            }
        } else if (cropHeight >= 1.5F * faceHeight) {
            top = faceEdge[0] - 0.1F * cropHeight;
            // Moves the top halfway toward the lowest top that still fits the bitmap.
            if (beautifyEdge) {
                top += (height - top - cropHeight) / 2.0F;
            }
        } else if (cropHeight > 0.5F * faceHeight) {
            top = faceEdge[0] + faceHeight / 2.0F - cropHeight / 2.0F + 0.1F * cropHeight;
            if (beautifyEdge) {
                top += (height - top - cropHeight) / 2.0F;
            }
        } else {
            // Crop at most half a face height: centres on the point 40 percent down the face, with
            // no beautify step.
            top = faceEdge[0] + faceHeight * 0.4F - cropHeight / 2.0F;
        }
        return top;
    }

    private float facesCropBoundaryTop(float height, float cropHeight, RectF[] facesDetected) {
        return facesCropBoundaryTop(height, cropHeight, facesDetected, false);
    }

    /**
     * Builds a vertical face span in array order, adding a face's top or bottom only while the
     * span stays under the crop height, so which faces count depends on their order.
     */
    private float facesCropBoundaryTop(float height, float cropHeight, RectF[] facesDetected, boolean beautifyEdge) {
        float[] faceEdge = new float[2];
        faceEdge[0] = height;
        faceEdge[1] = 0.0F;
        for (RectF face : facesDetected) {
            if ((face.top < faceEdge[0]) && (faceEdge[1] - face.top < cropHeight)) {
                faceEdge[0] = face.top;
            }
            if ((face.bottom > faceEdge[1]) && (face.bottom - faceEdge[0] < cropHeight)) {
                faceEdge[1] = face.bottom;
            }
        }
        float cropTop;
        if (faceEdge[1] - faceEdge[0] > 0.0F) {
            // The span top sits 10 percent of the crop height below the crop top, or 7 percent
            // with beautifyEdge.
            cropTop = faceEdge[0] - (beautifyEdge ? 0.07F : 0.1F) * cropHeight;
            // If the crop top cuts a face, the crop is bottom-aligned to the span; if its bottom
            // then cuts a face, it is top-aligned to the span. Later faces can override earlier
            // adjustments.
            for (RectF face : facesDetected) {
                if ((cropTop > face.top) && (cropTop < face.bottom)) {
                    cropTop = faceEdge[1] - cropHeight;
                }
                float cropBottom = cropTop + cropHeight;
                if ((cropBottom > face.top) && (cropBottom < face.bottom)) {
                    cropTop = faceEdge[0];
                }
            }
        } else {
            // An empty span, as when every face is taller than the crop, falls back to the first
            // face's top.
            cropTop = facesDetected[0].top;
        }
        return cropTop;
    }

    /**
     * Returns top and bottom of a vertical span of cropHeight, clamping the top into 0..height -
     * cropHeight.
     */
    private float[] longitudinalCrop(float cropHeight, float height, RectF[] facesDetected) {
        int faceNum = facesDetected.length;
        float[] result = new float[2];
        if (faceNum == 1) {
            result[0] = oneFaceCropBoundaryTop(cropHeight, height);
        } else {
            result[0] = facesCropBoundaryTop(height, cropHeight, facesDetected);
        }
        if (result[0] < 0.0F) {
            result[0] = 0.0F;
        }
        if (result[0] > height - cropHeight) {
            result[0] = (height - cropHeight);
        }
        result[1] = (result[0] + cropHeight);
        return result;
    }

    /**
     * Reads the bitmap size directly, so the bitmap must be non-null. Width comes from
     * lateralCrop, height from the tallest standard ratio that fits it, top from longitudinalCrop;
     * the result is divided by the bitmap size.
     */
    private RectF unspecifiedCrop(Bitmap bitmap, RectF[] facesDetected) {
        float originWidth = bitmap.getWidth();
        float originHeight = bitmap.getHeight();
        RectF cropRelativeRect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        switch (this.mFaceNum) {
        case 1:
            // Must precede lateralCrop and longitudinalCrop, which read mOneFace.
            initOneFace(facesDetected);
            cropRelativeRect.left = lateralCrop(originWidth, facesDetected)[0];
            cropRelativeRect.right = lateralCrop(originWidth, facesDetected)[1];
            float initCropWidth = cropRelativeRect.right - cropRelativeRect.left;
            float cropBestHeight = determineCropRectHeight(initCropWidth, originHeight);
            cropRelativeRect.top = longitudinalCrop(cropBestHeight, originHeight, facesDetected)[0];
            cropRelativeRect.bottom = longitudinalCrop(cropBestHeight, originHeight, facesDetected)[1];
            break;
        // No faces: the whole bitmap.
        case 0:
            cropRelativeRect.right = originWidth;
            cropRelativeRect.bottom = originHeight;
            break;
        default:
            // Fills mMultipleFaces for lateralCrop; the vertical pass works from the face list
            // itself.
            initMultipleFaces(originWidth, originHeight, facesDetected);
            cropRelativeRect.left = lateralCrop(originWidth, facesDetected)[0];
            cropRelativeRect.right = lateralCrop(originWidth, facesDetected)[1];
            float initFramesCropWidth = cropRelativeRect.right - cropRelativeRect.left;
            float cropBestHeightForMF = determineCropRectHeight(initFramesCropWidth, originHeight);
            cropRelativeRect.top = longitudinalCrop(cropBestHeightForMF, originHeight, facesDetected)[0];
            cropRelativeRect.bottom = longitudinalCrop(cropBestHeightForMF, originHeight, facesDetected)[1];
        }
        RectF cropRect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        cropRect.left = (cropRelativeRect.left / originWidth);
        cropRect.top = (cropRelativeRect.top / originHeight);
        cropRect.right = (cropRelativeRect.right / originWidth);
        cropRect.bottom = (cropRelativeRect.bottom / originHeight);
        return cropRect;
    }

    /**
     * Horizontal counterpart of facesCropBoundaryTop: builds a face span under the crop width in
     * array order and returns a crop left edge.
     */
    private float facesCropSideLeft(float width, float cropWidth, RectF[] facesDetected, boolean beautifyEdge) {
        float[] faceEdge = new float[2];
        faceEdge[0] = width;
        faceEdge[1] = 0.0F;
        for (RectF face : facesDetected) {
            if ((face.left < faceEdge[0]) && (faceEdge[1] - face.left < cropWidth)) {
                faceEdge[0] = face.left;
            }
            if ((face.right > faceEdge[1]) && (face.right - faceEdge[0] < cropWidth)) {
                faceEdge[1] = face.right;
            }
        }
        float facesWidth = faceEdge[1] - faceEdge[0];
        if (facesWidth > 0.0F) {
            float cropLeft = faceEdge[0] + facesWidth / 2.0F;
            // Faces whose span centre lies in the left half sit a fifth of the crop width in from
            // the crop's left; otherwise their right edge sits a fifth in from the crop's right.
            // Without beautifyEdge the crop centres on the span.
            if (beautifyEdge) {
                if (cropLeft < width / 2.0F) {
                    cropLeft = faceEdge[0] - cropWidth / 5.0F;
                } else {
                    cropLeft = faceEdge[0] + facesWidth + cropWidth / 5.0F - cropWidth;
                }
            } else {
                cropLeft = faceEdge[0] + facesWidth / 2.0F - cropWidth / 2.0F;
            }
            // Returns at the first face the crop cuts: a cut at the left edge right-aligns the
            // crop with the span, a cut at the right edge left-aligns it.
            for (RectF face : facesDetected) {
                if ((cropLeft > face.left) && (cropLeft < face.right)) {
                    return faceEdge[1] - cropWidth;
                }
                float cropRight = cropLeft + cropWidth;
                if ((cropRight > face.left) && (cropRight < face.right)) {
                    return faceEdge[0];
                }
            }
            return cropLeft;
        }
        // Empty span: centres the crop on the first face.
        return facesDetected[0].left + (facesDetected[0].right - facesDetected[0].left - cropWidth) / 2.0F;
    }

    /**
     * Shifts the crop inside the bitmap without changing its size: a negative left or top goes to
     * 0, and an edge past the far side is pulled back so the crop ends on it; the far-side check
     * runs second and wins if both apply.
     */
    private RectF adjustCropRect(RectF initCrop, float originWidth, float originHeight) {
        RectF result = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        result.set(initCrop);
        float initCropWidth = initCrop.right - initCrop.left;
        if (initCrop.left < 0.0F) {
            result.left = 0.0F;
        }
        if (initCrop.left > originWidth - initCropWidth) {
            result.left = (originWidth - initCropWidth);
        }
        float initCropHeight = initCrop.bottom - initCrop.top;
        if (initCrop.top < 0.0F) {
            result.top = 0.0F;
        }
        if (initCrop.top > originHeight - initCropHeight) {
            result.top = (originHeight - initCropHeight);
        }
        result.right = (result.left + initCropWidth);
        result.bottom = (result.top + initCropHeight);
        return result;
    }

    public final RectF specifiedCrop(Bitmap bitmap, RectF[] facesDetected, float ratio) {
        return specifiedCrop(bitmap, facesDetected, ratio, false);
    }

    /**
     * A null bitmap gives an all-zero rect, and a ratio of zero or less leaves the pixel crop at
     * zero, which also normalizes to all zeros. Otherwise the crop keeps the full bitmap width or
     * height, fits the other side to the ratio, then is clamped and divided by the bitmap size.
     * facesDetected must hold a face whenever the stored count is nonzero.
     */
    public final RectF specifiedCrop(Bitmap bitmap, RectF[] facesDetected, float ratio, boolean beautifyEdge) {
        if (bitmap == null) {
            GalleryLog.debug(TAG, "bitmap is null");
            return new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        }
        float originWidth = bitmap.getWidth();
        float originHeight = bitmap.getHeight();
        RectF cropRelativeRect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        if (ratio > 0.0F) {
            float cropWidth = ratio * originHeight;
            // Too wide at full height, so the crop takes full width and height width / ratio.
            // Example: 4000 by 3000 at 16:9 wants width 5333, so height is 2250, top 375 with no
            // faces, normalized 0, 0.125, 1, 0.875.
            if (cropWidth > originWidth) {
                cropRelativeRect.left = 0.0F;
                cropRelativeRect.right = (cropRelativeRect.left + originWidth);
                float cropHeight = originWidth / ratio;
                switch (this.mFaceNum) {
                case 0:
                    cropRelativeRect.top = ((originHeight - cropHeight) / 2.0F);
                    break;
                case 1:
                    initOneFace(facesDetected);
                    cropRelativeRect.top = oneFaceCropBoundaryTop(cropHeight, originHeight, beautifyEdge);
                    break;
                default:
                    // Fills mMultipleFaces; the top itself comes from the face list.
                    initMultipleFaces(originWidth, originHeight, facesDetected);
                    cropRelativeRect.top = facesCropBoundaryTop(originHeight, cropHeight, facesDetected, beautifyEdge);
                    break;
                }
                cropRelativeRect.bottom = (cropRelativeRect.top + cropHeight);
            } else {
                cropRelativeRect.top = 0.0F;
                cropRelativeRect.bottom = (cropRelativeRect.top + originHeight);
                switch (this.mFaceNum) {
                case 0:
                    cropRelativeRect.left = ((originWidth - cropWidth) / 2.0F);
                    break;
                // Any nonzero count, one face included, uses the multi-face horizontal placement.
                default:
                    cropRelativeRect.left = facesCropSideLeft(originWidth, cropWidth, facesDetected, beautifyEdge);
                }
                cropRelativeRect.right = (cropRelativeRect.left + cropWidth);
            }
        }
        RectF result = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
        result.set(adjustCropRect(cropRelativeRect, originWidth, originHeight));
        RectF resultCrop = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        resultCrop.left = (result.left / originWidth);
        resultCrop.top = (result.top / originHeight);
        resultCrop.right = (result.right / originWidth);
        resultCrop.bottom = (result.bottom / originHeight);
        return resultCrop;
    }

    /**
     * Tolerance of 0.001 absorbs float rounding in the stored ratios.
     */
    private boolean isAlmostEqualFloat(float float1, float float2) {
        return Math.abs(float1 - float2) < 0.001F;
    }

    /**
     * Compares the ratio with each slot's ratio in slot order, so when a screen ratio equals a
     * fixed one the earlier slot wins. A matched slot comes back as the stored object itself, so
     * changes to it alter later results; an unmatched ratio gets a fresh all-zero RectF.
     */
    public RectF getInitCropRect(float crtRatio) {
        RectF initCrop = new RectF();
        int width = GalleryUtils.getWidthPixels();
        int height = GalleryUtils.getHeightPixels();
        // -1 selects the free crop in slot 0.
        if (isAlmostEqualFloat(crtRatio, -1.0F)) {
            initCrop = this.mCropRecommendation[0];
        } else if (isAlmostEqualFloat(crtRatio, (float) height / (float) width)) {
            initCrop = this.mCropRecommendation[1];
        } else if (isAlmostEqualFloat(crtRatio, (float) width / (float) height)) {
            initCrop = this.mCropRecommendation[2];
        } else if (isAlmostEqualFloat(crtRatio, 1.0F)) {
            initCrop = this.mCropRecommendation[3];
        } else if (isAlmostEqualFloat(crtRatio, 1.7777778F)) {
            initCrop = this.mCropRecommendation[4];
        } else if (isAlmostEqualFloat(crtRatio, 0.5625F)) {
            initCrop = this.mCropRecommendation[5];
        } else if (isAlmostEqualFloat(crtRatio, 1.3333334F)) {
            initCrop = this.mCropRecommendation[6];
        } else if (isAlmostEqualFloat(crtRatio, 0.75F)) {
            initCrop = this.mCropRecommendation[7];
        } else if (isAlmostEqualFloat(crtRatio, 1.5F)) {
            initCrop = this.mCropRecommendation[8];
        } else if (isAlmostEqualFloat(crtRatio, 0.6666667F)) {
            initCrop = this.mCropRecommendation[9];
        } else {
            GalleryLog.info(TAG, "This crop ratio is not a standard ratio, return null for initCropRect");
        }
        return initCrop;
    }

    /**
     * Returns a copy of the free crop, so callers can change it without touching the stored slot.
     */
    public RectF getAutoCropRect() {
        RectF initCrop = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
        initCrop.set(this.mCropRecommendation[0]);
        return initCrop;
    }
}
