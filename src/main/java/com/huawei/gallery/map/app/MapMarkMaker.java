/*
 * Draws a mark's image on a canvas sized from the screen density: a rounded frame, the cover or
 * the item's micro thumbnail cropped to a centered square inside it, or a placeholder color when
 * no image is available. When the count is positive, a circular badge with the count sits on the
 * top right corner.
 */
package com.huawei.gallery.map.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.photos.R;

import java.util.Locale;

/**
 * Draws the image of a map mark: the cover photo in a white frame and, for a place with photos,
 * their count in a badge on its corner. Decoding the cover takes time: call it off the main thread.
 */
public class MapMarkMaker {
    private static final String TAG = LogTags.getMapTag("MapMarkMaker");
    private static final float MARK_SIZE_DP = 56f;
    private static final float FRAME_DP = 3f;
    private static final float BADGE_TEXT_DP = 11f;

    private final Activity mActivity;

    public MapMarkMaker(Activity activity) {
        mActivity = activity;
    }

    /**
     * The mark's image for item, drawn from cover when it is given, else from the item's
     * thumbnail; count 0 leaves the badge out.
     */
    public Bitmap generateDrawable(Bitmap cover, MediaItem item, int count) {
        float density = mActivity.getResources().getDisplayMetrics().density;
        // At a density of 3, the mark is 168 px and the frame 9 px.
        int size = Math.round(MARK_SIZE_DP * density);
        int frame = Math.round(FRAME_DP * density);
        int badge = count > 0 ? size / 3 : 0;
        // With a badge of 56 px, the bitmap is 196 px square and the photo area starts 28 px down,
        // so the badge reaches above the frame.
        Bitmap mark = Bitmap.createBitmap(size + badge / 2, size + badge / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mark);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mActivity.getColor(R.color.map_mark_frame));
        RectF photoArea = new RectF(0, badge / 2f, size, badge / 2f + size);
        canvas.drawRoundRect(photoArea, frame, frame, paint);
        // After the inset, a band of frame width stays visible around the photo.
        photoArea.inset(frame, frame);
        Bitmap thumbnail = cover != null ? cover : decodeThumbnail(item);
        if (thumbnail != null) {
            int side = Math.min(thumbnail.getWidth(), thumbnail.getHeight());
            // A 400 by 300 thumbnail gives side 300 and the source rectangle (50, 0, 350, 300).
            Rect source = new Rect((thumbnail.getWidth() - side) / 2, (thumbnail.getHeight() - side) / 2,
                    (thumbnail.getWidth() + side) / 2, (thumbnail.getHeight() + side) / 2);
            canvas.drawBitmap(thumbnail, source, photoArea, new Paint(Paint.FILTER_BITMAP_FLAG));
        } else {
            paint.setColor(mActivity.getColor(R.color.map_mark_placeholder));
            canvas.drawRect(photoArea, paint);
        }
        if (count > 0) {
            paint.setColor(mActivity.getColor(R.color.map_mark_badge));
            canvas.drawCircle(size - badge / 2f, badge / 2f, badge / 2f, paint);
            paint.setColor(mActivity.getColor(R.color.map_mark_frame));
            paint.setTextSize(BADGE_TEXT_DP * density);
            paint.setTextAlign(Paint.Align.CENTER);
            // Because ascent is negative, subtracting half of descent plus ascent centers the
            // digits on the circle's center.
            canvas.drawText(String.format(Locale.getDefault(), "%d", count), size - badge / 2f,
                    badge / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
        return mark;
    }

    private static Bitmap decodeThumbnail(MediaItem item) {
        if (item == null) {
            return null;
        }
        try {
            // The job runs right away on the caller's thread; a runtime failure falls back to the
            // placeholder.
            return item.requestImage(MediaItem.TYPE_MICROTHUMBNAIL).run(ThreadPool.JOB_CONTEXT_STUB);
        } catch (RuntimeException e) {
            GalleryLog.w(TAG, "no thumbnail: " + e.getMessage());
            return null;
        }
    }
}
