/*
 * Runnable that, if the owner's bottom view exists, logs the video's current duration, has that
 * view fetch the current play item again with the owner's preview listener, and then refreshes the
 * view.
 */
package unnamed;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

class DurationRetryTask implements Runnable {
    final FastPreviewFrameImpl player;

    DurationRetryTask(FastPreviewFrameImpl owner) {
        this.player = owner;
    }

    @Override
    public void run() {
        if (this.player.bottomView != null) {
            LoggerEx.w(FastPreviewFrameImpl.getLogTag(this.player), "checkDuration duration is 0 try fetch again, duration=" + this.player.videoInfo.getDuration());
            this.player.bottomView.fetchCurrentPlayItem(this.player.videoInfo, this.player.previewFrameListener);
            this.player.bottomView.refreshView();
        }

    }
}
