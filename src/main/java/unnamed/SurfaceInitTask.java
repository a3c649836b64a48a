/*
 * Runnable that makes the owner's middle container visible and schedules the owner's
 * showMiddleRunnable on the main thread after 100 ms.
 */
package unnamed;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.impl.utils.ViewUtils;
import com.huawei.hvi.ability.util.concurrent.ThreadPoolUtil;

class SurfaceInitTask implements Runnable {
    final FastPreviewFrameImpl player;

    SurfaceInitTask(FastPreviewFrameImpl owner) {
        this.player = owner;
    }

    @Override
    public void run() {
        LoggerEx.i(FastPreviewFrameImpl.getLogTag(this.player), "init surface delay");
        ViewUtils.setVisibility(this.player.initParam.getMiddleContainer(), true);
        // The earlier pending show is cancelled before middleShowTask is overwritten with the new
        // handle.
        if (this.player.middleShowTask != null) {
            this.player.middleShowTask.cancel();
        }

        this.player.middleShowTask = ThreadPoolUtil.postToMainDelayed(this.player.showMiddleRunnable, 100L);
    }
}
