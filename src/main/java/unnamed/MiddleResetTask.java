/*
 * Runnable that clears the owner's creatingSurface flag and sets the middle container to full
 * opacity before hiding it, so the container is left opaque while hidden.
 */
package unnamed;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.impl.utils.ViewUtils;

class MiddleResetTask implements Runnable {
    final FastPreviewFrameImpl player;

    MiddleResetTask(FastPreviewFrameImpl owner) {
        this.player = owner;
    }

    @Override
    public void run() {
        this.player.creatingSurface = false;
        LoggerEx.i(FastPreviewFrameImpl.getLogTag(this.player), "delay reset MiddleContainer OPAQUE");
        ViewUtils.setAlpha(this.player.initParam.getMiddleContainer(), 1.0F);
        ViewUtils.setVisibility(this.player.initParam.getMiddleContainer(), false);
    }
}
