package unnamed;

/**
 * The duration is read when the task runs, not when it is created.
 */
class SeekTask implements Runnable {
    final FastPreviewFrameImpl player;
    final long positionMs;

    SeekTask(FastPreviewFrameImpl owner, long targetMs) {
        this.player = owner;
        this.positionMs = targetMs;
    }

    @Override
    public void run() {
        // videos longer than ten minutes seek without an explicit seek mode
        if (this.player.videoInfo.getDuration() > 600000L) {
            this.player.frameVideoView.seekTo(this.positionMs);
        } else {
            // 600000 ms is ten minutes.
            this.player.frameVideoView.seekTo(this.positionMs, 3);
        }

    }
}
