/*
 * Runs automatic in-grid video preview for a RecyclerView. The public methods only post messages,
 * and handleMessage does the work on the given Looper, so every change to the queue and state
 * happens in order on one thread. A start searches the visible range for a local video item whose
 * holder is not clipped. It overlays a VideoTextureView, duration text and top icons on that item
 * view, and records them in a holder-to-node queue. Completion or error posts NEXT with the
 * finished position, and the search resumes after it; destroy, clear and stop tear playback down
 * or halt it.
 */
package com.huawei.huava.ui.playrv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.ui.VideoTextureView;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.gallery.view.ui.SlotGridViewItemView;
import com.huawei.huava.model.MutablePair;
import com.huawei.huava.util.GalleryTypeUtil;
import com.huawei.huava.util.ViewUtils;
import com.huawei.photos.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * START and NEXT do nothing until setPlayAdapter has been called; without an adapter those
 * messages log and return.
 */
public class PlayerHandler extends Handler {
    private static final String TAG = LogTags.getAppTag("PlayerHandler");
    /**
     * Delay before a queued START runs. Because start and resume first remove any pending START,
     * rapid calls collapse into one run, 300 ms after the last call.
     */
    private static final long DEFAULT_MSG_DELAY_TIME = 300;
    /**
     * Sentinel for "no last-played item", with position -1; several handlers reset
     * mLastPlayItemInfo to this shared instance.
     */
    private static final MutablePair<String, Integer> EMPTY_PAIR = new MutablePair<>("", -1);
    private static final double DEFAULT_CLIPPED_RATE = 0.4;
    /**
     * Initial capacity of the play queue and of the report set.
     */
    private static final int DEFAULT_COUNT = 32;

    /**
     * Message codes for handleMessage. COMPLETE_PLAY and PLAY_ERROR share one handler, and NEXT is
     * only sent internally, by completePlayMsg.
     */
    private static final int START = 0;
    private static final int COMPLETE_PLAY = 1;
    private static final int NEXT = 2;
    private static final int DESTROY = 3;
    private static final int PAUSE = 4;
    private static final int STOP = 5;
    private static final int CLEAR = 6;
    private static final int CLEAR_AND_NEXT = 7;
    private static final int PLAY_ERROR = 8;

    private PlayerRvView mRvView;
    private PlayAdapter mAdapter;

    // 全局配置提供者对象
    private GlobalViewAdapter mGlobalViewAdapter;

    // 播放队列, key:itemviewholder对象，value:包含放置在overlay的播放view、时长view和角标列表
    private Map<RecyclerView.ViewHolder, PlayNode> mPlayQueue = new HashMap<>(DEFAULT_COUNT);
    /**
     * Adapter position from which the next START resumes its search. clearWaitAndNextMsg sets it
     * from the playing node, clearMsg resets it to -1, and a successful start consumes it.
     */
    private int mLastPlayId = -1;

    // 记录上次播放的视频路径及其被销毁时的播放位置，在切换布局等操作时根据该信息继续播放
    private MutablePair<String, Integer> mLastPlayItemInfo = EMPTY_PAIR;

    // 当前启动模式
    private PlayStatus mStatus = PlayStatus.START;

    // 上报对应media item的slot视频播放
    private Set<String> mReportSet = new HashSet<>(DEFAULT_COUNT);

    /**
     * Messages are handled on the given looper; the view supplies the visible range, holder
     * lookup, context and posting.
     */
    public PlayerHandler(PlayerRvView rvView, Looper looper) {
        super(looper);
        mRvView = rvView;
    }

    public void setPlayAdapter(PlayAdapter adapter) {
        mAdapter = adapter;
    }

    public void setGlobalViewAdapter(GlobalViewAdapter globalViewAdapter) {
        mGlobalViewAdapter = globalViewAdapter;
    }

    /**
     * 开启播放
     */
    public void start() {
        // Removing first keeps at most one START pending, so repeated calls debounce into a single
        // run.
        removeMessages(START);
        sendEmptyMessageDelayed(START, DEFAULT_MSG_DELAY_TIME);
    }

    /**
     * 继续播放请求
     */
    public void resume() {
        // Shares the START code with start, so a start and a resume within the delay collapse into
        // one run.
        removeMessages(START);
        sendEmptyMessageDelayed(START, DEFAULT_MSG_DELAY_TIME);
    }

