/*
 * Runnable that releases the FfmpegVideoUtil captured at construction, not whatever the owner
 * holds at run time; a null utility makes it a no-op.
 */
package unnamed;

import com.huawei.himovie.fastpreviewframe.impl.utils.FfmpegVideoUtil;

class ReleaseTask implements Runnable {
    final FastPreviewFrameImpl player;
    final FfmpegVideoUtil util;

    ReleaseTask(FastPreviewFrameImpl owner, FfmpegVideoUtil ffmpeg) {
        this.player = owner;
        this.util = ffmpeg;
    }

    @Override
    public void run() {
        FfmpegVideoUtil captureUtils = this.util;
        if (captureUtils != null) {
            captureUtils.release();
        }

    }
}
