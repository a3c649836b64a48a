/*
 * Crops and optionally scales bitmaps to a target aspect ratio while keeping detected faces in
 * frame, and runs face detection through whichever native library is loaded. The public
 * resizeAndCropFace and getCropFaceRectF overloads turn their inputs into a face list and a
 * width/height ratio. They pass these to getCropFaceRectFaceNoScale, which calls the recursive
 * calculateCropRectF. That method drops edge faces through handleDirection and the delete helpers
 * until the rest fit, then places the crop with calculateCoordinate. If no face-based crop is
 * found, a centered crop of the largest size is used instead. The face list and the region rect
 * are changed in place as the recursion goes.
 */
package com.huawei.gallery.editor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.editor.omron.FaceDetectionIMP;
import com.huawei.gallery.editor.pipeline.EditorLoadLib;
import com.huawei.gallery.editor.sfb.FaceEdit;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FaceUtils {
    private static final String TAG = LogTags.getAppTag("FaceUtils");

    /**
     * Returns null for a null or recycled bitmap, and also when no detection library is loaded.
     */
    public static RectF[] detectiveFaces(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        RectF[] detectiveFaces = null;
        RectF cropRect = new RectF(0, 0, 1, 1);
        // Backends are tried in a fixed priority order, and only the first whose load flags are
        // set runs.
        if (EditorLoadLib.isFotoDetArcSoftLoaded()) {
            detectiveFaces = FaceEdit.getFaceInfoByFoto(bitmap, cropRect);
        } else if (EditorLoadLib.OMRONJNI_LOADED && EditorLoadLib.ARCSOFT_LOADED) {
            FaceDetectionIMP omronJni = new FaceDetectionIMP(bitmap);
            detectiveFaces = omronJni.getFaceInfo();
            // A detector is built for each call and destroyed right after its single query, so
            // none is kept between calls.
            omronJni.destroy();
        } else if (EditorLoadLib.SFBJNI_LOADED) {
            detectiveFaces = FaceEdit.getFaceInfo(bitmap, cropRect);
        } else if (EditorLoadLib.OMRONJNI_LOADED) {
            FaceDetectionIMP omronJni = new FaceDetectionIMP(bitmap);
            detectiveFaces = omronJni.getFaceInfo();
            omronJni.destroy();
        } else {
            GalleryLog.d(TAG, "unknow condition on invoke detectiveFaces");
        }
        return detectiveFaces;
    }

    /**
     * Averages the face centers and truncates the result to int. For example, centers (10,20) and
     * (31,40) sum to (41,60), which gives Point(20,30). Returns null for null or empty input.
     */
    public static Point calucatedFacesCenterPoint(RectF[] faces) {
        if (faces == null || faces.length == 0) {
            return null;
        }
        float sumX = 0.0F;
        float sumY = 0.0F;
        int length = faces.length;
        for (RectF rectF : faces) {
            sumX += rectF.centerX();
            sumY += rectF.centerY();
        }
        return new Point((int) (sumX / length), (int) (sumY / length));
    }

    /**
     * The target ratio is columnWidth/columnHeight. When either size is not positive, the input
     * bitmap is returned untouched and nothing is recycled. Faces are looked up from the media
     * item's hash.
     */
    public static Bitmap resizeAndCropFace(Context mContext, MediaObject object, Bitmap bitmap,
                                           float columnWidth, float columnHeight, boolean recycle) {
        if (columnHeight <= 0 || columnWidth <= 0) {
            return bitmap;
        }
        return resizeAndCropFaceAndScale(bitmap, getFaceFiles(mContext, object),
                columnWidth * 1.0F / columnHeight, columnHeight, recycle);
    }

    /**
     * Passing -1 as the height makes the crop unscaled, because resizeAndCropFace builds a Matrix
     * only when the height is positive.
     */
    public static Bitmap resizeAndCropFace(Context mContext, MediaObject object, Bitmap bitmap,
                                           float ratio, boolean recycle) {
        return resizeAndCropFaceAndScale(bitmap, getFaceFiles(mContext, object), ratio, -1, recycle);
    }

    /**
     * Same as the column-size overload above, but it uses the caller's face list, which the crop
     * search sorts and shrinks in place.
     */
    public static Bitmap resizeAndCropFace(Bitmap bitmap, List<GalleryFace> list,
                                           float columnWidth, float columnHeight, boolean recycle) {
        if (columnHeight <= 0 || columnWidth <= 0) {
            return bitmap;
        }
        return resizeAndCropFaceAndScale(bitmap, list, columnWidth * 1.0F / columnHeight, columnHeight, recycle);
    }

    public static Bitmap resizeAndCropFace(Bitmap bitmap, List<GalleryFace> list, float ratio, boolean recycle) {
        return resizeAndCropFaceAndScale(bitmap, list, ratio, -1, recycle);
    }

    /**
     * Wraps raw face rects as GalleryFace entries before the same crop-and-scale path.
     */
    public static Bitmap resizeAndCropFace(Bitmap bitmap, float columnWidth, float columnHeight, RectF[] faces, boolean recycle) {
        if (columnHeight <= 0 || columnWidth <= 0) {
            return bitmap;
        }
        return resizeAndCropFaceAndScale(bitmap, GalleryFace.getFaces(faces), columnWidth * 1.0F / columnHeight, columnHeight, recycle);
    }

    public static Bitmap resizeAndCropFace(Bitmap bitmap, float ratio, RectF[] faces, boolean recycle) {
        return resizeAndCropFaceAndScale(bitmap, GalleryFace.getFaces(faces), ratio, -1, recycle);
    }

    /**
     * Crops the bitmap to cropRect and, when columnHeight is positive, scales the result to the
     * column size. Returns the input bitmap if it is null or recycled, or if no crop rect can be
     * found.
     */
    public static Bitmap resizeAndCropFace(Bitmap bitmap, RectF cropRect, float columnWidth, float columnHeight, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            GalleryLog.d(TAG, "resizeAndCropFace bitmap is null or recycled");
            return bitmap;
        }
        Matrix matrix = null;
        // With ratio 0 the crop search returns the whole bitmap rect, so a null or empty crop
        // means the full image.
        if (cropRect == null || cropRect.isEmpty()) {
            cropRect = getCropFaceRectFaceNoScale(bitmap, null, 0);
        }
        if (cropRect == null) {
            return bitmap;
        }

        if (columnHeight > 0) {
            matrix = new Matrix();
            // Vertical scale maps the crop height onto the column height. For example, a crop 300
            // high with columnHeight 150 gives 0.5. The horizontal scale falls back to the same
            // value when no positive width is given.
            float scale = columnHeight / cropRect.height();
            matrix.setScale(columnWidth > 0 ? columnWidth / cropRect.width() : scale, scale);
        }

        Bitmap result;
        try {
            // Bitmap.createBitmap throws IllegalArgumentException when the rect runs past the
            // source bounds. That case falls back to an unscaled copy of the whole bitmap.
            result = Bitmap.createBitmap(bitmap, (int) cropRect.left, (int) cropRect.top,
                    (int) cropRect.width(), (int) cropRect.height(), matrix, false);
        } catch (IllegalArgumentException e) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            GalleryLog.w(TAG, String.format(Locale.ROOT,
                    "resizeAndCropFace bitmap:%sX%s, crop:%s", width, height, cropRect));
            result = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        }
        // Bitmap.createBitmap can return the source itself, so the input is recycled only when a
        // distinct bitmap came back.
        if (recycle && result != bitmap) {
            BitmapUtils.recycleSilently(bitmap);
        }
        return result;
    }

    /**
     * Returns the crop rect in bitmap pixels without cropping or scaling anything.
     */
    public static RectF getCropFaceRectF(Context context, MediaObject object, Bitmap bitmap, float ratio) {
        return getCropFaceRectFaceNoScale(bitmap, getFaceFiles(context, object), ratio);
    }

    public static RectF getCropFaceRectF(Bitmap bitmap, List<GalleryFace> list, float ratio) {
        return getCropFaceRectFaceNoScale(bitmap, list, ratio);
    }

    public static RectF getCropFaceRectF(Bitmap bitmap, RectF[] faces, float ratio) {
        return getCropFaceRectFaceNoScale(bitmap, GalleryFace.getFaces(faces), ratio);
    }

    /**
     * Items that are not GalleryMediaItem use an empty hash for the face lookup.
     */
    private static List<GalleryFace> getFaceFiles(Context context, MediaObject object) {
        String hash = "";
        if (object instanceof GalleryMediaItem) {
            hash = ((GalleryMediaItem) object).getHash();
        }
        return GalleryFace.getFaces(context, hash);
    }

    /**
     * The target width is derived as ratio × columnHeight, so ratio 1.5 and height 200 give
     * 300×200. With columnHeight -1 both sizes are negative and no scaling happens.
     */
    private static Bitmap resizeAndCropFaceAndScale(Bitmap bitmap, List<GalleryFace> list, float ratio,
                                                    float columnHeight, boolean recycle) {
        RectF crop = getCropFaceRectFaceNoScale(bitmap, list, ratio);
        return resizeAndCropFace(bitmap, crop, ratio * columnHeight, columnHeight, recycle);
    }

    /**
     * Returns null for an unusable bitmap, and otherwise always a non-null rect in bitmap
     * coordinates.
     */
    private static RectF getCropFaceRectFaceNoScale(Bitmap bitmap, List<GalleryFace> list, float ratio) {
        if (bitmap == null || bitmap.isRecycled()) {
            GalleryLog.d(TAG, "getCropFaceRectFNoScale bitmap is null or recycled");
            return null;
        }
        float width = bitmap.getWidth() * 1.0f;
        float height = bitmap.getHeight() * 1.0f;
        RectF crop = new RectF(0, 0, width, height);
        // The float comparison is exact. When the bitmap already has the ratio exactly, or the
        // ratio is not positive, the whole image is used.
        if (Float.compare(width / height, ratio) == 0 || ratio <= 0) {
            return crop;
        }
        crop = calculateCropRectF(list, crop, ratio, 0);
        // An empty result means no faces, or no valid face placement. The fallback is the largest
        // rect of the ratio, centered in the bitmap.
        if (crop.isEmpty()) {
            reSetMaxCropRectF(crop, width, height, ratio, true);
        }
        return crop;
    }

    /**
     * Fits the largest rect of the given ratio into width×height, trying full height first. For
     * example, 400×300 at ratio 1 gives 300×300, offset (50,0) when centered. At ratio 2, the
     * width of 600 exceeds 400, so it becomes 400×200, offset (0,50).
     */
    private static void reSetMaxCropRectF(RectF reSetRectF, float width, float height, float ratio, boolean offSet) {
        float resultH = height;
        float resultW = resultH * ratio;
        if (width < resultW) {
            resultW = width;
            resultH = resultW / ratio;
        }
        reSetRectF.set(0, 0, resultW, resultH);
        // Without offSet the rect stays at the origin, and the caller positions it itself.
        if (offSet) {
            float offsetX = (width - resultW) / 2;
            float offsetY = (height - resultH) / 2;
            reSetRectF.offset(offsetX, offsetY);
        }
    }

    // Direction bits: 1/4 for the horizontal side removed, 2/8 for the vertical side removed.
    // Edge faces are dropped recursively until the remaining faces fit into the crop.
    private static RectF calculateCropRectF(List<GalleryFace> list, RectF orgImgRect, float ratio, int direction) {
        // An empty rect is the failure result, and callers treat it as "use the centered
        // fallback". Each recursive call below follows the removal of exactly one face, so the
        // recursion ends once a placement works or one face is left.
        RectF cropRect = new RectF();
        if (null == list || list.size() <= 0) {
            return cropRect;
        }
        if (ratio <= 0 || null == orgImgRect || orgImgRect.isEmpty()) {
            GalleryLog.d(TAG, "calculateCropRectF parameter error");
            return cropRect;
        }
        float orgWidth = orgImgRect.width();
        float orgHeight = orgImgRect.height();
        // The crop is sized to the current region, which the delete helpers may have narrowed. It
        // stays at the origin until the offset is applied.
        reSetMaxCropRectF(cropRect, orgWidth, orgHeight, ratio, false);
        // The bounding box of all remaining faces decides whether one crop can hold them all.
        RectF faceCombineRectF = calculateMaxFaceRectF(list, orgImgRect);
        boolean combineFaceInImg = orgImgRect.contains(faceCombineRectF);
        // All faces lie inside the region and the crop is big enough in both axes, so the crop can
        // be placed directly.
        if (combineFaceInImg
                && (cropRect.height() >= faceCombineRectF.height() && cropRect.width() >= faceCombineRectF.width())) {
            float cropL = calculateCoordinate(orgImgRect.left, orgImgRect.right,
                    faceCombineRectF.left, faceCombineRectF.right, cropRect.width());
            float cropT = calculateCoordinate(orgImgRect.top, orgImgRect.bottom,
                    faceCombineRectF.top, faceCombineRectF.bottom, cropRect.height());
            // -1 is calculateCoordinate's no-fit value. Valid positions are never below the region
            // start.
            if (cropL < 0 || cropT < 0) {
                GalleryLog.d(TAG, "calculateCropRectF has some error");
                cropRect.setEmpty();
                return cropRect;
            }
            cropRect.offset(cropL, cropT);
            return cropRect;
        }
        // With a single face that cannot be fully framed, the crop is centered on the face along
        // the axis where it is too small.
        if (list.size() <= 1) {
            GalleryLog.d(TAG, "calculateCropRectF only one face");
            float cropL = -1;
            float cropT = -1;
            if (cropRect.height() >= faceCombineRectF.height()) {
                // Centering can push the left edge below zero near the image border. That makes
                // the crop empty, and the caller falls back to the centered crop.
                cropL = (faceCombineRectF.left + faceCombineRectF.right - cropRect.width()) / 2;
                cropT = calculateCoordinate(orgImgRect.top, orgImgRect.bottom,
                        faceCombineRectF.top, faceCombineRectF.bottom, cropRect.height());
            } else if (cropRect.width() >= faceCombineRectF.width()) {
                cropL = calculateCoordinate(orgImgRect.left, orgImgRect.right,
                        faceCombineRectF.left, faceCombineRectF.right, cropRect.width());
                cropT = (faceCombineRectF.top + faceCombineRectF.bottom - cropRect.height()) / 2;
            } else {
                // The face exceeds the crop in both axes, so cropL and cropT stay -1 and the
                // result is empty.
                GalleryLog.d(TAG, "unknow condition on invoke calculateCropRectF");
            }
            if (cropL < 0 || cropT < 0) {
                GalleryLog.d(TAG, "calculateCropRectF has some error in one face");
                cropRect.setEmpty();
                return cropRect;
            }
            cropRect.offset(cropL, cropT);
            return cropRect;
        }
        // The faces fit in height but not in width, so one face is dropped from the left or right
        // side before retrying.
        if (combineFaceInImg && cropRect.height() >= faceCombineRectF.height()) {
            direction = handleDirection(list, orgImgRect, direction, true);
            return calculateCropRectF(list, orgImgRect, ratio, direction);
        }
        // The faces fit in width but not in height, so one face is dropped from the top or bottom
        // before retrying.
        if (combineFaceInImg && cropRect.width() >= faceCombineRectF.width()) {
            direction = handleDirection(list, orgImgRect, direction, false);
            return calculateCropRectF(list, orgImgRect, ratio, direction);
        }
        // The faces stick out of the region, or exceed the crop in both axes. Removal is tried
        // left, right, top, then bottom. Each attempt is forced only when the face box extends
        // past the region on that side.
        int singleLeft = deleteLeft(list, orgImgRect, orgImgRect.left > faceCombineRectF.left);
        if (singleLeft <= 0) {
            singleLeft = deleteRight(list, orgImgRect, orgImgRect.right < faceCombineRectF.right);
            if (singleLeft <= 0) {
                int singleTop = deleteTop(list, orgImgRect, orgImgRect.top > faceCombineRectF.top);
                if (singleTop <= 0) {
                    singleTop = deleteBottom(list, orgImgRect, orgImgRect.bottom < faceCombineRectF.bottom);
                    if (singleTop <= 0) {
                        // No side could be removed by choice. If a horizontal bit is set, a face
                        // is forced off the top, or off the bottom when bit 2 is set. Otherwise
                        // one is forced off the left.
                        boolean isHorizontal = (direction & 1) == 1;
                        if (isHorizontal || (direction & 4) == 4) {
                            // Clears the vertical bits and records which vertical side was just
                            // removed.
                            int singleBottom = (direction & ~2 & ~8) |
                                    (((direction & 2) == 2)
                                            ? deleteBottom(list, orgImgRect, true)
                                            : deleteTop(list, orgImgRect, true));
                            return calculateCropRectF(list, orgImgRect, ratio, singleBottom);
                        }
                        singleLeft = (direction & ~1 & ~4) | deleteLeft(list, orgImgRect, true);
                        return calculateCropRectF(list, orgImgRect, ratio, singleLeft);
                    }
                }
                singleTop = (direction & ~2 & ~8) | singleTop;
                return calculateCropRectF(list, orgImgRect, ratio, singleTop);
            }
        }
        // Clears the horizontal bits and records which horizontal side was just removed.
        singleLeft = (direction & ~1 & ~4) | singleLeft;
        return calculateCropRectF(list, orgImgRect, ratio, singleLeft);
    }

    /**
     * Removes one face along an axis and returns the updated direction bits. When the high bit is
     * clear, it first tries an unforced left or top removal. If that fails, it sets the high bit
     * and retries, which tries an unforced right or bottom removal and then forces a left or top
     * one. A face is always removed, because the caller has more than one.
     */
    private static int handleDirection(List<GalleryFace> list, RectF orgImgRect, int direction, boolean isHorizontal) {
        int highLevelBit = isHorizontal ? 1 : 2;
        int clipBit = isHorizontal ? 4 : 8;
        int retVal;
        if ((direction & highLevelBit) == highLevelBit) {
            retVal = isHorizontal ? deleteRight(list, orgImgRect, false) : deleteBottom(list, orgImgRect, false);
            if (retVal < 0) {
                retVal = isHorizontal ? deleteLeft(list, orgImgRect, true) : deleteTop(list, orgImgRect, true);
            }
        } else {
            retVal = isHorizontal ? deleteLeft(list, orgImgRect, false) : deleteTop(list, orgImgRect, false);
            if (retVal < 0) {
                direction |= highLevelBit;
                return handleDirection(list, orgImgRect, direction, isHorizontal);
            }
        }
        // Replaces both bits of this axis with the code of the side actually removed.
        direction = (direction & ~highLevelBit & ~clipBit) | retVal;
        return direction;
    }

    /**
     * Returns 0 when one face or fewer remain and -1 when nothing was removed. Otherwise it
     * returns 1 or 4, chosen by whether the region's left edge lies at or before the next face's
     * left edge.
     */
    private static int deleteLeft(List<GalleryFace> list, RectF orgImgRect, boolean force) {
        if (list.size() <= 1) {
            return 0;
        }
        int retVal = -1;
        Collections.sort(list, new GalleryFace.FaceFileComparator(1));
        // Unless forced, the first face after sorting is removed only when it does not overlap the
        // second horizontally.
        if (force || list.get(0).getFaceRectF().right <= list.get(1).getFaceRectF().left) {
            retVal = orgImgRect.left <= list.get(1).getFaceRectF().left
                    ? 1 : 4;
            // The region's left edge moves to the removed face's right edge when that is further
            // right, so the face is excluded from later crops.
            orgImgRect.left = orgImgRect.left <= list.get(0).getFaceRectF().right
                    ? list.get(0).getFaceRectF().right : orgImgRect.left;
            list.remove(0);
        }
        return retVal;
    }

    private static int deleteRight(List<GalleryFace> list, RectF orgImgRect, boolean force) {
        int listSize = list.size();
        if (listSize <= 1) {
            return 0;
        }
        int retVal = -1;
        Collections.sort(list, new GalleryFace.FaceFileComparator(4));
        // Despite its name, faceRight holds the last face's left edge. That edge becomes the new
        // region right bound, and the removal condition checks that the last face starts at or
        // after the previous face's right edge.
        float faceRight = list.get(listSize - 1).getFaceRectF().left;
        if (force || faceRight >= list.get(listSize - 2).getFaceRectF().right) {
            retVal = orgImgRect.right >= list.get(listSize - 2).getFaceRectF().right ? 4 : 1;
            orgImgRect.right = orgImgRect.right >= faceRight ? faceRight : orgImgRect.right;
            list.remove(listSize - 1);
        }
        return retVal;
    }

    /**
     * Vertical counterpart of deleteLeft. It returns 2 or 8 on removal and raises the region's top
     * edge past the removed face.
     */
    private static int deleteTop(List<GalleryFace> list, RectF orgImgRect, boolean force) {
        if (list.size() <= 1) {
            return 0;
        }
        int retVal = -1;
        Collections.sort(list, new GalleryFace.FaceFileComparator(2));
        if (force || list.get(0).getFaceRectF().bottom <= list.get(1).getFaceRectF().top) {
            retVal = orgImgRect.top <= list.get(1).getFaceRectF().top ? 2 : 8;
            orgImgRect.top = orgImgRect.top <= list.get(0).getFaceRectF().bottom ? list.get(0).getFaceRectF().bottom : orgImgRect.top;
            list.remove(0);
        }
        return retVal;
    }

    /**
     * Vertical counterpart of deleteRight. It lowers the region's bottom edge to the removed
     * face's top edge.
     */
    private static int deleteBottom(List<GalleryFace> list, RectF orgImgRect, boolean force) {
        int listSize = list.size();
        if (listSize <= 1) {
            return 0;
        }
        int retVal = -1;
        Collections.sort(list, new GalleryFace.FaceFileComparator(8));
        float faceBottom = list.get(listSize - 1).getFaceRectF().top;
        if (force || faceBottom >= list.get(listSize - 2).getFaceRectF().bottom) {
            retVal = orgImgRect.bottom >= list.get(listSize - 2).getFaceRectF().bottom ? 8 : 2;
            orgImgRect.bottom = orgImgRect.bottom >= faceBottom ? faceBottom : orgImgRect.bottom;
            list.remove(listSize - 1);
        }
        return retVal;
    }

    /**
     * Faces without a pixel rect get one from the region's current size. On the first call that
     * region is the whole bitmap.
     */
    private static RectF calculateMaxFaceRectF(List<GalleryFace> list, RectF orgImgRect) {
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = Float.MIN_VALUE;
        float bottom = Float.MIN_VALUE;
        for (GalleryFace file : list) {
            if (file.getFaceRectF() == null) {
                file.toRectF(orgImgRect.width(), orgImgRect.height());
            }
            left = Float.compare(file.getFaceRectF().left, left) < 0 ? file.getFaceRectF().left : left;
            top = Float.compare(file.getFaceRectF().top, top) < 0 ? file.getFaceRectF().top : top;
            right = Float.compare(file.getFaceRectF().right, right) > 0 ? file.getFaceRectF().right : right;
            bottom = Float.compare(file.getFaceRectF().bottom, bottom) > 0 ? file.getFaceRectF().bottom : bottom;
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Picks the crop start along one axis inside [minThreshold, maxThreshold], or returns -1 when
     * no placement fits. For example, region 0..1000, face 400..600 and length 300 give the
     * midpoint of 300 and 400, which is 350, so the crop centers on the face. Region 0..400, face
     * 150..250 and length 300 give 100 as the latest start and -50 as the earliest, which is below
     * 0. The result is then (100+0)/2 = 50, and the crop 50..350 still holds the face.
     */
    private static float calculateCoordinate(float minThreshold, float maxThreshold, float faceMinPoint, float faceMaxPoint, float length) {
        float lengthMax = maxThreshold - length;
        if (lengthMax < minThreshold) {
            return -1;
        }
        float min = lengthMax > faceMinPoint ? faceMinPoint : lengthMax;
        float max = faceMaxPoint - length;
        if (max < minThreshold) {
            return (min + minThreshold) / 2;
        }
        if (max > min) {
            // The face is longer than the crop can cover at any allowed start.
            return -1;
        }
        return (max + min) / 2;
    }
}
