/*
 * Turns a rapid stream of scrub targets into a paced series of player seeks so frames keep
 * rendering during a drag. seekTo2 records the target and posts a planning SeekTask to one worker.
 * That task compares the target with the previous one, picks a direction and queues executing
 * SeekTasks, marked sync, on a second worker, which seek the player while holding the lock. A
 * third worker runs StopSeekTask 60 ms after the latest seekTo2 to settle on the exact target.
 * onPositionChanged feeds back the rendered frame position used for pacing.
 */
package unnamed;

import android.media.MediaPlayer;

import com.huawei.himovie.fastpreviewframe.R;
import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.abilityutils.ResUtils;
import com.huawei.himovie.fastpreviewframe.api.bean.VideoInfo;

public  class SmoothSeekHelper implements PlaybackStateListener {

    /**
     * The tag also keys the planning worker in WorkerThreadPool. Including hashCode keeps the keys
     * of separate instances apart.
     */
    final String logTag = "<PREVIEW>SmoothSeekHelper_" + hashCode();

    private final String forSeekToken = "ForSeek" + logTag;

    private final String stopSeekToken = "StopSeek" + logTag;

    private final Object lock = new Object();

    private PlayerEngine player;

    private WorkerHandle seekHandler;

    private WorkerHandle seekTaskHandler;

    private WorkerHandle stopSeekHandler;

    /**
     * The defaults for waitDuration, maxWaitDuration and durationPerFrame hold until setVideoInfo
     * recomputes them.
     */
    private int waitDuration = 8;

    private int seekStepDp = ResUtils.getDimensionPixelSize(R.dimen.local_play_dp_44);

    private int maxWaitDuration = 80;

    private int durationPerFrame = 40;

    private int scrollDurationSlot;

    private int maxBufferDuration;

    private int maxScrollDuration;

    private long duration;

    /**
     * Latest target passed to seekTo2, which planning and stop logic compare against the last
     * executed position.
     */
    private long seekPosition;

    /**
     * Position last handed to the player. It is 0 after a reset and -1 after notifySettleScroll2.
     */
    private long reallyLastExecPos;

    /**
     * -1 means no frame has been reported since the last reset, which lets the next blocking seek
     * through.
     */
    private long renderFramePosition;

    private int frameGapDuration;

    /**
     * Target seen by the previous planning task; 0 means none, so the next task seeks straight to
     * its target.
     */
    private long lastPos;

    boolean detectSeekStop = false;

    private boolean slowDown = false;

    private boolean settleScroll = false;

    /**
     * Besides the values in the direction comment below, 4 marks a settle scroll and 5 marks
     * forward stepping. The value is reused as the action of queued executing tasks.
     */
    private int scrollDirection = 2;

    /**
     * Incremented for each queued executing task, decremented when one runs, and zeroed whenever
     * queues are cleared.
     */
    private int msgCount = 0;

    public SmoothSeekHelper(PlayerEngine player) {
        synchronized (lock) {
            this.player = player;
        }
        seekHandler = WorkerThreadPool.allocWorker(logTag);
        seekTaskHandler = WorkerThreadPool.allocWorker(forSeekToken);
        stopSeekHandler = WorkerThreadPool.allocWorker(stopSeekToken);
    }

    @Override
    public void onPositionChanged(long time) {
        // Called as frames render; seekWithBlock compares this with reallyLastExecPos to decide
        // whether the previous seek has landed.
        renderFramePosition = time;
    }

    /**
     * 设置PlayEngine，该方法不通过Handler，保证立即生效
     */
    public void setSeekPlayer(PlayerEngine player) {
        synchronized (lock) {
            LoggerEx.i(logTag, "setSeekPlayer hashCode old="
                    + (this.player != null ? this.player.hashCode() : "none")
                    + ",new=" + (player != null ? player.hashCode() : "none"));
            this.player = player;
        }
        // Seeks queued for the old player are dropped so none run against the new one.
        cancelPendingSeeks();
    }

    private void cancelPendingSeeks() {
        msgCount = 0;
        WorkerThreadPool.cleanWorkerMsg(logTag);
        WorkerThreadPool.cleanWorkerMsg(forSeekToken);
        WorkerThreadPool.cleanWorkerMsg(stopSeekToken);
    }

