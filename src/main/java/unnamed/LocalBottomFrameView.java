/*
 * Builds a horizontal strip of preview frames for a video player and links its scrolling to
 * seeking. setScrollState and handleScrollIdle take scroll-state changes, and handleDragged turns
 * the list offset into a time. onPosition and onPositionChanged take seek and render positions
 * from the player. When a drag comes to rest, the target time is kept in idlePosition and a
 * delayed dragStopRunnable is posted; a render that reaches that time posts it at once.
 * handleScrollStopped then either waits a further 100 ms for the render or reports onDragStop.
 * setVideoPreview and fetchCurrentPlayItem must run before seeking or dragging, because those
 * paths dereference videoPreview and videoInfo.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.himovie.fastpreviewframe.R;
import com.huawei.himovie.fastpreviewframe.abilityutils.CastUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.abilityutils.ResUtils;
import com.huawei.himovie.fastpreviewframe.api.bean.VideoInfo;
import com.huawei.himovie.fastpreviewframe.api.intfc.IBottomView;
import com.huawei.himovie.fastpreviewframe.api.intfc.IPreviewFrameListener;
import com.huawei.himovie.fastpreviewframe.api.intfc.IVideoPreview;
import com.huawei.himovie.fastpreviewframe.impl.localframe.LocalFrameRecyclerView;
import com.huawei.himovie.fastpreviewframe.impl.localframe.LocalVideoListFrameAdapter;
import com.huawei.himovie.fastpreviewframe.impl.localframe.SmoothLinearLayoutManager;
import com.huawei.himovie.fastpreviewframe.impl.utils.ScreenUtils;
import com.huawei.himovie.fastpreviewframe.impl.utils.ViewUtils;
import com.huawei.hvi.ability.util.concurrent.Cancelable;
import com.huawei.hvi.ability.util.concurrent.ThreadPoolUtil;
import com.huawei.hvi.foundation.utils.LanguageUtils;

/**
 * 进度条预览帧功能实现
 */
