/*
 * Shows a collage as a grid of pieces, one per view-model bitmap, each placed in one area of a
 * CollagesLayout, and turns touches into edits of the selected piece. One finger on a piece starts
 * DRAG, which pans its image. A second finger inside that piece switches to ZOOM. Holding a piece
 * for 300 ms asks the view model to start a swap, and dropping the piece over another one
 * exchanges their images. mCurrentMode, mHandlingPiece, mReplacePiece and mIsSwap are shared
 * across touch handling and onDraw, and onDraw clears the swap state once its animation ends.
 * Callers must call setViewModel, then show(container), which picks the layout before it creates
 * the pieces.
 */
package com.huawei.photos.feature.collages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格拼图是View，用于显示图片拼接出来的区域大小
 */
public class CollagesView extends View {
    /**
     * Gap applied between pieces when the border is on; getBorderWidth reports twice this value.
     */
    private static final int PIECE_PADDING = GalleryUtils.dpToPixel(1.5f); // 1.5dp

    private static final String TAG = LogTags.getAppTag("CollagesView");

    /**
     * Used both as the stroke width of the selection frame and as the distance the accent frame is
     * pushed outward from the area edge.
     */
    private static final float SELECTED_FRAME_WIDTH = GalleryUtils.dpToPixel(1.5f); // 1.5dp

    /**
     * A move beyond this distance on either axis from the down point cancels the pending switch to
     * swap mode, unless swap mode has already started.
     */
    private static final int MINIMUM_MOVE_DISTANCE = GalleryUtils.dpToPixel(3); // 3dp

    /**
     * A second tap on the already selected piece deselects it only if the finger moved less than
     * this on both axes.
     */
    private static final int MINIMUM_DRAG_DISTANCE = GalleryUtils.dpToPixel(3); // 3dp

    /**
     * Supplies the bitmaps, per-piece matrices and template id, and is told when a piece is
     * selected or deselected; it must be set before show or any touch.
     */
    private CollagesViewModel mViewModel;

    /**
     * 记录当前拼图图片间的间距
     */
    private int mPiecePadding = PIECE_PADDING;

    /**
     * 选中区域画笔
     */
    private Paint mSelectedAreaPaint;

    /**
     * 是否需要交换，替换图片时使用
     *
     * 当滑动选中图片到目标区域松手后，需要重新放置、交换图片，正在执行这类动画时，该标志设置为true
     *
     */
    private boolean mIsSwap = false;

    /**
     * Moves from NONE to DRAG on a down inside a piece, from DRAG to ZOOM on a second finger in
     * the same piece, and to SWAP in startSwapScale; finishAction or swapEndReset sets it back to
     * NONE.
     */
    private ActionMode mCurrentMode = ActionMode.NONE;

    /**
     * 手势按下时的坐标x
     */
    private int mDownX;

    /**
     * 手势按下时的坐标y
     */
    private int mDownY;

    /**
     * 手指中点位置
     */
    private PointF mMidPoint;

    /**
     * 第二个手指按下时两指间的距离，用于缩放时计算缩放比例
     */
    private float mPreviousDistance;

    /**
     * 当前拼图总张数
     */
    private int mPieceCount;

    /**
     * Area i of this layout belongs to piece i and to bitmap i of the view model.
     */
    private CollagesLayout mCollagesLayout;

    /**
     * 一个拼图区域
     */
    private List<CollagesPiece> mCollagesPieces = new ArrayList<>();

    /**
     * 记录上一次检测到的区域
     */
    private CollagesPiece mPreviousHandlingPiece;

    /**
     * 记录当前检测到的区域
     */
    private CollagesPiece mHandlingPiece;

    /**
     * 记录用于替换位置的区域
     */
    private CollagesPiece mReplacePiece;

    private int mThemeId = 0;

    /**
     * Stays null until show runs, and update lays out nothing while it is null.
     */
    private View mContainerView;

    /**
     * True from ACTION_DOWN until any up or cancel. After one of two fingers lifts, moves of the
     * remaining finger are ignored until a new down.
     */
    private boolean mActionning = false;

