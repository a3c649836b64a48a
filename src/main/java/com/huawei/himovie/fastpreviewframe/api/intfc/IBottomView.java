/*
 * Declares a contract for a view component that exposes its root View and first-visible-item
 * offset. It takes seek requests in milliseconds, with a direction or a pause offset and speed
 * difference. It also accepts an IPreviewFrameListener and refresh, adapter, speed, background and
 * layout-suppression calls. The interface itself sets no call order.
 */
package com.huawei.himovie.fastpreviewframe.api.intfc;

import android.view.View;

import com.huawei.himovie.fastpreviewframe.api.bean.VideoInfo;

public interface IBottomView {
    int getOffsetOfFirstVisibleItem();
    
    View getRoot();

    void onDestroy();

    void seekToFrame(long positionMs, int direction);

    void seekToFrameByPause(long positionMs, int offsetMs, int speedDiff);

    void setFrameListScrollListener(IPreviewFrameListener listener);

    void setPlayComplete(boolean isPlayComplete);

    void fetchCurrentPlayItem(VideoInfo videoInfo, IPreviewFrameListener listener);

    void refreshView();

    void initAdapter();

    void updateFrameList();

    void setSpeedMode(int mode);

    void updateBackgroundColor(int playItemIndex);

    void update();

    void refreshBottomScroll(boolean prev);

    void updateSlowState(int state, int speed);

    void suppressLayout(boolean suppress);
}
