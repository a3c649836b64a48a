/*
 * Runnable whose only work is calling the owner's initCaptureUtils each time it runs.
 */
package unnamed;

class RefreshRetryTask implements Runnable {
    final FastPreviewFrameImpl player;

    RefreshRetryTask(FastPreviewFrameImpl owner) {
        this.player = owner;
    }

    @Override
    public void run() {
        this.player.initCaptureUtils();
    }
}