    /**
     * 改变成交换图片模式的任务
     *
     */
    private Runnable mSwitchToSwapAction = new Runnable() {
        // Posted 300 ms after a single-finger down on a piece. It is removed by real movement, by
        // a second finger, or by finishAction.
        @Override
        public void run() {
            GalleryLog.d(TAG, "currentMode changed to swap.");
            if (mHandlingPiece != null) {
                mViewModel.startSwapAnimation();
            }
        }
    };

    public CollagesView(Context context) {
        this(context, null);
    }

    public CollagesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Creates the selection paint and the reusable midpoint holder before any draw or touch.
     */
    private void init() {
        initPaint();
        mMidPoint = new PointF();
    }

    /**
     * Only the colour is left unset here; drawSelectedArea sets it before each stroke.
     */
    private void initPaint() {
        mSelectedAreaPaint = new Paint();
        mSelectedAreaPaint.setAntiAlias(true);
        mSelectedAreaPaint.setStyle(Paint.Style.STROKE);
        mSelectedAreaPaint.setStrokeWidth(SELECTED_FRAME_WIDTH);
    }

    /**
     * 图片替换或者交换到新的区域后调用 用于启动交换图片Scale值更新动画
     */
    void startSwapScale() {
        if (mHandlingPiece != null) {
            mHandlingPiece.moveToFillArea(null);
            mViewModel.onPieceDeselected();
            mCurrentMode = ActionMode.SWAP;
            GalleryLog.d(TAG, "start swap scale.");
            mHandlingPiece.swapScale(this);
        }
    }

    void setViewModel(CollagesViewModel viewModel) {
        mViewModel = viewModel;
    }

    /**
     * Pieces are drawn in list order, so a piece drawn later covers earlier ones. That is why the
     * piece being swapped and its swap target are held back and drawn after all the others.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        TraceControllerUtils.beginSection(" collagesView onDraw");
        super.onDraw(canvas);

        GalleryLog.d(TAG, "currentMode is: " + mCurrentMode);

        boolean needDrawHandling = false;
        boolean needDrawSwap = false;
        for (CollagesPiece piece : mCollagesPieces) {
            // 如果当前选择的handling piece与遍历的当前的piece相同，将mHandlingPiece最后渲染。
            // 再遍历结束后将该piece draw到canvas上。
            if ((piece == mHandlingPiece) && (mCurrentMode == ActionMode.SWAP)) {
                needDrawHandling = true;
            } else if (piece == mReplacePiece && mIsSwap) { // 需要交换时，不draw当前替换块，最后draw
                needDrawSwap = true;
            } else {
                piece.draw(canvas);
            }
        }

        if (needDrawHandling) {
            mHandlingPiece.draw(canvas, true);
        }
        if (needDrawSwap) {
            mReplacePiece.draw(canvas, true);
        }

        // 绘制选中框
        if (mHandlingPiece != null && mCurrentMode != ActionMode.SWAP) {
            GalleryLog.d(TAG, "draw handling selectedArea.");
            drawSelectedArea(canvas, mHandlingPiece);
        } else if (mReplacePiece != null && mReplacePiece != mHandlingPiece && !mIsSwap) {
            // 未进入填充模式（mIsSwap）且检测到的替换区域不等于当前检测区域时，draw替换区域的选中框
            drawSelectedArea(canvas, mReplacePiece);
        }

        // Runs after every frame, so the swap state is cleared on the first redraw after the
        // dragged piece's animation has stopped.
        swapEndReset();

        TraceControllerUtils.endSection();
    }

    private void swapEndReset() {
        // 如果处于交换块动画中，mIsSwap 为true，动画结束后重置状态
        if (mIsSwap && mHandlingPiece != null && !mHandlingPiece.isAnimateRunning()) {
            GalleryLog.d(TAG, "end filling.");
            mCurrentMode = ActionMode.NONE;
            mHandlingPiece = null;
            mReplacePiece = null;
            mIsSwap = false;
        }
    }

    /**
     * Grows the area rect by innerPadding on every side. For example, an area of (0,0,100,100)
     * with padding 4 gives the path (-4,-4,104,104).
     */
    private Path generatePath(Area area, float innerPadding) {
        Rect origin = area.getAreaRect();
        RectF areaFrame = new RectF(origin.left - innerPadding, origin.top - innerPadding,
            origin.right + innerPadding, origin.bottom + innerPadding);

        Path selectedArea = new Path();
        selectedArea.addRect(areaFrame, Path.Direction.CCW);
        return selectedArea;
    }

