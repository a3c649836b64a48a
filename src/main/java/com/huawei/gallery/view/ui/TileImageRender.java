/*
 * Draws a large image onto an Android Canvas as a grid of square bitmap tiles, each decoded at a
 * power-of-two downscale level, over a low-resolution screen nail or a direct-show nail.
 * setPosition, layout, notifyModelInvalidated and prepareTextures all lead to layoutTiles. It
 * picks the drawing level from the scale, computes the tile ranges for a window of at most two
 * levels, recycles tiles that left those ranges, activates new ones in mActiveTiles and queues the
 * visible ones for decoding. One TileDecoder job on a pool thread pops mDecodeQueue and asks the
 * Model for each bitmap, while draw falls back to decoded parent tiles. Tile states and both
 * queues are changed under the render's own monitor, and the decoder must be started by
 * prepareTextures before queueForDecode has any effect.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

import com.android.gallery3d.app.GalleryApp;
import android.util.LongSparseArray;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.BitmapPool;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.utils.DecodeUtils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("PMD.ExcessivePublicCount")
public class TileImageRender {
    private static final String TAG = LogTags.getAppTag("TileImageRender");

    /**
     * Passed as the third BitmapPool constructor argument, next to the bitmap width and height.
     */
    private static final int SEVEN_POWER_OF_TWO = 128;
    /**
     * Image width and height hold this until notifyModelInvalidated reads them from the model.
     */
    private static final int SIZE_UNKNOWN = -1;

    /**
     * Divisor used wherever a length is halved, such as the view or image size around a center
     * point.
     */
    private static final float HALF_PARA = 2.0f;
    private static final int SECOND_QUADRANT_ROTATION = 180;
    private static final int THIRD_QUADRANT_ROTATION = 270;
    private static final int FIRST_QUADRANT_ROTATION = 90;
    /**
     * Edge lengths of a decoded tile bitmap, border included, chosen once in the constructor;
     * full-display devices use 2048 instead of either of these.
     */
    private static final int LOW_RESOLUTION_TILE_SIZE = 256;
    private static final int HIGH_RESOLUTION_TILE_SIZE = 1024;

    /**
     * In layoutTiles, when (1 << mLevel) * scale exceeds this, the top decode level is moved one
     * finer. For example scale 0.4 gives mLevel 1, and 2 * 0.4 = 0.8 > 0.75, so level 0 is also
     * decoded.
     */
    private static final float THREE_QUARTER = 0.75f;
    /**
     * Bitmaps are taken from this pool by Model.getTile and returned by Tile.free and recycleTile;
     * freeTextures clears it.
     */
    private BitmapPool mTilePool;

    /**
     * Full edge of a tile bitmap including both borders; it is zero only until the constructor
     * picks a size.
     */
    protected int mBitmapSize = 0;
    /**
     * mTileSize is the content edge inside the border, so a 1024 bitmap with border 1 holds 1022
     * image pixels at level 0.
     */
    protected int mTileBorderSize;
    protected int mTileSize;

    /**
     * View rectangle from the last layout call; getWidth and getHeight read it, and every range
     * calculation depends on it.
     */
    private Rect mBounds = new Rect();
    /**
     * Last scale and rotation passed to setPosition, reused by relayouts that have no new
     * position.
     */
    protected float mScale;
    protected int mRotation;

    protected int mImageWidth = SIZE_UNKNOWN;
    protected int mImageHeight = SIZE_UNKNOWN;

    private int mLevelCount; // number of levels reported by the model

    // The offsets of the (left, top) of the upper-left tile to the
    // (left, top) of the view.
    private int mOffsetX;
    private int mOffsetY;

    /**
     * View position of the image's top-left corner at the current scale, where the screen nail is
     * drawn; layoutTiles sets it on every call.
     */
    private int mScreenNailLeft;
    private int mScreenNailTop;

    /**
     * Image-pixel coordinate that sits at the center of the view.
     */
    protected float mCenterX;
    protected float mCenterY;

    /**
     * Cleared on each recycle pass and set by uploadBackgroundTiles, so undecoded off-screen tiles
     * are queued once per layout and not on every frame.
     */
    private boolean mIsBackgroundTileUploaded;

    protected Paint mPaint = new Paint();

    // Temp variables to avoid memory allocation
    private final Rect mTileRange = new Rect();
    /**
     * One rectangle per level in the decode window; the window never spans more than two levels,
     * so two entries are enough.
     */
    private final List<Rect> mActiveRange = Arrays.asList(new Rect(),
            new Rect());
    /**
     * getBounds fills and returns this shared copy, so a caller that edits it leaves mBounds
     * alone, but the next call overwrites it.
     */
    private Rect mBoundsRect = new Rect();
    private Rect mRect = new Rect();

    private ScreenNail mScreenNail;
    /**
     * Level drawn by draw. It equals mLevelCount when the scale is too small for any tile level,
     * and then only the screen nail is drawn.
     */
    protected int mLevel = 0;
    /**
     * Set true at the start of each renderTile and cleared by drawTile when any visible tile still
     * lacks decoded content.
     */
    protected boolean mIsRenderComplete;

    /**
     * Drawn only while no screen nail is set; renderTile recycles it and drops it once a screen
     * nail has been drawn.
     */
    private DirectShowNail mDirectShowNail;

    private boolean mIsDrawScreenNail = true;

    /**
     * Scratch rectangles for drawTile; they are overwritten on every tile, so they are only valid
     * during one drawing call.
     */
    protected final RectF mSourceRect = new RectF();
    protected final RectF mTargetRect = new RectF();
    /**
     * Tiles currently in use, keyed by makeTileKey(x, y, level). Entries are added and removed on
     * the layout thread, while their states also change on the decoder thread.
     */
    protected final LongSparseArray<Tile> mActiveTiles = new LongSparseArray<Tile>();
    /**
     * Recycled Tile objects kept for reuse by obtainTile; the decoder thread also pushes tiles it
     * finished after they were marked RECYCLING.
     */
    protected final TileQueue mRecycledQueue = new TileQueue();
    /**
     * Tiles waiting for TileDecoder. It is read and written only while holding the render's
     * monitor, which is also what the decoder waits on.
     */
    protected final TileQueue mDecodeQueue = new TileQueue();

    protected final ThreadPoolWrapper mThreadPoolWrapper;
    /**
     * Null until restartTileDecoderIfNeeded submits the job and again after freeTextures; while it
     * is null, queueForDecode ignores every request.
     */
    private Future<Void> mTileDecoder;
    protected Model mModel;
    private Callback mCallback;
    /**
     * One instance, refilled on each draw call with the current level, offsets and scale.
     */
    private TileParams mTileParams = new TileParams();

    /**
     * Tile states.
     */
    protected static final int STATE_ACTIVATED = 1;
    /**
     * A tile holds one state at a time: ACTIVATED when obtained, IN_QUEUE once pushed for
     * decoding, DECODING while the decoder works on it, then DECODED or DECODE_FAIL. A tile
     * recycled mid-decode is marked RECYCLING and made RECYCLED when decoding ends; RECYCLED tiles
     * sit in mRecycledQueue.
     */
    protected static final int STATE_IN_QUEUE = 2;
    protected static final int STATE_DECODING = 4;
    protected static final int STATE_DECODED = 8;
    protected static final int STATE_DECODE_FAIL = 16;
    protected static final int STATE_RECYCLING = 32;
    protected static final int STATE_RECYCLED = 64;
    /**
     * Parameters passed to the draw methods.
     */
    public static class TileParams {
        private int mLevel;
        private int mOffsetX;
        private int mOffsetY;
        private float mScale;

        /**
         * Returns this so draw can fill the shared instance and pass it in one expression.
         */
        TileParams update(int level, int offsetX, int offsetY, float scale) {
            mLevel = level;
            mOffsetX = offsetX;
            mOffsetY = offsetY;
            mScale = scale;
            return this;
        }

        /**
         * Get Level.
         *
         * @return Level value when used in draw method
         */
        public int getLevel() {
            return mLevel;
        }

        /**
         * Get OffsetX.
         *
         * @return OffsetX value when used in draw method
         */
        public int getOffsetX() {
            return mOffsetX;
        }

        /**
         * Get OffsetY.
         *
         * @return OffsetY value when used in draw method
         */
        public int getOffsetY() {
            return mOffsetY;
        }

        /**
         * Get Scale.
         *
         * @return Scale value when used in draw method
         */
        public float getScale() {
            return mScale;
        }
    }

    /**
     * One square region of the image at one level. mX and mY are image-pixel coordinates aligned
     * to mTileSize << level, and the region covers that many image pixels per side, decoded down
     * to at most mBitmapSize. Objects are reused through mRecycledQueue and obtainTile rather than
     * discarded.
     */
    protected class Tile {
        protected static final int UNSPECIFIED = -1;

        protected int mX;
        protected int mY;
        protected int mTileLevel;
        protected int mWidth = UNSPECIFIED;
        protected int mHeight = UNSPECIFIED;

        /**
         * Link used by TileQueue; a tile can therefore sit in only one queue at a time.
         */
        protected Tile mNext;
        protected Bitmap mDecodedTile;
        /**
         * Volatile because both the UI and decoder threads read it; the code that changes it does
         * so while holding the render's monitor.
         */
        protected volatile int mTileState = STATE_ACTIVATED;

        /**
         * public Tile constructor.
         *
         * @param x
         *            int x value.
         * @param y
         *            int y value.
         * @param level
         *            int level value.
         */
        public Tile(int x, int y, int level) {
            mX = x;
            mY = y;
            mTileLevel = level;
        }

        /**
         * public inner method get mX.
         *
         * @return mX
         */
        public int getX() {
            return mX;
        }

        /**
         * public inner method set mX.
         *
         * @param x
         *            mX
         */
        public void setX(int x) {
            mX = x;
        }

        /**
         * public inner method get mY.
         *
         * @return mY
         */
        public int getY() {
            return mY;
        }

        /**
         * public inner method set mY.
         *
         * @param y
         *            mY
         */
        public void setY(int y) {
            mY = y;
        }

        /**
         * public inner method get mTileLevel.
         *
         * @return mTileLevel
         */
        public int getTileLevel() {
            return mTileLevel;
        }

        /**
         * public inner method set mTileLevel.
         *
         * @param tileLevel
         *            mTileLevel
         */
        public void setTileLevel(int tileLevel) {
            mTileLevel = tileLevel;
        }

        /**
         * public inner method get mNext.
         *
         * @return mNext
         */
        public Tile getNext() {
            return mNext;
        }

        /**
         * public inner method set mNext.
         *
         * @param next
         *            mNext
         */
        public void setNext(Tile next) {
            mNext = next;
        }

        /**
         * public inner method get mDecodedTile.
         *
         * @return mDecodedTile
         */
        public Bitmap getDecodedTile() {
            return mDecodedTile;
        }

        /**
         * public inner method set mDecodedTile.
         *
         * @param decodedTile
         *            mDecodedTile
         */
        public void setDecodedTile(Bitmap decodedTile) {
            mDecodedTile = decodedTile;
        }

        /**
         * public inner method get mTileState.
         *
         * @return mTileState
         */
        public int getTileState() {
            return mTileState;
        }

        /**
         * public inner method set mTileState.
         *
         * @param state
         *            mTileState
         */
        public void setTileState(int state) {
            mTileState = state;
        }

        /**
         * Records the bitmap area that holds image content, set by getBitmap before drawing.
         */
        protected void setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        /**
         * protected inner getWidth.
         *
         * @return mWidth
         */
        public int getWidth() {
            return mWidth;
        }

        /**
         * protected inner getHeight.
         *
         * @return mHeight
         */
        public int getHeight() {
            return mHeight;
        }

        /**
         * The bitmap goes back to the shared pool when there is one; without a pool it is only
         * dropped by the caller.
         */
        private void freeBitmap(Bitmap bitmap) {
            if (mTilePool != null) {
                mTilePool.recycle(bitmap);
            }
        }

        /**
         * Runs on the decoder thread, or on the drawing thread from getBitmap. Any Throwable from
         * the model is logged and leaves the field unassigned, and the result is simply whether
         * mDecodedTile is non-null afterwards.
         */
        boolean decode() {
            long timeBegin = SystemClock.uptimeMillis();
            try {
                // Get a tile from the original image. The tile is down-scaled
                // by (1 << mTileLevel) from a region in the original image.
                mDecodedTile = DecodeUtils.ensureGLCompatibleBitmap(mModel
                        .getTile(TileProperty.wrap(mTileLevel, mX, mY,
                                 mTileSize, mTileBorderSize),
                                 mTilePool));
            } catch (Throwable t) {
                GalleryLog.warning(TAG, "fail to decode tile." + t.getMessage());
            }
            GalleryLog.debug(TAG, "it took "
                    + (SystemClock.uptimeMillis() - timeBegin)
                    + " ms to decode: " + mDecodedTile);
            return mDecodedTile != null;
        }

        /**
         * If the tile is not yet decoded, it is decoded synchronously on the calling thread. The
         * valid size is the image remaining from mX or mY at this level plus one border, capped at
         * the bitmap size. For a 3000-wide image with tile size 1022 at level 0 and mX 2044, that
         * is 956 + 1 = 957; at level 1 and mX 0 it is 1500 + 1, capped to 1024.
         */
        protected Bitmap getBitmap() {
            if (mTileState != STATE_DECODED) {
                // We need to decode the tile in the current thread
                GalleryLog.warning(TAG, "mTileState:" + mTileState);
                decode();
            }

            int iWidth = (((TileImageRender.this.mImageWidth - mX) >> mTileLevel) + mTileBorderSize);
            int iHeight = (((TileImageRender.this.mImageHeight - mY) >> mTileLevel) + mTileBorderSize);

            iWidth = Math.min(TileImageRender.this.mBitmapSize, iWidth);
            iHeight = Math.min(TileImageRender.this.mBitmapSize, iHeight);

            setSize(iWidth, iHeight);
            return mDecodedTile;
        }

        /**
         * Only DECODED counts; a tile whose decode failed or is still pending reports false even
         * if it holds an older bitmap.
         */
        protected boolean isContentValid() {
            return (mTileState == STATE_DECODED);
        }

        /**
         * public UI extend use.
         *
         * @param x
         *            x value
         * @param y
         *            y value
         * @param level
         *            tileLevel value
         */
        public void update(int x, int y, int level) {
            mX = x;
            mY = y;
            mTileLevel = level;
            // The reused object now describes a different region, so any bitmap it still holds is
            // returned to the pool.
            free();
        }

        /**
         * public for other module extend use.
         *
         * @return null or Tile
         */
        public Tile getParentTile() {
            // A parent at level + 1 covers 2 x 2 tiles of this one, so coordinates are rounded
            // down to the parent span. With tile size 254 at level 0, mX 508 stays 508 and mX 254
            // becomes 0. It returns null at the top level, and also when that parent is not
            // active, because getTile only searches mActiveTiles.
            if (mTileLevel + 1 == TileImageRender.this.mLevelCount) {
                return null;
            }
            int size = TileImageRender.this.mTileSize << (mTileLevel + 1);
            return getTile((mX / size) * size, (mY / size) * size, mTileLevel + 1);
        }

        @Override
        public String toString() {
            return String.format(Locale.ROOT, "tile(%s, %s, %s / %s)",
                    mX / TileImageRender.this.mTileSize,
                    mY / TileImageRender.this.mTileSize, mLevel, mLevelCount);
        }

        /**
         * public for other module extend use.
         */
        public void free() {
            // Only a bitmap that is not already recycled goes back to the pool; the field is
            // cleared either way when it was set.
            if (mDecodedTile != null && !mDecodedTile.isRecycled()) {
                freeBitmap(mDecodedTile);
                mDecodedTile = null;
            }
        }
    }

    /**
     * Model.
     *
     */
    public interface Model {
        /**
         * see TileImageView.
         *
         * @param property
         *            in
         * @param bitmapPool
         *            bitmapPool
         * @return bitmap
         */
        Bitmap getTile(TileProperty property, BitmapPool bitmapPool);

        /**
         * getImageWidth.
         *
         * @return int
         */
        int getImageWidth();

        /**
         * getImageHeight.
         *
         * @return int
         */
        int getImageHeight();

        /**
         * getLevelCount.
         *
         * @return int
         */
        int getLevelCount();

        /**
         * java doc.
         *
         * @return ScreenNail
         */
        ScreenNail getScreenNail();

        /**
         * Used by the render only to get a display name for log lines.
         */
        MediaItem getCurrentMediaItem();

        /**
         * The default does nothing, so models that do not need the item can leave it out.
         */
        default void setMediaItem(MediaItem item) {}
    }

    /**
     * callback interface.
     */
    public interface Callback {
        /**
         * notify Dirty.
         */
        void invalidate();

        /**
         * request a layout.
         */
        void requestLayout();

        /**
         * isTouching.
         *
         * @return value
         */
        boolean isTouching();
    }

    /**
     * TileDecoder Job support cancel !
     *
     */
    protected class TileDecoder extends BaseJob<Void> {
        /**
         * Cancelling the job wakes a decoder that is waiting on the render's monitor, so it sees
         * isCancelled and leaves its loop instead of sleeping forever.
         */
        private ThreadPool.CancelListener mNotifier = new ThreadPool.CancelListener() {
            @Override
            public void onCancel() {
                synchronized (TileImageRender.this) {
                    TileImageRender.this.notifyAll();
                }
            }
        };

        /**
         * Loops until cancelled, popping one tile at a time under the render's monitor and
         * decoding it outside the lock so drawing is not blocked during a decode.
         */
        @Override
        public Void run(ThreadPool.JobContext jc) {
            if (jc == null) {
                GalleryLog.error(TAG, "error JobContext is null");
                return null;
            }
            TraceControllerUtils.traceBegin("TileDecoder.run");
            jc.setMode(0);
            jc.setCancelListener(mNotifier);
            Tile tile;
            GalleryLog.info(TAG, "TileDecoder run");
            while (!jc.isCancelled()) {
                synchronized (TileImageRender.this) {
                    tile = mDecodeQueue.pop();
                    // The cancellation check before waiting covers a cancel that arrived between
                    // the loop test and the pop, whose notify would otherwise be missed.
                    if (tile == null && !jc.isCancelled()) {
                        Utils.waitWithoutInterrupt(TileImageRender.this);
                    }
                }
                // A wake-up with no tile, from a push or a cancel, goes back to the loop test and
                // pops again.
                if (tile == null) {
                    continue;
                }
                decodeTile(tile);
            }
            GalleryLog.info(TAG, "TileDecoder run end conceled!");
            TraceControllerUtils.traceEnd();
            return null;
        }
        /**
         * Tells the thread pool that this job runs long and does heavy work.
         */
        @Override
        public boolean isHeavyJob() {
            return true;
        }

        @Override
        public String workContent() {
            return "decode tiles";
        }
    }

    /**
     * Bundles position, level, scale and rotation so getRange can take them as one argument.
     */
    private static class CenterTile {
        float mCx;
        float mCy;
        int mLevelTile;
        float mSc;
        int mRotationTile;

        CenterTile(float centerX, float centerY, int level, float scale,
                   int rotation) {
            mCx = centerX;
            mCy = centerY;
            mLevelTile = level;
            mSc = scale;
            mRotationTile = rotation;
        }
    }

    /**
     * Constructor.
     *
     * @param resolver
     *            context whose application context is a GalleryApp
     */
    public TileImageRender(Context resolver) {

        // The application context must be a GalleryApp, since the thread pool comes from it and
        // the cast fails otherwise.
        mThreadPoolWrapper = new ThreadPoolWrapper(
                (GalleryApp) resolver.getApplicationContext());
        // The bitmap size is fixed here for the life of the object, and the pool is created with
        // the same edge so every pooled bitmap fits any tile.
        if (mBitmapSize == 0) {
            if (ProductShape.isFullDisplay()) {
                mBitmapSize = 2048;
            } else if (GalleryUtils.isHighResolution()) {
                mBitmapSize = HIGH_RESOLUTION_TILE_SIZE;
            } else {
                mBitmapSize = LOW_RESOLUTION_TILE_SIZE;
            }
            mTilePool = new BitmapPool(mBitmapSize, mBitmapSize,
                                       SEVEN_POWER_OF_TWO);
        }
        // A one-pixel border gives a tile size of the bitmap size minus 2, for example 254 for a
        // 256 bitmap.
        setTileBorder(1);
    }

    public void setDrawScreenNail(boolean isDrawScreenNail) {
        mIsDrawScreenNail = isDrawScreenNail;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Tile size is derived from the border, so this must run after mBitmapSize is set. With 1024
     * and border 1 the tile size is 1022.
     */
    protected final void setTileBorder(int borderSize) {
        mTileBorderSize = borderSize;
        mTileSize = mBitmapSize - 2 * mTileBorderSize;
    }

    /**
     * setModel.
     *
     * @param model
     *            need a Model param
     */
    public void setModel(Model model) {
        // With a null model only the field changes; the image size, tiles and screen nail stay as
        // they were until notifyModelInvalidated is called.
        TraceControllerUtils.traceBegin("TileImageRender.setModel");
        mModel = model;
        if (model != null) {
            notifyModelInvalidated();
        }
        TraceControllerUtils.traceEnd();
    }

    /**
     * setScreenNail.
     *
     * @param screenNail
     *            need a ScreenNail param
     */
    public void setScreenNail(ScreenNail screenNail) {
        mScreenNail = screenNail;
    }

    public void setDirectShowNail(DirectShowNail directNail) {
        mDirectShowNail = directNail;
    }

    /**
     * notifyModelInvalidated.
     */
    public void notifyModelInvalidated() {
        // All tiles are dropped first because they belong to the previous image. Then the size,
        // level count and screen nail are read again, or zeroed when there is no model, and tiles
        // are laid out at the current position.
        GalleryLog.debug(TAG, "notify mode invalid, file:"
                + LogUtils.garbleFileName(getFileName()));
        invalidateTiles();
        if (mModel == null) {
            mScreenNail = null;
            mImageWidth = 0;
            mImageHeight = 0;
            mLevelCount = 0;
        } else {
            setScreenNail(mModel.getScreenNail());
            mImageWidth = mModel.getImageWidth();
            mImageHeight = mModel.getImageHeight();
            mLevelCount = mModel.getLevelCount();
        }
        layoutTiles(mCenterX, mCenterY, mScale, mRotation);
        if (mCallback != null) {
            mCallback.invalidate();
        }
    }

    /**
     * getImageWidth.
     *
     * @return mImageWidth;
     */
    public int getImageWidth() {
        return mImageWidth;
    }

    /**
     * getImageHeight.
     *
     * @return mImageHeight;
     */
    public int getImageHeight() {
        return mImageHeight;
    }

    /**
     * glView OnLayout.
     *
     * @param changeSize
     *            whether the tiles are laid out again
     * @param left
     *            view.layout
     * @param top
     *            view.layout
     * @param right
     *            view.layout
     * @param bottom
     *            view.layout
     */
    public void layout(boolean changeSize, int left, int top, int right,
                       int bottom) {
        TraceControllerUtils.traceBegin("TileImageRender.onLayout");
        // Bounds are always stored, but tiles are laid out again only when changeSize is true, so
        // a pure move keeps the current ranges.
        mBounds.set(left, top, right, bottom);
        if (changeSize) {
            layoutTiles(mCenterX, mCenterY, mScale, mRotation);
        }
        TraceControllerUtils.traceEnd();
    }

    /**
     * getHeight.
     *
     * @return int
     */
    public int getHeight() {
        return mBounds.height();
    }

    /**
     * getWidth.
     *
     * @return int
     */
    public int getWidth() {
        return mBounds.width();
    }

    /**
     * Set the position of the image.
     *
     **/
    protected void layoutTiles(float centerX, float centerY, float scale,
                               int rotation) {
        // Works in image pixels and converts to view pixels with scale. It chooses the drawing
        // level and its visible range, sets the screen nail origin, and for right-angle rotations
        // updates which tiles are active and queued.
        TraceControllerUtils.traceBegin("TileImageRender.layoutTiles");
        final int width = getWidth();
        final int height = getHeight();
        final float halfWidth = width / 2f;
        // View x of the image's left edge: with a 1080-wide view, centerX 2000 and scale 0.25 this
        // is 540 - 500 = 40.
        final int unusedCenterX = Math
                .round(halfWidth - centerX * scale);
        final float halfHeight = height / 2f;
        final int unusedCenterY = Math.round(halfHeight
                - centerY * scale);

        // Calculate the tile level to draw for the current scale.
        int unusedLevel = Utils.clamp(Utils.floorLog2(1f / scale), 0,
                                      mLevelCount);
        // floorLog2(1 / scale) gives the coarsest level not blurrier than the screen, clamped to
        // [0, mLevelCount]. Scale 0.3 gives floorLog2(3.33) = 1, and scale 2 gives -1, which is
        // clamped to 0.
        mLevel = unusedLevel;
        int unusedTopLevel = mLevel;
        // mLevel equals mLevelCount only when no tile level is fine enough to help; then no tile
        // range is computed and the offsets fall back to the screen nail origin.
        if (mLevel != mLevelCount) {

            getRange(mTileRange, new CenterTile(centerX, centerY, mLevel, scale, rotation));
            // View position of the top-left of the first tile in range, so drawTiles can place
            // each tile by its row and column index.
            mOffsetX = Math.round(
                            halfWidth + (mTileRange.left - centerX) * scale);
            mOffsetY = Math.round(
                            halfHeight + (mTileRange.top - centerY) * scale);
            unusedTopLevel = mLevel;
            if ((1 << mLevel) * scale > THREE_QUARTER) {
                unusedTopLevel--;
            }
        } else {
            // With no drawing level, the window starts two levels below the count, which after
            // clamping is the two coarsest levels.
            unusedTopLevel = mLevel - 2;
            mOffsetX = unusedCenterX;
            mOffsetY = unusedCenterY;
        }
        mScreenNailLeft = unusedCenterX;
        mScreenNailTop = unusedCenterY;
        // The decode window is at most two levels wide and starts no higher than mLevelCount - 2.
        // For example, with 4 levels and a top level of 0 it covers levels 0 and 1, and with 1
        // level it covers level 0 only.
        int unusedDecodeMin = Math.max(0,
                Math.min(unusedTopLevel, mLevelCount - 2));
        int unusedDecodeMax = Math.min(unusedDecodeMin + 2, mLevelCount);
        unusedTopLevel = unusedDecodeMin;
        final List<Rect> tempRange = mActiveRange;
        // Each level in the window gets its own range from the per-level scale in the
        // five-argument getRange, not the current scale.
        for (int i = unusedTopLevel; i < unusedDecodeMax; i++) {
            getRange(tempRange.get(i - unusedTopLevel), centerX, centerY, i,
                     rotation);
        }
        // For rotations that are not right angles, the ranges are computed but no tiles are
        // recycled, activated or queued, and nothing is invalidated here.
        if (rotation % 90 != 0) {
            TraceControllerUtils.traceEnd();
            return;
        }
        TraceControllerUtils.beginSection("recycleTiles");
        // Recycling runs before activation so the objects freed here can be reused by obtainTile
        // in the same pass.
        recycleTile(unusedTopLevel, unusedDecodeMax, tempRange);
        TraceControllerUtils.endSection();
        TraceControllerUtils.beginSection("activateTiles");
        activateTile(unusedTopLevel, unusedDecodeMax, tempRange);
        TraceControllerUtils.endSection();
        TraceControllerUtils.traceBegin("updateTileRequest");
        // Only tiles of the drawing level inside mTileRange are queued here; other active tiles
        // wait for uploadBackgroundTiles.
        updateTileRequest();
        TraceControllerUtils.traceEnd();
        if (mCallback != null) {
            mCallback.invalidate();
        }
        TraceControllerUtils.traceEnd();
    }

    /**
     * Walks each level's range in steps of that level's tile span. The left and top of the range
     * are aligned to the span by getRange, so each x, y matches the origin of a tile key.
     */
    private void activateTile(int decodeMin, int decodeMax,
                              List<Rect> tempRange) {
        for (int i = decodeMin; i < decodeMax; i++) {
            TraceControllerUtils.traceBegin("for fromLevel->endLevel i=" + i);
            int tileSize = mTileSize << i;
            Rect range = tempRange.get(i - decodeMin);
            for (int y = range.top, bottom = range.bottom; y < bottom; y += tileSize) {
                for (int x = range.left, right = range.right; x < right; x += tileSize) {
                    activateTile(x, y, i);
                }
            }
            TraceControllerUtils.traceEnd();
        }
    }

    /**
     * Queues each active tile of the current level that lies in mTileRange. Tiles that are not
     * active, or not in ACTIVATED state, are skipped by getTile or queueForDecode.
     */
    private void updateTileRequest() {
        int mLevelTile = mLevel;
        Rect rect = mTileRange;
        int count = 0;
        for (int j = rect.top, size = mTileSize << mLevelTile; j < rect.bottom; j += size) {
            for (int k = rect.left; k < rect.right; k += size) {
                Tile tile = getTile(k, j, mLevelTile);
                if (tile != null) {
                    count++;
                    queueForDecode(tile);
                }
            }
        }

        GalleryLog.debug(TAG, "request tile count: " + count);
    }

    protected synchronized void recycleTile(Tile tile) {
        if (tile == null) {
            GalleryLog.error(TAG, "error tile is null");
            return;
        }
        // A tile being decoded is only marked here; decodeTile pushes it to
        // the recycled queue when decoding ends.
        if (tile.getTileState() == STATE_DECODING) {
            tile.setTileState(STATE_RECYCLING);
            return;
        }
        // Every other state is recycled at once: the bitmap goes back to the pool and the object
        // is pushed for reuse.
        tile.setTileState(STATE_RECYCLED);
        Bitmap decodeTile = tile.getDecodedTile();
        if (decodeTile != null) {
            if (mTilePool != null && !decodeTile.isRecycled()) {
                mTilePool.recycle(decodeTile);
            }
            tile.setDecodedTile(null);
        }
        mRecycledQueue.push(tile);
    }

    private synchronized void recycleTile(int decodeMin, int decodeMax,
                                          List<Rect> tempRange) {
        if (tempRange == null) {
            GalleryLog.error(TAG, "error range is null");
            return;
        }
        GalleryLog.debug(TAG, "recycle tiles");
        // The decode queue is emptied before the pass. Tiles that stay active keep IN_QUEUE, and
        // activateTile resets them to ACTIVATED so they can be queued again.
        mDecodeQueue.clean();
        // Reset so the next finished render queues the undecoded tiles of the new layout.
        mIsBackgroundTileUploaded = false;
        Tile tile = null;
        for (int currentIndex = 0, size = mActiveTiles.size(); currentIndex < size; currentIndex++) {
            tile = mActiveTiles.valueAt(currentIndex);
            // Skip empty slots
            if (tile == null) {
                continue;
            }
            int aLevel = tile.getTileLevel();
            // If the tile has already outside of the target range, then
            // recycle the tile.
            if ((aLevel < decodeMin || aLevel >= decodeMax)
                    || !tempRange.get(aLevel - decodeMin).contains(tile.getX(), tile.getY())) {
                // removeAt shifts the later entries down, so the index and the cached size are
                // both decremented to visit the next tile.
                mActiveTiles.removeAt(currentIndex);
                currentIndex--;
                size--;
                recycleTile(tile);
            }
        }
    }

    /**
     * Recycles every active tile and empties both the decode queue and the active map; tiles that
     * are mid-decode are finished by decodeTile.
     */
    private synchronized void invalidateTiles() {
        TraceControllerUtils.traceBegin("invalidateTiles");
        mDecodeQueue.clean();
        for (int i = 0, n = mActiveTiles.size(); i < n; i++) {
            Tile tile = mActiveTiles.valueAt(i);
            recycleTile(tile);
        }
        mActiveTiles.clear();
        TraceControllerUtils.traceEnd();
    }

    /**
     * The scale is 1 / 2^(level + 1), so the range spans view size times 2^(level + 1) image
     * pixels. A 1080-wide view therefore covers 2160 image pixels at level 0 and 4320 at level 1.
     */
    private void getRange(Rect out, float cX, float cY, int level, int rotation) {
        getRange(out, new CenterTile(cX, cY, level, (1f / (1 << (level + 1))),
                 rotation));
    }

    /**
     * Takes the bounding box of the view rotated by -rotation, converts it to image pixels around
     * the center, and aligns left and top down to the tile span while clamping to the image. Right
     * and bottom are only clamped, not aligned. For example, cX 2000, scale 0.5, width 1080,
     * rotation 0 and span 254 give left 920, aligned to 762, and right 3080.
     */
    private void getRange(Rect out, CenterTile centerTile, double width,
                          double height) {
        float cX = centerTile.mCx;
        float cY = centerTile.mCy;
        int level = centerTile.mLevelTile;
        float scale = centerTile.mSc;
        int rotation = centerTile.mRotationTile;
        double radians = Math.toRadians(-rotation);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);

        // At 90 degrees cos is 0 and sin is -1, so the box width becomes the view height and the
        // height becomes the view width.
        int boundsWidth = (int) Math.ceil(Math.max(Math.abs(cos * width - sin
                * height), Math.abs(cos * width + sin * height)));
        int boundsHeight = (int) Math.ceil(Math.max(
                Math.abs(sin * width + cos * height),
                Math.abs(sin * width - cos * height)));
        float left = cX - boundsWidth / (HALF_PARA * scale);
        float top = cY - boundsHeight / (HALF_PARA * scale);
        int leftFloor = (int) Math.floor(left);
        int topFloor = (int) Math.floor(top);
        int rightCeil = (int) Math.ceil(left + boundsWidth / scale);
        int tileSpan = mTileSize << level;
        // Integer division rounds toward zero, so a negative left such as -300 becomes -254, which
        // the max(0, ...) below turns into 0.
        int alignedLeft = (leftFloor / tileSpan) * tileSpan;
        int topTileCount = topFloor / tileSpan;
        int alignedTop = topTileCount * tileSpan;
        int right = Math.min(mImageWidth, rightCeil);
        int bottom = Math.min(mImageHeight,
                (int) Math.ceil(top + boundsHeight / scale));
        // If the center is far outside the image, left can exceed right; the tile loops then do
        // nothing because their start is already past their end.
        out.set(Math.max(0, alignedLeft), Math.max(0, alignedTop), right,
                bottom);
    }

    /**
     * Uses the current view width and height as the area to cover.
     */
    private void getRange(Rect out, CenterTile centerTile) {
        getRange(out, centerTile, getWidth(), getHeight());
    }

    /**
     * getBounds.
     *
     * @return Rect
     */
    public Rect getBounds() {
        mBoundsRect.set(mBounds);
        return mBoundsRect;
    }

    /**
     * public extend use.
     *
     * @param out
     *            point
     */
    public void getImageCenter(Point out) {
        // Returns where the image center falls in the view, taking the current rotation into
        // account. At rotation 0 with a 4000-wide image, mCenterX 1500, scale 0.5 and a 1080-wide
        // view, x is 540 + (2000 - 1500) * 0.5 = 790.
        final int w = getWidth();
        final int h = getHeight();
        float unusedCenterY;
        float unusedCenterX;
        switch (mRotation) {

        // At 90 and 270 degrees the image axes are swapped on screen, so the x offset comes from
        // the y center and image height.
        case FIRST_QUADRANT_ROTATION:
            unusedCenterX = mCenterY - mImageHeight / HALF_PARA;
            unusedCenterY = mImageWidth / HALF_PARA - mCenterX;
            break;

        case SECOND_QUADRANT_ROTATION:
            unusedCenterX = mCenterX - mImageWidth / HALF_PARA;
            unusedCenterY = mCenterY - mImageHeight / HALF_PARA;
            break;

        case THIRD_QUADRANT_ROTATION:
            unusedCenterX = mImageHeight / HALF_PARA - mCenterY;
            unusedCenterY = mCenterX - mImageWidth / HALF_PARA;
            break;

        default:
            unusedCenterX = mImageWidth / HALF_PARA - mCenterX;
            unusedCenterY = mImageHeight / HALF_PARA - mCenterY;
            break;
        }
        out.x = Math.round(w / HALF_PARA + unusedCenterX * mScale);
        out.y = Math.round(h / HALF_PARA + unusedCenterY * mScale);
    }

    /**
     * Set the position of the image.
     *
     * @param centerX
     *            of the image.
     * @param centerY
     *            of the image.
     * @param scale
     *            The scale factor.
     * @param rotation
     *            The rotation in degrees.
     * @return true for change
     */
    public boolean setPosition(float centerX, float centerY, float scale,
                               int rotation) {
        // An unchanged position returns false without laying out, so repeated calls with the same
        // values cost nothing.
        if (Utils.equal(mCenterX, centerX)
                && Utils.equal(mCenterY, centerY) && mRotation == rotation
                && Utils.equal(mScale, scale)) {
            return false;
        }
        GalleryLog
            .debug(
                TAG,
                String.format(
                    Locale.ROOT,
                    "setPosition: cx(%s->%s), cy(%s->%s), rotation(%s->%s), scale(%s->%s)",
                    mCenterX, centerX, mCenterY, centerY, mRotation,
                    rotation, mScale, scale));
        // Stored before layoutTiles so that later relayouts from layout, notifyModelInvalidated
        // and prepareTextures use this position.
        mCenterX = centerX;
        mCenterY = centerY;
        mScale = scale;
        mRotation = rotation;

        layoutTiles(centerX, centerY, scale, rotation);
        if (mCallback != null) {
            mCallback.invalidate();
        }
        return true;
    }

    /**
     * public extend.
     */
    public void freeTextures() {
        TraceControllerUtils.traceBegin("TileImageRender.freeTextures");
        GalleryLog.debug(TAG, "freeTexture " + mTileDecoder + " @" + this);
        // The decoder is cancelled and then waited on with get, so no pool thread is still using
        // tiles or the pool while they are freed below. The cancel wakes it through mNotifier.
        mThreadPoolWrapper.cancelFutures();
        if (mTileDecoder != null) {
            mTileDecoder.cancel();
            mTileDecoder.get();
            mTileDecoder = null;
        }
        GalleryLog.debug(TAG, "freeTexture end:" + mTileDecoder + " @" + this);
        // Active tiles give back their bitmaps, and the objects are dropped with the map rather
        // than pushed to the recycled queue.
        for (int i = 0, n = mActiveTiles.size(); i < n; i++) {
            Tile texture = mActiveTiles.valueAt(i);
            if (texture != null) {
                texture.free();
                extraFreeTexture(texture);
            }
        }
        GalleryLog.debug(TAG, "free tile end");
        mActiveTiles.clear();
        // An empty range makes draw and updateTileRequest iterate nothing until the next layout.
        mTileRange.set(0, 0, 0, 0);
        extraQueueClean();

        // The recycled queue is drained under the lock so its tiles also return their bitmaps
        // before the pool is cleared.
        synchronized (this) {
            mDecodeQueue.clean();
            Tile tile = mRecycledQueue.pop();
            while (tile != null) {
                tile.free();
                tile = mRecycledQueue.pop();
            }
        }
        setScreenNail(null);
        // The pool is cleared last, after every tile bitmap has been handed back to it.
        if (mTilePool != null) {
            mTilePool.clear();
        }

        GalleryLog.debug(TAG, "clear end");
        TraceControllerUtils.traceEnd();
    }

    /**
     * public extend.
     */
    public void prepareTextures() {
        GalleryLog.debug(TAG, "prepareTexture @" + this + " name:"
                + LogUtils.garbleFileName(getFileName()));
        // The decoder starts first so the queue requests made by layoutTiles are not ignored.
        restartTileDecoderIfNeeded();
        layoutTiles(mCenterX, mCenterY, mScale, mRotation);
        setScreenNail(mModel == null ? null : mModel.getScreenNail());
    }

    /**
     * protected.
     */
    protected void extraQueueClean() {

    }

    /**
     * protected.
     *
     * @param tile
     *            texture from mActiveTiles
     */
    protected void extraFreeTexture(Tile tile) {

    }

    /**
     * protected.
     *
     * @param tile
     *            from mDecodecQueue
     */
    protected void runAlgoForDecodedTile(Tile tile) {

    }

    /**
     * protected.
     *
     * @param tile
     *            texture from mActiveTiles.put
     */
    protected void activateExtraTileState(Tile tile) {

    }

    /**
     * Synchronized because the decoder thread also pushes into mRecycledQueue. A reused tile is
     * reset to ACTIVATED and update frees its old bitmap.
     */
    protected synchronized Tile obtainTile(int x, int y, int level) {
        Tile rst = mRecycledQueue.pop();
        if (rst != null) {
            rst.setTileState(STATE_ACTIVATED);
            rst.update(x, y, level);
        } else {
            rst = newInstanceTile(x, y, level);
        }
        return rst;
    }

    private void activateTile(int x, int y, int level) {
        TraceControllerUtils.traceBegin("TileImageRender.activateTile");
        long key = makeTileKey(x, y, level);
        Tile tile = mActiveTiles.get(key);
        // An IN_QUEUE tile left over from a cleared decode queue is set back to ACTIVATED so
        // queueForDecode accepts it again; decoding, decoded or failed tiles keep their state.
        if (tile != null) {

            synchronized (this) {
                if (tile.getTileState() == STATE_IN_QUEUE) {
                    tile.setTileState(STATE_ACTIVATED);
                }
            }
            activateExtraTileState(tile);
            TraceControllerUtils.traceEnd();
            return;
        }
        tile = obtainTile(x, y, level);
        // A new tile is only registered here; it gets queued by updateTileRequest,
        // uploadBackgroundTiles or a draw that finds it undecoded.
        mActiveTiles.put(key, tile);
        TraceControllerUtils.traceEnd();
    }

    private void invalidate() {
        if (mCallback != null) {
            mCallback.invalidate();
        }
    }

    /**
     * public baseUI render api.
     *
     * @param canvas
     *            TileImageView.renderBackground
     */
    public void draw(Canvas canvas) {
        // Uses the values from the last layout; nothing is laid out here.
        TraceControllerUtils.traceBegin("TileImageRender.render");
        renderTile(canvas, mTileRange, getWidth(), getHeight(),
                   mTileParams.update(mLevel, mOffsetX, mOffsetY, mScale));
        TraceControllerUtils.traceEnd();
    }

    /**
     * Steps through the range by tileSize image pixels while placing tiles by row and column
     * index. Here scale is the on-screen edge of a tile, for example 508 * 0.4 = 203.2 pixels for
     * tile size 254 at level 1.
     */
    private void drawTiles(Canvas canvas, final Rect tileRange,
                           final int tileSize, float scale, final TileParams p) {
        final int level = p.mLevel;
        final int offsetX = p.mOffsetX;
        final int offsetY = p.mOffsetY;
        float x, y;
        for (int rowFromTop = 0, i = tileRange.top, bottom = tileRange.bottom;
                i < bottom; i += tileSize, rowFromTop++) {

            y = offsetY + rowFromTop * scale;
            for (int colFromLeft = 0, j = tileRange.left, right = tileRange.right;
                    j < right; j += tileSize, colFromLeft++) {
                x = offsetX + colFromLeft * scale;
                TraceControllerUtils.beginSection("drawTile");
                drawTile(canvas, j, i, level, getTargetRect(x, y, scale));
                TraceControllerUtils.endSection();
            }
        }
    }

    /**
     * Order matters: the canvas is rotated, the screen nail or direct-show nail is drawn as
     * background, tiles are drawn over it, and the canvas is restored before invalidateNail runs.
     */
    private void renderTile(Canvas canvas, final Rect tileRange, int w, int h,
                            final TileParams p) {
        float scale = p.mScale;
        int level = p.mLevel;
        mIsRenderComplete = true;

        int rotation = mRotation;
        canvas.save();
        // A direct-show nail supplies its own rotation; otherwise the current image rotation is
        // used.
        int imageNailRotation = mDirectShowNail != null ? mDirectShowNail.getRotation() : rotation;
        updateCanvas(canvas, imageNailRotation, w, h);
        try {
            if (mScreenNail != null) {
                if (mIsDrawScreenNail) {
                    mScreenNail.draw(canvas, mScreenNailLeft, mScreenNailTop,
                                 Math.round(mImageWidth * scale), Math.round(mImageHeight * scale));
                }

                if (isScreenNailAnimating()) {
                    invalidate();
                }

                if (mDirectShowNail != null) {
                    // The screen nail is ready, the direct show nail is no longer needed
                    mDirectShowNail.recycle();
                    mDirectShowNail = null;
                }
            } else if (mDirectShowNail != null) {
                mDirectShowNail.draw(canvas);
            } else {
                GalleryLog.debug(TAG, "else branch do nothing");
            }
            // Tiles are drawn only when a drawing level exists below mLevelCount.
            if (level != mLevelCount && !isScreenNailAnimating()) {
                int size = mTileSize << level;
                float length = size * scale;

                TraceControllerUtils.beginSection("TileImageRender.renderTiles");
                drawTiles(canvas, tileRange, size, length, p);
                TraceControllerUtils.endSection();
            }
        } finally {
            canvas.restore();
        }
        invalidateNail(canvas);
    }

    /**
     * Rotates about the view center by moving the origin there and back; rotation 0 leaves the
     * canvas untouched.
     */
    private void updateCanvas(Canvas canvas, int rotation, final int w,
                              final int h) {
        if (rotation != 0) {
            int cx = w / 2;
            int cy = h / 2;
            canvas.translate(cx, cy);
            canvas.rotate(rotation, 0, 0);
            canvas.translate(-cx, -cy);
        }
    }

    /**
     * A finished render queues the remaining undecoded tiles once. An unfinished one asks for
     * another frame, so drawing repeats until every visible tile is decoded.
     */
    private void invalidateNail(Canvas canvas) {
        if (mIsRenderComplete) {
            synchronized (this) {
                if (!mIsBackgroundTileUploaded) {
                    uploadBackgroundTiles(canvas);
                }
            }
        } else {
            invalidate();
        }
    }

    /**
     * Covers every active tile without content, including the other level of the decode window.
     * queueForDecode accepts only ACTIVATED tiles, so failed or already queued tiles are not
     * queued again.
     */
    private void uploadBackgroundTiles(Canvas canvas) {
        TraceControllerUtils.traceBegin("TileImageRender.uploadBackgroundTiles");
        mIsBackgroundTileUploaded = true;
        for (int i = 0, n = mActiveTiles.size(); i < n; i++) {
            Tile tile = mActiveTiles.valueAt(i);
            if (tile != null && !(tile.isContentValid())) {
                queueForDecode(tile);

            }
        }
        TraceControllerUtils.traceEnd();
    }
    /**
     * Only ACTIVATED tiles are queued. push reports an empty queue, and only then is notifyAll
     * needed, since the decoder waits only after popping nothing under this same lock.
     */
    void queueForDecode(Tile tile) {
        if (mTileDecoder == null) {
            return;
        }
        synchronized (this) {
            if (tile.getTileState() == STATE_ACTIVATED) {
                tile.setTileState(STATE_IN_QUEUE);
                if (mDecodeQueue.push(tile)) {
                    notifyAll();
                }
            }
        }
    }

    /**
     * submit Job TileDecoder.
     */
    protected void restartTileDecoderIfNeeded() {
        // Submits at most one decoder; it stays until freeTextures cancels it and sets the field
        // to null.
        if (mTileDecoder == null) {
            mTileDecoder = mThreadPoolWrapper.submit(new TileDecoder());
            GalleryLog.debug(TAG, "submit tileDecoder " + mTileDecoder + " @"
                    + this);
        }
    }

    /**
     * decodeTile.
     *
     * @param tile
     *            Texture from mDecodecQueue
     */
    private void decodeTile(Tile tile) {
        // The tile is claimed under the lock and decoded outside it. recycleTile can mark it
        // RECYCLING meanwhile, so the state is checked after the decode and again after
        // runAlgoForDecodedTile. In that case this method owns freeing the bitmap and pushing the
        // tile.
        TraceControllerUtils.traceBegin("TileImageRender.decodeTile");
        synchronized (this) {
            if (tile.getTileState() != STATE_IN_QUEUE) {
                TraceControllerUtils.traceEnd();
                return;
            }
            tile.setTileState(STATE_DECODING);
        }
        boolean decodeComplete = tile.decode();
        synchronized (this) {// this is recycle op
            if (tile.getTileState() == STATE_RECYCLING) {
                tile.setTileState(STATE_RECYCLED);
                tile.free();
                mRecycledQueue.push(tile);
                TraceControllerUtils.traceEnd();
                return;
            }
        }
        if (decodeComplete) {
            runAlgoForDecodedTile(tile);
        }
        synchronized (this) {
            if (tile.getTileState() == STATE_RECYCLING) {
                tile.setTileState(STATE_RECYCLED);
                tile.free();
                mRecycledQueue.push(tile);
                TraceControllerUtils.traceEnd();
                return;
            }
            // Any other state at this point is DECODING, so the tile becomes DECODED or
            // DECODE_FAIL according to the decode result.
            tile.setTileState(decodeComplete ? STATE_DECODED : STATE_DECODE_FAIL);
        }
        TraceControllerUtils.traceEnd();
    }

    /**
     * extend tile.
     *
     * @param x
     *            x
     * @param y
     *            y
     * @param level
     *            level
     * @return tile
     */
    protected Tile newInstanceTile(int x, int y, int level) {
        // Factory used by obtainTile when no recycled tile is available, so a subclass can supply
        // its own Tile type.
        return new Tile(x, y, level);
    }

    /**
     * getTile.
     *
     * @param x
     *            mX in image
     * @param y
     *            mY in image
     * @param level
     *            mTileLevel
     * @return texture
     */
    protected Tile getTile(int x, int y, int level) {
        // Looks only in mActiveTiles, so a tile that has not been activated or has been recycled
        // gives null.
        return mActiveTiles.get(makeTileKey(x, y, level));
    }

    /**
     * Square target of edge w at (x, y), written into the shared mTargetRect.
     */
    private RectF getTargetRect(float x, float y, float w) {
        mTargetRect.set(x, y, x + w, y + w);
        return mTargetRect;
    }

    /**
     * drawTile.
     *
     * @param x
     *            left
     * @param y
     *            top
     * @param level
     *            level
     * @param dest
     *            dest
     * @param canvas
     *            canvas
     */
    protected void drawTile(Canvas canvas, int x, int y, int level, RectF dest) {
        // The source starts as the whole content area of the tile. An undecoded tile that has not
        // failed marks the render incomplete and is queued, and drawing may still use a decoded
        // parent.
        TraceControllerUtils.traceBegin("TileImageRender.drawTile");
        mSourceRect.set(0, 0, mTileSize, mTileSize);
        Tile texture = getTile(x, y, level);
        if (texture != null) {
            if (!texture.isContentValid()) {
                if (texture.getTileState() != STATE_DECODE_FAIL) {
                    mIsRenderComplete = false;
                    queueForDecode(texture);
                } else {
                    GalleryLog.debug(TAG, "failed TileState = " + texture.getTileState());
                }
            }
            if (drawTile(texture, canvas, mSourceRect, dest)) {
                TraceControllerUtils.traceEnd();
                return;
            }
        }
        if (mScreenNail != null) {
            int size = mTileSize << level;
            float scaleX = (float) mScreenNail.getWidth() / mImageWidth;
            float scaleY = (float) mScreenNail.getHeight() / mImageHeight;
            mSourceRect.set(x * scaleX, y * scaleY, (x + size) * scaleX,
                            (y + size) * scaleY);
        }
        TraceControllerUtils.traceEnd();
    }

    /**
     * Climbs to the nearest decoded ancestor. Each step halves the source rectangle into the
     * parent's coordinates, taking the left or top half when the child shares the parent's origin
     * and the other half otherwise. With tile size 254, a right-hand child's 0 to 254 becomes 127
     * to 254. It returns false when no ancestor is decoded.
     */
    boolean drawTile(Tile tile1, Canvas canvas, RectF source, RectF target) {
        TraceControllerUtils.traceBegin("static TileImageRender.drawTile");
        Tile tile = tile1;
        // Walk up to the nearest decoded parent, mapping the source rect into it
        while (true) {
            if (tile.isContentValid()) {
                break;
            }
            // The original tile, not the ancestor being checked, is queued, so its own decode is
            // requested on every call.
            if (tile1.getTileState() != STATE_DECODE_FAIL) {
                queueForDecode(tile1);
            } else {
                GalleryLog.doNothing();
            }
            Tile parent = tile.getParentTile();
            if (parent == null) {
                TraceControllerUtils.traceEnd();
                return false;
            }
            if (tile.getX() == parent.getX()) {
                source.left /= 2f;
                source.right /= 2f;
            } else {
                source.left = (mTileSize + source.left) / 2f;
                source.right = (mTileSize + source.right) / 2f;
            }
            if (tile.getY() == parent.getY()) {
                source.top /= 2f;
                source.bottom /= 2f;
            } else {
                source.top = (mTileSize + source.top) / 2f;
                source.bottom = (mTileSize + source.bottom) / 2f;
            }

            tile = parent;
        }
        // Source coordinates skip the bitmap border, because image content starts one border width
        // inside the bitmap.
        source.offset(mTileBorderSize, mTileBorderSize);
        mRect.set((int) source.left, (int) source.top,
                    (int) source.right, (int) source.bottom);
        // getBitmap also records the valid size of the tile and decodes it on this thread if
        // needed.
        Bitmap bm = tile.getBitmap();
        if (bm != null) {
            TraceControllerUtils.traceBegin("drawTile drawBitmap");
            canvas.drawBitmap(bm, mRect, target, mPaint);
            TraceControllerUtils.traceEnd();
        }
        TraceControllerUtils.traceEnd();
        return true;
    }

    /**
     * java doc.
     * @return boolean
     */
    public boolean isTouching() {
        if (mCallback != null) {
            return mCallback.isTouching();
        }
        return  false;

    }

    /**
     * Used only in log lines, where LogUtils garbles it; with no model or no current item it is an
     * empty string.
     */
    private String getFileName() {
        if (mModel == null) {
            return "";
        }
        MediaItem item = mModel.getCurrentMediaItem();
        return item == null ? "" : item.getDisplayName();
    }

    private boolean isScreenNailAnimating() {
        return false;
    }

    /**
     * Packs x above bit 32, y into bits 16 to 31 and level into bits 0 to 15. For example, x 254,
     * y 508 and level 1 give (254 << 32) | (508 << 16) | 1. Keys stay distinct only while y and
     * level are below 65536.
     */
    protected static long makeTileKey(int x, int y, int level) {
        long result = x;
        result = (result << 16) | y;
        result = (result << 16) | level;
        return result;
    }

    /**
     * Singly linked LIFO stack through Tile.mNext, so the most recently pushed tile is decoded
     * first. It has no locking of its own, so callers hold the render's monitor.
     */
    protected static class TileQueue {
        private Tile mHead;


        public Tile pop() {
            Tile tile = mHead;
            if (tile != null) {
                mHead = tile.getNext();
                tile.setNext(null);
            }
            return tile;
        }

        // @return whether the queue was empty before the push
        public boolean push(Tile tile) {

            if (tile == null) {
                GalleryLog.error(TAG, "error tile is null");
                return false;
            }
            boolean needNofity = mHead == null;
            tile.setNext(mHead);
            mHead = tile;
            return needNofity;
        }

        /**
         * Only the head is dropped; the tiles keep their states, which activateTile and
         * recycleTile handle.
         */
        public void clean() {

            mHead = null;

        }
    }

    /**
     * Tracks every submitted future so cancelFutures can cancel them all at once.
     */
    protected static class ThreadPoolWrapper {
        private final ThreadPool mThreadPool;
        private List<Future<Void>> mFutureList = new ArrayList<Future<Void>>();

        ThreadPoolWrapper(GalleryApp app) {
            mThreadPool = app.getThreadPool();
        }

        Future<Void> submit(ThreadPool.Job<Void> job) {
            GalleryLog.debug(TAG, "threadpool: " + mThreadPool.getPoolInfo());
            // Jobs go to the pool's region-decoder submission, and each future is kept in the
            // list.
            Future<Void> future = mThreadPool.submitRegionDecoder(job);
            mFutureList.add(future);
            return future;
        }

        /**
         * Cancels all tracked futures and forgets them; freeTextures then also waits for the tile
         * decoder through its own field.
         */
        void cancelFutures() {
            for (Future<Void> future : mFutureList) {
                future.cancel();
            }
            mFutureList.clear();
        }
    }
    /**
     * Image shown before any screen nail exists. renderTile uses its rotation for the canvas and
     * recycles it once a screen nail has been drawn.
     */
    public interface DirectShowNail {
        int getRotation();

        void recycle();

        void draw(Canvas canvas);
    }
}