    /**
     * 暂停当前正在播放的视频
     */
    public void pause() {
        // Replaces any pending PAUSE and runs it without delay. pauseMsg leaves mStatus unchanged,
        // so nodes stay queued and can be replayed later.
        removeMessages(PAUSE);
        sendEmptyMessage(PAUSE);
    }

    /**
     * 停止当前正在播放的视频，且不再播放下一个
     */
    public void stop() {
        // STOP sets mStatus to STOP, which makes later NEXT messages return without playing. Only
        // a successful startMsg sets it back to START.
        removeMessages(STOP);
        sendEmptyMessage(STOP);
    }

    /**
     * 当前播放视频播放完毕后，开启后续视频的播放
     *
     * @param playView playerview
     */
    public void complete(VideoTextureView playView) {
        // The finished view travels in obj so that completePlayMsg can find its queue entry by
        // reference.
        Message msg = Message.obtain();
        msg.what = COMPLETE_PLAY;
        msg.obj = playView;
        sendMessage(msg);
    }

    /**
     * Follows the same path as complete, but completePlayMsg also marks the node unplayable, so
     * isPlay skips that holder in later searches.
     */
    public void error(VideoTextureView playView) {
        Message msg = Message.obtain();
        msg.what = PLAY_ERROR;
        msg.obj = playView;
        sendMessage(msg);
    }

    /**
     * 销毁播放对象
     *
     * @param playView 播放对象
     * @param id 当前播放进度
     */
    public void destroy(VideoTextureView playView, int id) {
        // arg1 carries the playback position at destruction. destroyMsg saves it for the
        // last-played path and uses it for the play-rate report.
        Message message = Message.obtain();
        message.what = DESTROY;
        message.arg1 = id;
        message.obj = playView;
        sendMessage(message);
    }

    /**
     * 清空播放队列，不负责找下一个播放
     */
    public void clear() {
        // Drops every pending message and callback on this handler, including a queued START or
        // NEXT, before queuing CLEAR, so nothing stale runs after it.
        removeCallbacksAndMessages(null);
        sendEmptyMessage(CLEAR);
    }

