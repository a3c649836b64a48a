/*
 * Keeps a horizontal strip of video frames in a RecyclerView in step with playback, and turns
 * manual scrolling of the strip into player seeks. While playing, startAutoScroll gives a shared
 * OverScroller one linear scroll. That scroll covers the rest of the strip over the rest of the
 * play time divided by the current rate, and scrollRunnable applies it to the list frame by frame.
 * When the user drags, onScrolled works out the pixels scrolled from the first visible item, maps
 * them to milliseconds in proportion to the duration, and seeks. Most position calculations return
 * 0 or -1 while the player or converter is unset, and updateLocation does nothing until
 * setHeadWidth supplies a non-zero width.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.api.bean.SlowMotionPosition;
import com.huawei.himovie.fastpreviewframe.api.bean.VideoInfo;
import com.huawei.himovie.fastpreviewframe.api.intfc.IVideoPreview;
import com.huawei.himovie.fastpreviewframe.impl.utils.FastPlayStateUtil;
import com.huawei.himovie.fastpreviewframe.impl.utils.ScreenUtils;

/**
 * 本地视频预览帧数渲染层
 *
 */
public class LocalFrameLogic {
    private static final String TAG = "<PREVIEW><FRAME>LocalFrameLogic";

    private static final double SLOW_SPEED_MODE = 0.25D;

    /**
     * Last OverScroller x already applied to the list; the runnable scrolls by the difference from
     * the new x and then stores it, so the list moves by increments rather than to absolute
     * positions.
     */
    int currentScrollX;

    RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private VideoInfo videoInfo;

    private IVideoPreview playWrapper;

    /**
     * Created once and reused; the linear interpolator keeps the scroll speed constant, matching
     * steady playback.
     */
    OverScroller overScroller;

    private boolean isPlaying;

    /**
     * While false, setPlay returns at once and releasing a long press does not resume the player.
     */
    private boolean enablePlay = false;

    private boolean isSlowState;

    private boolean isAutoScroll;

    private TimeConverter distanceCalc;

    private Context context;

    private boolean isPlayComplete;

    private boolean reachedEnd;

    /**
     * Width of item 0 and the offset at which item 1 is anchored; updateLocation does nothing
     * while it is 0.
     */
    private int headWidth;

    /**
     * Rate as a multiple of normal speed; setSpeedMode stores the given value divided by 1000, so
     * 2000 becomes 2.0.
     */
    private double speedMode = 1;

    /**
     * Slow-motion window bounds in ms of play position, inclusive at both ends; while both stay at
     * -1 only a position of -1 falls inside.
     */
    private int slowStartTime = -1;

    private int slowEndTime = -1;

    /**
     * Set by initOverScroller so the first setPlay starts scrolling even if isPlaying is still
     * false; setPlay clears it.
     */
    private boolean startPlayForCreate;

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public boolean isReachedEnd() {
        return reachedEnd;
    }

