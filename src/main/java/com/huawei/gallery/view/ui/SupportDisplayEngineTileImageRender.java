/*
 * Runs each decoded image tile through display-engine processing in two passes. The non-SR pass
 * rewrites the decoded bitmap in place. The SR pass writes a separate scaled bitmap, which
 * drawTile draws instead of the decoded tile when it is ready. A background thread creates two
 * engines of each type and holds them in pooled queues guarded by NON_SR_LOCK_OBJECT and
 * SR_LOCK_OBJECT; users borrow an engine, block while the pool is empty, then return it and call
 * notifyAll. drawTile pushes decoded tiles onto a stack that two TileScaler jobs drain, and each
 * tile's state moves from STATE_DECODED through in-queue and scaling to scaled or failed, with
 * every change made under the renderer's own monitor. freeTextures first waits for engine setup,
 * then stops the jobs, and only then destroys the engines.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.displayengine.DisplayEngine.TileEngine;
import com.huawei.gallery.displayengine.DisplayEngine.TileEngineProcessParam;
import com.huawei.gallery.displayengine.DisplayEngine.TileEngineType;
import com.huawei.gallery.util.logutils.LogUtils;

import java.util.LinkedList;
import java.util.Queue;

public class SupportDisplayEngineTileImageRender extends TileImageRender {
    private static final String TAG = LogTags.getAppTag(SupportDisplayEngineTileImageRender.class
            .getSimpleName());
    /**
     * Powers of two placed above every base state used here (4, 16, 32, 64);
     * DisplayEngineTile.isContentValid relies on every scale state being >= STATE_SCALE_IN_QUEUE,
     * so these must stay the highest values.
     */
    private static final int STATE_SCALE_IN_QUEUE = 1 << 7;
    private static final int STATE_SCALING = 1 << 8;
    private static final int STATE_SCALED = 1 << 9;
    private static final int STATE_SCALE_FAIL = 1 << 10;
    private static final int STATE_SCALE_RECYCLING = 1 << 11;

    /**
     * layoutTiles clears pending scale work only when the rotation is a whole multiple of this,
     * e.g. 0, 90 or 180 but not 45.
     */
    private static final int ROTATION_90 = 90;

    // number of TileEngines created for each engine type (SR and non-SR)
    private static final int TILE_ENGINE_NUM = 2;

    /**
     * Border width handed to the base renderer in the constructor; drawTileForScale later trims
     * the border scaled by the tile level.
     */
    private static final int TILE_BORDER = 8;

    /**
     * Guards mTileEngineForNonSRQueue and mIsTileEngineForNonSRInited, and is the monitor that
     * non-SR borrowers wait on.
     */
    private final Object NON_SR_LOCK_OBJECT = new Object();
    /**
     * Non-null from tileViewEngineInitAsync until waitTileViewEngineInitEnd, so engine setup
     * starts at most once per prepare/free cycle.
     */
    private TileViewEngineInitThread mTileViewEngineInitThread = null;

    /**
     * -1 is a sentinel, so the next invalidateScaleTiles sees any scale other than -1 as a change.
     */
    private float mOldScale = -1;
    /**
     * Set only when at least one engine of that type was created; while false, borrowers skip the
     * pool and pass a null engine, which the algorithms treat as a no-op.
     */
    private boolean mIsTileEngineForNonSRInited = false;
    private boolean mIsTileEngineForSRInited = false;
    /**
     * Pools of idle engines; an engine is out of its queue while it is in use and is added back
     * afterwards.
     */
    private Queue<TileEngine> mTileEngineForNonSRQueue =
            new LinkedList<TileEngine>();
    private Queue<TileEngine> mTileEngineForSRQueue =
            new LinkedList<TileEngine>();
    /**
     * Second decoder job and the two scaler jobs, submitted by tileViewEngineInit only when a full
     * set of engines exists.
     */
    private Future<Void> mTileDecoder2 = null;
    private Future<Void> mTileScaler = null;
    private Future<Void> mTileScaler2 = null;

    /**
     * Guards the SR engine pool, mIsTileEngineForSRInited and mScaleQueue, and is the monitor that
     * both idle TileScaler jobs and SR borrowers wait on.
     */
    final Object SR_LOCK_OBJECT = new Object();
    private final ScaleTileQueue mScaleQueue = new ScaleTileQueue();
    /**
     * Result of the last setPosition; while true, drawTile queues no new scale work.
     */
    private boolean mIsPositionChanged = false;
    /**
     * Set by notifyModelInvalidated when a model exists and cleared when the scaler jobs are
     * cancelled; scaling also needs the SR engines.
     */
    private boolean mIsNeedToScale = false;

    /**
     * Reused for every scaled draw so no Matrix is allocated per frame.
     */
    private final Matrix mDrawMatrix = new Matrix();

    public SupportDisplayEngineTileImageRender(Context context) {
        super(context);
        setTileBorder(TILE_BORDER);
    }

    /**
     * Holds one tile's SR output bitmap and the mNext link that ScaleTileQueue threads through it;
     * whether the bitmap counts as valid depends on the owning tile's state, not on the bitmap
     * itself.
     */
    private class ScaledTexture {
        private Bitmap mScaledTile;
        private Tile mTile;
        private ScaledTexture mNext;

        ScaledTexture(Tile tile) {
            mTile = tile;
        }

        private void freeBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                TraceControllerUtils.traceBegin("ScaledTexture.onFreeBitmap");
                bitmap.recycle();
                TraceControllerUtils.traceEnd();
            }
        }

        protected Bitmap getBitmap() {
            return mScaledTile;
        }

        public boolean isContentValid() {
            return mTile.getTileState() == STATE_SCALED;
        }

        public void recycle() {
            freeBitmap(mScaledTile);
            mScaledTile = null;
        }

        /**
         * Returns true only when an SR engine filled a freshly allocated bitmap; on failure no
         * bitmap is kept. Example: mTileLevel 1 and mScale 0.75 give scaleLevel 1.5, so with
         * mBitmapSize 256 the output is 384x384; level 2 at the same scale gives 3.0 and returns
         * false without any work.
         */
        private boolean runAlgo() {
            TraceControllerUtils.traceBegin("ScaledTexture.runAlgo");

            float scaleLevel = (1 << mTile.mTileLevel) * mScale;
            boolean algoResult = false;

            if (scaleLevel > 2.0f) {
                TraceControllerUtils.traceEnd();
                return algoResult;
            }

            int width = (int) Math.floor(mBitmapSize * scaleLevel);
            int height = (int) Math.floor(mBitmapSize * scaleLevel);

            TileEngine tileEngine = null;
            if (mTile.getDecodedTile() != null) {
                // The wait releases SR_LOCK_OBJECT, so a thread returning an engine can get in and
                // notify; the loop repeats until a pooled engine is taken.
                synchronized (SR_LOCK_OBJECT) {
                    if (mIsTileEngineForSRInited) {
                        tileEngine = mTileEngineForSRQueue.poll();
                        while (tileEngine == null) {
                            try {
                                Utils.waitWithoutInterrupt(SR_LOCK_OBJECT);
                                tileEngine = mTileEngineForSRQueue.poll();
                                if (tileEngine == null) {
                                    GalleryLog.info(TAG, "while(tileEngine==null) after wait");
                                }
                            } catch (Throwable t) {
                                GalleryLog.warning(TAG, "fail to wait tileEngine. " + t.getMessage());
                            }
                        }
                    }
                }

                // Drops the output of an earlier pass before allocating a new one sized for the
                // current scale.
                if (mScaledTile != null) {
                    mScaledTile.recycle();
                    mScaledTile = null;
                }
                // Mutable ARGB_8888 in the decoded tile's color space, so the engine can write
                // into it directly.
                mScaledTile =
                        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888, true,
                                BitmapUtils.getColorSpace(mTile.getDecodedTile()));
                algoResult = runSRAlgo(tileEngine);
                // The engine goes back even when processing failed, otherwise other waiters on the
                // pool would block forever.
                addTileEngine(tileEngine);
            }

            if (!algoResult && mScaledTile != null) {
                mScaledTile.recycle();
                mScaledTile = null;
            }

            TraceControllerUtils.traceEnd();
            return algoResult;
        }

        /**
         * notifyAll also wakes idle TileScaler jobs on the same monitor; they find the queue as
         * before and wait again.
         */
        private void addTileEngine(TileEngine tileEngine) {
            synchronized (SR_LOCK_OBJECT) {
                if (tileEngine != null) {
                    mTileEngineForSRQueue.add(tileEngine);
                }
                SR_LOCK_OBJECT.notifyAll();
            }
        }

        /**
         * Returns true only if the display engine is enabled, an engine was supplied and process()
         * completed; exceptions are logged and yield false. Synchronizing on the engine keeps one
         * process() per engine at a time.
         */
        private boolean runSRAlgo(TileEngine tileEngine) {
            boolean result = false;
            if (!DisplayEngine.isDisplayEngineEnable()) {
                return result;
            }

            if (tileEngine != null) {
                synchronized (tileEngine) {
                    long start = SystemClock.uptimeMillis();
                    TileEngineProcessParam param = new TileEngineProcessParam();
                    param.setBitmapIn(mTile.getDecodedTile());
                    param.setBitmapOut(mScaledTile);
                    param.setMediaItem(mModel.getCurrentMediaItem());
                    param.setImageWidth(mImageWidth);
                    param.setImageHeight(mImageHeight);
                    param.setTileLevel(mTile.mTileLevel);
                    param.setScale(mScale);
                    // Tile origin in original-image coordinates, letting the engine place the tile
                    // within the whole image.
                    param.setTileStartInOriginalWithoutBorder(new Point(mTile.mX, mTile.mY));
                    TraceControllerUtils.traceBegin("srProcess");
                    try {
                        tileEngine.process(param);
                        result = true;
                    } catch (IllegalArgumentException e) {
                        GalleryLog.error(TAG, "runSRAlgo() can't find param : " + e);
                    } catch (RuntimeException e) {
                        GalleryLog.error(TAG, "scale error:" + e);
                        if (param.getMediaItem() != null) {
                            GalleryLog.error(TAG, "filepath="
                                    + LogUtils.garbleFilePath(param.getMediaItem().getFilePath()));
                        }
                    } finally {
                        TraceControllerUtils.traceEnd();
                    }
                    GalleryLog.debug(TAG, "it took "
                            + (SystemClock.uptimeMillis() - start) + "ms to process " + mTile);
                }
            }
            return result;
        }
    }

    /**
     * Intrusive LIFO stack, so the most recently queued tile is scaled first. It has no locking of
     * its own, and every call to it here is made under SR_LOCK_OBJECT.
     */
    private static class ScaleTileQueue {
        private ScaledTexture mHead;

        public ScaledTexture pop() {
            ScaledTexture scaleTile = mHead;
            if (scaleTile != null) {
                mHead = scaleTile.mNext;
                scaleTile.mNext = null;
            }
            return scaleTile;
        }

        /**
         * Returns true only when the stack was empty, because scalers wait only on an empty stack
         * and so only that case needs a wake-up.
         */
        public boolean push(ScaledTexture image) {
            ScaledTexture oldHead = mHead;
            boolean wasEmpty = (oldHead == null);
            image.mNext = oldHead;
            mHead = image;
            return wasEmpty;
        }

        /**
         * Drops every entry at once; tiles that were waiting keep STATE_SCALE_IN_QUEUE, which
         * activateExtraTileState maps back to STATE_DECODED.
         */
        public void clean() {
            mHead = null;
        }
    }

    /**
     * Tile that owns one ScaledTexture for its whole life; the base renderer draws its decoded
     * bitmap, while the scaled bitmap is drawn by drawTileForScale.
     */
    private class DisplayEngineTile extends Tile {
        private ScaledTexture mScaledTexture;

        DisplayEngineTile(int x, int y, int level) {
            super(x, y, level);
            mScaledTexture = new ScaledTexture(this);
        }

        @Override
        protected Bitmap getBitmap() {
            return mDecodedTile;
        }

        public void scaledTextureClear() {
            mScaledTexture.recycle();
        }

        @Override
        protected boolean isContentValid() {
            // The decoded bitmap is kept throughout scaling, so every scale state still counts as
            // drawable content.
            return (mTileState == STATE_DECODED) || (mTileState >= STATE_SCALE_IN_QUEUE);
        }
    }

    @Override
    protected Tile newInstanceTile(int x, int y, int level) {
        return new DisplayEngineTile(x, y, level);
    }

    /**
     * A scale request queued before re-layout would refer to the old layout, so pending requests
     * are dropped first.
     */
    @Override
    protected void layoutTiles(float centerX, float centerY, float scale, int rotation) {
        if (rotation % ROTATION_90 == 0) {
            synchronized (SR_LOCK_OBJECT) {
                mScaleQueue.clean();
            }
        }
        super.layoutTiles(centerX, centerY, scale, rotation);
    }

    @Override
    public boolean setPosition(float centerX, float centerY, float scale, int rotation) {
        // A change blocks new scale requests in drawTile until a later setPosition reports no
        // change.
        mIsPositionChanged = super.setPosition(centerX, centerY, scale, rotation);
        if (mIsPositionChanged) {
            invalidateScaleTiles();
        }
        return mIsPositionChanged;
    }

    @Override
    public void prepareTextures() {
        GalleryLog.debug(TAG, "enter prepareTextures()");
        TraceControllerUtils.traceBegin("SupportDisplayEngineTileImageRender.prepareTextures");
        // Runs before the base preparation so that engine setup has already been started by the
        // time tiles are prepared.
        restartTileDecoderIfNeeded();
        super.prepareTextures();
        TraceControllerUtils.traceEnd();
        GalleryLog.debug(TAG, "exit prepareTextures()");
    }

    @Override
    public void freeTextures() {
        GalleryLog.debug(TAG, "enter freeTextures()");
        TraceControllerUtils.traceBegin("SupportDisplayEngineTileImageRender.freeTextures");
        // Joining the init thread first stops it from submitting jobs or filling pools after
        // teardown.
        waitTileViewEngineInitEnd();

        mThreadPoolWrapper.cancelFutures();

        // cancel() followed by get() waits for each job to stop; a waiting TileScaler is woken by
        // its cancel listener.
        if (mTileDecoder2 != null) {
            mTileDecoder2.cancel();
            mTileDecoder2.get();
            mTileDecoder2 = null;
        }

        if (mTileScaler != null) {
            mTileScaler.cancel();
            mTileScaler.get();
            mIsNeedToScale = false;
            mTileScaler = null;
        }

        if (mTileScaler2 != null) {
            mTileScaler2.cancel();
            mTileScaler2.get();
            mIsNeedToScale = false;
            mTileScaler2 = null;
        }

        super.freeTextures();
        // Engines are destroyed only after every job has stopped, under their pool locks so no
        // borrower can take one mid-destroy.
        synchronized (NON_SR_LOCK_OBJECT) {
            deinitTileEngine(TileEngineType.NON_SR, mTileEngineForNonSRQueue);
        }

        synchronized (SR_LOCK_OBJECT) {
            deinitTileEngine(TileEngineType.SR, mTileEngineForSRQueue);
        }

        TraceControllerUtils.traceEnd();
        GalleryLog.debug(TAG, "exit freeTextures()");
    }

    @Override
    protected void extraFreeTexture(Tile tile) {
        if (tile instanceof DisplayEngineTile) {
            ((DisplayEngineTile) tile).scaledTextureClear();
        }
    }

    @Override
    protected void extraQueueClean() {
        synchronized (SR_LOCK_OBJECT) {
            mScaleQueue.clean();
        }
    }

    @Override
    protected void restartTileDecoderIfNeeded() {
        super.restartTileDecoderIfNeeded();
        if (mTileDecoder2 == null) {
            tileViewEngineInitAsync();
        }
    }

    @Override
    public void notifyModelInvalidated() {
        TraceControllerUtils
                .traceBegin("SupportDisplayEngineTileImageRender.notifyModelInvalidated");
        // The model changed, so pending scale work is dropped and the next position change
        // re-checks every tile. Scaling is switched on only if a model exists; otherwise
        // mIsNeedToScale is left unchanged.
        mOldScale = -1;
        synchronized (SR_LOCK_OBJECT) {
            mScaleQueue.clean();
        }
        super.notifyModelInvalidated();
        if (mModel != null) {
            mIsNeedToScale = true;
        }
        TraceControllerUtils.traceEnd();
    }

    /**
     * Tiles that are still being decoded or scaled are only marked for recycling;
     * all others are freed and recycled immediately.
     */
    @Override
    protected synchronized void recycleTile(Tile tile) {
        if (!(tile instanceof DisplayEngineTile)) {
            return;
        }
        if (tile.getTileState() == 4) {
            tile.setTileState(32);
        } else if (tile.getTileState() == STATE_SCALING) {
            tile.setTileState(32);
        } else {
            tile.setTileState(64);
            tile.free();
            ((DisplayEngineTile) tile).scaledTextureClear();
            mRecycledQueue.push(tile);
        }
    }

    @Override
    protected void activateExtraTileState(Tile tile) {
        if (tile == null) {
            GalleryLog.error(TAG, "error tile is null");
            return;
        }

        synchronized (this) {
            if (tile.getTileState() == STATE_SCALE_IN_QUEUE) {
                tile.setTileState(STATE_DECODED);
            }
        }
    }

    @Override
    protected void runAlgoForDecodedTile(Tile tile) {
        if ((tile == null) || (tile.getDecodedTile() == null)) {
            return;
        }

        TileEngine tileNonSREngine = null;
        synchronized (NON_SR_LOCK_OBJECT) {
            if (mIsTileEngineForNonSRInited) {
                tileNonSREngine = mTileEngineForNonSRQueue.poll();
                while (tileNonSREngine == null) {
                    try {
                        Utils.waitWithoutInterrupt(NON_SR_LOCK_OBJECT);
                        tileNonSREngine = mTileEngineForNonSRQueue.poll();
                        if (tileNonSREngine == null) {
                            GalleryLog.info(TAG, "while(tileEngine==null) after wait");
                        }
                    } catch (Throwable t) {
                        GalleryLog.warning(TAG, "fail to wait tileNonScaleEngine. " + t.getMessage());
                    }
                }
            }
        }

        runNonSRAlgo(tileNonSREngine, tile);

        synchronized (NON_SR_LOCK_OBJECT) {
            if (tileNonSREngine != null) {
                mTileEngineForNonSRQueue.add(tileNonSREngine);
            }
            NON_SR_LOCK_OBJECT.notifyAll();
        }
    }

    /**
     * Input and output are the same decoded bitmap, so a tile is processed in place; on exception
     * it is left as decoded, with the error logged.
     */
    private void runNonSRAlgo(TileEngine tileNonScaleEngine, Tile tile) {
        if (!DisplayEngine.isDisplayEngineEnable()) {
            return;
        }
        if (tileNonScaleEngine != null) {
            synchronized (tileNonScaleEngine) {
                TileEngineProcessParam param = new TileEngineProcessParam();
                param.setBitmapIn(tile.getDecodedTile());
                param.setBitmapOut(tile.getDecodedTile());
                param.setMediaItem(mModel.getCurrentMediaItem());
                param.setImageWidth(mImageWidth);
                param.setImageHeight(mImageHeight);
                param.setTileLevel(tile.mTileLevel);
                param.setScale(mScale);
                param.setTileStartInOriginalWithoutBorder(new Point(tile.mX, tile.mY));

                TraceControllerUtils.traceBegin("nonSRAlgoProcess");
                try {
                    tileNonScaleEngine.process(param);
                } catch (IllegalArgumentException e) {
                    GalleryLog.error(TAG, "createParam() can't find param : " + e);
                } catch (RuntimeException e) {
                    GalleryLog.error(TAG, "non scale error:" + e);
                    if (param.getMediaItem() != null) {
                        GalleryLog.error(TAG, "filepath="
                                + LogUtils.garbleFilePath(param.getMediaItem().getFilePath()));
                    }
                } finally {
                    TraceControllerUtils.traceEnd();
                }
            }
        }
    }

    private boolean isImageCanScale() {
        return mIsNeedToScale && mIsTileEngineForSRInited;
    }

    /**
     * Runs only when scaling is possible and the scale moved by at least 1e-6: from 0.5 to
     * 0.5000001 nothing is reset, but from 0.5 to 0.6 every finished or failed scale is discarded.
     * mOldScale is updated in every case.
     */
    private void invalidateScaleTiles() {
        TraceControllerUtils.traceBegin("SupportDisplayEngineTileImageRender.invalidateScaleTiles");
        if (isImageCanScale() && !(Math.abs(mScale - mOldScale) < 0.000001f)) {
            synchronized (this) {
                int n = mActiveTiles.size();
                for (int i = 0; i < n; i++) {
                    Tile tile = mActiveTiles.valueAt(i);
                    if (tile != null) {
                        if (tile.getTileState() == STATE_SCALED
                                || tile.getTileState() == STATE_SCALE_FAIL) {
                            tile.setTileState(STATE_DECODED);
                            if (tile instanceof DisplayEngineTile) {
                                ((DisplayEngineTile) tile).scaledTextureClear();
                            }
                        }
                        // A tile in state 64 is swapped for a fresh one from obtainTile before the
                        // check below.
                        if (tile.getTileState() == 64) {
                            tile = obtainTile(tile.mX, tile.mY, tile.mTileLevel);
                        }
                        // A tile mid-scale cannot be stopped, so a fresh tile takes its decoded
                        // bitmap and its slot. The old tile is marked STATE_SCALE_RECYCLING, so
                        // runAlgoForScalingTile detaches the shared bitmap instead of freeing it.
                        if (tile.getTileState() == STATE_SCALING) {
                            Tile scaledTile =
                                    obtainTile(tile.mX, tile.mY, tile.mTileLevel);
                            scaledTile.setDecodedTile(tile.getDecodedTile());
                            scaledTile.setTileState(STATE_DECODED);
                            tile.setTileState(STATE_SCALE_RECYCLING);
                            long key = makeTileKey(tile.mX, tile.mY, tile.mTileLevel);
                            mActiveTiles.put(key, scaledTile);
                        }
                    }
                }
            }
            mOldScale = mScale;
            TraceControllerUtils.traceEnd();
            return;
        }
        mOldScale = mScale;
        TraceControllerUtils.traceEnd();
    }

    /**
     * Only the STATE_DECODED to STATE_SCALE_IN_QUEUE move, made under the renderer monitor, lets a
     * tile in, so a tile is queued at most once until its state is reset.
     */
    private void queueForScale(Tile tile) {
        if (!(tile instanceof DisplayEngineTile)) {
            return;
        }
        synchronized (this) {
            if (tile.getTileState() != STATE_DECODED) {
                return;
            }
            tile.setTileState(STATE_SCALE_IN_QUEUE);
        }

        synchronized (SR_LOCK_OBJECT) {
            DisplayEngineTile scaledTile = (DisplayEngineTile) tile;
            if (mScaleQueue.push(scaledTile.mScaledTexture)) {
                SR_LOCK_OBJECT.notifyAll();
            }
        }
    }

    @Override
    protected void drawTile(Canvas canvas, int tx, int ty, int level, RectF targetArea) {
        TraceControllerUtils.traceBegin("SupportDisplayEngineTileImageView.drawTile");
        mSourceRect.set(0, 0, mTileSize, mTileSize);

        Tile tile = getTile(tx, ty, level);
        if (!(tile instanceof DisplayEngineTile)) {
            TraceControllerUtils.traceEnd();
            return;
        }
        DisplayEngineTile displayEngineTile = (DisplayEngineTile) tile;
        ScaledTexture scaledTexture = displayEngineTile.mScaledTexture;
        if (!displayEngineTile.isContentValid()) {
            if (tile.getTileState() != 16) {
                queueForDecode(tile);
                mIsRenderComplete = false;
            }
        } else if (isImageCanScale() && !scaledTexture.isContentValid()) {
            if (tile.getTileState() == STATE_DECODED && isRunAlgoForScalingAllowed()) {
                queueForScale(tile);
                mIsRenderComplete = false;
            } else if (tile.getTileState() != STATE_SCALE_FAIL) {
                mIsRenderComplete = false;
            }
        }

        if (drawTileForScale(tile, canvas, mSourceRect, targetArea, mScale)) {
            TraceControllerUtils.traceEnd();
            return;
        }

        TraceControllerUtils.traceEnd();
    }

    /**
     * Draws the scaled bitmap when the tile's scale state is valid, else falls back to the base
     * draw. Example: mTileSize 256, level 1, ratio 0.75, mX 512, border 8: side 512*0.75 = 384;
     * origin 384 minus ceil(384 - 8*1.5) = 12, so the source skips 12 border pixels.
     */
    private boolean drawTileForScale(Tile tile, Canvas canvasIn, RectF tmpSrcRect,
            RectF targetArea, float scaleRatio) {
        if (!(tile instanceof DisplayEngineTile)) {
            return false;
        }
        DisplayEngineTile displayEngineTile = (DisplayEngineTile) tile;
        if (displayEngineTile.mScaledTexture.isContentValid()) {
            Canvas canvas = canvasIn;

            float tiles = mTileSize << tile.mTileLevel;
            float tilesLength = tiles * scaleRatio;
            tmpSrcRect.set(0, 0, tilesLength, tilesLength);

            float orignalScale = (float)(1 << tile.mTileLevel);
            float scale = orignalScale * scaleRatio;

            float xToCenterMultiScale = tile.mX * scaleRatio;
            float yToCenterMultiScale = tile.mY * scaleRatio;

            float borderMultiScale = mTileBorderSize * scale;

            float xTShiftedMultiScale = xToCenterMultiScale - borderMultiScale;
            float yTShiftedMultiScale = yToCenterMultiScale - borderMultiScale;

            tmpSrcRect.offset(xToCenterMultiScale - (int) Math.ceil(xTShiftedMultiScale),
                    yToCenterMultiScale - (int) Math.ceil(yTShiftedMultiScale));

            /* in order not to squeeze the image, use setRectToRect to assign draw matrix */
            mDrawMatrix.setRectToRect(tmpSrcRect, targetArea, Matrix.ScaleToFit.FILL);

            Bitmap bitmap = displayEngineTile.mScaledTexture.getBitmap();
            if (bitmap != null) {
                TraceControllerUtils.traceBegin("drawTileForScale drawBitmap");
                canvas.drawBitmap(bitmap, mDrawMatrix, mPaint);
                TraceControllerUtils.traceEnd();
                return true;
            }
            GalleryLog.error(TAG, "drawTileForScale drawBitmap getBitmap() is null!");
        }
        return drawTile(tile, canvasIn, tmpSrcRect, targetArea);
    }

    /**
     * Claims the tile under the monitor, then runs the slow algorithm without the lock so drawing
     * and recycling can proceed meanwhile.
     */
    private void runAlgoForScalingTile(Tile tile) {
        if (!(tile instanceof DisplayEngineTile)) {
            return;
        }
        DisplayEngineTile displayEngineTile = (DisplayEngineTile) tile;
        TraceControllerUtils
                .traceBegin("SupportDisplayEngineTileImageRender.runAlgoForScalingTile");
        synchronized (this) {
            if (tile.getTileState() != STATE_SCALE_IN_QUEUE) {
                TraceControllerUtils.traceEnd();
                return;
            }
            tile.setTileState(STATE_SCALING);
        }

        boolean isDone = displayEngineTile.mScaledTexture.runAlgo();
        synchronized (this) {
            // recycleTile deferred this tile while it was scaling; it is now freed and recycled
            // here.
            if (tile.getTileState() == 32) {
                tile.setTileState(64);
                tile.free();
                displayEngineTile.scaledTextureClear();
                mRecycledQueue.push(tile);
                TraceControllerUtils.traceEnd();
                return;
            }
            // Its decoded bitmap now belongs to the replacement tile, so it is only detached, not
            // freed.
            if (tile.getTileState() == STATE_SCALE_RECYCLING) {
                tile.setTileState(64);
                tile.setDecodedTile(null);
                displayEngineTile.scaledTextureClear();
                mRecycledQueue.push(tile);
                TraceControllerUtils.traceEnd();
                return;
            }
            // Any other state change means this result is stale and is dropped.
            if (tile.getTileState() != STATE_SCALING) {
                TraceControllerUtils.traceEnd();
                return;
            }
            tile.setTileState(isDone ? STATE_SCALED : STATE_SCALE_FAIL);
        }

        TraceControllerUtils.traceEnd();
    }

    private boolean isRunAlgoForScalingAllowed() {
        // Scaling starts only when the last setPosition reported no change and no touch is in
        // progress.
        return !mIsPositionChanged && !isTouching();
    }

    /**
     * Long-running worker; two instances share mScaleQueue and run until cancelled.
     */
    class TileScaler extends BaseJob<Void> {
        private TileScaler() {
        }

        @Override
        public Void run(ThreadPool.JobContext jc) {
            if (jc == null) {
                GalleryLog.error(TAG, "error JobContext is null");
                return null;
            }
            TraceControllerUtils.traceBegin("TileScaler.run");
            jc.setMode(ThreadPool.MODE_NONE);
            // Needed so that a cancel issued while this job waits on an empty queue wakes it.
            jc.setCancelListener(mNotifier);
            GalleryLog.info(TAG, "TileScaler run");
            while (!jc.isCancelled()) {
                ScaledTexture scaleTile = null;
                synchronized (SR_LOCK_OBJECT) {
                    scaleTile = mScaleQueue.pop();
                    TraceControllerUtils.traceBegin("TileScaler wait");
                    if (scaleTile == null && !jc.isCancelled()) {
                        Utils.waitWithoutInterrupt(SR_LOCK_OBJECT);
                    }
                    TraceControllerUtils.traceEnd();
                }
                // A tile from another level is skipped and keeps STATE_SCALE_IN_QUEUE; a null
                // entry means the wait ended, so the loop checks cancellation again.
                if (scaleTile == null || scaleTile.mTile.mTileLevel != mLevel) {
                    continue;
                }
                runAlgoForScalingTile(scaleTile.mTile);
            }
            GalleryLog.info(TAG, "TileScaler run end conceled!");
            TraceControllerUtils.traceEnd();
            return null;
        }

        @Override
        public boolean isHeavyJob() {
            return true;
        }

        @Override
        public String workContent() {
            return "scale tiles";
        }

        /**
         * Without this notifyAll a scaler waiting on an empty queue would never see the cancel,
         * and the get() in freeTextures would block.
         */
        private ThreadPool.CancelListener mNotifier = new ThreadPool.CancelListener() {
            @Override
            public void onCancel() {
                TraceControllerUtils.traceBegin("TileScaler.onCancel");
                synchronized (SR_LOCK_OBJECT) {
                    SR_LOCK_OBJECT.notifyAll();
                }
                TraceControllerUtils.traceEnd();
            }
        };
    }

    /**
     * Creates the engines off the calling thread.
     */
    private void tileViewEngineInitAsync() {
        if (mTileViewEngineInitThread == null) {
            mTileViewEngineInitThread = new TileViewEngineInitThread();
            mTileViewEngineInitThread.start();
        }
    }

    /**
     * An interrupted join is logged and the reference is still cleared, so the next prepare can
     * start a new setup.
     */
    private void waitTileViewEngineInitEnd() {
        GalleryLog.info(TAG, "waitTileViewEngineInitEnd start!");
        if (mTileViewEngineInitThread != null) {
            try {
                mTileViewEngineInitThread.join();
            } catch (InterruptedException e) {
                GalleryLog.error(TAG, "join thread InterruptedException!");
            }
            mTileViewEngineInitThread = null;
        }
        GalleryLog.info(TAG, "waitTileViewEngineInitEnd end!");
    }

    /**
     * Extra jobs start only when all TILE_ENGINE_NUM engines of a type exist. With just one engine
     * the inited flag is still set and existing paths use it, but no second decoder or scalers are
     * added.
     */
    private void tileViewEngineInit() {
        GalleryLog.debug(TAG, "enter tileViewEngineInit()");
        TraceControllerUtils.traceBegin("SupportDisplayEngineTileImageRender.tileViewEngineInit");

        synchronized (NON_SR_LOCK_OBJECT) {
            initTileEngine(TileEngineType.NON_SR, mTileEngineForNonSRQueue);

            if (mTileEngineForNonSRQueue.size() == TILE_ENGINE_NUM) {
                mTileDecoder2 = mThreadPoolWrapper.submit(new TileDecoder());
            }

            // Wakes any non-SR borrower that is already waiting for engines.
            NON_SR_LOCK_OBJECT.notifyAll();
        }

        synchronized (SR_LOCK_OBJECT) {
            initTileEngine(TileEngineType.SR, mTileEngineForSRQueue);

            if (mTileEngineForSRQueue.size() == TILE_ENGINE_NUM) {
                mTileScaler = mThreadPoolWrapper.submit(new TileScaler());
                mTileScaler2 = mThreadPoolWrapper.submit(new TileScaler());
            }
        }

        TraceControllerUtils.traceEnd();
        GalleryLog.debug(TAG, "exit tileViewEngineInit()");
    }

    /**
     * Makes TILE_ENGINE_NUM creation attempts and logs each failure; the matching inited flag is
     * set when the queue is non-empty afterwards.
     */
    private void initTileEngine(TileEngineType tileEngineType, Queue<TileEngine> queue) {
        GalleryLog.debug(TAG, "initTileEngine() type=" + tileEngineType);

        if (queue == null) {
            return;
        }

        TileEngine tileEngine = null;
        for (int i = 0; i < TILE_ENGINE_NUM; i++) {
            try {
                tileEngine =
                        DisplayEngine.createTileProcessEngine(tileEngineType, mBitmapSize,
                                mTileBorderSize).orElse(null);
            } catch (IllegalArgumentException e) {
                GalleryLog.error(TAG, "initTileEngine() don't support this param : " + e);
            } catch (RuntimeException e) {
                GalleryLog.error(TAG, "createTileProcessEngine error:" + e);
            }
            if (tileEngine == null) {
                GalleryLog.error(TAG, "fail to createTileProcessEngine for " + tileEngineType);
            } else {
                queue.add(tileEngine);
            }
        }
        if (!queue.isEmpty()) {
            if (tileEngineType == TileEngineType.NON_SR) {
                mIsTileEngineForNonSRInited = true;
            } else {
                mIsTileEngineForSRInited = true;
            }
        }
    }

    /**
     * Destroys every engine left in the queue, logging errors without stopping, then clears the
     * queue and the flag so a later setup starts from empty.
     */
    private void deinitTileEngine(TileEngineType tileEngineType, Queue<TileEngine> queue) {
        GalleryLog.debug(TAG, "deinitTileEngine() type=" + tileEngineType);

        if (queue == null) {
            return;
        }

        for (TileEngine engine : queue) {
            try {
                engine.destroy();
            } catch (IllegalArgumentException e) {
                GalleryLog.error(TAG, "deinitTileEngine() don't support this param : " + e);
            } catch (RuntimeException e) {
                GalleryLog.error(TAG, "TileEngine destroy error:" + e);
            }
        }
        queue.clear();

        if (tileEngineType == TileEngineType.NON_SR) {
            mIsTileEngineForNonSRInited = false;
        } else {
            mIsTileEngineForSRInited = false;
        }
    }

    private class TileViewEngineInitThread extends Thread {
        @Override
        public void run() {
            tileViewEngineInit();
        }
    }
}
