/*
 * Previews a picture and writes a crop of it as the device wallpaper. onCreate wires the controls
 * and starts loadPreview, which decodes on the thread pool; the result reaches mCropView through
 * MSG_BITMAP_LOADED on the main handler. The blur and scroll controls change both the activity's
 * fields and CropView. Saving crops the blurred preview on the main thread, hands it to a
 * FailSaver run on the thread pool, and posts MSG_SAVE_DONE back; only a successful save finishes
 * the screen. Downloaded wallpapers appear as list items tagged with their File, and that tag is
 * what tells them apart from the gallery and online entries.
 */
package com.huawei.gallery.wallpaper;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.BucketNames;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.google.gson.JsonObject;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.wallpaper.data.ActionType;
import com.huawei.gallery.wallpaper.ui.LabelView;
import com.huawei.photos.R;
import com.huawei.uikit.hwseekbar.widget.HwSeekBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The wallpaper screen: it previews a picture (the one it was handed, else the current wallpaper),
 * lets the user blur it and make it scroll with the home screen, offers the gallery, the online
 * themes and the downloaded wallpapers as other pictures (a long press deletes downloaded ones),
 * and sets the crop of the preview as the lock screen, the home screen or both.
 */
public class CropWallpaperActivity extends AbstractGalleryActivity {
    static final String TAG = LogTags.getAppTag("CropWallpaperActivity");
    private static final int MSG_SAVE_DONE = 1;
    static final int MSG_BITMAP_LOADED = 2;
    /**
     * Built once when the class loads, from the external storage root at that moment.
     */
    private static final String DOWNLOADED_WALLPAPERS =
            Environment.getExternalStorageDirectory() + "/" + BucketNames.HWTHEME_WALLPAPER;

    Context mContext;
    boolean mIsInProgress;
    boolean mIsInDeleteMode;
    boolean mIsEnterOnline;
    boolean mIsScrollable;
    /** -1 until blur is first switched on, then the strength (0 while blur is off). */
    int mBlurFactor = -1;
    HwSeekBar mBlurSeekbar;
    View mSeekbarControls;
    CropView mCropView;
    /**
     * Carries a pending finish across to onStop.
     */
    final ActivityGuard mActivityGuard = new ActivityGuard();
    StateJob mCurrentStateJob;
    FailSaver mOnceOnlyFailedSaver;
    String mSetAsThemeResult;
    /**
     * Kept so that a newer preview or onDestroy can cancel a decode that is still running.
     */
    Future<Bitmap> mLoadBitmapTask;
    Handler mMainHandler;

