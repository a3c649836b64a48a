/*
 * Holds a saved bitmap with its hash code, theme code and save time, and draws it across a host's
 * overlay. attach adds the view only when the host and bitmap exist, both codes match the saved
 * ones ignoring case (never on home-vision products), and the save is recent. It sizes itself to
 * the host's content area, lays itself out, adds itself to the host overlay and reports the
 * cool-start cost. recycle frees the bitmap, after which onDraw only logs a warning.
 */
package com.huawei.gallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.CoolStartManger;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.util.ProductShape;

public class TemporaryOverlayView extends View {
    private static final String TAG = LogTags.getAppTag("TemporaryOverlayView");
    private final Bitmap mBitmap;
    /**
     * Never modified, so the bitmap is drawn at the view's top-left corner without scaling.
     */
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint();
    private final long mSaveTime;
    private final String mSaveHashCode;
    private final String mThemeCode;

    public TemporaryOverlayView(Context context, Bitmap bitmap, String hashCode, long saveTime, String themeCode) {
        super(context);
        this.mBitmap = bitmap;
        this.mSaveHashCode = hashCode;
        this.mSaveTime = saveTime;
        this.mThemeCode = themeCode;
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        GalleryLog.debug(TAG, "onDraw");
        TraceControllerUtils.beginSection("TemporaryOverlayView");
        Bitmap bitmap = this.mBitmap;
        // A recycled bitmap cannot be drawn, so it is skipped with a warning instead.
        if (bitmap == null || bitmap.isRecycled()) {
            GalleryLog.warning(TAG, this.mBitmap == null ? "bitmap is null" : "bitmap has been recycled!");
        } else {
            canvas.drawBitmap(this.mBitmap, this.mMatrix, this.mPaint);
        }
        TraceControllerUtils.endSection();
    }

    public void attach(ViewGroup host, String hashCode, String themeCode) {
        GalleryLog.debug(TAG, "attach");
        if (host == null || this.mBitmap == null) {
            GalleryLog.warning(TAG, "mBitmap or host invalid.");
        } else if (!isValid(hashCode, themeCode)) {
            GalleryLog.warning(TAG, "mSaveHashCode: " + this.mSaveHashCode + ", mThemeCode: " + this.mThemeCode + ", useHashCode: " + hashCode + ", themeCode: " + themeCode);
        } else {
            // Only use the saved overlay if it is at most 15 minutes old.
            long delay = System.currentTimeMillis() - this.mSaveTime;
            // delay >= 0 rejects save times later than now, for example after the clock moves
            // back.
            if (delay <= 900000 && delay >= 0) {
                LayoutHelper.setOverlayBackground(host, this);
                setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                Rect rect = new Rect();
                // When the host clips to padding the rect is its inner padded area, otherwise the
                // full host; example: a 1080×2340 host with top padding 100 and bottom padding 50
                // gives (0, 100)–(1080, 2290).
                rect.left = host.getClipToPadding() ? host.getPaddingStart() : 0;
                rect.top = host.getClipToPadding() ? host.getPaddingTop() : 0;
                rect.right = host.getWidth() - (host.getClipToPadding() ? host.getPaddingEnd() : 0);
                rect.bottom = host.getHeight() - (host.getClipToPadding() ? host.getPaddingBottom() : 0);
                // ViewOverlay does not measure or lay out its children, so the view sizes itself
                // to the rect and places itself there before being added.
                measure(View.MeasureSpec.makeMeasureSpec(rect.width(), 1073741824), View.MeasureSpec.makeMeasureSpec(rect.height(), 1073741824));
                layout(rect.left, rect.top, rect.right, rect.bottom);
                TraceControllerUtils.beginSection("overlay.add()");
                host.getOverlay().add(this);
                TraceControllerUtils.endSection();
                GalleryLog.debug(TAG, "attach invalidate");
                CoolStartManger.reportCoolStartCost();
            }
        }
    }

    private boolean isValid(String hashCode, String themeCode) {
        if (ProductShape.isHomeVision()) {
            return false;
        }
        // Both codes must match ignoring case; a null argument makes equalsIgnoreCase return
        // false.
        return this.mSaveHashCode.equalsIgnoreCase(hashCode) && this.mThemeCode.equalsIgnoreCase(themeCode);
    }

    /**
     * Frees the bitmap's memory; later onDraw calls see it as recycled and draw nothing.
     */
    public void recycle() {
        Bitmap bitmap = this.mBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