    /**
     * Draws two strokes of equal width. The first is centred on the area edge and uses the inverse
     * foreground colour. The second is centred one stroke-width outside it and uses the accent
     * colour. With width w, the first band covers -w/2..w/2 around the edge and the second covers
     * w/2..3w/2, so the bands meet without overlapping.
     */
    private void drawSelectedArea(Canvas canvas, CollagesPiece drawPiece) {
        if (getContext() == null) {
            return;
        }

        Area area = drawPiece.getArea();
        TypedValue typedValue = new TypedValue();

        // 绘制外边框背景色
        Path backgroundPath = generatePath(area, 0);
        getContext().getTheme()
                .resolveAttribute(android.R.attr.colorForegroundInverse, typedValue, true);
        mSelectedAreaPaint.setColor(typedValue.data);
        canvas.drawPath(backgroundPath, mSelectedAreaPaint);

        // 绘制选中框
        getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
        mSelectedAreaPaint.setColor(typedValue.data);
        Path selectedArea = generatePath(area, SELECTED_FRAME_WIDTH);
        canvas.drawPath(selectedArea, mSelectedAreaPaint);
    }

    /**
     * Always returns true so the view keeps receiving the whole gesture, and it invalidates after
     * every event so the frame and animations are redrawn.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        GalleryLog.d(TAG, "onTouchEvent, event: " + event.getAction());

        // ACTION_MASK removes the pointer index bits, so secondary pointer events match the
        // POINTER_DOWN and POINTER_UP cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mActionning = true;
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                // The mode must be decided before previousMatrixRecord, which snapshots the matrix
                // only in DRAG or ZOOM. Later offsets are totals measured from mDownX/mDownY, not
                // per-event deltas.
                decideActionMode(event);
                previousMatrixRecord();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: { // 上一个手指没抬起又有新的手指落下
                // The finger distance and midpoint at this moment are the baseline for zoomPiece;
                // the scale is the later distance divided by this one.
                mPreviousDistance = calculateDistance(event);
                calculateMidPoint(event, mMidPoint);
                decideActionMode(event);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (mHandlingPiece != null && mActionning) {
                    performAction(event);
                }

                GalleryLog.d(TAG, "minimum move distance: " + MINIMUM_MOVE_DISTANCE);
                // 判断这次Move是否真的在移动（最小移动距离）
                if ((Math.abs(event.getX() - mDownX) > MINIMUM_MOVE_DISTANCE
                        || Math.abs(event.getY() - mDownY) > MINIMUM_MOVE_DISTANCE)
                        && mCurrentMode != ActionMode.SWAP) {
                    removeCallbacks(mSwitchToSwapAction);
                }
                break;
            case MotionEvent.ACTION_UP:
                mActionning = false;
                finishAction(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mActionning = false;
                finishAction(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                mActionning = false;
                finishAction(event);
                break;
            default:
        }

        invalidate();
        return true;
    }

    /**
     * True if any piece is animating, in which case decideActionMode leaves the mode and the
     * selected piece unchanged.
     */
    private boolean isAnimateRunning() {
        for (CollagesPiece piece : mCollagesPieces) {
            if (piece.isAnimateRunning()) {
                GalleryLog.d(TAG, "current have running animation, mode is: " + mCurrentMode);
                return true;
            }
        }

        return false;
    }