    /**
     * 清空队列，后续继续播放
     */
    public void clearAndWaitNext() {
        // Like clear, except clearWaitAndNextMsg keeps the playing position in mLastPlayId, so the
        // next START resumes from there.
        removeCallbacksAndMessages(null);
        sendEmptyMessage(CLEAR_AND_NEXT);
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case START:
                startMsg();
                break;
            case COMPLETE_PLAY:
            case PLAY_ERROR:
                completePlayMsg(msg);
                break;
            case NEXT:
                nextMsg(msg);
                break;
            case DESTROY:
                destroyMsg(msg);
                break;
            case PAUSE:
                pauseMsg();
                break;
            case STOP:
                stopMsg();
                break;
            case CLEAR:
                clearMsg();
                break;
            case CLEAR_AND_NEXT:
                clearWaitAndNextMsg();
                break;
            default:
                break;
        }
    }

    /**
     * Ignored without an adapter or in selection mode. Clipped entries are pruned before the
     * playing check, so a clipped holder that is still playing does not block a new play.
     */
    private void startMsg() {
        GalleryLog.debug(TAG, "startMsg.");
        if (mAdapter == null) {
            GalleryLog.debug(TAG, "invalid play adapter handler START.");
            return;
        }

        if (mAdapter.isInSelectionMode()) {
            GalleryLog.debug(TAG, "in selection mode, start cancel!");
            return;
        }

        // 1. 判断当前所有绘制的item，对于不满足视频动图播放条件的，清空Overlay层对象，同时移除播放队列。
        clearInvisibleItem();

        // 已经存在一项播放，则不在触发播放
        if (isAlreadyOnePlaying()) {
            GalleryLog.debug(TAG, "Already a played video exist.");
            return;
        }

        // On success, mStatus returns to START so that NEXT works again, and mLastPlayId is
        // consumed. On failure it is kept for the next START.
        if (playFromPositionSafely(mLastPlayId)) {
            mStatus = PlayStatus.START;
            mLastPlayId = -1;
        }
    }

    private void completePlayMsg(final Message msg) {
        GalleryLog.debug(TAG, "completePlayMsg, message = " + msg.what);
        // A completion that arrives while another view is playing is ignored, so no second item is
        // started alongside it.
        if (isAlreadyOnePlaying()) {
            GalleryLog.warning(TAG, "Already play one play, can not play next.");
            return;
        }
        if (!(msg.obj instanceof VideoTextureView)) {
            return;
        }

        VideoTextureView playedView = (VideoTextureView) msg.obj;
        // Matches the finished view by reference. If no entry matches, for example because it was
        // already destroyed, no NEXT is sent.
        for (Map.Entry<RecyclerView.ViewHolder, PlayNode> entry : mPlayQueue.entrySet()) {
            if (entry.getValue().mPlayView == playedView) {
                // Reports a full play (rate 1) unless this path was already reported.
                reportSlotPlayFull(entry.getValue());
                // 如果当前播放的为视频流动图，将变量恢复默认值
                mLastPlayItemInfo = EMPTY_PAIR;

                // 播放完毕，传递设置下一个播放项
                final int completePlayId = entry.getKey().getLayoutPosition();

                // On error the node stays in the queue but is marked unplayable, so the search
                // passes over its holder.
                if (msg.what == PLAY_ERROR) {
                    entry.getValue().setCannotPlay();
                }

                // NEXT is posted rather than run inline, so it goes through the stop and
                // selection-mode checks in nextMsg. arg1 is the finished layout position, and the
                // search continues from the position after it.
                Message nextMsg = Message.obtain();
                nextMsg.what = NEXT;
                nextMsg.arg1 = completePlayId;
                sendMessage(nextMsg);
                return;
            }
        }
    }

    private void nextMsg(final Message msg) {
        if (mAdapter == null) {
            GalleryLog.error(TAG, "nextMsg invalid adapter.");
            return;
        }

        if (mAdapter.isInSelectionMode()) {
            GalleryLog.debug(TAG, "In selection mode, next cancel!");
            return;
        }

        // 不满足播放条件，返回
        if (mStatus == PlayStatus.STOP) {
            GalleryLog.debug(TAG, "nextMsg, playerHandler stop!");
            return;
        }

        // If nothing playable is found, this returns quietly and NEXT is not retried.
        playFromPositionSafely(msg.arg1);
    }

    private void destroyMsg(final Message msg) {
        if (!(msg.obj instanceof VideoTextureView)) {
            GalleryLog.debug(TAG, "destroyMsg invalid obj data.");
            return;
        }

        // Finds the node by view reference, saves its position, reports the partial play, and
        // posts removal of the play view, duration view and icons to the item view. The queue
        // removal waits until after the loop.
        VideoTextureView destoryPlayView = (VideoTextureView) msg.obj;
        boolean isDestroy = false;
        RecyclerView.ViewHolder targetHolder = null;
        PlayNode targetNode = null;
        for (final Map.Entry<RecyclerView.ViewHolder, PlayNode> entry : mPlayQueue.entrySet()) {
            if (entry.getValue().mPlayView == destoryPlayView) {
                targetHolder = entry.getKey();
                targetNode = entry.getValue();
                isDestroy = true;
                // 判断是否需要记录当前移除布局的视频，主要针对视频流动图
                if (TextUtils.equals(targetNode.mItemPathStr, mLastPlayItemInfo.getFirst())) {
                    mLastPlayItemInfo.setSecond(msg.arg1);
                }
                reportSlotPlay(msg.arg1, targetNode);
                final View targetItem = targetHolder.itemView;

                // Removal is posted to the item view, and the child list is built when the post
                // runs. A null duration view is skipped inside removeFromOverlay.
                targetItem.post(() -> removeFromOverlay(targetItem,
                        new ArrayList<View>() {
                            {
                                add(entry.getValue().mPlayView);
                                add(entry.getValue().mDurationView);
                                addAll(entry.getValue().mTopIcons);
                            }
                        }));
            }
        }

        // Removing after the loop avoids changing the map while iterating over it. The path also
        // leaves the report set, so a later play of it can report again.
        if (isDestroy) {
            mPlayQueue.remove(targetHolder);
            if (targetNode != null) {
                mReportSet.remove(targetNode.mItemPathStr);
            }
        }
    }

    /**
     * Pauses only the first playing view. Its node stays queued, so isPlay can resume the same
     * holder through PlayNode.play.
     */
    private void pauseMsg() {
        for (Map.Entry<RecyclerView.ViewHolder, PlayNode> entry : mPlayQueue.entrySet()) {
            VideoTextureView playView = entry.getValue().mPlayView;
            if (playView.isPlaying()) {
                playView.pause();
                break;
            }
        }
    }

    /**
     * Sets STOP before touching any view, so a NEXT queued behind this message is already blocked.
     * Only the first playing view is stopped.
     */
    private void stopMsg() {
        mStatus = PlayStatus.STOP;
        for (Map.Entry<RecyclerView.ViewHolder, PlayNode> entry : mPlayQueue.entrySet()) {
            VideoTextureView playView = entry.getValue().mPlayView;
            if (playView.isPlaying()) {
                playView.stop();
                break;
            }
        }
    }

    /**
     * Forgets both the resume position and the last path. With mLastPlayId at -1, the next START
     * scans the whole visible range from its first item.
     */
    private void clearMsg() {
        mLastPlayId = -1;
        mLastPlayItemInfo = EMPTY_PAIR;
        clearAll();
    }

    /**
     * Reads the playing node's position before clearAll empties the queue; this yields -1 if
     * nothing is playing.
     */
    private void clearWaitAndNextMsg() {
        mLastPlayId = getPlayingPosition();
        mLastPlayItemInfo = EMPTY_PAIR;
        clearAll();
    }

    /**
     * Any exception from the search or the overlay setup is logged and treated as nothing played,
     * so the handler keeps processing later messages.
     */
    private boolean playFromPositionSafely(int offset) {
        // 功能异常，还原自动播放功能
        try {
            return playFromPosition(offset);
        } catch (Exception e) {
            GalleryLog.error(TAG, "playFromPositionSafely exception happens. restore automatic.");
            return false;
        }
    }

    /**
     * The last-played path's position in the current layout takes priority; only if it is not
     * visible does lastPosition choose the search order. Each isPlay range stops at the first item
     * it plays.
     */
    private boolean playFromPosition(int lastPosition) {
        // 小窗口只播放看见的，已经开始播放的不被打断。
        // 横竖屏、font、布局切换等场景，优先从上次播放的视频在新布局中的位置继续播放。
        int firstVisiblePos = mRvView.findFirstVisiblePosition();
        int lastVisiblePos = mRvView.findLastVisiblePosition();

        // 查找上次播放的视频在新布局中的位置
        int startItem = getIdInNewLayout(firstVisiblePos, lastVisiblePos);
        // When the path is found, the search runs from that item to the end of the visible range,
        // then wraps to the items before it. For example, with visible 10..20 and the path now at
        // 16, the order is 16..20, then 10..15.
        if (startItem != -1) {
            GalleryLog.debug(TAG, "new layout id:" + startItem);
            if (isPlay(startItem, lastVisiblePos)) {
                GalleryLog.debug(TAG, "Play position and behind, last position:" + lastPosition);
                return true;
            }

            // 该位置及之后没有可播放的，再从可见区域起始到该位置之前查找
            if (isPlay(firstVisiblePos, startItem - 1)) {
                GalleryLog.debug(TAG, "Play front and position, last position:" + lastPosition);
                return true;
            }

            return false;
        }

        // When lastPosition is outside the window, including -1, the whole visible range is
        // scanned in order.
        if (lastPosition < firstVisiblePos || lastPosition > lastVisiblePos) {
            if (isPlay(firstVisiblePos, lastVisiblePos)) {
                GalleryLog.debug(TAG, "playFromPosition lastPosition:" + lastPosition);
                return true;
            }

            return false;
        }

        // lastPosition位置在当前窗口，先从其后一位置查找可播放的视频
        if (isPlay(lastPosition + 1, lastVisiblePos)) {
            GalleryLog.debug(TAG, "Play position and behind, last position:" + lastPosition);
            return true;
        }

        // 之后没有可播放的，再从可见区域起始到lastPosition查找
        if (isPlay(firstVisiblePos, lastPosition)) {
            GalleryLog.debug(TAG, "Play front and position, last position:" + lastPosition);
            return true;
        }

        GalleryLog.debug(TAG, "playFromPosition lastPlayPosition:" + lastPosition + " in {" + firstVisiblePos + ","
                + lastVisiblePos + " }");
        return false;
    }

    /**
     * 查找上次播放的视频在当前布局中的位置
     *
     * @param beginPos 开始查找的位置
     * @param endPos 结束查找的位置
     * @return 找到的位置下标，未找到为-1
     */
    private int getIdInNewLayout(int beginPos, int endPos) {
        // Scans linearly, comparing each item's path string with the stored last-played path, and
        // returns the first match.
        if (mAdapter == null) {
            GalleryLog.error(TAG, "getIdInNewLayout invalid adapter.");
            return -1;
        }

        for (int i = beginPos; i <= endPos; i++) {
            Optional<MediaItem> item = mAdapter.getMediaItem(i);
            if (item.isPresent() && TextUtils.equals(item.get().getPath().toString(), mLastPlayItemInfo.getFirst())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 获取当前正在播放的position位置信息
     *
     * @return 若没有正在播放的，返回-1， 若存在，返回正确的position
     */
    private int getPlayingPosition() {
        // Returns the mPlayId of the first playing node. That value is the adapter position
        // recorded when the node was created, not a fresh layout position.
        return mPlayQueue.values().stream()
                .filter(n -> n.mPlayView.isPlaying())
                .findFirst()
                .map(n -> n.mPlayId)
                .orElse(-1);
    }

    /**
     * 当前是否存在一项正在播放
     *
     * @return true. 存在一项播放；flase. 当前不存在播放
     */
    private boolean isAlreadyOnePlaying() {
        return mPlayQueue.values().stream().anyMatch(n -> n.mPlayView.isPlaying());
    }

    /**
     * 清掉当前所有在Overlay层的动图播放内容
     */
    private void clearAll() {
        // Overlay clears are posted to each item view, while the queue and report set are emptied
        // immediately. Later messages therefore see an empty queue even before the views update.
        for (Map.Entry<RecyclerView.ViewHolder, PlayNode> entry : mPlayQueue.entrySet()) {
            RecyclerView.ViewHolder viewHolder = entry.getKey();
            if (viewHolder == null) {
                continue;
            }
            View view = viewHolder.itemView;
            if (!(view instanceof ViewGroup)) {
                continue;
            }
            final ViewGroup viewGroup = (ViewGroup) view;
            viewGroup.post(() -> viewGroup.getOverlay().clear());
        }

        mPlayQueue.clear();
        mReportSet.clear();
    }

    /**
     * clearInvisibleItem 清除playmap中被裁剪的item
     */
    private void clearInvisibleItem() {
        // Clipped holders are collected first and removed afterwards, because a HashMap cannot be
        // modified during its own iteration.
        List<Pair> clippedList = new ArrayList<>(mPlayQueue.size());
        // 判断当前绘制的itemView是否被裁剪，若满足裁剪，则将对应holder和viewgrop标记
        for (Map.Entry<RecyclerView.ViewHolder, PlayNode> entry : mPlayQueue.entrySet()) {
            RecyclerView.ViewHolder viewHolder = entry.getKey();
            if (viewHolder == null) {
                continue;
            }
            View view = viewHolder.itemView;
            if (!(view instanceof ViewGroup)) {
                continue;
            }
            final ViewGroup viewGroup = (ViewGroup) view;
            if (isClipped(viewHolder)) {
                clippedList.add(new Pair(viewHolder, viewGroup));
            }
        }

        // 移除被中断的item
        int clippedCount = ListUtil.size(clippedList);
        for (int i = 0; i < clippedCount; i++) {
            // Each clipped path leaves the report set, so it can report again if it plays later;
            // no play report is sent for these entries.
            PlayNode node = mPlayQueue.get(clippedList.get(i).first);
            if (node != null) {
                mReportSet.remove(node.mItemPathStr);
            }
            mPlayQueue.remove(clippedList.get(i).first);
        }

        // 清理界面
        mRvView.post(() -> {
            int count = ListUtil.size(clippedList);
            for (int j = 0; j < count; j++) {
                ((ViewGroup) clippedList.get(j).second).getOverlay().clear();
            }
        });
    }

    /**
     * Scans beginPos..endPos inclusive and plays at most one item, skipping positions that have no
     * item, are not local videos, have no bound holder or are clipped. An empty range such as
     * begin > end returns false.
     */
    private boolean isPlay(int beginPos, int endPos) {
        if (mAdapter == null) {
            GalleryLog.error(TAG, "isPlay invalid adapter!");
            return false;
        }

        for (int i = beginPos; i <= endPos; i++) {
            MediaItem itemObj = mAdapter.getMediaItem(i).orElse(null);
            if (itemObj == null) {
                continue;
            }
            // 不是视频不播放
            if (!GalleryTypeUtil.isLocalVideo(itemObj)) {
                continue;
            }
            GalleryLog.debug(TAG, "Play item position:" + i + " itemPath:" + itemObj.getFilePath());
            RecyclerView.ViewHolder viewHolder = mRvView.findViewHolderForAdapterPosition(i);
            if (viewHolder == null || isClipped(viewHolder)) {
                continue;
            }
            // 已经插入播放序列中，继续缓存播放，不在动图多媒体链接一次
            if (mPlayQueue.containsKey(viewHolder)) {
                PlayNode node = mPlayQueue.get(viewHolder);
                if (node != null) {
                    if (!node.canPlay()) {
                        continue;
                    }
                    node.play();
                }

                // The path becomes the last-played item with no saved position; this also happens
                // when the node lookup returns null.
                mLastPlayItemInfo = new MutablePair<>(itemObj.getPath().toString(), -1);
                return true;
            }

            View view = viewHolder.itemView;
            if (!(view instanceof ViewGroup)) {
                return true;
            }
            final ViewGroup removeToGrop = (ViewGroup) view;
            final int available;
            // Opening the file and reading available() gives the byte count passed to setSource. A
            // failure ends the whole scan with false rather than moving on to the next item.
            try (FileInputStream inputStream = new FileInputStream(itemObj.getFilePath())) {
                // check the file resource is valid
                available = inputStream.available();
            } catch (FileNotFoundException e) {
                GalleryLog.warning(TAG, "directPlay: FileNotFoundException");
                return false;
            } catch (IOException e) {
                GalleryLog.warning(TAG, "directPlay: IOException");
                return false;
            }
            addVideoTextureViewInOverlay(itemObj, i, available, removeToGrop, viewHolder);
            return true;
        }

        return false;
    }

    /**
     * 播放媒体资源对象
     *
     * @param itemObj item
     * @param position 位置
     * @param available 可用字节数
     * @param removeToGrop 承载播放内容的item控件
     * @param viewHolder 对应控件
     */
    private void addVideoTextureViewInOverlay(
            final MediaItem itemObj, final int position,
            final int available, final ViewGroup removeToGrop, final RecyclerView.ViewHolder viewHolder) {
        if (mAdapter == null) {
            GalleryLog.error(TAG, "addVideoTextureViewInOverlay, invalid adapter.");
            return;
        }

        // The view is created now but configured and attached in a post to the item view. The post
        // uses the path and position captured here, before mLastPlayItemInfo is overwritten at the
        // end of this method.
        final VideoTextureView playView = new VideoTextureView(mRvView.getContext());
        final String lastPlayPath = mLastPlayItemInfo.getFirst();
        final int lastPlayPosition = mLastPlayItemInfo.getSecond();
        removeToGrop.post(() -> {
            playView.setSource(itemObj.getFilePath(), 0, available);
            playView.measure(removeToGrop.getWidth(), removeToGrop.getHeight());
            playView.layout(0, 0, removeToGrop.getWidth(), removeToGrop.getHeight());
            playView.setLivePhotoDelegate(mRvView);
            // Same path with a saved position past the item's start: for example, with start 0 and
            // saved 3200, the preview starts at 3200. Otherwise it starts at getStartMsec.
            if (TextUtils.equals(lastPlayPath, itemObj.getPath().toString())
                    && lastPlayPosition > itemObj.getStartMsec()) {
                playView.preview(lastPlayPosition, itemObj.getPlayMsec());
            } else {
                playView.preview(itemObj.getStartMsec(), itemObj.getPlayMsec());
            }
            // Clearing first removes any earlier overlay content on this item before the new play
            // view is added.
            removeToGrop.getOverlay().clear();
            removeToGrop.getOverlay().add(playView);

        });
        // The node is queued at once, before the posted setup runs, so destroy, complete and clear
        // can find it. The start/play pair is reused by PlayNode.play and by the reports.
        PlayNode node = new PlayNode(position,
                Utils.getVideoDuration(removeToGrop.getContext(), itemObj).orElse(""),
                itemObj.getPath().toString(), playView,
                new Pair<Integer, Integer>(itemObj.getStartMsec(), itemObj.getPlayMsec()));
        mPlayQueue.put(viewHolder, node);

        // 添加时间和卡片角标
        addVideoDurationInOverlay(removeToGrop, node, getOriginTextView(viewHolder).orElse(null));
        addVideoIconOverlay(removeToGrop, node,
                ResourceUtils.getStartModeTopIcons(removeToGrop.getContext(), itemObj, false));

        mLastPlayItemInfo = new MutablePair<>(itemObj.getPath().toString(), -1);
    }

    /**
     * Icons are handed to the item only when it is a SlotGridViewItemView. The node keeps the list
     * in every case, so destroyMsg can include the icons in its overlay removal.
     */
    private void addVideoIconOverlay(View needAddView, PlayNode node, List<Drawable> icons) {
        if (ListUtil.isEmpty(icons)) {
            GalleryLog.warning(TAG, "addVideoIconOverlay() empty icon list");
            return;
        }

        if (!(needAddView instanceof ViewGroup)) {
            return;
        }
        ArrayList<ImageView> imgList = new ArrayList<>();
        for (Drawable drawable : icons) {
            ImageView img = new ImageView(needAddView.getContext());
            img.setImageDrawable(drawable);
            imgList.add(img);
        }

        final ViewGroup addViewGroup = (ViewGroup) needAddView;
        if (needAddView instanceof SlotGridViewItemView) {
            needAddView.post(() ->
                    ((SlotGridViewItemView) addViewGroup).setTopOverlayIcon(imgList));
        }
        node.setTopIcons(imgList);
    }

    private void addVideoDurationInOverlay(View needAddView, PlayNode node, TextView originView) {
        if (!(needAddView instanceof ViewGroup) || originView == null) {
            return;
        }
        // Inflated without a parent, so it is placed by hand in the posted code below.
        View durationView = LayoutInflater.from(mRvView.getContext()).inflate(R.layout.video_duration_item_view, null);
        if (!(durationView instanceof TextView)) {
            return;
        }
        final TextView durationText = (TextView) durationView;

        // Bounds are read from the original duration view now and applied in the post, so the
        // overlay text sits exactly over the original.
        final int width = originView.getWidth();
        final int height = originView.getHeight();
        final int left = originView.getLeft();
        final int top = originView.getTop();
        final ViewGroup addViewGroup = (ViewGroup) needAddView;
        addViewGroup.post(() -> {
                    durationText.setText(node.mDuration);
                    durationText.setVisibility(View.VISIBLE);
                    durationText.measure(width, height);
                    durationText.layout(left, top, width + left, height + top);
                    Context originContext = mRvView.getContext();
                    // When FontScaleUtils reports the scale limit, the text size is reset from the
                    // caption dimension, with 1.75f passed along.
                    if (FontScaleUtils.isScaleHitLimit(originContext)) {
                        FontScaleUtils.setImgTextFontSize(originContext, durationText,
                                R.dimen.emui_text_size_caption, 1.75f);
                    }
                    addViewGroup.getOverlay().add(durationText);
                });
        // Stored at once so that destroyMsg can list this view for overlay removal.
        node.setDurationView(durationText);
    }

    /**
     * Each child removal is posted separately. Null entries, such as a missing duration view, are
     * skipped when the post runs.
     */
    private void removeFromOverlay(View needRemoveView, List<View> childViews) {
        if (!(needRemoveView instanceof ViewGroup)) {
            GalleryLog.debug(TAG, "removeFromOverlay invalid itemview");
            return;
        }

        final ViewGroup viewGroup = (ViewGroup) needRemoveView;
        int childCount = ListUtil.size(childViews);
        for (int i = 0; i < childCount; i++) {
            int index = i;
            viewGroup.post(() -> {
                View childView = childViews.get(index);
                if (childView != null) {
                    viewGroup.getOverlay().remove(childView);
                }
            });
        }
    }

    /**
     * Returns empty when the holder or its item view is null, or when the layout has no view with
     * that id.
     */
    private Optional<TextView> getOriginTextView(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == null) {
            return Optional.empty();
        }

        if (viewHolder.itemView == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(viewHolder.itemView.findViewById(R.id.item_video_duration));
    }

    /**
     * Reports rate 1 with the node's play value as the duration, then marks the path. Neither
     * report runs again for that path until it leaves the set.
     */
    private void reportSlotPlayFull(PlayNode node) {
        if (mReportSet.contains(node.mItemPathStr)) {
            return;
        }

        JsonObject slotPlay = new JsonObject();
        slotPlay.addProperty("duration", node.mPlayInterval.second);
        slotPlay.addProperty("rate", 1);
        ReportToBigDataUtils.report(473, slotPlay.toString());
        mReportSet.add(node.mItemPathStr);
    }

    private void reportSlotPlay(int curPauseTime, PlayNode node) {
        if (mReportSet.contains(node.mItemPathStr)) {
            return;
        }

        // Rate is the elapsed share of the interval: (pause position - start) / play. For example,
        // a pause at 3000 with start 1000 and play 4000 gives 0.5.
        float rate = (float) (curPauseTime - node.mPlayInterval.first) / node.mPlayInterval.second;
        JsonObject slotPlay = new JsonObject();
        slotPlay.addProperty("duration", node.mPlayInterval.second);
        slotPlay.addProperty("rate", rate);
        ReportToBigDataUtils.report(473, slotPlay.toString());
        mReportSet.add(node.mItemPathStr);
    }

    /**
     * A null holder counts as clipped. The top frame height from the global adapter, or 0 without
     * one, goes to the clipping check along with DEFAULT_CLIPPED_RATE.
     */
    private boolean isClipped(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return true;
        }

        View v = holder.itemView;
        return ViewUtils.isClippedByParent(v, mGlobalViewAdapter == null ? 0 : mGlobalViewAdapter.getTopFrameHeight(), DEFAULT_CLIPPED_RATE);
    }

    /**
     * STOP blocks NEXT handling; only a successful play in startMsg sets START again.
     */
    private enum PlayStatus {
        START,
        STOP
    }

    /**
     * Per-holder playback record: the overlay views to remove later, the path used for resume and
     * reporting, the interval for replay, and the adapter position at creation.
     */
    static class PlayNode {
        VideoTextureView mPlayView;
        ArrayList<ImageView> mTopIcons = new ArrayList<>();
        TextView mDurationView;
        private Pair<Integer, Integer> mPlayInterval;
        private String mItemPathStr;
        private String mDuration;
        /**
         * Cleared by setCannotPlay after a play error; nothing here sets it back to true, so the
         * node stays skipped while queued.
         */
        private boolean mPlayable = true;
        private int mPlayId;

        public PlayNode(int id, String duration, String path,
                        VideoTextureView playView, Pair<Integer, Integer> playInterval) {
            mPlayId = id;
            mDuration = duration;
            mItemPathStr = path;
            mPlayView = playView;
            mPlayInterval = playInterval;
        }

        public void setDurationView(TextView duration) {
            mDurationView = duration;
        }

        public void setTopIcons(ArrayList<ImageView> icons) {
            mTopIcons = icons;
        }

        /**
         * Replays the stored interval through preview, or calls start when there is no interval.
         */
        public void play() {
            if (mPlayView == null) {
                GalleryLog.debug(TAG, "PlayNode#play, mPlayView is null.");
                return;
            }

            if (mPlayInterval == null) {
                GalleryLog.debug(TAG, "PlayNode#play, mPlayInterval is null.");
                mPlayView.start();
            } else {
                GalleryLog.debug(TAG, "PlayNode#play, mPlayView preview.");
                mPlayView.preview(mPlayInterval.first, mPlayInterval.second);
            }
        }

        public void stop() {
            if (mPlayView != null) {
                mPlayView.stop();
            }
        }

        public void setCannotPlay() {
            mPlayable = false;
        }

        public boolean canPlay() {
            return mPlayable;
        }
    }
}