public class LocalBottomFrameView extends View
        implements IBottomView, PositionCallback, PlaybackStateListener {
    private static final String TAG = "<PREVIEW><FRAME>LocalBottomFrameView";

    IPreviewFrameListener frameListener;

    IVideoPreview videoPreview;

    LocalVideoListFrameAdapter adapter;

    VideoInfo videoInfo;

    /**
     * Last value passed to setScrollState: 0 is at rest, 1 starts a drag (recording dragPosition)
     * and 2 starts a settle; the other methods branch only on these three values.
     */
    int scrollState;

    private View rootView;

    private Context context;

    LocalFrameRecyclerView recyclerView;

    private SmoothLinearLayoutManager layoutManager;

    LocalFrameLogic scrollController = new LocalFrameLogic();

    LocalFrameTimeLogic timeTips = new LocalFrameTimeLogic();

    private Runnable dragStopRunnable = new ViewRefreshTask(this);

    SmoothScrollCalculator dragState = new SmoothScrollCalculator();

    /**
     * Time the strip points at after the latest handleDragged; -1 means no position, and then no
     * tip is shown.
     */
    long targetPosition = -1;

    // 拖动松手抬起后seek跳转到的位置
    long idlePosition = -1;

    /**
     * Player position captured when state 1 begins, passed as the first argument of onDragStop.
     */
    private long dragPosition = 0;

    /**
     * Direction of the latest seek from onPosition; it decides whether a render counts as reached
     * at or past the target, or at or before it.
     */
    private boolean positiveScroll = true;

    private long lastSeekPosition;

    /**
     * Latest rendered time from onPositionChanged, compared with lastSeekPosition in
     * isTargetPosRendered.
     */
    private long renderPosition;

    private boolean autoScrollEnabled = true;

    private View timeLayout;

    private View contentLayout;

    private TextView startTimeView;

    private TextView divideLineView;

    private TextView endTimeView;

    private View cursorView;

    // 切换时滚动未停止的标记
    private boolean scrollStopPending = false;

    /**
     * Handle of the posted dragStopRunnable, kept so a newer scroll or an earlier render can
     * cancel it before it runs.
     */
    private Cancelable pendingSeekTask;

    // 拖动松手抬起后seek跳转到的位置之后是否超时
    private boolean seekRenderTimeout = false;

    public LocalBottomFrameView(Context context) {
        this(context, null);
    }

    public LocalBottomFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalBottomFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * scrollStopPending is read and cleared by the next handleScrollIdle at rest, so only one
     * drag-stop handling is skipped per switch.
     */
    public void onSwitching() {
        LoggerEx.i(TAG, "onSwitching scroll state=" + scrollState);
        //切换时如果没有在静止状态，标记一下，静止后跳过拖动停止的处理。
        if (scrollState != 0) {
            scrollStopPending = true;
        }
    }

    public void initViews(Context context) {
        this.context = context;
        // Inflated with a null parent, so the tree is not attached to this View; getRoot returns
        // it.
        rootView = LayoutInflater.from(context).inflate(R.layout.local_bottom_frame_layout, null);
        timeLayout = ViewUtils.findViewById(rootView, R.id.local_frame_time_layout);
        contentLayout = ViewUtils.findViewById(rootView, R.id.local_frame_layout);
        startTimeView = (TextView) ViewUtils.findViewById(rootView, R.id.local_frame_start_time);
        divideLineView = (TextView) ViewUtils.findViewById(rootView, R.id.divide_line);
        endTimeView = (TextView) ViewUtils.findViewById(rootView, R.id.local_frame_end_time);
        timeTips.init(rootView, context);

        recyclerView = (LocalFrameRecyclerView) ViewUtils.findViewById(rootView, R.id.local_frame_rv);
        recyclerView.setFocusable(false);
        cursorView = ViewUtils.findViewById(rootView, R.id.local_cursor);

        // Must come before setLayoutManager and setAdapter below, since it creates both objects
        // they receive.
        initAdapter();

        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Runs after the adapter and layout manager exist, because scrollController receives them
        // here.
        scrollController.init(this.context, recyclerView, layoutManager, new LocalFrameDurationProvider(this));

        // 设置长按(按住拖动)监听
        setupLongPressListener();

        // 注册帧列表滚动监听
        registerScrollListener();
    }

    private boolean isTargetPosRendered() {
        LoggerEx.i(TAG, "isTargetPosRendered positiveScroll=" + positiveScroll + ",mRenderPosition=" + renderPosition
                + ",mLastSeekPosition=" + lastSeekPosition);
        // Example: after a forward seek to 5000, a render at 5200 counts as reached; after a
        // backward seek to 5000, only a render at or below 5000 does.
        return positiveScroll ? renderPosition >= lastSeekPosition : renderPosition <= lastSeekPosition;
    }

    private void registerScrollListener() {
        recyclerView.addOnScrollListener(new BottomScrollListener(this));
    }

    /**
     * Converts the current list offset into targetPosition through scrollController and reports it
     * with onDragged before updating the time tip.
     */
    final void handleDragged() {
        // A speed-up reported by dragState makes the preview settle its scroll; a slow-down is
        // passed to onScrolled when computing the target.
        if (dragState.consumeSpeedUp()) {
            videoPreview.notifySettleScroll();
        }
        final boolean speedDown = dragState.consumeSlowDown();
        targetPosition = scrollController.onScrolled(adapter.getImageSize(), scrollState, speedDown);
        if (frameListener != null) {
            frameListener.onDragged(targetPosition);
        }

        // At the end of the strip the tip shows the full duration instead of the computed target.
        timeTips.updateCurrentTime(scrollController.isReachedEnd() ? videoPreview.getDuration() : targetPosition);

        // Tips are shown only for a real target while dragging or settling, never at rest.
        if (targetPosition != -1L) {
            if (scrollState == 1 || scrollState == 2) {
                timeTips.setVisible(true);
                if (frameListener != null) {
                    frameListener.onPositionTipsShow(targetPosition);
                }
            }
        }
    }

    /**
     * Same conversion as handleDragged but through getTimeLinePosition, leaving targetPosition and
     * the tips unchanged.
     */
    public long computeSeekPosition() {
        return scrollController.getTimeLinePosition(adapter.getImageSize(), scrollState);
    }

    final void handleScrollIdle() {
        if (scrollState == 0) {
            // 静止状态下取消长按
            recyclerView.resetLongPress();
            timeTips.setVisible(false);
            if (frameListener != null) {
                frameListener.onPositionTipsHide();
            }
            dragState.reset();
            // Skipped when a switch set scrollStopPending, so no seek or drag stop follows the
            // switch.
            if (frameListener != null && !scrollStopPending) {
                // Keeps the target so that onPositionChanged can post the drag stop early once the
                // player renders this time; otherwise the task runs after 350 ms.
                idlePosition = targetPosition;
                videoPreview.stopSeek();
                // Drops any earlier task and resets seekRenderTimeout before posting the new one.
                cancelPendingSeek();
                pendingSeekTask = ThreadPoolUtil.postToMainDelayed(dragStopRunnable, 350L);
            }
            scrollStopPending = false;
        }
    }

    void setScrollState(int state) {
        // Any movement cancels a waiting drag stop, so a stale one cannot run in the middle of a
        // new scroll.
        if (state != 0) {
            idlePosition = -1;
            cancelPendingSeek();
        }

        if (state == 1) {
            dragPosition = videoPreview.getCurrentPosition();
            if (frameListener != null) {
                frameListener.onDragged(dragPosition);
            }
        }

        // A scroll-state change stops auto-scroll and switches its playback toggle off.
        if (scrollController.isAutoScroll()) {
            scrollController.stopAutoScroll();
            scrollController.togglePlayback(false);
        }

        // Compared before scrollState is overwritten, so settleScroll runs only on entering state
        // 2, not on a repeated 2.
        if (scrollState != 2 && state == 2) {
            scrollController.settleScroll();
        }
        scrollState = state;
    }

    private void cancelPendingSeek() {
        // The timeout flag is cleared together with the task so the next wait starts fresh.
        seekRenderTimeout = false;
        if (pendingSeekTask != null) {
            pendingSeekTask.cancel();
            pendingSeekTask = null;
        }
    }

    private void setupLongPressListener() {
        recyclerView.setLongPressPauseListener(new ProgressDragListener(this));
    }

    public void onOrientationChanged(int orientation, Context context) {
        LoggerEx.i(TAG, "orientation=" + orientation);
        ViewGroup.LayoutParams params = ViewUtils.getLayoutParams(contentLayout,
                ViewGroup.LayoutParams.class);
        // Without layout params, neither the height, the width nor the list is updated.
        if (params == null) {
            return;
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏底部显示
            params.height = ResUtils.getDimensionPixelSize(this.context, R.dimen.local_play_dp_64);
            ViewUtils.setPadding(contentLayout, 0, 0, 0,
                    ResUtils.getDimensionPixelSize(this.context, R.dimen.local_recmd_oper_btn_margin));
        } else {
            // 竖屏底部显示
            params.height = ResUtils.getDimensionPixelSize(this.context, R.dimen.local_play_dp_56);
            ViewUtils.setPadding(contentLayout, 0, 0, 0, 0);
        }
        updateContainerWidth(context);
        update();
    }

    public void updateContainerWidth(Context context) {
        int width;
        Activity ac = CastUtils.cast(context, Activity.class);
        final View containerView = ViewUtils.findViewById(ac, android.R.id.content);
        // Falls back to the raw display width when the content view is missing or has not been
        // laid out yet.
        if (containerView == null || containerView.getWidth() <= 0) {
            width = ScreenUtils.getDisplayMetricsWidthRawly(context, true);
        } else {
            width = containerView.getWidth();
        }
        LoggerEx.i(TAG, "updateContainerWidth width=" + width + ",from content view=" + (containerView != null));
        // Half the width pads both ends of the list; e.g. a width of 1080 px gives a 540 px head
        // and foot, and the cursor margin is 540 px minus 2 dp.
        int headFootWidth = width / 2;
        if (adapter != null) {
            adapter.setHeadFootWidth(headFootWidth, headFootWidth);
        }
        scrollController.setHeadWidth(headFootWidth);
        // 居中矩形Cursor区域调整
        ViewUtils.setViewMargin(cursorView, headFootWidth - ResUtils.dp2Px(this.context, 2.0F), 0, 0, 0);
    }

    @Override
    public void initAdapter() {
        // The null check on layoutManager is the only guard, so the layout manager and adapter are
        // created together once.
        if (layoutManager == null) {
            layoutManager = new SmoothLinearLayoutManager(context, SmoothLinearLayoutManager.HORIZONTAL, false);
            adapter = new LocalVideoListFrameAdapter(context, new VideoReadyListener(this));
        }
    }

    final void loadVideoInfoAsync(final VideoInfo videoInfo) {
        Runnable task = new GifCacheTouchTask(this, videoInfo);
        ThreadPoolUtil.submit(task);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    @Override
    public void updateBackgroundColor(int color) {
        int textColor;
        Drawable timeBackground;
        int contentColor = 0;
        // Modes 1 and 2 share the dark time background and text color; mode 2 sets the content
        // color to 0; any other value returns without touching the views.
        if (1 == color) {
            contentColor = ResUtils.getColor(R.color.black_95_opacity);
            timeBackground = ResUtils.getDrawable(R.drawable.local_frame_time_black_bg);
            textColor = -1;
        } else if (0 == color) {
            contentColor = ResUtils.getColor(R.color.main_A1_background_color);
            timeBackground = ResUtils.getDrawable(R.drawable.local_frame_time_bg);
            textColor = -16777216;
        } else {
            if (2 != color) {
                return;
            }
            contentColor = 0;
            textColor = -1;
            timeBackground = ResUtils.getDrawable(R.drawable.local_frame_time_black_bg);
        }
        // contentLayout背景色
        ViewUtils.setBackgroundColor(contentLayout, contentColor);
        // timeLayout背景色
        ViewUtils.setBackgroundDrawable(timeLayout, timeBackground);
        ViewUtils.setTextColor(startTimeView, textColor);
        ViewUtils.setTextColor(endTimeView, textColor);
        ViewUtils.setTextColor(divideLineView, textColor);
    }

    @Override
    public void fetchCurrentPlayItem(VideoInfo videoInfo, IPreviewFrameListener listener) {
        this.videoInfo = videoInfo;
        // videoInfo must be non-null, as its fields are read on the following lines; seekToFrame
        // and seekToFrameByPause return early until this has run.
        adapter.preparePlayItem(videoInfo, listener);
        scrollController.setVideoInfo(this.videoInfo);
        scrollController.setShowState(this.videoInfo.isSlowVideo(), this.videoInfo.getSlowMotionPosition());
        timeTips.updateTotalDuration(this.videoInfo.getDuration());
    }

    public void resetScroll() {
        scrollController.setPlay();
    }

    public void stopAutoScroll() {
        LoggerEx.i(TAG, "stopAutoScroll");
        // If the view still reports a non-zero scroll state after stopScroll, a synthetic
        // ACTION_CANCEL is dispatched to end the touch-driven scroll as well.
        recyclerView.stopScroll();
        scrollController.stopAutoScroll();

        if (recyclerView.getScrollState() != 0) {
            LoggerEx.e(TAG, "forceStopRecyclerViewScroll");
            MotionEvent ev =
                    MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,
                            0, 0, 0);
            recyclerView.dispatchTouchEvent(ev);
            // Events taken from obtain go back to the pool once dispatched.
            ev.recycle();
        }
    }

    public void onFramePlayerStop() {
        LoggerEx.i(TAG, "onFramePlayerStop mScrollState=" + scrollState);
        // Only acts while scrolling; at rest there is no drag to finish.
        if (scrollState != 0) {
            stopAutoScroll();
            if (pendingSeekTask != null) {
                pendingSeekTask.cancel();
            }
            // 标记为超时，不再等待渲染，直接处理拖动停止
            seekRenderTimeout = true;
            handleScrollStopped();
        }
    }

    @Override
    public void suppressLayout(boolean suppress) {
        recyclerView.suppressLayout(suppress);
    }

    @Override
    public void setFrameListScrollListener(IPreviewFrameListener listener) {
        frameListener = listener;
    }

    public void requestScroll(String reason, boolean value) {
        if (value) {
            // While dragging, a request with value true leaves the list where the user holds it;
            // value false updates in every state.
            if (scrollState == 1) {
                return;
            }
            scrollController.updateLocation(reason);
        } else {
            scrollController.updateLocation(reason);
        }
    }

    public void setVideoPreview(IVideoPreview videoPreview) {
        this.videoPreview = videoPreview;
        scrollController.setPlayWrapper(videoPreview);
    }

    @Override
    public void setPlayComplete(boolean isPlayComplete) {
        scrollController.setPlayComplete(isPlayComplete);
    }

    @Override
    public void refreshBottomScroll(boolean isPlay) {
        scrollController.setIsPlaying(isPlay);
    }

    @Override
    public void refreshView() {
        if (adapter != null) {
            adapter.notifyDataChange(videoInfo);
        }
    }

    @Override
    public void update() {
        refreshView();
        requestScroll("update", true);
        resetScroll();
    }

    @Override
    public void seekToFrame(long progress, int from) {
        if (videoInfo == null) {
            LoggerEx.w(TAG, "seekToFrame not ready!");
            return;
        }
        if (progress > 0) {
            // Posted to the main thread with no delay; a progress of 0 or below falls back to
            // requestScroll instead.
            ThreadPoolUtil.postToMainDelayed(new SeekPositionTask(this, progress, from), 0);
        } else {
            requestScroll("seekToFrame", true);
        }
    }

    @Override
    public void seekToFrameByPause(long progress, int from, int isSnapScroll) {
        if (videoInfo == null) {
            LoggerEx.w(TAG, "seekToFrame not ready!");
            return;
        }
        if (progress > 0) {
            // ProgressUpdateTask receives only isSnapScroll; progress only selects this branch,
            // which runs after 100 ms.
            ThreadPoolUtil.postToMainDelayed(new ProgressUpdateTask(this, isSnapScroll), 100);
        } else {
            requestScroll("seekToFrame", true);
        }
    }

    @Override
    public void setSpeedMode(int imageSize) {
        scrollController.setSpeedMode(imageSize);
    }

    @Override
    public void updateSlowState(int slowFlag, int slowMotionTime) {
        scrollController.updateSlowState(slowFlag, slowMotionTime);
    }

    @Override
    public void updateFrameList() {
        refreshView();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public int getOffsetOfFirstVisibleItem() {
        int offset = 0;
        if (recyclerView != null && layoutManager != null) {
            final Activity ac = CastUtils.cast(context, Activity.class);
            int rootLayoutWidth;
            final View contentView = ViewUtils.findViewById(ac, android.R.id.content);
            if (contentView == null || contentView.getWidth() <= 0) {
                rootLayoutWidth = ScreenUtils.getDisplayMetricsWidthRawly(context, true);
            } else {
                rootLayoutWidth = contentView.getWidth();
            }

            int position = layoutManager.findFirstVisibleItemPosition();
            View firstChild = layoutManager.findViewByPosition(position);
            if (firstChild != null) {
                // In RTL the offset is the distance from the first child's right edge to the right
                // end of the width.
                if (LanguageUtils.isRTL()) {
                    offset = rootLayoutWidth - firstChild.getRight();
                } else {
                    offset = firstChild.getLeft();
                }
            }

            // Example in LTR: width 1080, first visible position 3 with its left at -30, image
            // size 100 gives -30 - 540 - 200 = -770; position 0 keeps just the edge offset.
            if (position > 0) {
                offset += -rootLayoutWidth / 2 - ((position - 1) * adapter.getImageSize());
            }
            LoggerEx.i(TAG, "getOffsetOfFirstVisibleItem, offset: " + offset);
        }

        return offset;
    }

    @Override
    public void onPositionChanged(long currentPosition) {
        // Every render updates renderPosition, which isTargetPosRendered reads, even when no drag
        // stop is waiting.
        renderPosition = currentPosition;
        if (idlePosition != -1) {
            // After a timeout, the first render posts the drag stop at once, whatever position it
            // shows.
            if (seekRenderTimeout) {
                LoggerEx.w(TAG, "onRender, seekRenderTimeout position=" + currentPosition + ",idlePos=" + idlePosition
                        + ",positiveScroll=" + positiveScroll);
                idlePosition = -1;
                cancelPendingSeek();
                pendingSeekTask = ThreadPoolUtil.postToMain(dragStopRunnable);
                return;
            }
            if (positiveScroll) {
                // Forward seek: a render at or past idlePosition ends the wait; e.g. with idle
                // 8000, a render at 8040 posts the task and one at 7960 keeps waiting.
                if (currentPosition >= idlePosition) {
                    LoggerEx.i(TAG, "onRender, position=" + currentPosition + ",idlePos=" + idlePosition
                            + ",positiveScroll=" + positiveScroll);
                    idlePosition = -1;
                    cancelPendingSeek();
                    pendingSeekTask = ThreadPoolUtil.postToMain(dragStopRunnable);
                }
            } else {
                // Backward seek mirrors this: the render must be at or before idlePosition.
                if (currentPosition <= idlePosition) {
                    LoggerEx.i(TAG, "onRender, position=" + currentPosition + ",idlePos=" + idlePosition
                            + ",positiveScroll=" + positiveScroll);
                    idlePosition = -1;
                    cancelPendingSeek();
                    pendingSeekTask = ThreadPoolUtil.postToMain(dragStopRunnable);
                }
            }
        }
    }

    @Override
    public void onPosition(long currentPosition) {
        // Example: with last 3000, a new 4500 gives forward; a new 3000 again gives backward,
        // because equal is not greater.
        positiveScroll = currentPosition > lastSeekPosition;
        lastSeekPosition = currentPosition;
    }

    final void handleScrollStopped() {
        if (frameListener == null) {
            return;
        }
        // A set idlePosition means no render reached the target before this ran.
        if (idlePosition != -1) {
            LoggerEx.w(TAG, "onFrameScrollStopped wait last render timeout seekRenderTimeout=" + seekRenderTimeout);
            if (!seekRenderTimeout) {
                // On the first miss it sets the timeout flag, notifies the preview and retries in
                // 100 ms; the retry skips this check because the flag is then set.
                final boolean isTargetPosRendered = isTargetPosRendered();
                if (!isTargetPosRendered) {
                    seekRenderTimeout = true;
                    videoPreview.notifySeekRenderTimeOut();
                    pendingSeekTask = ThreadPoolUtil.postToMainDelayed(dragStopRunnable, 100L);
                    return;
                }
            }
        }
        LoggerEx.i(TAG, "onFrameScrollStopped onDragStopRunnable seekRenderTimeout=" + seekRenderTimeout);
        // The wait state is cleared before reporting, so a later render cannot post another drag
        // stop.
        idlePosition = -1;
        seekRenderTimeout = false;
        frameListener.onDragStop(dragPosition, videoPreview.getCurrentPosition());
    }
}