    /**
     * For one finger, the piece is found at the down point and DRAG begins at once, with SWAP
     * following after the delay. For more fingers, ZOOM is entered only when the piece is already
     * in DRAG and pointer index 1 also lies inside it.
     */
    private void decideActionMode(MotionEvent event) {
        if (isAnimateRunning()) {
            // 拼图处于动画中时，不响应触摸事件
            return;
        }
        if (event.getPointerCount() == 1) {
            // 单个手指事件，先判断是否在某一个拼图内，再决定模式
            mHandlingPiece = findHandlingPiece();
            if (mHandlingPiece != null) {
                mCurrentMode = ActionMode.DRAG;
                mViewModel.onPieceSelected();
                // 按住拼图一段时间后切换到交换模式
                postDelayed(mSwitchToSwapAction, 300);
            }
        } else if (event.getPointerCount() > 1) {
            // 多个手指事件，如果两个手指都在一个拼图内，进入ZOOM模式
            if (mCurrentMode != ActionMode.SWAP) {
                removeCallbacks(mSwitchToSwapAction);
            }

            if (mHandlingPiece != null && mCurrentMode == ActionMode.DRAG
                    && mHandlingPiece.contains((int) event.getX(1), (int) event.getY(1))) {
                mCurrentMode = ActionMode.ZOOM;
                mViewModel.onPieceSelected();
            }
        } else {
            GalleryLog.d(TAG, "event pointer count is: " + event.getPointerCount() + ", do nothing");
        }
    }

    /**
     * Called only on ACTION_DOWN, right after the mode is set; a second finger does not take a new
     * snapshot.
     */
    private void previousMatrixRecord() {
        if (mHandlingPiece == null) {
            return;
        }

        if ((mCurrentMode == ActionMode.DRAG) || (mCurrentMode == ActionMode.ZOOM)) {
            mHandlingPiece.record();
        }
    }

    /**
     * 用户操作过程中
     *
     */
    private void performAction(MotionEvent event) {
        switch (mCurrentMode) {
            case DRAG:
                ReportToBigDataUtils.report(ReportToBigDataUtils.COLLAGES_DRAG_ID);
                dragPiece(mHandlingPiece, event);
                break;
            case ZOOM:
                ReportToBigDataUtils.report(ReportToBigDataUtils.COLLAGES_SCALE_ID);
                zoomPiece(mHandlingPiece, event);
                break;
            case SWAP:
                ReportToBigDataUtils.report(ReportToBigDataUtils.COLLAGES_SWAP_ID);
                mReplacePiece = findReplacePiece(event);
                if (mHandlingPiece.isAnimateRunning()) {
                    break;
                }
                swapDragPiece(mHandlingPiece, event);
                break;
            default:
                break;
        }
    }

    /**
     * Handles up, pointer-up and cancel the same way, and always removes the pending swap switch.
     */
    private void finishAction(MotionEvent event) {
        switch (mCurrentMode) {
            case DRAG:
                if (mHandlingPiece != null) {
                    GalleryLog.d(TAG, "drag end, move to fill area.");
                    mHandlingPiece.moveToFillArea(this);
                }
                // 第二次点击同一拼图且移动距离很小时，取消选中
                if (mPreviousHandlingPiece == mHandlingPiece
                        && Math.abs(mDownX - event.getX()) < MINIMUM_DRAG_DISTANCE
                        && Math.abs(mDownY - event.getY()) < MINIMUM_DRAG_DISTANCE) {
                    GalleryLog.d(TAG, "select same the second time, so deselected area.");
                    mHandlingPiece.moveToFillArea(null);
                    mHandlingPiece = null;
                    mViewModel.onPieceDeselected();
                }
                mPreviousHandlingPiece = mHandlingPiece;
                mCurrentMode = ActionMode.NONE;
                break;
            default:
                otherCases(event);
                break;
        }

        removeCallbacks(mSwitchToSwapAction);
    }

