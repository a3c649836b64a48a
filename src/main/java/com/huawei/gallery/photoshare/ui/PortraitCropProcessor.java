package com.huawei.gallery.photoshare.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.huawei.gallery.classify.GalleryFace;

import java.util.Optional;

/**
 * Fresco postprocessor of the cover of a people album: it cuts a square around the face of that
 * person (the face of the item whose tag belongs to the album's group), turned upright by the
 * item's rotation. Without such a face the whole picture is kept.
 */
public class PortraitCropProcessor extends BasePostprocessor {
    private static final String TAG = "PortraitCropProcessor";

    /**
     * The square is this many times the larger side of the face, so that the head fits.
     */
    private static final float FACE_SCALE = 2.0f;
    private static final String FACE_OF_GROUP = GalleryFace.ColumnName.HASH + " = ? AND "
            + GalleryFace.ColumnName.TAG_ID + " IN (SELECT tag_id FROM merge_tag WHERE group_tag = ?)";
    private static final String[] FACE_RECT_PROJECTION = {
        GalleryFace.ColumnName.SCALE_X, GalleryFace.ColumnName.SCALE_Y, GalleryFace.ColumnName.SCALE_WIDTH,
        GalleryFace.ColumnName.SCALE_HEIGHT
    };

    private final String mHash;
    private final String mGroupId;
    private final int mRotation;

    public PortraitCropProcessor(MediaItem item, String groupId, int rotation) {
        mHash = item instanceof GalleryMediaItem ? ((GalleryMediaItem) item).getHash() : null;
        mGroupId = groupId;
        mRotation = rotation;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        if (sourceBitmap == null || bitmapFactory == null) {
            return null;
        }
        RectF face = queryFaceRect().orElse(null);
        Bitmap result = face == null ? sourceBitmap : cropAround(sourceBitmap, face);
        if (mRotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(mRotation);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
        }
        return bitmapFactory.createBitmap(result);
    }

    /**
     * The face of the group in the item, in parts (0 to 1) of the unrotated picture.
     */
    private Optional<RectF> queryFaceRect() {
        Context context = GalleryUtils.getContext();
        if (context == null || mHash == null || mGroupId == null) {
            return Optional.empty();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GalleryFace.URI, FACE_RECT_PROJECTION, FACE_OF_GROUP,
                    new String[] {mHash, mGroupId}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return Optional.empty();
            }
            float left = cursor.getFloat(0);
            float top = cursor.getFloat(1);
            return Optional.of(new RectF(left, top, left + cursor.getFloat(2), top + cursor.getFloat(3)));
        } catch (RuntimeException e) {
            GalleryLog.warning(TAG, "face query failed: " + e.getClass().getSimpleName());
            return Optional.empty();
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * The square around the face, as large as FACE_SCALE allows within the picture, moved inside
     * the picture where it would cross an edge.
     */
    static Bitmap cropAround(Bitmap source, RectF face) {
        int width = source.getWidth();
        int height = source.getHeight();
        float faceSize = Math.max(face.width() * width, face.height() * height);
        int side = (int) Math.min(Math.min(width, height), Math.max(1f, faceSize * FACE_SCALE));
        float centerX = face.centerX() * width;
        float centerY = face.centerY() * height;
        int left = (int) Math.max(0, Math.min(width - side, centerX - side / 2f));
        int top = (int) Math.max(0, Math.min(height - side, centerY - side / 2f));
        return Bitmap.createBitmap(source, left, top, side, side);
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("portrait:" + mHash + ":" + mGroupId + ":" + mRotation);
    }
}