    /**
     * 设置视频信息
     */
    public void setVideoInfo(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        duration = videoInfo.getDuration();
        int fps = videoInfo.getFps();
        // Example: fps 0 falls back to 25, giving durationPerFrame 40 and frameGapDuration 100.
        // Below 3840*2160, waitDuration is 40 and maxWaitDuration 400; at or above it they are 64
        // and 640.
        fps = fps > 0 ? fps : 25;
        scrollDurationSlot = (int) (videoInfo.getDuration() / seekStepDp
                / LocalFrameUtils.makeFrameCount(videoInfo.getDuration()));
        // Example: a 300000 ms video gives maxBufferDuration 300, the forward jump above which
        // stepping collapses to a single seek.
        maxBufferDuration = (int) (duration / 1000L);
        maxScrollDuration = scrollDurationSlot * 4 * 100;
        durationPerFrame = 1000 / fps;
        waitDuration = videoInfo.getResolution() >= 3840 * 2160 ? 64 : durationPerFrame;
        maxWaitDuration = waitDuration * 10;
        renderFramePosition = -1L;
        frameGapDuration = (int) (durationPerFrame * 2.5F);
        LoggerEx.i(logTag, "durationPerFrame=" + durationPerFrame + ",fps=" + fps + ",scrollDurationSlot(ms)="
                + scrollDurationSlot
                + ",EXPAND_SEEK_RATIO=4"
                + ",waitDuration=" + waitDuration + ",maxBufferDuration(ms)=" + maxBufferDuration
                + ",frameGapDuration=" + frameGapDuration + ",maxScrollDuration=" + maxScrollDuration);
    }

    public void seekTo2(long positionMs, int mode, int playerHashCode) {
        // Clearing the planning queue keeps only the newest target, and clearing the stop queue
        // resets the 60 ms stop timer on each call.
        WorkerThreadPool.cleanWorkerMsg(logTag);
        WorkerThreadPool.cleanWorkerMsg(stopSeekToken);
        seekPosition = positionMs;
        LoggerEx.d(logTag, "seekTo finally=" + seekPosition + ",lastPos=" + lastPos
                + ",reallyLastExecPos=" + reallyLastExecPos + ",slowDown=" + slowDown
                + ",settleScroll=" + settleScroll + ",mode=" + mode + ",playerHashCode=" + playerHashCode);
        seekHandler.post(new SeekTask(positionMs, mode, false,
                2, playerHashCode));
        // Marks the following stop as a timer stop; StopSeekTask sets the flag only after 60 ms
        // pass with no newer seekTo2.
        detectSeekStop = false;
        stopSeekHandler.postDelayed(new StopSeekTask(this, playerHashCode), 60L);
    }

    public void notifySlowDown2() {
        LoggerEx.d(logTag, "notifySlowDown slowDown=" + slowDown + ",scrollDirection=" + scrollDirection);
        // Slow mode is entered only while scrolling forward; any other direction clears it.
        if (scrollDirection != 0) {
            slowDown = false;
            return;
        }
        if (slowDown) {
            return;
        }
        slowDown = true;
        // Entering slow mode drops queued seeks and forgets the previous positions, so the next
        // planning task seeks directly.
        cancelPendingSeeks();
        reallyLastExecPos = 0;
        lastPos = 0;
        renderFramePosition = -1L;
    }

    public void notifySettleScroll2(int playerHashCode) {
        LoggerEx.d(logTag, "notifySettleScroll slowDown=" + slowDown + ",playerHashCode=" + playerHashCode);
        cancelPendingSeeks();
        lastPos = 0;
        renderFramePosition = -1L;
        settleScroll = true;
        // A target that is already executed needs no extra seek.
        if (seekPosition > reallyLastExecPos) {
            seekHandler.post(new SeekTask(seekPosition, MediaPlayer.SEEK_CLOSEST, false,
                    scrollDirection, playerHashCode));
        }
        // -1 makes the settleScroll && lastExecPos > 0 check in handlePositiveScroll fail, so
        // settle stepping is skipped until a seek executes.
        reallyLastExecPos = -1;
    }

    /**
     * 释放seek线程
     */
    public void release() {
        // Workers are released before the player is cleared, so no queued task is left to run
        // after release.
        WorkerThreadPool.releaseWorker(logTag);
        WorkerThreadPool.releaseWorker(forSeekToken);
        WorkerThreadPool.releaseWorker(stopSeekToken);
        synchronized (lock) {
            player = null;
        }
        resetState();
    }

    private void resetState() {
        reallyLastExecPos = 0L;
        lastPos = 0L;
        renderFramePosition = -1L;
        settleScroll = false;
        slowDown = false;
    }

