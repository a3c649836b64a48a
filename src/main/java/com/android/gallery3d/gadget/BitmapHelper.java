package com.android.gallery3d.gadget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.Optional;

/**
 * Makes the bitmaps that the widgets and placeholders show: an icon on a plain background, the
 * cover of a damaged picture, a picture with round corners.
 */
public final class BitmapHelper {
    private static final String TAG = LogTags.getAppTag("BitmapHelper");
    private static final int COVER_SCALE = 3;
    private static final int DAMAGE_COVER_COLOR = 0xFFE6E8EB;

    private BitmapHelper() {
    }

    /**
     * The drawable at the size of the dimension, on the background colour; round (a circle) when
     * isCircle. Empty where the drawable or the size is missing.
     */
    public static Optional<Bitmap> getBitmapFromDrawable(Context context, Drawable drawable, int sizeResId,
            int colorResId, boolean isCircle) {
        if (context == null || drawable == null) {
            return Optional.empty();
        }
        int size;
        int color;
        try {
            size = context.getResources().getDimensionPixelSize(sizeResId);
            color = context.getResources().getColor(colorResId, null);
        } catch (Resources.NotFoundException e) {
            GalleryLog.error(TAG, "no size or colour for the bitmap");
            return Optional.empty();
        }
        if (size <= 0) {
            return Optional.empty();
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (isCircle) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        } else {
            canvas.drawColor(color);
        }
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return Optional.of(bitmap);
    }

    /**
     * The cover shown for a picture that can't be decoded: the drawable in the middle of a grey
     * square three times its size.
     */
    public static Bitmap getDamageCoverFromDrawable(Context context, Drawable drawable) {
        int iconWidth = drawable == null ? 0 : Math.max(1, drawable.getIntrinsicWidth());
        int iconHeight = drawable == null ? 0 : Math.max(1, drawable.getIntrinsicHeight());
        int size = Math.max(1, Math.max(iconWidth, iconHeight) * COVER_SCALE);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(DAMAGE_COVER_COLOR);
        if (drawable != null) {
            int left = (size - iconWidth) / 2;
            int top = (size - iconHeight) / 2;
            drawable.setBounds(left, top, left + iconWidth, top + iconHeight);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * A copy of the bitmap with its corners rounded by radius pixels.
     */
    public static Bitmap getCornerBitmap(Bitmap bitmap, Resources res, int radius) {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalArgumentException("no bitmap to round");
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (res != null) {
            output.setDensity(res.getDisplayMetrics().densityDpi);
        }
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.TRANSPARENT);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }
}