    /**
     * Must run before any method that uses the list or layout manager. A repeat call keeps the
     * existing OverScroller but sets startPlayForCreate again.
     */
    public void init(Context context, RecyclerView recyclerView, LinearLayoutManager layoutManager,
        TimeConverter distanceCalc) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        this.distanceCalc = distanceCalc;
        initOverScroller();
    }

    private void initOverScroller() {
        if (overScroller == null) {
            overScroller = new OverScroller(context, new LinearInterpolator());
        }
        startPlayForCreate = true;
    }

    /**
     * 是否正在自动跟帧滚动
     *
     * @return 结果
     */
    public boolean isAutoScroll() {
        return isAutoScroll;
    }

    /**
     * The flags are set before the running check, so a call made while a scroll is still active
     * marks playback as on without restarting; setPlay aborts the old scroll through
     * stopAutoScroll first.
     */
    private void startAutoScroll() {
        LoggerEx.i(TAG, "startAutoScroll");
        isPlayComplete = false;
        isPlaying = true;
        if (!overScroller.isFinished()) {
            LoggerEx.w(TAG, "overScroller is running, return");
            return;
        }
        // Starting from the scroller's own x means the first runnable pass computes a zero delta
        // instead of jumping the list.
        currentScrollX = overScroller.getCurrX();
        // Drops any pending pass so only one chain of self-posting runnables moves the list.
        recyclerView.removeCallbacks(scrollRunnable);
        int distance = calculateItemDistance(true);
        long duration = calculateTimeForDistance();
        // Example: a 1000 px strip, duration 100000 ms and position 40000 ms at rate 1 give a 600
        // px scroll over 60000 ms, 10 px per second of video.
        overScroller.startScroll(currentScrollX, 0, distance, 0, (int) (duration));
        LoggerEx.i(TAG, "startAutoScroll: currX: " + currentScrollX + ", distance: " + distance + ", duration: "
                + duration);
        ViewCompat.postOnAnimation(recyclerView, scrollRunnable);
        isAutoScroll = true;
    }

    /**
     * Remaining play time divided by the rate, e.g. 60000 ms left at rate 0.25 gives 240000 ms and
     * at 2.0 gives 30000 ms; returns 0 with no player.
     */
    private int calculateTimeForDistance() {
        if (playWrapper == null) {
            return 0;
        }
        int originTime = (int) (playWrapper.getDuration() - playWrapper.getCurrentPosition());
        double rate = getSpeedRate();
        int finalTime = (int) (originTime / rate);
        LoggerEx.i(TAG, "calculateTimeForDistance scroll originTime: " + originTime + ", mSpeedMode: "
                + speedMode + ", finalTime: " + finalTime + ", rate: " + rate);
        return finalTime;
    }

    /**
     * The fixed 0.25 rate overrides speedMode only while slow mode is on and the current position
     * lies inside the window.
     */
    private double getSpeedRate() {
        if (isSlowState && isInSlowTime()) {
            return SLOW_SPEED_MODE;
        }
        return speedMode;
    }

    private boolean isInSlowTime() {
        boolean result = false;
        if (playWrapper != null) {
            int position = (int) playWrapper.getCurrentPosition();
            if (slowStartTime <= position && slowEndTime >= position) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Offset for anchoring item 1: headWidth minus the pixels already played, so with headWidth
     * 200 and 450 px played, item 1 sits at -250 and the played part lies off to the start side.
     */
    private int getCurrentOffset() {
        int regularOffset = headWidth;
        int currentOffset = calculateItemDistance(false);
        int offset = regularOffset - currentOffset;
        LoggerEx.i(TAG, "getCurrentOffset, regularOffset: " + regularOffset + ", currentOffset: "
                + currentOffset + ", offset: " + offset);
        return offset;
    }

    /**
     * 根据 PlayBack 播放进度计算 item 现在应该所处的位置
     *
     * @param isForScrollDistance 如果准备传递给 OverScroller 计算需要滚动的距离 则必须为 true
     * @return 具体移动距离
     */
    private int calculateItemDistance(boolean isForScrollDistance) {
        // A missing player or converter, or a negative position, gives 0, so the strip is treated
        // as unscrolled.
        if (playWrapper == null || distanceCalc == null) {
            LoggerEx.w(TAG, "calculateItemDistance, mPlayWrapper is null, return 0.");
            return 0;
        }
        long currentPosition = playWrapper.getCurrentPosition();
        if (currentPosition < 0) {
            return 0;
        }
        long duration = getTotalDuration();
        return calculateScrollDistance(duration, currentPosition, isForScrollDistance);
    }

    /**
     * A duration of 0 returns 0 before the divisions below. The value toFrameIndex gives for the
     * whole duration serves as the strip's total length in pixels.
     */
    private int calculateScrollDistance(long duration, long currentPosition, boolean isForScrollDistance) {
        if (duration == 0) {
            return 0;
        }
        int totalDistance = distanceCalc.toFrameIndex(duration);
        if (isForScrollDistance) {
            // Remaining fraction of the strip, e.g. a total of 1000 px at 250 of 1000 ms gives 750
            // px to scroll.
            int scrollDistance = (int) (totalDistance * (1 - currentPosition * 1.f / duration));
            LoggerEx.i(TAG, "calculateItemDistance for scroll distance, currentPosition: "
                    + currentPosition + ", duration: " + duration + ", totalDistance: " + totalDistance
                    + ", scroll distance: " + scrollDistance);
            // In right-to-left layouts the strip scrolls the other way, so the distance handed to
            // OverScroller is negated.
            return ScreenUtils.isLayoutDirectionRTL() ? -scrollDistance : scrollDistance;
        } else {
            // Played fraction of the strip, e.g. a total of 1000 px at 250 of 1000 ms gives 250
            // px; this value is not negated for right-to-left layouts.
            int offset = (int) (totalDistance * (currentPosition * 1.f / duration));
            LoggerEx.i(TAG, "calculateItemDistance for init, currentPosition: " + currentPosition
                    + ", duration: " + duration + ", totalDistance: " + totalDistance + ", offset: " + offset);
            return offset;
        }
    }

    public void setPlayWrapper(IVideoPreview playWrapper) {
        this.playWrapper = playWrapper;
    }

    /**
     * Passing true also stops auto scroll; passing false only clears the flag.
     */
    public void setPlayComplete(boolean isPlayComplete) {
        LoggerEx.i(TAG, "setPlayComplete: " + isPlayComplete);
        this.isPlayComplete = isPlayComplete;
        if (isPlayComplete) {
            stopAutoScroll();
        }
    }

    /**
     * Does nothing unless auto scrolling. Aborting the animation marks the scroller finished,
     * which startAutoScroll needs before it will start a new scroll.
     */
    public void stopAutoScroll() {
        LoggerEx.i(TAG, "stopAutoScroll, isAutoScroll: " + isAutoScroll);
        if (!isAutoScroll) {
            return;
        }
        if (overScroller != null) {
            isAutoScroll = false;
            recyclerView.removeCallbacks(scrollRunnable);
            overScroller.abortAnimation();
        }
    }

    /**
     * 当 TimeLine 滑动时 同步通知播放面板
     *
     * @param headWidth 单个帧 item 的宽度
     * @param scrollState 滑动状态
     * @param isSlowDownNeed 降速需要
     * @return 结果
     */
    public long onScrolled(int headWidth, int scrollState, boolean isSlowDownNeed) {
        // A negative result means the layout or player was not ready, and it is passed back
        // without seeking. Past this check the player is set, since getTimeLinePosition returns -1
        // without one.
        long pos = getTimeLinePosition(headWidth, scrollState);
        if (pos < 0) {
            return pos;
        }
        if (isSlowDownNeed) {
            playWrapper.notifySlowDown();
        }
        // Set whenever a drag lands at or past the player's duration; read through isReachedEnd.
        reachedEnd = pos >= playWrapper.getDuration();
        return seekToPosition(pos);
    }

    /**
     * 由 TimeLine 位置获取 timeLine 中的播放时间
     *
     * @param headWidth 单个帧 item 的宽度
     * @param scrollState 当前状态
     * @return 位置 ms
     */
    public long getTimeLinePosition(int headWidth, int scrollState) {
        // Returns -1 on missing inputs, on no view for the first visible item, or on a negative
        // computed time.
        if (layoutManager == null || playWrapper == null || distanceCalc == null) {
            LoggerEx.e(TAG, "getTimeLinePosition error param");
            return -1L;
        }

        int pos = layoutManager.findFirstVisibleItemPosition();

        View view = layoutManager.findViewByPosition(pos);
        if (view == null) {
            LoggerEx.e(TAG, "getTimeLinePosition error end");
            return -1L;
        }

        int scrolledDistance = calculateScrolledDistance(pos, headWidth);
        // Subtracting the first visible item's left edge, which is negative when it is partly
        // scrolled off, adds the hidden part. Right-to-left layouts use twice headWidth minus its
        // right edge instead.
        int distance = ScreenUtils.isLayoutDirectionRTL() ? this.headWidth * 2 - view.getRight()
                : view.getLeft();
        int scrollDistance = scrolledDistance - distance;

        long duration = getTotalDuration();
        int total = distanceCalc.toFrameIndex(duration);
        // Example: headWidth 200 as both argument and field, and first visible item 3 with left
        // edge -50, give 600 + 50 = 650 px; with a total of 1300 px and duration 130000 ms that
        // maps to 65000 ms.
        long currentPosition = (long) (scrollDistance * 1.f / total * (duration));

        LoggerEx.d(TAG, "onScrolled, currentPosition: " + currentPosition + ","
                + "scrollDistance: " + scrollDistance + ","
                + "scrolledDistance: " + scrolledDistance
                + ", total: " + total + ", scrollState: " + scrollState);
        if (currentPosition < 0) {
            LoggerEx.e(TAG, "getTimeLinePosition error pos");
            return -1L;
        } else {
            return currentPosition;
        }
    }

    /**
     * Falls back to the video info's duration while the player reports 0 or less; the player is
     * not null-checked here, so callers check it first.
     */
    private long getTotalDuration() {
        if (playWrapper.getDuration() <= 0 && videoInfo != null) {
            return videoInfo.getDuration();
        }
        return playWrapper.getDuration();
    }

    private long seekToPosition(long pos) {
        // The ten-minute boundary comes from isLongVideo; whichever branch seeks, the requested
        // position is returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isLongVideo()) {
                // 长视频使用默认方式跳转
                playWrapper.seekTo(pos);
            } else {
                // 短视频指定跳转模式
                playWrapper.seekTo(pos, 3);
            }
        } else {
            // 低版本系统先标记关键帧再跳转
            FastPlayStateUtil.getInstance().setKeyFrame(true, "doDrag other condition");
            playWrapper.seekTo(pos);
        }
        return pos;
    }

    private boolean isLongVideo() {
        // Strictly more than 600000 ms, so a video of exactly ten minutes takes the short-video
        // path.
        return playWrapper != null && playWrapper.getDuration() > 10 * 60 * 1000;
    }

    /**
     * Pixels before the start of item pos: item 0 has this.headWidth and each later item the
     * argument width, so position 3 with both at 200 gives 2 × 200 + 200 = 600; position 0 gives
     * 0.
     */
    private int calculateScrolledDistance(int pos, int headWidth) {
        int scrolledDistance = 0;
        if (pos > 0) {
            scrolledDistance = (pos - 1) * headWidth + this.headWidth;
        }
        return scrolledDistance;
    }

    /**
     * Stopping before starting makes startAutoScroll rebuild distance and duration from the
     * current position and rate, which is how speed and slow-window changes take effect.
     */
    public void setPlay() {
        LoggerEx.i(TAG, "setPlay, mIsPlaying: " + isPlaying + ", startPlayForCreate: "
                + startPlayForCreate + ",enablePlay=" + enablePlay);
        if (!enablePlay) {
            return;
        }
        // 未在播放且不是首次创建时，不启动自动滚动
        if (!isPlaying && !startPlayForCreate) {
            return;
        }
        // The first-creation pass is used up here, so later calls need isPlaying.
        startPlayForCreate = false;
        stopAutoScroll();
        startAutoScroll();
    }

    /**
     * Both paths anchor adapter item 1 at an offset; "seekToFrame" uses the history position from
     * the video info, and other sources use the player's live position.
     */
    public void updateLocation(String from) {
        if (headWidth == 0) {
            LoggerEx.w(TAG, "updateLocation mHeadWidth 0, return, from = " + from);
            return;
        }
        if ("seekToFrame".equals(from)) {
            LoggerEx.i(TAG, "updateLocation, getCurrentOffsetForSeekTo, from =  " + from);
            layoutManager.scrollToPositionWithOffset(1, getCurrentOffsetForSeekTo());
            return;
        }
        // A player position of -1 leaves the list where it is.
        if (playWrapper != null && playWrapper.getCurrentPosition() == -1L) {
            LoggerEx.i(TAG, "updateLocation getCurrentPosition() == -1, return, from = " + from);
            return;
        }
        LoggerEx.i(TAG, "updateLocation, scrollToPositionWithOffset, from =  " + from);
        layoutManager.scrollToPositionWithOffset(1, getCurrentOffset());
    }

    /**
     * 将帧条定位到视频的历史播放位置
     */
    public void seekToFrame(long mSec, int current) {
        // Uses the same offset as the seekToFrame path of updateLocation, built from the video
        // info's history position and duration.
        LoggerEx.i(TAG, "seekToFrame, mSec=" + mSec);
        layoutManager.scrollToPositionWithOffset(1, getCurrentOffsetForSeekTo());
    }

    /**
     * Example: headWidth 200, duration 100000 ms, history 30000 ms and a 1000 px strip give 300 px
     * played and an offset of -100; with no video info the offset is headWidth.
     */
    private int getCurrentOffsetForSeekTo() {
        int regularOffset = headWidth;
        int currentOffset = 0;
        if (videoInfo != null) {
            currentOffset = calculateScrollDistance(videoInfo.getDuration(), videoInfo.getHistoryPosition(), false);
        }
        int offset = regularOffset - currentOffset;
        LoggerEx.i(TAG, "getCurrentOffsetForSeekTo, regularOffset: " + regularOffset + ", currentOffset: "
                + currentOffset + ", offset: " + offset);
        return offset;
    }

    /**
     * Setting false stops auto scroll; setting true does not start it, which is left to setPlay.
     */
    public void setIsPlaying(boolean isPlaying) {
        LoggerEx.i(TAG, "isPlaying: " + isPlaying);
        this.isPlaying = isPlaying;
        if (!this.isPlaying) {
            stopAutoScroll();
        }
    }

    public void setHeadWidth(int headWidth) {
        this.headWidth = headWidth;
    }

    /**
     * 设置播放速度
     *
     * @param speedMode 速度，*1000
     */
    public void setSpeedMode(int speedMode) {
        // While playing, restarts the scroll so the remaining time is recomputed with the new
        // rate.
        this.speedMode = speedMode * 1.0 / 1000;
        LoggerEx.i(TAG, "mSpeedMode: " + this.speedMode + ", mIsPlaying: " + isPlaying);
        if (isPlaying) {
            setPlay();
        }
    }

    /**
     * 设置慢速模式状态
     *
     * @param isSlowState 是否慢速模式
     * @param slowMotionPosition 慢速位置
     */
    public void setShowState(boolean isSlowState, SlowMotionPosition slowMotionPosition) {
        // A null position keeps the previous window; nothing restarts here, so the new state
        // applies at the next setPlay.
        this.isSlowState = isSlowState;
        if (slowMotionPosition != null) {
            slowStartTime = slowMotionPosition.getStart();
            slowEndTime = slowMotionPosition.getEnd();
        }
        LoggerEx.i(TAG, "setShowState,isSlowState:" + this.isSlowState + " mSlowStartTime: "
                + slowStartTime + ", mSlowEndTime: " + slowEndTime);
    }

    /**
     * 切换跟帧条状态，需要在整体播放的时间轴大于 {@link #slowStartTime} 而小于
     * {@link #slowEndTime} 时，滚动得慢一些，而不在这个时间轴的时候，滚动得快一些
     */
    public void onSlowVideoScroll() {
        // Called repeatedly during playback. inSlowTime remembers which side of the window the
        // last restart was for, so setPlay runs once on entering and once on leaving rather than
        // on every call; other combinations only log.
        if (!isAutoScroll) {
            LoggerEx.d(TAG, "updateSlowVideoScrollSpeed, is not AutoScroll, ignore");
            return;
        }

        int position = (int) playWrapper.getCurrentPosition();
        if (position >= slowStartTime && position <= slowEndTime && !inSlowTime) {
            LoggerEx.d(TAG, "updateSlowVideoScrollSpeed, in slow time, position: "
                    + position + ", mSlowStartTime: " + slowStartTime + ", mSlowEndTime: " + slowEndTime);
            setPlay();
            inSlowTime = true;
        } else if (position >= slowStartTime && position <= slowEndTime || !inSlowTime) {
            //ignore
            LoggerEx.d(TAG, "for code checkstyle!");
        } else {
            LoggerEx.d(TAG, "updateSlowVideoScrollSpeed, exit slow time, position: " + position
                    + ", mSlowStartTime: " + slowStartTime + ", mSlowEndTime: " + slowEndTime);
            setPlay();
            inSlowTime = false;
        }

    }

    /**
     * Whether onSlowVideoScroll last restarted for being inside the slow window.
     */
    private boolean inSlowTime;

    /**
     * 更新慢动作裁剪区间
     *
     * @param cropStartTime 裁剪 视频开始时间
     * @param cropEndTime 裁剪 视频结束时间
     */
    public void updateSlowState(int cropStartTime, int cropEndTime) {
        // An unchanged window returns without restarting; a new one restarts the scroll so the
        // rate is chosen again.
        LoggerEx.i(TAG, "updateSlowState, cropStartTime: " + cropStartTime
                + ", cropEndTime: " + cropEndTime);
        if (this.slowStartTime == cropStartTime && this.slowEndTime == cropEndTime) {
            LoggerEx.w(TAG, "cropStartTime & mSlowEndTime is no change.");
            return;
        }
        this.slowStartTime = cropStartTime;
        this.slowEndTime = cropEndTime;

        setPlay();
    }

    /**
     * 播放/暂停控制
     *
     * @param toPlay true 播放 false 暂停
     */
    public void togglePlayback(boolean toPlay) {
        // Drives only the player; the strip follows through setIsPlaying and setPlay.
        if (playWrapper == null) {
            return;
        }

        if (toPlay) {
            playWrapper.start();
        } else {
            playWrapper.pause();
        }
    }

    /**
     * 通知播放器滚动已结束
     */
    public void settleScroll() {
        if (playWrapper == null) {
            return;
        }
        playWrapper.notifySettleScroll();
    }

    /**
     * 长按暂停/继续播放，并自动暂停/播放
     *
     * @param toPause true for pause; false for start
     */
    public void setLongPress(boolean toPause) {
        // Pausing stops auto scroll first so the strip freezes with the video; resuming needs
        // enablePlay and restarts the scroll after starting the player.
        LoggerEx.i(TAG, "onLongPressedToPause, toPause: " + toPause);
        if (playWrapper == null) {
            return;
        }
        if (toPause) {
            stopAutoScroll();
            playWrapper.pause();
        } else if (enablePlay) {
            playWrapper.start();
            setPlay();
        }
    }

    /**
     * 将帧条滚动到指定位置和偏移
     *
     * @param pos 视频position
     * @param offset 偏移
     */
    public void seekToFrameByPause(int pos, int offset) {
        // pos goes straight to the layout manager, so it is an adapter item index, not a time.
        LoggerEx.i(TAG, "seekToFrameByPause, position = " + pos + ", offset = " + offset);
        layoutManager.scrollToPositionWithOffset(pos, offset);
    }

    /**
     * One shared instance, so removeCallbacks in start and stop finds the runnable that was
     * posted.
     */
    Runnable scrollRunnable = new LocalFrameScroller(this);
}