    public void stopSeek2(int playerHashCode) {
        cancelPendingSeeks();
        LoggerEx.i(logTag, "stopSeek finally=" + seekPosition + ",lastPos=" + lastPos
                + ",reallyLastExecPos=" + reallyLastExecPos + ",detectSeekStop=" + detectSeekStop
                + ",settleScroll=" + settleScroll + ",direction=" + scrollDirection
                + ",hash=" + playerHashCode);
        // If the exact target was never executed, a final planning task with action 3 seeks there
        // closest and resets state once it runs.
        if (seekPosition != reallyLastExecPos) {
            seekHandler.post(new SeekTask(seekPosition, MediaPlayer.SEEK_CLOSEST, false,
                    3, playerHashCode));
            return;
        }
        // A call made directly, not through the timer, fully resets; a timer stop keeps positions
        // and only ends the settle.
        if (!detectSeekStop) {
            resetState();
        } else {
            settleScroll = false;
        }
    }

    /**
     * seek任务
     */
    class SeekTask implements Runnable {

        private long seekPosition;

        private boolean sync;

        private int seekMode;

        private int seekAction;

        private int playerHashCode;

        SeekTask(long seekPosition, int seekMode, boolean sync, int seekAction, int playerHashCode) {
            this.seekPosition = seekPosition;
            this.seekMode = seekMode;
            this.sync = sync;
            this.seekAction = seekAction;
            this.playerHashCode = playerHashCode;
        }

        @Override
        public void run() {
            // Sync tasks run on the executing worker. Holding the lock stops setSeekPlayer or
            // release from swapping the player mid-seek, though those callers block until the task
            // finishes.
            if (sync) {
                synchronized (lock) {
                    callPlayerToSeek();
                }
                return;
            }
            // The final seek drops every queued step so the player lands on the target right away.
            if (seekAction == 3) {
                settleScroll = false;
                cancelPendingSeeks(); // 移除所有未处理的Seek消息
                handleNoMove(0);
                return;
            }
            long last = lastPos;
            lastPos = seekPosition;
            // With no previous target there is no direction, so the target is seeked directly.
            if (last == 0) {
                handleNoMove(0);
                return;
            }
            int seekLong = (int) (seekPosition - last);
            // 0向前，1向后，2不变
            int newDirection;
            if (seekLong > 0) {
                newDirection = 0;
            } else if (seekLong < 0) {
                newDirection = 1;
            } else {
                newDirection = 2;
            }
            // Reversing direction drops queued steps for the old direction and clears the rendered
            // position, except during a settle scroll (4).
            if (newDirection != 2
                    && newDirection != scrollDirection && scrollDirection != 4) {
                WorkerThreadPool.cleanWorkerMsg(forSeekToken);
                msgCount = 0;
                renderFramePosition = -1L;
            }
            if (scrollDirection != 4) {
                scrollDirection = newDirection;
            }
            // A jump larger than maxScrollDuration is not stepped; it becomes a single seek.
            if (seekLong > maxScrollDuration) {
                handleNoMove(seekLong);
            } else if (seekLong > 0) {
                handlePositiveScroll(last, seekLong);
            } else if (seekLong == 0) {
                handleNoMove(seekLong);
            } else {
                handleReverseScroll(last, newDirection);
            }
        }

        /**
         * 执行player seek动作
         */
        private void callPlayerToSeek() {
            if (player == null) {
                return;
            }
            // A task queued for a previous player is dropped once setSeekPlayer installed a
            // different one.
            if (playerHashCode != player.hashCode()) {
                LoggerEx.e(logTag, "callPlayerToSeek hashcode not match: " + "player hashcode="
                        + player.hashCode() + ",seek hashcode=" + playerHashCode);
                return;
            }
            msgCount--;
            if (shouldSeekWithBlock()) {
                seekWithBlock();
            } else {
                seekNonBlock();
            }
        }

        private void seekNonBlock() {
            LoggerEx.d(logTag, seekAction + " seekNonBlock renderFramePosition=" + renderFramePosition
                    + ",seekPosition=" + seekPosition + ",reallyLastExecPos=" + reallyLastExecPos
                    + ",msgCount=" + msgCount + ",lastPos=" + lastPos + ",mode=" + seekMode);
            reallyLastExecPos = seekPosition;
            player.seekTo3(seekPosition, seekMode);
            // Action 3 is the last seek of a gesture, so the state resets for the next drag.
            if (seekAction == 3) {
                resetState();
                return;
            }
            // Except for action 2, the worker pauses for getWaitDuration ms after each seek, which
            // spaces out queued steps. The outer lock stays held during the wait.
            if (seekAction != 2) {
                try {
                    synchronized (this) {
                        wait(getWaitDuration());
                    }
                } catch (InterruptedException e) {
                    LoggerEx.e(logTag, "wait exception", e);
                }
            }
        }

