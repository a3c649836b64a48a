/*
 * Task that clears the owner's pending video-switch reference and, when a frame video view exists,
 * starts a new player on it.
 */
package unnamed;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

// 切换视频
class SwitchRunnable implements Runnable {
    final FastPreviewFrameImpl owner;

    SwitchRunnable(FastPreviewFrameImpl pvTable) {
        this.owner = pvTable;
    }


    @Override
    public void run() {
        LoggerEx.i(FastPreviewFrameImpl.getLogTag(owner), "switchRunable startNew");
        // Cleared before starting the player, so the owner no longer holds this task once it has
        // run.
        owner.switchVideoTask = null;
        if (owner.frameVideoView != null) {
            owner.frameVideoView.startNewPlayer();
        }
    }
}