    private boolean mSetHome;
    /**
     * Together with mSetHome, this is read by FailSaver.save when the bitmap is written, so setAs
     * must be called before beginSave.
     */
    private boolean mSetLock;
    private LinearLayout mWallpaperList;
    private LabelView mLabelView;
    private final WallpaperViewItemListener mItemListener = new CropWallpaperActivityItemListener(this);
    private final View.OnClickListener mDeleteListener = new CropWallpaperActivityDeleteListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.crop_wallpaper_activity);
        // Messages from worker threads are handled on the main looper, the only thread that may
        // touch the views.
        mMainHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
        mCropView = findViewById(R.id.wallpaper_crop_view);
        mLabelView = findViewById(R.id.wallpaper_label);
        mSeekbarControls = findViewById(R.id.wallpaper_seekbar_controls);
        mBlurSeekbar = findViewById(R.id.wallpaper_blur_seekbar);
        mBlurSeekbar.setOnSeekBarChangeListener(new CropWallpaperActivityBlurSeekBarListener(this));
        View.OnClickListener controlListener = new CropWallpaperActivityControlListener(this);
        findViewById(R.id.wallpaper_control_blur).setOnClickListener(controlListener);
        findViewById(R.id.wallpaper_control_scroll).setOnClickListener(controlListener);
        findViewById(R.id.wallpaper_set).setOnClickListener(view -> showSetAsDialog());
        mWallpaperList = findViewById(R.id.wallpaper_list);
        findViewById(R.id.gallery).setOnClickListener(mItemListener);
        findViewById(R.id.online).setOnClickListener(mItemListener);
        addDownloadedWallpapers();
        // A null intent URI makes the preview show the current wallpaper.
        loadPreview(getIntent().getData());
    }

    private boolean handleMessage(Message msg) {
        if (msg.what == MSG_BITMAP_LOADED) {
            mCropView.setBitmap((Bitmap) msg.obj);
        } else if (msg.what == MSG_SAVE_DONE && Boolean.TRUE.equals(msg.obj)) {
            finish();
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Does nothing unless waitToFinish armed the guard first.
        mActivityGuard.finishIfWaiting(this);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves delete mode; only a second press closes the screen and sends the close
        // report.
        if (mIsInDeleteMode) {
            changeDeleteMode(false);
            return;
        }
        ReportToBigDataUtils.report(ReportToBigDataUtils.ACTION_SETAS_WALLPAPER_CLOSE_ID);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mLoadBitmapTask != null) {
            mLoadBitmapTask.cancel();
        }
        super.onDestroy();
    }

    private void addDownloadedWallpapers() {
        // listFiles returns null when the folder is missing or cannot be listed; then no items are
        // added.
        File[] files = new File(DOWNLOADED_WALLPAPERS).listFiles(File::isFile);
        if (files == null) {
            return;
        }
        // File ordering compares path names, so the items appear in name order.
        Arrays.sort(files);
        int size = getResources().getDimensionPixelSize(R.dimen.wallpaper_item_size);
        for (File file : files) {
            ImageView item = new ImageView(this);
            item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.setImageURI(Uri.fromFile(file));
            // The File tag is what setCurrentPreview, changeDeleteMode and doDelete test for.
            item.setTag(file);
            item.setOnClickListener(mItemListener);
            item.setOnLongClickListener(mItemListener);
            mWallpaperList.addView(item, new LinearLayout.LayoutParams(size, size));
        }
    }

    private void loadPreview(final Uri uri) {
        // Only the newest request may deliver a bitmap, so a load still in flight is cancelled.
        if (mLoadBitmapTask != null) {
            mLoadBitmapTask.cancel();
        }
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        ThreadPool.Job<Bitmap> job = jc -> uri == null
                ? currentWallpaper() : decode(uri, metrics.widthPixels * 2, metrics.heightPixels);
        mLoadBitmapTask = getThreadPool().submit(job, new CropWallpaperActivityPreviewLoadListener(this));
    }

    private Bitmap currentWallpaper() {
        try {
            Drawable drawable = WallpaperManager.getInstance(mContext).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                // Any drawable that is not a BitmapDrawable leads to null, and so to no preview.
                return ((BitmapDrawable) drawable).getBitmap();
            }
        } catch (SecurityException e) {
            GalleryLog.error(TAG, "cannot read the current wallpaper: " + e.getMessage());
        }
        return null;
    }

    private Bitmap decode(Uri uri, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // The first pass reads only the size; the stream is used up by it, so the second pass
            // opens it again.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            GalleryLog.error(TAG, "cannot read " + uri + ": " + e.getMessage());
            return null;
        }
        options.inJustDecodeBounds = false;
        // The smaller ratio keeps both sides at least as large as the target: 8000x6000 with a
        // target of 2000x1000 gives min(4, 6) = 4, or 2000x1500. Math.max(1, ...) guards against a
        // zero target and against pictures smaller than the target.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(1, width),
                options.outHeight / Math.max(1, height)));
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            GalleryLog.error(TAG, "cannot decode " + uri + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Previews the downloaded wallpaper of the tapped item.
     */
    void setCurrentPreview(View view) {
        // The gallery and online entries carry no File tag and are ignored here.
        if (view.getTag() instanceof File) {
            loadPreview(Uri.fromFile((File) view.getTag()));
        }
    }

    /**
     * In delete mode, a tap on a downloaded wallpaper asks to delete it instead of previewing it.
     */
    void changeDeleteMode(boolean isInDeleteMode) {
        mIsInDeleteMode = isInDeleteMode;
        for (int i = 0; i < mWallpaperList.getChildCount(); i++) {
            View item = mWallpaperList.getChildAt(i);
            if (item.getTag() instanceof File) {
                // Only the tap listener changes; a long press keeps mItemListener.
                item.setOnClickListener(isInDeleteMode ? mDeleteListener : mItemListener);
                // Half opacity marks items that a tap would delete.
                item.setAlpha(isInDeleteMode ? 0.5f : 1.0f);
            }
        }
    }

    /**
     * Deletes the downloaded wallpaper of the item, and the item; the last deletion ends delete
     * mode.
     */
    void doDelete(View view) {
        File file = (File) view.getTag();
        // If the file cannot be deleted the item stays in the list. A view with no tag is removed
        // without touching the disk.
        if (file != null && !file.delete()) {
            GalleryLog.error(TAG, "cannot delete the downloaded wallpaper");
            return;
        }
        ((ViewGroup) view.getParent()).removeView(view);
        boolean anyLeft = false;
        for (int i = 0; i < mWallpaperList.getChildCount(); i++) {
            // The gallery and online entries stay in the list, so only children tagged with a File
            // count.
            anyLeft |= mWallpaperList.getChildAt(i).getTag() instanceof File;
        }
        if (!anyLeft) {
            changeDeleteMode(false);
        }
    }

    void reportDataForWallpaperAction(ActionType type) {
        JsonObject jsonObject = new JsonObject();
        // The enum constant's name goes into the report as its action.
        jsonObject.addProperty("action", type.name());
        ReportToBigDataUtils.report(ReportToBigDataUtils.WALLPAPER_ACTION_FROM_LAUNCHER_ID, jsonObject.toString());
    }

    private void showSetAsDialog() {
        new AlertDialog.Builder(this)
                .setItems(R.array.wallpaper_set_as_items, new CropWallpaperActivitySetAsListener(this))
                .show();
    }

    /**
     * Chooses the screens that the next save sets.
     */
    void setAs(boolean isHome, boolean isLock) {
        mSetHome = isHome;
        mSetLock = isLock;
    }

    /**
     * Saves for the home screen: a scrolling wallpaper is cropped twice as wide as the screen.
     */
    static void saveForHomeScreen(CropWallpaperActivity activity, Context context) {
        // A scrolling wallpaper passes false: with a 1080-pixel-wide screen, the crop is 2160
        // wide.
        activity.beginSave(!activity.mIsScrollable);
    }

    /**
     * Crops the preview to the screen (twice its width unless isScreenWide is set) and sets it in
     * the background; the screen finishes once the wallpaper is set, or shows why it was not.
     */
    void beginSave(boolean isScreenWide) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The crop is taken from the blurred bitmap, so the saved wallpaper matches the preview.
        final Bitmap crop = mCropView.getCroppedBitmap(metrics.widthPixels * (isScreenWide ? 1 : 2),
                metrics.heightPixels);
        // With no picture loaded there is nothing to save, and no job is started.
        if (crop == null) {
            mLabelView.show(getString(R.string.wallpaper_set_failed));
            return;
        }
        mCurrentStateJob = new StateJob();
        mOnceOnlyFailedSaver = new CropWallpaperActivityOnceOnlySaver(this, mLabelView,
                getString(R.string.wallpaper_set_failed));
        // The job captures this local, so a later save that replaces the field does not change
        // which saver this job runs.
        final FailSaver saver = mOnceOnlyFailedSaver;
        saver.mBitmap = crop;
        ThreadPool.Job<Boolean> job = jc -> {
            boolean isSaved = saver.save();
            // The result is posted to the main thread, where handleMessage finishes the screen on
            // success.
            mMainHandler.obtainMessage(MSG_SAVE_DONE, isSaved).sendToTarget();
            return isSaved;
        };
        getThreadPool().submit(job);
    }

    /**
     * A tapped or long-pressed wallpaper item, or the gallery or online entry.
     */
    interface WallpaperViewItemListener extends View.OnClickListener, View.OnLongClickListener {
    }

    /**
     * Finishes the screen once the screen that it started has come up over it.
     */
    static class ActivityGuard {
        private boolean mIsWaiting;

        void waitToFinish(AbstractGalleryActivity activity) {
            mIsWaiting = true;
        }

        void finishIfWaiting(AbstractGalleryActivity activity) {
            if (mIsWaiting) {
                // Cleared before finish, so a second onStop does not finish again.
                mIsWaiting = false;
                activity.finish();
            }
        }
    }

    /**
     * The state of the save that runs.
     */
    static class StateJob {
        /**
         * Volatile so that a write on one thread is seen by the others.
         */
        volatile boolean mIsDone;
    }

    /**
     * Sets a cropped wallpaper on the chosen screens, and shows the text on the label when that
     * fails.
     */
    class FailSaver {
        private final LabelView mLabel;
        private final String mFailText;
        Bitmap mBitmap;

        FailSaver(LabelView label, String failText) {
            mLabel = label;
            mFailText = failText;
        }

        public boolean save() {
            // Both flags together set home and lock at once. With neither flag chosen, which is 0.
            int which = (mSetHome ? WallpaperManager.FLAG_SYSTEM : 0) | (mSetLock ? WallpaperManager.FLAG_LOCK : 0);
            try {
                // A null crop hint uses the whole bitmap; true allows the wallpaper to be backed
                // up.
                WallpaperManager.getInstance(mContext).setBitmap(mBitmap, null, true, which);
                GalleryLog.info(TAG, "wallpaper set: " + mSetAsThemeResult);
                return true;
            } catch (IOException | RuntimeException e) {
                GalleryLog.error(TAG, "cannot set the wallpaper: " + e.getMessage());
                mLabel.show(mFailText);
                return false;
            }
        }
    }

    /**
     * Shows the picture centred over the whole view, blurred as chosen; a scrolling wallpaper
     * keeps twice the screen's width of it.
     */
    public static class CropView extends View {
        private static final int MAX_BLUR = 100;
        private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        private Bitmap mBitmap;
        private Bitmap mBlurred;
        private int mBlurFactor;
        private boolean mIsScrollable;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            updateBlur();
        }

        void setBlurFactor(int blurFactor) {
            // Clamped to 0..100, so -1 or any negative value means no blur.
            mBlurFactor = Math.max(0, Math.min(MAX_BLUR, blurFactor));
            updateBlur();
        }

        void setScrollableWallper(boolean isScrollable) {
            mIsScrollable = isScrollable;
            invalidate();
        }

        private void updateBlur() {
            // With no blur, mBlurred is the same object as mBitmap and no copy is made.
            mBlurred = mBitmap;
            if (mBitmap != null && mBlurFactor > 0) {
                // Shrinking and stretching back smears the picture: the stronger, the smaller.
                float scale = 1f / (1 + mBlurFactor / 4f);
                // Math.max(1, ...) keeps each side at least one pixel so very small pictures can
                // still be scaled.
                Bitmap small = Bitmap.createScaledBitmap(mBitmap, Math.max(1, Math.round(mBitmap.getWidth() * scale)),
                        Math.max(1, Math.round(mBitmap.getHeight() * scale)), true);
                mBlurred = Bitmap.createScaledBitmap(small, mBitmap.getWidth(), mBitmap.getHeight(), true);
            }
            invalidate();
        }

        /**
         * The middle of the shown picture at the given size, or null with no picture.
         */
        Bitmap getCroppedBitmap(int width, int height) {
            return BitmapUtils.resizeAndCropCenter(mBlurred, width, height, false).orElse(null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Before layout the view has zero size, and a crop of it would be empty.
            if (mBlurred == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            int cropWidth = mIsScrollable ? getWidth() * 2 : getWidth();
            Bitmap crop = getCroppedBitmap(cropWidth, getHeight());
            if (crop != null) {
                // A scrolling crop is twice as wide and is drawn starting half a view width to the
                // left: 1080 wide gives a crop of 2160 drawn at x = -540, so its middle third
                // shows.
                canvas.drawBitmap(crop, (getWidth() - cropWidth) / 2f, 0, mPaint);
            }
        }
    }
}