        private int getWaitDuration() {
            // Example: action 1 on a video of 600000 ms or less waits maxWaitDuration; on a longer
            // one it waits waitDuration.
            switch (seekAction) {
                case 1:
                    return duration > 600000L ? waitDuration : maxWaitDuration;
                case 5:
                case 0:
                    return waitDuration;
                default:
                    return maxWaitDuration;
            }
        }

        /**
         * Blocking (render-checked) seeks apply only to closest-frame seeks for short-video
         * backward scrolling, settle scrolling and forward direction 0. All others seek without
         * the check.
         */
        private boolean shouldSeekWithBlock() {
            return (seekAction == 1 && duration <= 600000L
                    || seekAction == 4 && settleScroll
                    || seekAction == 0)
                    && seekMode == MediaPlayer.SEEK_CLOSEST;
        }

        /**
         * Example: with frameGapDuration 100, a last executed seek at 5000 and a rendered frame at
         * 4920 count as close, so the next seek is allowed.
         */
        private boolean isRenderFrameClose() {
            return renderFramePosition == -1L
                    || Math.abs(reallyLastExecPos - renderFramePosition) <= frameGapDuration;
        }

        private void seekWithBlock() {
            // A dropped seek leaves reallyLastExecPos unchanged, so stopSeek2 still sees the
            // target as unexecuted and issues the final seek.
            if (isRenderFrameClose()) {
                LoggerEx.d(logTag, "seekWithBlock renderFramePosition=" + renderFramePosition
                        + ",seekPosition=" + seekPosition + ",reallyLastExecPos=" + reallyLastExecPos
                        + ",msgCount=" + msgCount);
                reallyLastExecPos = seekPosition;
                // Setting 1 makes the following checks fail until onPositionChanged reports a
                // real frame.
                if (renderFramePosition == -1L) {
                    renderFramePosition = 1L;
                }
                player.seekTo3(seekPosition, seekMode);
            } else {
                LoggerEx.d(logTag, seekAction + " seekWithBlock seek not complete, drop!"
                        + "renderFramePosition=" + renderFramePosition + ",seekPosition="
                        + seekPosition + ",reallyLastExecPos=" + reallyLastExecPos + ",msgCount="
                        + msgCount);
            }
        }

        private void handleNoMove(int seekLong) {
            msgCount++;
            LoggerEx.d(logTag, "handleNoMove seekMode=" + seekMode
                    + ",seekLong=" + seekLong + ",direction=" + scrollDirection);
            // Backward scrolling on videos over 10 minutes seeks to the previous sync frame, except
            // for the final seek; everything else seeks to the closest frame. Action 2 adds no wait,
            // and the final seek keeps action 3.
            seekTaskHandler.post(
                    new SeekTask(seekPosition,
                            (seekAction != 3 && scrollDirection == 1 && duration > 600000L)
                                    ? MediaPlayer.SEEK_PREVIOUS_SYNC : MediaPlayer.SEEK_CLOSEST,
                            true, seekAction == 3 ? 3 : 2, playerHashCode));
        }

        private void handleReverseScroll(long last, int newDirection) {
            // Long videos step backward to the previous sync frame. Shorter ones seek to the
            // closest frame with action 1, which takes the blocking path.
            if (duration > 600000L) {
                msgCount++;
                seekTaskHandler.post(
                        new SeekTask(seekPosition, MediaPlayer.SEEK_PREVIOUS_SYNC,
                                true, newDirection, playerHashCode));
                return;
            }
            LoggerEx.d(logTag, "handleReverseScroll seekPosition=" + seekPosition + ",last=" + last
                    + ",reallyLastExecPos=" + reallyLastExecPos + ",newDirection=" + newDirection
                    + ",renderFramePosition=" + renderFramePosition);
            msgCount++;
            seekTaskHandler.post(
                    new SeekTask(seekPosition, MediaPlayer.SEEK_CLOSEST,
                            true, newDirection, playerHashCode));
        }

