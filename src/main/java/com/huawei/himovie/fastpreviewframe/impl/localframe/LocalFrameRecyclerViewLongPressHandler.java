package com.huawei.himovie.fastpreviewframe.impl.localframe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.himovie.fastpreviewframe.impl.utils.FastPlayStateUtil;

/**
 * Runs on the looper it is given. When a message with code 1000 arrives, it marks the owning view
 * as long-pressing and turns key-frame state off in FastPlayStateUtil with a reason label. It then
 * has the view tell its listener to pause.
 */
class LocalFrameRecyclerViewLongPressHandler extends Handler {

    final LocalFrameRecyclerView recyclerView;

    LocalFrameRecyclerViewLongPressHandler(final LocalFrameRecyclerView recyclerView, final Looper looper) {
        super(looper);
        this.recyclerView = recyclerView;
    }

    public void handleMessage(final Message message) {
        // Any other message code is ignored.
        if (1000 == message.what) {
            this.recyclerView.longPressing = true;
            FastPlayStateUtil.getInstance().setKeyFrame(false, "long press");
            this.recyclerView.notifyLongPressPause(true);
        }
    }
}