    /**
     * Completes a ZOOM or SWAP gesture. In NONE it does nothing.
     */
    private void otherCases(MotionEvent event) {
        switch (mCurrentMode) {
            case ZOOM:
                // Lifting one of two fingers does not end the zoom; the piece is settled only at
                // the final up or cancel.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
                    return;
                }
                // 移动实际图片至填充区域
                if (mHandlingPiece != null) {
                    // A zoomed image is either moved back into its area or scaled to fill it,
                    // depending on canFilledArea.
                    if (mHandlingPiece.canFilledArea()) {
                        mHandlingPiece.moveToFillArea(this);
                    } else {
                        mHandlingPiece.fillArea(this);
                    }
                }
                mPreviousHandlingPiece = mHandlingPiece;
                mCurrentMode = ActionMode.NONE;
                break;
            case SWAP:
                // 交换块两张图，将图片交换过程的动画在draw中进行
                if (mHandlingPiece != null && !mIsSwap) {
                    mIsSwap = true;
                    // 抬起位置不在任何拼图内时，视为放回原处
                    mReplacePiece = findReplacePiece(event);
                    if (mReplacePiece == null) {
                        mReplacePiece = mHandlingPiece;
                    }

                    if (mReplacePiece != mHandlingPiece) {
                        swapPiece();
                    } else {
                        cancelSwapPiece();
                    }
                }
                // Cleared so the next tap on the same piece counts as a first selection, not a
                // deselect.
                mPreviousHandlingPiece = null;
                break;
            default:
        }
    }

    /**
     * 对handlingPiece 和replacePiece中的图片Drawable和矩阵交换，并通过ViewModel更新replacePiece 和handlingPiece 对应在集合位置替换图片 然后让两张图片回到新的位置
     *
     */
    private void swapPiece() {
        int matricesHandlingIndex = mViewModel.getPieceMatrices().indexOf(mHandlingPiece.getMatrix());

        int matricesReplaceIndex = mViewModel.getPieceMatrices().indexOf(mReplacePiece.getMatrix());

        List<Bitmap> dataList = mViewModel.getPieceBitmaps();

        if (matricesHandlingIndex < 0 || matricesHandlingIndex >= dataList.size()) {
            GalleryLog.d(TAG, "invalid handlingIndex:" + matricesHandlingIndex);
            return;
        }
        Bitmap handingPieceTemp = dataList.get(matricesHandlingIndex);
        if (matricesReplaceIndex < 0 || matricesReplaceIndex >= dataList.size()) {
            GalleryLog.d(TAG, "invalid replaceIndex:" + matricesReplaceIndex);
            return;
        }
        dataList.set(matricesHandlingIndex, dataList.get(matricesReplaceIndex));
        dataList.set(matricesReplaceIndex, handingPieceTemp);

        // Drawables and matrices are exchanged together, so each image keeps the pan, zoom and
        // rotation it had before the swap.
        Drawable pieceDrawable = mHandlingPiece.getDrawable();
        mHandlingPiece.setDrawable(mReplacePiece.getDrawable());
        mReplacePiece.setDrawable(pieceDrawable);

        Matrix temp = mHandlingPiece.getMatrix();
        mHandlingPiece.setMatrix(mReplacePiece.getMatrix());
        mReplacePiece.setMatrix(temp);

        // Both rects are copied before filling starts. The target area becomes the rect for
        // mHandlingPiece, and the dragged piece's current swap rect, where it was dropped, becomes
        // the rect for mReplacePiece, which now holds the dragged image.
        Rect mReplaceRect = new Rect(mReplacePiece.getArea().getAreaRect());
        Rect mHandlingRect = new Rect(mHandlingPiece.getswapRect());

        mHandlingPiece.filling(this, mReplaceRect, true);
        mReplacePiece.filling(this, mHandlingRect, false);
        GalleryLog.d(TAG, "begin swap pieces.");
    }

    /**
     * 将拼图还原到拖动开始的位置
     *
     */
    private void cancelSwapPiece() {
        Rect mHandingPieceRect = new Rect(mHandlingPiece.getswapRect());
        mReplacePiece.filling(this, mHandingPieceRect, false);
        GalleryLog.d(TAG, "begin cancel swap pieces.");
    }

    /**
     * 图片发生缩放
     *
     */
    private void zoomPiece(CollagesPiece handlingPiece, MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }

        float newDistance = calculateDistance(event);
        float scale = newDistance / mPreviousDistance;

        handlingPiece.zoomAndTranslate(scale, scale, mMidPoint, event.getX() - mDownX,
            event.getY() - mDownY);
    }

    /**
     * 拖拽拼图
     *
     */
    private void dragPiece(CollagesPiece handlingPiece, MotionEvent event) {
        handlingPiece.translate((int) event.getX() - mDownX, (int) event.getY() - mDownY);
    }

    /**
     * 拖拽拼图并且为它的交换区域赋予同样的移动
     *
     */
    private void swapDragPiece(CollagesPiece handlingPiece, MotionEvent event) {
        int offsetX = (int) event.getX() - mDownX;
        int offsetY = (int) event.getY() - mDownY;

        handlingPiece.translate(offsetX, offsetY);
        handlingPiece.translateSwapRect(offsetX, offsetY);
    }

    /**
     * Uses the down coordinates, not the current event; if areas overlap, the first piece in list
     * order wins.
     */
    private CollagesPiece findHandlingPiece() {
        for (CollagesPiece piece : mCollagesPieces) {
            if (piece.contains(mDownX, mDownY)) {
                return piece;
            }
        }

        return null;
    }

    /**
     * 查找包含当前触屏点的拼图
     *
     * @param event event 当前触屏点为指针中心
     * @return CollagesPiece
     */
    private CollagesPiece findReplacePiece(MotionEvent event) {
        // Tests only the primary pointer's position; a null result means the finger is outside
        // every piece.
        for (CollagesPiece piece : mCollagesPieces) {
            if (piece.contains((int) event.getX(), (int) event.getY())) {
                return piece;
            }
        }
        return null;
    }

    /**
     * Uses pointers 0 and 1 only. For example, (0,0) and (30,40) give 50.
     */
    private float calculateDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the average of pointers 0 and 1 into the given PointF and returns nothing.
     */
    private void calculateMidPoint(MotionEvent event, PointF midPoint) {
        midPoint.x = (event.getX(0) + event.getX(1)) / 2;
        midPoint.y = (event.getY(0) + event.getY(1)) / 2;
    }

    /**
     * 清空当前布局所有状态
     */
    void clear() {
        clearHandling();
        clearPieces();
    }

    private void clearPieces() {
        mCollagesPieces.clear();
    }

    /**
     * A new size needs a full new layout, because area rects are computed from the view's bounds.
     */
    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        GalleryLog.d(TAG, "onSizeChanged, width: " + newWidth + ", height: " + newHeight);
        updateShow();
    }

    /**
     * 更新拼图显示区域，为每个拼图重新设置布局中对应的区域。
     *
     * @see #onSizeChanged(int, int, int, int)
     */
    private void updatePiecesArea() {
        if (mCollagesPieces.isEmpty()) {
            GalleryLog.d(TAG, "CollagePieces is empty, can not update");
            return;
        }

        if (mCollagesLayout == null || GalleryUtils.listIsEmpty(mCollagesLayout.getAreas())) {
            GalleryLog.d(TAG, "CollageLayout is invalid");
            return;
        }

        int piecesSize = mCollagesPieces.size();
        for (int i = 0; i < piecesSize; i++) {
            mCollagesPieces.get(i).setArea(mCollagesLayout.getArea(i));
        }
        invalidate();
    }

    /**
     * 设置显示拼图图片
     *
     */
    private void addPieces(List<Bitmap> bitmaps) {
        if (mCollagesLayout == null || GalleryUtils.listIsEmpty(mCollagesLayout.getAreas())) {
            GalleryLog.d(TAG, "CollageLayout is invalid");
            return;
        }

        if (GalleryUtils.listIsEmpty(bitmaps)
                || mCollagesLayout.getAreas().size() != bitmaps.size()) {
            GalleryLog.d(TAG, "bitmaps is empty or size is not correct");
            return;
        }

        clear();
        List<Matrix> matrixList = mViewModel.getPieceMatrices();
        for (Bitmap bitmap : bitmaps) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            int count = mCollagesPieces.size();
            Matrix matrix = matrixList.get(count);
            MatrixUtils.updateMatrix(matrix, mCollagesLayout.getArea(count).getAreaRect(), drawable);
            CollagesPiece piece = new CollagesPiece(drawable, mCollagesLayout.getArea(count),
                matrix);
            mCollagesPieces.add(piece);
        }
        invalidate();
    }

    /**
     * Resets only the piece references; mCurrentMode and mIsSwap are left as they are.
     */
    void clearHandling() {
        mHandlingPiece = null;
        mReplacePiece = null;
        mPreviousHandlingPiece = null;
    }

    /**
     * The padding is stored even when there is no layout or no pieces, so a later updateShow
     * applies it. Each piece is rescaled by the larger of its area's width and height ratios.
     * Example: 300x200 shrinking to 297x197 gives 0.99 and 0.985, so 0.99 is used.
     */
    void updateBorder(boolean border) {
        // 设置边框间距
        mPiecePadding = border? PIECE_PADDING:0;

        if (mCollagesLayout == null || GalleryUtils.listIsEmpty(mCollagesPieces)) {
            return;
        }

        // 记录设置边框前的区域大小，用于计算拼图的缩放比例
        List<Pair<Integer, Integer>> previousSize = new ArrayList<>();
        for (Area area : mCollagesLayout.getAreas()) {
            previousSize.add(new Pair<Integer, Integer>(area.width(), area.height()));
        }

        mCollagesLayout.setPadding(mPiecePadding);

        int charSize = mCollagesPieces.size();
        for (int index = 0; index < charSize; index++) {
            Area area = mCollagesLayout.getArea(index);
            float wr = (float) area.width() / previousSize.get(index).first;
            float hr = (float) area.height() / previousSize.get(index).second;
            wr = wr > hr ? wr : hr;
            CollagesPiece piece = mCollagesPieces.get(index);
            piece.updateAreaScale(wr);
            piece.moveToFillArea(null);
        }
        invalidate();
    }

    /**
     * Lays out the full view bounds with padding 0, sorts areas by ratio while they are unpadded,
     * then applies the real padding and reassigns areas to pieces. The selection is cleared
     * because the areas move.
     */
    private void updateShow() {
        if (mCollagesLayout == null) {
            return;
        }

        clearHandling();
        Rect collageBounds = new Rect(0, 0, getWidth(), getHeight());
        GalleryLog.d(TAG, "origin bounds: " + collageBounds);
        mCollagesLayout.setOuterBounds(collageBounds);
        mCollagesLayout.layout();
        mCollagesLayout.setPadding(0);
        for (Area area : mCollagesLayout.getAreas()) {
            GalleryLog.d(TAG, "area ratio: " + area.getRatio());
        }
        mCollagesLayout.sortAreasByRatio();

        mCollagesLayout.setPadding(mPiecePadding);
        GalleryLog.d(TAG, "piecePadding is: " + mPiecePadding);

        updatePiecesArea();
    }

    /**
     * 更新拼图模版
     *
     */
    void update(int themeId) {
        mThemeId = themeId;
        mCollagesLayout = CollagesUtils.getCollagesLayout(mPieceCount, themeId);
        if (mCollagesLayout != null && mContainerView != null) {
            CollagesUtils.updateCollagesView(this, mContainerView, mCollagesLayout.getAreaRatio());
            updateShow();
        }
    }

    /**
     * update must run before addPieces, which needs the layout. Because no pieces exist yet at
     * that point, updatePiecesArea returns early, and addPieces places each piece in its area
     * directly.
     */
    void show(View container) {
        if (mViewModel == null) {
            GalleryLog.d(TAG, "mViewModel is null, can not show.");
            return;
        }
        if (GalleryUtils.listIsEmpty(mViewModel.getPieceBitmaps())) {
            GalleryLog.d(TAG, "bitmapCropPairs is empty, show failed.");
            return;
        }

        mContainerView = container;
        mPieceCount = mViewModel.getPieceBitmaps().size();
        mThemeId = (int) mViewModel.getTemplateId().first;
        update(mThemeId);
        addPieces(mViewModel.getPieceBitmaps());
    }

    /**
     * Needs a selected piece; mHandlingPiece is dereferenced without a check.
     */
    Rect getSelectedPiecePosition() {
        return mHandlingPiece.getArea().getAreaRect();
    }

    /**
     * 旋转选中拼图
     */
    void rotate() {
        if (mHandlingPiece == null) {
            return;
        }

        GalleryLog.d(TAG, "rotate piece.");
        mHandlingPiece.postRotate(-90);
        mHandlingPiece.record();

        invalidate();
    }

    /**
     * 镜像翻转选中拼图
     */
    void mirror() {
        mHandlingPiece.postFlipHorizontally();
        invalidate();
    }

    /**
     * Padding lies on both sides of a gap, so a padding of 3 px reports 6.
     */
    int getBorderWidth() {
        return mPiecePadding * 2;
    }

    /**
     * Touch state of the selected piece; see mCurrentMode for the transitions.
     */
    private enum ActionMode {
        NONE,
        DRAG,
        ZOOM,
        SWAP;
    }
}