        private void handlePositiveScroll(long last, int seekLong) {
            if (handlePositiveSettleScroll(last, seekLong)) {
                return;
            }
            scrollDirection = 5;
            // Small jumps replace queued steps so only the newest interval is stepped. Jumps past
            // maxBufferDuration drop the steps, and seekLong 0 leaves only the final seek.
            if (seekLong <= 1500) {
                WorkerThreadPool.cleanWorkerMsg(forSeekToken);
                msgCount = 0;
            } else if (seekLong > maxBufferDuration) {
                WorkerThreadPool.cleanWorkerMsg(forSeekToken);
                msgCount = 0;
                scrollDirection = 0;
                seekLong = 0;
            }
            long lastExecPos = reallyLastExecPos;
            // Example: seekLong 400 with durationPerFrame 40 gives count 10, queueing last+40
            // through last+360 and then the target itself.
            int count = seekLong / durationPerFrame;
            int gap = (int) (seekPosition - lastExecPos);
            int frameStep = durationPerFrame;
            // During a settle scroll with a known executed position more than 100 ms behind,
            // stepping starts from that position in 100 ms steps instead of from last.
            if (settleScroll && gap > 100 && lastExecPos > 0L) {
                count = gap / 100;
                frameStep = 100;
            }
            LoggerEx.d(logTag, "handlePositiveScroll begin seekPosition=" + seekPosition + ",last=" + last
                    + ",count=" + count + ",reallyLastExecPos=" + reallyLastExecPos + ",seekLong="
                    + seekLong + ",gap=" + gap + ",msgCount=" + msgCount
                    + ",scrollDirection=" + scrollDirection + ",settleScroll=" + settleScroll
                    + ",renderFramePosition=" + renderFramePosition + ",unit=" + frameStep
                    + ",maxBufferDuration=" + maxBufferDuration);
            if (frameStep == 100) {
                // When count exceeds 150, only the last steps before the target are queued.
                // Example: count 200 starts at 50, giving 151 settle steps or 150 normal steps.
                int part = count > 150 ? count - 150 : 1;
                for (int i = part; i <= count; i++) {
                    msgCount++;
                    seekTaskHandler.post(new SeekTask(
                            lastExecPos + i * frameStep, MediaPlayer.SEEK_CLOSEST,
                            true, scrollDirection, playerHashCode));
                }
            } else {
                int part = count > 150 ? count - 150 : 1;
                for (int i = part; i < count; i++) {
                    msgCount++;
                    seekTaskHandler.post(new SeekTask(
                            last + i * frameStep, MediaPlayer.SEEK_CLOSEST,
                            true, scrollDirection, playerHashCode));
                }
            }
            // The target itself is always queued last, so stepping ends exactly on it.
            msgCount++;
            seekTaskHandler.post(new SeekTask(seekPosition, MediaPlayer.SEEK_CLOSEST,
                    true, seekAction != 3
                    ? scrollDirection : seekAction, playerHashCode));
            LoggerEx.d(logTag, "handlePositiveScroll end seekPosition=" + seekPosition + ",last=" + last
                    + ",count=" + count + ",reallyLastExecPos=" + reallyLastExecPos
                    + ",seekLong=" + seekLong + ",gap=" + gap + ",msgCount=" + msgCount);
        }

        private boolean handlePositiveSettleScroll(long last, int seekLong) {
            // Only a settle scroll jumping more than 1500 ms forward is special-cased; returning
            // false continues with normal stepping.
            if (settleScroll && seekLong > 1500) {
                if (duration > 600000L) {
                    msgCount++;
                    seekTaskHandler.post(new SeekTask(seekPosition, MediaPlayer.SEEK_PREVIOUS_SYNC,
                            true, 0, playerHashCode));
                    return true;
                }
                LoggerEx.d(logTag, "handlePositiveSettleScroll settleScroll seekPosition=" + seekPosition
                        + ",last=" + last + ",reallyLastExecPos=" + reallyLastExecPos
                        + ",seekLong=" + seekLong + ",msgCount=" + msgCount
                        + ",renderFramePosition=" + renderFramePosition);
                // Entering settle direction 4 once clears the rendered position so the first
                // blocking seek is let through.
                if (scrollDirection != 4) {
                    renderFramePosition = -1L;
                    scrollDirection = 4;
                }
                // A jump past maxBufferDuration during a settle becomes one blocking seek straight
                // to the target.
                if (seekLong > maxBufferDuration) {
                    msgCount++;
                    seekTaskHandler.post(new SeekTask(seekPosition, MediaPlayer.SEEK_CLOSEST,
                            true, 4, playerHashCode));
                    return true;
                }
            }
            return false;
        }
    }
}
